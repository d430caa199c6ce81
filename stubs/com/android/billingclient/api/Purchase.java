/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.Purchase (2.x shape): a
 * purchase as the store records it, kept as its JSON (getOriginalJson) plus a signature. Own
 * code written from the callers (GoogleBillingActivity, UnfinishedOrderTask and the project's
 * purchase store, which writes getOriginalJson/getSignature out and rebuilds the purchase with
 * the constructor). The stand-in store signs nothing, so its signatures are empty.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    String getType() {
        return json.optString("type");
    }

    /** The same purchase, acknowledged, with the given developer payload. */
    Purchase acknowledged(String developerPayload) throws JSONException {
        JSONObject copy = new JSONObject(originalJson);
        copy.put("acknowledged", true);
        copy.put("developerPayload", developerPayload == null ? "" : developerPayload);
        return new Purchase(copy.toString(), signature);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
