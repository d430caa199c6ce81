/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken. Own code written from the callers
 * (SdkBindActivity, the Facebook login stand-in). A login sets the current token; it carries
 * the signed-in user's id and name, which the Graph "me" request answers with.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }
}
