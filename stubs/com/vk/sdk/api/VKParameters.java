/*
 * Stand-in for the VK SDK's com.vk.sdk.api.VKParameters: the named arguments of a request. Own
 * code written from the callers (SdkLoginByVK, SdkVKRequestActivity).
 */
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {
    /** Pairs of name and value. */
    public static VKParameters from(Object... namesAndValues) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            parameters.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        return parameters;
    }
}
