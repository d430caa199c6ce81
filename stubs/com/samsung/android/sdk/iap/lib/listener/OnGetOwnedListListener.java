/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener.
 * Own code written from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList);
}
