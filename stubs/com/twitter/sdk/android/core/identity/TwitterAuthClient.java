/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient. Own code
 * written from the caller (SdkLoginByTwitter).
 *
 * authorize starts the sign-in screen for a result (REQUEST_CODE): an intent that already
 * carries the account it answers with (user name, token and secret derived from the app's
 * package name and a counter). Whoever stands in for the user (a test) returns that intent with
 * RESULT_OK, or answers otherwise; the result, forwarded to onActivityResult, calls success with
 * the session, or failure. requestEmail answers at once with an address made from the user name.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.atomic.AtomicInteger;

public class TwitterAuthClient {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 0x7E01;
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    private static final String EXTRA_USER_NAME = "user_name";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_SECRET = "secret";

    private static final AtomicInteger accounts = new AtomicInteger();
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        int n = accounts.incrementAndGet();
        String seed = activity.getPackageName() + "/" + n;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_USER_NAME, "twitter_user" + n);
        intent.putExtra(EXTRA_TOKEN, n + "-" + Integer.toHexString(seed.hashCode()));
        intent.putExtra(EXTRA_SECRET, Integer.toHexString(~seed.hashCode()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null)
            return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_SECRET));
            callback.success(new Result<TwitterSession>(
                    new TwitterSession(token, data.getStringExtra(EXTRA_USER_NAME))));
        } else {
            callback.failure(new TwitterException("Authorization failed, result " + resultCode));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session == null || TextUtils.isEmpty(session.getUserName()))
            callback.failure(new TwitterException("No user to ask the email of"));
        else
            callback.success(new Result<String>(session.getUserName() + "@twitter.example"));
    }
}
