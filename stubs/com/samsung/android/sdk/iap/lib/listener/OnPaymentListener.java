/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.listener.OnPaymentListener.
 * Own code written from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
