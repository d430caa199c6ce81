/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult, returned
 * by the sign-out. Own code written from the caller (SdkLoginByGoogle). The result is already
 * known when this is made, so the callback is called at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
