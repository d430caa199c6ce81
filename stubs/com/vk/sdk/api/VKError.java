/*
 * Stand-in for the VK SDK's com.vk.sdk.api.VKError. Own code written from the callers
 * (SdkLoginByVK, SdkVKRequestActivity, SdkShareByVKActivity). A failure of the VK API itself
 * is an API_ERROR whose apiError holds the API's code and message.
 */
package com.vk.sdk.api;

public class VKError {
    /** The user closed a VK screen. */
    public static final int CANCELED = -2;
    /** The VK service answered with an error, see apiError. */
    public static final int API_ERROR = -1;

    public VKError apiError;
    public int errorCode;
    public String errorMessage;
    public String errorReason;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** An API_ERROR carrying the VK API's own code and message. */
    public static VKError api(int apiCode, String apiMessage) {
        VKError error = new VKError(API_ERROR, "VK API error");
        error.apiError = new VKError(apiCode, apiMessage);
        error.errorReason = apiMessage;
        return error;
    }

    @Override
    public String toString() {
        return "VKError{code=" + errorCode + ", message=" + errorMessage
                + (apiError != null ? ", api=" + apiError : "") + "}";
    }
}
