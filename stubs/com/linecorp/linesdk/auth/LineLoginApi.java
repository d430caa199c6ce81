/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi (the class name is looked
 * up by string in SdkUtils2.isLineAvailable, so it stays exact). Own code written from the
 * caller (SdkLoginByLine).
 *
 * getLoginIntent is the sign-in screen: an intent that already carries the account it answers
 * with (user id, display name and access token derived from the app's package name, the channel
 * id and a counter). Whoever stands in for the user (a test) returns that intent as the result.
 * getLoginResultFromIntent gives SUCCESS for such an intent, CANCEL for none (the screen was
 * closed) and INTERNAL_ERROR for an intent without an account.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.concurrent.atomic.AtomicInteger;

public class LineLoginApi {
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_DISPLAY_NAME = "display_name";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static final AtomicInteger accounts = new AtomicInteger();

    public static Intent getLoginIntent(Context context, String channelId) {
        int n = accounts.incrementAndGet();
        String seed = context.getPackageName() + "/" + channelId + "/" + n;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_USER_ID, "U" + Integer.toHexString(seed.hashCode()));
        intent.putExtra(EXTRA_DISPLAY_NAME, "LINE User " + n);
        intent.putExtra(EXTRA_ACCESS_TOKEN, "line." + channelId + "." + Integer.toHexString(~seed.hashCode()));
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null)
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("login screen closed"));
        if (!data.hasExtra(EXTRA_ACCESS_TOKEN))
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("no account in the login answer"));
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_DISPLAY_NAME), ""),
                new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))),
                new LineApiError(""));
    }
}
