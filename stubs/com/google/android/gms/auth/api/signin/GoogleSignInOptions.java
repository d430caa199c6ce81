/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions.
 * Own code written from the caller (SdkLoginByGoogle): it records whether the email and an id
 * token (for which server client id) are asked for, and the sign-in answers accordingly.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean emailRequested;
    private final String serverClientId;

    private GoogleSignInOptions(boolean emailRequested, String serverClientId) {
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    /** The server client id an id token is asked for, or null when none is. */
    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private boolean emailRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.emailRequested = options.emailRequested;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, serverClientId);
        }
    }
}
