/*
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics. Own code written
 * from the caller (com.android.http.HttpClient). Nothing is sent anywhere: each event is
 * printed with its parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet())
                text.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println("FirebaseAnalytics " + text);
    }
}
