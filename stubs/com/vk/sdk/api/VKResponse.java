/*
 * Stand-in for the VK SDK's com.vk.sdk.api.VKResponse. Own code written from the callers
 * (SdkLoginByVK, SdkVKRequestActivity), which read json and responseString.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;
    public String responseString;

    VKResponse(JSONObject json) {
        this.json = json;
        this.responseString = json.toString();
    }
}
