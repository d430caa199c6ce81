/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails (2.x shape): a
 * product as the store describes it, kept as its JSON. Own code written from the callers
 * (GoogleBillingActivity, which hands it on to BillingFlowParams; SdkUtils.getProductData).
 * The stand-in store keeps no price list, so the price fields it gives are empty.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
