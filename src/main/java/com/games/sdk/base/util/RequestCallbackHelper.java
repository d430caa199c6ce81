package com.games.sdk.base.util;

import com.android.http.HttpClient;
import com.android.volley.VolleyError;
import com.games.sdk.SdkCallback;

/**
 * Sends a GET request to a path of the SDK server (or to a full URL) and answers the callback
 * with the reply text or the error.
 */
public class RequestCallbackHelper {

    public static void sendRequest(String path, final SdkCallback callback) {
        String url = path;
        if (path != null && !path.startsWith("http")) {
            int id = SdkUtils.getResourceId("string", "sdk_server_url");
            String base = id == 0 ? "" : SdkUtils.getAppContext().getString(id);
            if (base.length() == 0) {
                callback.error("sdk_server_url is not set");
                return;
            }
            url = base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        }
        new HttpClient(com.android.volley.Request.Method.GET, url, null, new HttpClient.Callback() {
            @Override
            public void onFailure(VolleyError error) {
                callback.error(String.valueOf(error));
            }

            @Override
            public void onSuccess(String result) {
                callback.success(result);
            }
        }).sendGet();
    }
}
