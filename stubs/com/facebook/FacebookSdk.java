/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk. Own code written from the caller
 * (SdkApplication). Nothing needs setting up here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
