/*
 * Builds and sends Volley requests for the SDK and hands each outcome to a Callback, either as a
 * response string or as a VolleyError. The constructor normalises the url once: it substitutes the
 * game code and, for POST, moves every query parameter except a and m into the params map.
 * sendPost, sendRequest, sendGet and sendJson then read those fields to build their requests. Form
 * and GET requests go to SdkConfig's request queue with a fixed retry policy and headers taken
 * from SdkInfo and GlobalState, while sendJson uses the background queue. Each Volley error
 * listener passes through reportError, which sends failures with status 500 or above to Firebase
 * Analytics.
 */
package com.android.http;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统一的网络请求类
 */
public class HttpClient
{
    /**
     * Request address after normalisation; sendJson appends to it, so its value changes across
     * calls.
     */
    private String url;
    /**
     * Request parameters. This stays null when none are given and no query parameters are moved
     * in. The POST branch of the constructor writes into this same map object, so a map passed in
     * by the caller is modified.
     */
    private Map<String, String> params;
    /**
     * Invoked from Volley's listeners, or directly when no request queue is available.
     */
    private Callback callback;

    /**
     * @param url      网络地址
     * @param params   参数
     * @param listener 请求结果回调
     */
    public HttpClient(String url, Map<String, String> params, Callback listener)
    {
        // Defaults to POST, so the query string is split as in the constructor below.
        this(Request.Method.POST, url, params, listener);
    }

