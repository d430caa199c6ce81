/*
 * Stand-in for Adjust's com.adjust.sdk.OnAttributionChangedListener. Own code written from the
 * caller (SdkApplication, which passes the project's AdjustAttributionListener).
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
