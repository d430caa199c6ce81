/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter. Own code written from the
 * caller (SdkApplication). Nothing needs setting up here.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