    /**
     * @param method   请求方式
     * @param url      网络地址
     * @param params   参数
     * @param listener 请求结果回调
     */
    public HttpClient(int method, String url, Map<String, String> params, Callback listener)
    {
        if (!TextUtils.isEmpty(url))
        {
            this.url = url.trim()
                    .replace(" ", "%20");
        }
        else
        {
            this.url = "";
        }
        this.params = params;
        this.callback = listener;

        // The check runs on the normalised field, but both copies are substituted, because the
        // POST branch parses the parameter rather than the field.
        if (this.url.contains("{game_code}"))
        {
            url = url.replace("{game_code}", SdkInfo.getInstance().gameCode);
            this.url = this.url.replace("{game_code}", SdkInfo.getInstance().gameCode);
        }

        // Only POST rebuilds the url; other methods keep the trimmed string with its full query.
        if (method == Request.Method.POST)
        {
            try
            {
                URL requestUrl = new URL(url);
                this.url = requestUrl.getProtocol() + "://" + requestUrl.getAuthority() + requestUrl.getPath() + "?";
                // 只有 a 和 m 留在地址中，其余查询参数移入请求参数
                String query = requestUrl.getQuery();
                if (!TextUtils.isEmpty(query))
                {
                    String[] codes = query.split("&");
                    for (String code : codes)
                    {
                        if (!TextUtils.isEmpty(code))
                        {
                            // Only the first = splits the pair, so x=1=2 gives key x and value
                            // 1=2. A pair without = keeps the whole text as the key with an empty
                            // value. Values are stored as they appear, without URL decoding.
                            int equals = code.indexOf("=");
                            String key = equals < 0 ? code : code.substring(0, equals);
                            String value = equals < 0 ? "" : code.substring(equals + 1);

                            // Key matching ignores case, but the original spelling stays in the
                            // url.
                            if ("a".equalsIgnoreCase(key) || "m".equalsIgnoreCase(key))
                            {
                                this.url = this.url + key + "=" + value + "&";
                            }
                            else
                            {
                                // The map is created only when a query parameter must be moved. A
                                // repeated key overwrites the earlier value.
                                if (this.params == null)
                                {
                                    this.params = new HashMap<>();
                                }
                                this.params.put(key, value);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A malformed or empty url leaves the field trimmed and substituted, and params
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    public void sendPost()
    {
        this.sendRequest(Request.Method.POST);
    }

    public void sendJson(JSONObject object)
    {
        // nanoTime serves as both a query value and the request tag; it is not wall-clock time.
        long time = System.nanoTime();
        if (url.contains("?"))
        {
            url = url + "&time=" + time;
        }
        else
        {
            url = url + "?time=" + time;
        }
        // The body is the given JSON object; this method never sends the params map.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object)
            {
                SdkUtils.log("SdkHttpClient", "请求地址：" + url + "\n请求结果：" + object);
                // The parsed JSON is turned back into text to fit the String-based Callback.
                callback.onSuccess(object.toString());
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                reportError(error, url);
                callback.onFailure(error);
            }
        })
        {
            // These headers replace the defaults, and unlike the other send methods this one does
            // not add client-info or player-token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // 不使用缓存
        request.setShouldCache(false);
        request.setTag(time);
        // JSON requests use the background queue, unlike sendGet and sendRequest.
        RequestQueue requestQueue = SdkConfig.getBackgroundRequestQueue();
        if (requestQueue != null)
        {
            requestQueue.add(request);
        }
        else
        {
            // Without a queue, failure is reported synchronously and reportError is skipped.
            callback.onFailure(new VolleyError("SDK Volley is null"));
        }
    }

    public void sendGet()
    {
        // The success log shows the field url, which does not include the params that were
        // appended for this GET.
        StringRequest request = new StringRequest(Request.Method.GET, urlWithParams(Request.Method.GET), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                SdkUtils.log("SdkHttpClient", "请求地址：" + url + "\n请求结果：" + response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                reportError(error, url);
                callback.onFailure(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Copies params into a fresh map and logs each pair. Null or empty params fall
                // back to Volley's default.
                if (params == null || params.isEmpty())
                    return super.getParams();
                HashMap<String, String> map = new HashMap<>();
                for (Map.Entry<String, String> next : params.entrySet())
                {
                    map.put(next.getKey(), next.getValue());
                    SdkUtils.log("SdkHttpClient", next.getKey() + "=" + next.getValue());
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("client-info", SdkInfo.getInstance().toDeviceJson());

                // player-token is added only when a current user with a non-empty token exists;
                // client-info is always sent.
                if (GlobalState.currentUser != null && !TextUtils.isEmpty(GlobalState.currentUser.token))
                {
                    headers.put("player-token", GlobalState.currentUser.token);
                }

                return headers;
            }

            @Override
            public Priority getPriority()
            {
                return Priority.IMMEDIATE;
            }
        };

        // A 30-second timeout with zero retries means a single attempt, so the multiplier of 1 has
        // no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(INITIAL_TIMEOUT_MS, MAX_NUM_RETRIES, BACKOFF_MULT));
        RequestQueue requestQueue = SdkConfig.getRequestQueue();
        if (requestQueue != null)
        {
            requestQueue.add(request);
        }
        else
        {
            callback.onFailure(new VolleyError("SDK Volley is null"));
        }
    }

    // 超时时间
    public final static int INITIAL_TIMEOUT_MS = 30000;
    // 最大重试次数
    public final static int MAX_NUM_RETRIES = 0;
    // 退避乘数
    public final static float BACKOFF_MULT = 1f;

    /**
     * General request for any Volley method; sendPost routes here with POST, where getParams
     * supplies the form body.
     */
    public void sendRequest(int method)
    {
        StringRequest request = new StringRequest(method, urlWithParams(method), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                SdkUtils.log("SdkHttpClient", "请求地址：" + url + "\n请求结果：" + response);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // 500及以上的错误会上报。
                reportError(error, url);
                callback.onFailure(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                if (params == null || params.isEmpty())
                    return super.getParams();
                HashMap<String, String> map = new HashMap<>();
                for (Map.Entry<String, String> next : params.entrySet())
                {
                    map.put(next.getKey(), next.getValue());
                    SdkUtils.log("SdkHttpClient", next.getKey() + "=" + next.getValue());
                }
                return map;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();
                // Unlike sendGet, no Content-Type is put in these headers.
                headers.put("client-info", SdkInfo.getInstance().toDeviceJson());

                if (GlobalState.currentUser != null && !TextUtils.isEmpty(GlobalState.currentUser.token))
                {
                    headers.put("player-token", GlobalState.currentUser.token);
                }

                return headers;
            }

            @Override
            public Priority getPriority()
            {
                return Priority.IMMEDIATE;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(INITIAL_TIMEOUT_MS, MAX_NUM_RETRIES, BACKOFF_MULT));
        RequestQueue requestQueue = SdkConfig.getRequestQueue();
        if (requestQueue != null)
        {
            requestQueue.add(request);
        }
        else
        {
            callback.onFailure(new VolleyError("SDK Volley is null"));
        }
    }

    /**
     * Volley 只为 POST、PUT、PATCH 发送 getParams，GET 请求的参数需拼到地址的查询串中
     */
    private String urlWithParams(int method)
    {
        if (method != Request.Method.GET || params == null || params.isEmpty())
        {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> next : params.entrySet())
        {
            builder.appendQueryParameter(next.getKey(), next.getValue());
        }
        return builder.build().toString();
    }

    private void reportError(VolleyError error, String url)
    {
        // Logs the raw error body, decoded with the platform charset, when an HTTP response was
        // received.
        if (error != null && error.networkResponse != null)
        {
            SdkUtils.logError("", "请求失败。" + new String(error.networkResponse.data));
        }

        // The code stays 0 for errors without an HTTP response, so they fall below the 500
        // reporting threshold.
        int code = 0;
        if (error != null && error.networkResponse != null)
        {
            code = error.networkResponse.statusCode;
        }

        String errorReason = "其他错误";
        // The first matching type wins; errors of none of these types keep the generic reason.
        if (error instanceof NetworkError)
        {
            errorReason = "无网络链接";
        }
        else if (error instanceof ServerError)
        {
            errorReason = "服务器错误";
        }
        else if (error instanceof AuthFailureError)
        {
            errorReason = "请求认证错误";
        }
        else if (error instanceof ParseError)
        {
            errorReason = "数据解析错误";
        }
        else if (error instanceof TimeoutError)
        {
            errorReason = "请求超时";
        }

        SdkUtils.log("SdkHttpClient", "请求地址:" + url
                + "\n" + "失败原因:" + errorReason + "\n状态码:" + code);
        // 500以下的错误不上报。
        if (code < 500)
        {
            return;
        }

        // An empty url has no host to report.
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        try
        {
            // getHost gives the host part of the url, which is a name unless the url holds a
            // literal address.
            URL requestUrl = new URL(url);
            String ip = requestUrl.getHost();

            // network_info is pipe-separated as notice url|language|status|host, e.g. N|en|503|H.
            StringBuilder builder = new StringBuilder();
            builder.append(SdkInfo.getInstance().noticeUrl).append("|");
            builder.append(SdkInfo.getInstance().language).append("|");
            builder.append(code).append("|");
            builder.append(ip);

            // Firebase上报
            Bundle statusData = new Bundle();
            statusData.putString("network_info", builder.toString());
            FirebaseAnalytics.getInstance(SdkConfig.getContext()).logEvent("sdk_network_status", statusData);

            Bundle ipData = new Bundle();
            // The user_ip event carries the device name from SdkInfo, not an address from the
            // request.
            ipData.putString("user_ip", SdkInfo.getInstance().deviceName);
            FirebaseAnalytics.getInstance(SdkConfig.getContext()).logEvent("sdk_network_ip", ipData);

            SdkUtils.log("SdkHttpClient", "已上报Firebase-sdk_network_status. 参数：" + builder);
            SdkUtils.log("SdkHttpClient", "已上报Firebase-sdk_network_ip. 参数：" + SdkInfo.getInstance().deviceName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Result contract shared by every send method.
     */
    public interface Callback
    {
        void onFailure(VolleyError error);

        /**
         * Receives the response body, or the JSON text when called from sendJson.
         */
        void onSuccess(String result);
    }
}
