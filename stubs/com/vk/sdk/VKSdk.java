/*
 * Stand-in for the VK SDK's com.vk.sdk.VKSdk (the class name is looked up by string in
 * SdkUtils2.isVKAvailable, so it stays exact). Own code written from the caller (SdkLoginByVK)
 * and for the project's VkSdkHelper (initialize, login).
 *
 * login starts the sign-in screen for a result (REQUEST_CODE): an intent that already carries
 * the account it answers with (user id, email, token and secret derived from the app's package
 * name and a counter; valid for a day). Whoever stands in for the user (a test) returns that
 * intent with RESULT_OK, or answers otherwise. onActivityResult takes only that request code:
 * an answer with an account becomes the current VKAccessToken and goes to onResult, any other
 * to onError.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.concurrent.atomic.AtomicInteger;

public class VKSdk {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 0x7C01;
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_SECRET = "secret";
    private static final String EXTRA_EXPIRES_IN = "expires_in";

    private static final AtomicInteger accounts = new AtomicInteger();

    public static void initialize(Context context) {
    }

    public static void login(Activity activity, String... scope) {
        int n = accounts.incrementAndGet();
        String seed = activity.getPackageName() + "/" + n;
        String userId = Integer.toString(Math.abs(seed.hashCode()));
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("scope", scope);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_EMAIL, "id" + userId + "@vk.example");
        intent.putExtra(EXTRA_TOKEN, "vk1." + userId + "." + Integer.toHexString(~seed.hashCode()));
        intent.putExtra(EXTRA_SECRET, Integer.toHexString(seed.hashCode() * 31));
        intent.putExtra(EXTRA_EXPIRES_IN, 86400L);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE)
            return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_SECRET), data.getLongExtra(EXTRA_EXPIRES_IN, 0));
            VKAccessToken.setCurrentToken(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(resultCode == Activity.RESULT_CANCELED
                    ? VKError.CANCELED : VKError.API_ERROR, "VK login not completed, result " + resultCode));
        }
        return true;
    }
}
