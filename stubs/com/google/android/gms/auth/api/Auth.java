/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (GOOGLE_SIGN_IN_API
 * and GoogleSignInApi). Own code written from the caller (SdkLoginByGoogle).
 *
 * The sign-in screen is an intent that already carries the account it answers with: a display
 * name, plus the email and an id token when the client's options ask for them, all derived from
 * the app's package name and a counter (one new account per sign-in). Whoever stands in for the
 * user (a test) returns that intent as the activity result; getSignInResultFromIntent reads the
 * account back, and gives a failed result for a null intent or one without an account.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicInteger;

public final class Auth {
    /** Passed to GoogleApiClient.Builder.addApi with the sign-in options. */
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static class SignInApi {
        /** The action of the sign-in screen's intent. */
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
        private static final String EXTRA_NAME = "display_name";
        private static final String EXTRA_EMAIL = "email";
        private static final String EXTRA_ID_TOKEN = "id_token";

        private final AtomicInteger accounts = new AtomicInteger();

        SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            Context context = client.getContext();
            GoogleSignInOptions options = client.getSignInOptions();
            if (options == null)
                options = GoogleSignInOptions.DEFAULT_SIGN_IN;
            int n = accounts.incrementAndGet();
            String email = "user" + n + "@" + context.getPackageName();
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_NAME, "Google User " + n);
            if (options.isEmailRequested())
                intent.putExtra(EXTRA_EMAIL, email);
            if (options.getServerClientId() != null)
                intent.putExtra(EXTRA_ID_TOKEN, "gid." + n + "."
                        + Integer.toHexString((options.getServerClientId() + "|" + email).hashCode()));
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra(EXTRA_NAME))
                return new GoogleSignInResult(null);
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_NAME)));
        }

        /** Nothing is cached between sign-ins here, so signing out always succeeds at once. */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(new Status());
        }
    }
}
