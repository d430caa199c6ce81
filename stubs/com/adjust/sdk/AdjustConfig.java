/*
 * Stand-in for Adjust's com.adjust.sdk.AdjustConfig. Own code written from the caller
 * (SdkApplication). It only holds what the app configures.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    String defaultTracker;
    OnAttributionChangedListener attributionListener;
    Boolean eventBufferingEnabled;

    /**
     * The context is dropped here, while Adjust's own AdjustConfig keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }

    public void setEventBufferingEnabled(Boolean enabled) {
        this.eventBufferingEnabled = enabled;
    }
}
