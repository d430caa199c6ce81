/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineAccessToken. Own code written from the
 * caller (SdkLoginByLine).
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String accessToken;

    public LineAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
