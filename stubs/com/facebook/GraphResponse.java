/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: a Graph request's answer, or its
 * error. Own code written from the callers (SdkBindActivity, SdkFBFriendsActivity).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
