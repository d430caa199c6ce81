/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest, answering the Graph paths the
 * project asks in place of the Graph service. Own code written from the callers
 * (SdkBindActivity, SdkFBFriendsActivity). executeAsync() answers later on the main thread.
 *
 * Without an access token every request fails. "me" answers the asked-for fields of the token's
 * user (id, name, first_name, last_name, email); "/me/friends" and "/me/invitable_friends"
 * answer a page of FriendsEdge (no friends unless a test adds some). Other paths fail.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("An active access token is required"));
        try {
            String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
            if ("/me".equals(path))
                return new GraphResponse(me(), null);
            if (FriendsEdge.FRIENDS.equals(path) || FriendsEdge.INVITABLE_FRIENDS.equals(path))
                return new GraphResponse(FriendsEdge.page(path, parameters), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
    }

    private JSONObject me() throws JSONException {
        List<String> asked = Arrays.asList(parameters.getString("fields", "id,name").split(","));
        String name = accessToken.getUserName();
        String userId = accessToken.getUserId();
        JSONObject me = new JSONObject();
        me.put("id", userId);
        if (asked.contains("name"))
            me.put("name", name);
        if (asked.contains("first_name"))
            me.put("first_name", name.split(" ")[0]);
        if (asked.contains("last_name") && name.contains(" "))
            me.put("last_name", name.substring(name.lastIndexOf(' ') + 1));
        if (asked.contains("email"))
            me.put("email", "fb" + userId + "@facebook.example");
        return me;
    }
}
