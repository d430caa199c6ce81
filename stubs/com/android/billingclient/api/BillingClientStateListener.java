/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener (2.x shape).
 * Own code written from the caller (GoogleBillingActivity).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
