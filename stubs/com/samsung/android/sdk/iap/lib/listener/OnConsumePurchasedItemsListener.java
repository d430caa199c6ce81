/*
 * Stand-in for Samsung IAP's
 * com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener.
 * Own code written from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList);
}
