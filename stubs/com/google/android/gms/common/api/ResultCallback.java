/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback.
 * Own code written from the caller (SdkLoginByGoogle sign-out).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
