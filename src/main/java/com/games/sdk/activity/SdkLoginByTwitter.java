/*
 * Runs a Twitter sign-in in two steps. authorize yields a session, which is kept in
 * GlobalState.twitterSession and used to request the account's email. Only when both steps succeed
 * are the name, email, token and secret returned as result extras. The auth client's callbacks are
 * driven by onActivityResult, which forwards every result to it.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.sdk.base.util.GlobalState;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class SdkLoginByTwitter extends SdkBaseActivity {
    private final String TAG = "SdkLoginByTwitter";
    TwitterAuthClient authClient = null;
    /**
     * Set from the last activity result code and read by the authorize failure callback, which
     * returns 2 for a user cancel instead of RESULT_CANCELED.
     */
    boolean cancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWaitScreen(true);
        authClient = new TwitterAuthClient();
        authClient.authorize(SdkLoginByTwitter.this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                GlobalState.twitterSession = result.data;
                authClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        Intent data = new Intent();
                        // The user name is preferred for the name extra; an empty one falls back
                        // to the email.
                        data.putExtra("name", TextUtils.isEmpty(session.getUserName()) ? result.data : session.getUserName());
                        data.putExtra("email", result.data);
                        data.putExtra("token", session.getAuthToken().token);
                        data.putExtra("secret", session.getAuthToken().secret);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }});
            }
            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                if (cancelled)
                    setResult(2);
                else
                    setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is updated before forwarding, so it is already in place if the client reports
        // failure during that call.
        if (resultCode == RESULT_CANCELED) {
            cancelled = true;
        }else {
            cancelled = false;
        }
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
