/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback. Own code written from the
 * caller (SdkLoginByTwitter): an abstract class, as the caller extends it anonymously.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
