/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener (2.x shape).
 * Own code written from the caller (GoogleBillingActivity).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
