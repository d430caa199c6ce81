/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.OwnedProductVo: a paid item
 * not consumed yet. Own code written from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final PurchaseVo purchase;

    public OwnedProductVo(PurchaseVo purchase) {
        this.purchase = purchase;
    }

    public String getItemId() {
        return purchase.getItemId();
    }

    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    public String getPassThroughParam() {
        return purchase.getPassThroughParam();
    }

    /** Every item this store sells is consumable. */
    public Boolean getIsConsumable() {
        return Boolean.TRUE;
    }
}
