/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (2.x shape).
 * Own code written from the caller (GoogleBillingActivity).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
