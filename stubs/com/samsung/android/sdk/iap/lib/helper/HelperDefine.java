/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.helper.HelperDefine. Own code
 * written from the caller (SamsungBillingActivity).
 */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
