/*
 * Stand-in for Adjust's com.adjust.sdk.AdjustReferrerReceiver. Own code written from the
 * caller (TrackReceiver, which forwards install referrer broadcasts). No attribution service
 * is here to send the referrer to, so it is dropped.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
