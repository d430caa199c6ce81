/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (2.x shape)
 * and, behind it, the Play store's record of this app's purchases. Own code written from the
 * caller (GoogleBillingActivity). Listeners are called before the call that gives them returns.
 *
 * A purchase flow ends UNPAID: onPurchasesUpdated(USER_CANCELED, null).
 * paidForTests is for tests only (main code never writes it): when true, a flow for a product
 * that is not owned yet records a new PURCHASED, unacknowledged purchase and reports it with OK;
 * one for an owned product ends with ITEM_ALREADY_OWNED.
 * Then, as the billing code relies on: acknowledgePurchase marks the recorded purchase
 * acknowledged with the payload given, so queryPurchases returns it that way; consumeAsync
 * removes it. Each application instance has its own record.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {
    /** Tests only: when true, purchase flows are paid. Main code never sets it. */
    public static volatile boolean paidForTests = false;

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        static final int ITEM_NOT_OWNED = 8;
    }

    /** The purchases recorded for each application instance. */
    private static final Map<Context, List<Purchase>> records = new WeakHashMap<Context, List<Purchase>>();
    private static final AtomicInteger orders = new AtomicInteger();

    private final Context appContext;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup finishes at once with OK and no Play service is contacted;
     * onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Does nothing, while the real client unbinds from the Play service.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<Purchase>();
        synchronized (records) {
            for (Purchase purchase : record())
                if (purchase.getType().equals(skuType))
                    found.add(purchase);
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, found);
    }

    /**
     * Every requested SKU gets details holding only productId and type, with no price or title;
     * the real client returns only products set up in the Play Console.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        try {
            for (String sku : params.skus)
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * No purchase screen is shown and the activity is ignored; every branch returns OK, and the
     * outcome comes only through the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paidForTests) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        String sku = params.skuDetails.getSku();
        Purchase purchase;
        synchronized (records) {
            for (Purchase owned : record()) {
                if (owned.getSku().equals(sku)) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                            "item already owned"), null);
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
            try {
                purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA." + orders.incrementAndGet())
                        .put("packageName", appContext.getPackageName())
                        .put("productId", sku)
                        .put("type", params.skuDetails.getType())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("acknowledged", false)
                        .put("developerPayload", "")
                        .toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            record().add(purchase);
        }
        List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
        synchronized (records) {
            List<Purchase> record = record();
            for (int i = 0; i < record.size(); i++) {
                if (record.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        record.set(i, record.get(i).acknowledged(params.developerPayload));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
        synchronized (records) {
            List<Purchase> record = record();
            for (int i = 0; i < record.size(); i++) {
                if (record.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    record.remove(i);
                    result = new BillingResult(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }

    /** Called holding the lock on records. */
    private List<Purchase> record() {
        List<Purchase> record = records.get(appContext);
        if (record == null) {
            record = new ArrayList<Purchase>();
            records.put(appContext, record);
        }
        return record;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing; in Play Billing 2.x, build() throws IllegalArgumentException unless this
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, so a null listener is accepted, unlike the real builder, which
         * rejects it.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
