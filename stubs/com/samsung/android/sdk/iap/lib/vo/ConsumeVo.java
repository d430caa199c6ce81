/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.ConsumeVo. Own code written
 * from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;

    public ConsumeVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
