/*
 * Stand-in for the VK SDK's com.vk.sdk.api.VKRequest, answering the methods the project calls
 * in place of the VK service. Own code written from the callers (SdkLoginByVK,
 * SdkVKRequestActivity). The listener is called before executeWithListener returns.
 *
 * Without a current, unexpired VKAccessToken every method fails with API error 5. Otherwise:
 * users.get answers {"response":[{"id","first_name","last_name"}]} for each of user_ids, with
 * a name made from the id; apps.getFriendsList answers that the user has no friends in the app
 * ({"response":{"count":0,"items":[]}}); apps.sendRequest answers a new request id. Other
 * methods fail with API error 3.
 */
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class VKRequest {
    public enum VKProgressType {
        Download,
        Upload
    }

    /** Its methods do nothing; a caller overrides those it needs. */
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    private static final AtomicInteger gameRequests = new AtomicInteger();

    private final String method;
    private final VKParameters parameters;

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters == null ? new VKParameters() : parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null || token.isExpired()) {
            listener.onError(VKError.api(5, "User authorization failed: no valid access token"));
            return;
        }
        try {
            Object response;
            if ("users.get".equals(method)) {
                JSONArray users = new JSONArray();
                Object ids = parameters.get("user_ids");
                for (String id : String.valueOf(ids != null ? ids : token.userId).split(",")) {
                    JSONObject user = new JSONObject();
                    user.put("id", id.trim());
                    user.put("first_name", "VK");
                    user.put("last_name", "User" + id.trim());
                    users.put(user);
                }
                response = users;
            } else if ("apps.getFriendsList".equals(method)) {
                response = new JSONObject().put("count", 0).put("items", new JSONArray());
            } else if ("apps.sendRequest".equals(method)) {
                response = gameRequests.incrementAndGet();
            } else {
                listener.onError(VKError.api(3, "Unknown method passed: " + method));
                return;
            }
            listener.onComplete(new VKResponse(new JSONObject().put("response", response)));
        } catch (JSONException e) {
            listener.onError(new VKError(VKError.API_ERROR, e.getMessage()));
        }
    }
}
