/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException. Own code written from the
 * callers (SdkLoginByFacebook, the Facebook login stand-in).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
