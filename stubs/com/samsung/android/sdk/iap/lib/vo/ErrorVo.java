/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.ErrorVo. Own code written from
 * the caller (SamsungBillingActivity): code 0 is success, 1 a payment the user did not make.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
