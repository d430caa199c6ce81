/*
 * Stand-in for Adjust's com.adjust.sdk.Adjust. Own code written from the callers
 * (SdkApplication, EventReportManager, DataEvent, SdkUtils2, SdkUtils). No attribution service
 * answers here, so getAttribution() stays null and deep links are dropped; tracked events are
 * kept in trackedEvents and printed.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** Every event passed to trackEvent, oldest first. */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        System.out.println("Adjust " + event);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
