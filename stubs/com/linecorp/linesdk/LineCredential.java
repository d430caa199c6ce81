/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineCredential. Own code written from the
 * caller (SdkLoginByLine).
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
