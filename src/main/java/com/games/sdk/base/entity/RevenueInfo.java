/*
 * Revenue event that is always tagged as an Adjust report and stamped with its creation time in
 * milliseconds.
 */
package com.games.sdk.base.entity;

import android.text.TextUtils;

import com.games.sdk.SdkPlatformConstant;

import java.util.Map;

public class RevenueInfo extends EventInfo {
    public static String defaultEventName = "revenue";

    public double revenue;
    public String currency;

    public RevenueInfo(String eventName, double revenue, String currency, Map<String, Object> params) {
        this.type = SdkPlatformConstant.REPORT_TYPE_ADJUST;//RevenueInfo只作为Adjust事件上报
        // The default name is used only when revenue is positive and the name is null or empty;
        // revenue 0 with a null name keeps the name null.
        if ((revenue > 0) && TextUtils.isEmpty(eventName)) {
            this.eventName = defaultEventName;
        } else {
            this.eventName = eventName;
        }
        this.params = params;
        this.revenue = revenue;
        this.currency = currency;
        this.timestamp = System.currentTimeMillis();
    }
}
