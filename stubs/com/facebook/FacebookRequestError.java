/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError: why a Graph request
 * failed. Own code written from the caller (SdkFBFriendsActivity).
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
