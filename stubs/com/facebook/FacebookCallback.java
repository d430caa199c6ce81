/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback. Own code written for the
 * project's FacebookLoginManager (LoginManager.registerCallback).
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
