/*
 * Stand-in for the VK SDK's com.vk.sdk.VKAccessToken. Own code written from the callers
 * (SdkLoginByVK, SdkVKRequestActivity, SdkShareByVKActivity). A login makes it the current
 * token; it expires expiresIn seconds after it was made.
 */
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken current;

    public String accessToken;
    public String userId;
    public String email;
    public String secret;
    private final long expiresAt;

    public VKAccessToken(String accessToken, String userId, String email, String secret, long expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
        this.secret = secret;
        this.expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrentToken(VKAccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
