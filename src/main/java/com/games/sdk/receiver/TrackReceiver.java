/*
 * Passes each referrer broadcast to Adjust's receiver, then URL-decodes the "referrer" extra as
 * UTF-8 and stores it in SdkInfo.
 */
package com.games.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.games.sdk.base.util.SdkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TrackReceiver extends BroadcastReceiver {
    public TrackReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
        // Adjust receives the intent even when no referrer extra is present.
        adjustReferrerReceiver.onReceive(context, intent);
        String paramsString = intent.getStringExtra("referrer");
        if (paramsString == null) {
            return;
        }
        // Stays "malformed" if an escape is incomplete or invalid, or UTF-8 decoding is reported
        // unsupported.
        String referrer = "malformed";
        try {
            // For example, "utm_source%3Dads%26x%3D1" becomes "utm_source=ads&x=1", and a plus
            // sign becomes a space.
            referrer = URLDecoder.decode(paramsString, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        SdkInfo.getInstance().setReferrer(referrer);
    }
}
