/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession: a signed-in account.
 * Own code written from the callers (SdkLoginByTwitter, SdkShareByTwitterActivity).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, String userName) {
        this.authToken = authToken;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
