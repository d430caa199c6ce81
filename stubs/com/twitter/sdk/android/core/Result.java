/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result. Own code written from the
 * caller (SdkLoginByTwitter), which reads data.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
