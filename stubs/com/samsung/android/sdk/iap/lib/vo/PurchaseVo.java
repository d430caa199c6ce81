/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.PurchaseVo. Own code written
 * from the callers (SamsungBillingActivity, PurchaseStore, SamsungUnfinishedOrderTask).
 * dump() is the purchase's JSON and new PurchaseVo(dump()) gives the same purchase back; the
 * pass-through parameter is the payload given to startPayment, unchanged.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the purchase id, item id, purchase date and pass-through parameter, under JSON keys
 * of those names; the Samsung IAP class also carries item name, price, order id and more.
 */
public class PurchaseVo {
    private final String purchaseId;
    private final String itemId;
    private final long purchaseDate;
    private String passThroughParam;

    public PurchaseVo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            purchaseId = json.getString("purchaseId");
            itemId = json.getString("itemId");
            purchaseDate = json.optLong("purchaseDate");
            passThroughParam = json.optString("passThroughParam");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a purchase: " + jsonString, e);
        }
    }

    public PurchaseVo(String purchaseId, String itemId, long purchaseDate, String passThroughParam) {
        this.purchaseId = purchaseId;
        this.itemId = itemId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public void setPassThroughParam(String passThroughParam) {
        this.passThroughParam = passThroughParam;
    }

    public String dump() {
        try {
            return new JSONObject()
                    .put("purchaseId", purchaseId)
                    .put("itemId", itemId)
                    .put("purchaseDate", purchaseDate)
                    .put("passThroughParam", passThroughParam == null ? "" : passThroughParam)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
