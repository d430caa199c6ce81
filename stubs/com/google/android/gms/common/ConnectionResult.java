/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
 * Own code written from the callers (SdkLoginByGoogle, GoogleBillingActivity). A result made
 * here has no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Non-success codes get a made-up message in this stub, unlike the public class, which gives
     * null when built from a code alone.
     */
    public String getErrorMessage() {
        return errorCode == SUCCESS ? null : "Google Play services error " + errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
