/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger. Own code written from
 * the caller (SdkApplication). No app events are sent.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
