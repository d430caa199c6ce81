/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeResponseListener (2.x shape).
 * Own code written from the caller (GoogleBillingActivity).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
