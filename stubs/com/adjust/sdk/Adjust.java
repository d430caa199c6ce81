/*
 * Stand-in for Adjust's com.adjust.sdk.Adjust. Own code written from the callers
 * (SdkApplication, EventReportManager, DataEvent, SdkUtils2, SdkUtils). No attribution service
 * answers here, so getAttribution() stays null; tracked events and opened deep links are kept in
 * trackedEvents and openedUrls and printed.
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

    /** Every deep link passed to appWillOpenUrl, oldest first. */
    public static final List<Uri> openedUrls = Collections.synchronizedList(new ArrayList<Uri>());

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
        openedUrls.add(url);
        System.out.println("Adjust deep link " + url);
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
