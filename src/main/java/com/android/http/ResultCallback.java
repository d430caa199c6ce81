/*
 * Receives each outcome of an account request; the login screens forward every callback to a
 * Handler.
 */
package com.android.http;

public interface ResultCallback
{
    void success(Object result, String url, String json);

    void fail(String url, String json);

    void exception(Exception e);

    void oAuthFail();
}
