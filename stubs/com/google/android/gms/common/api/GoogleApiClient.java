/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient.
 * Own code written from the caller (SdkLoginByGoogle). connect() always succeeds at once and
 * calls onConnected; the client keeps the sign-in options for Auth.GoogleSignInApi.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final GoogleSignInOptions signInOptions;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = builder.callbacks;
        this.signInOptions = builder.signInOptions;
    }

    public Context getContext() {
        return context;
    }

    /** The options given with Auth.GOOGLE_SIGN_IN_API, or null. */
    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected)
            return;
        connected = true;
        if (callbacks != null)
            callbacks.onConnected(null);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** The connection never fails here, so the listener is not kept. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            this.signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
