/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
 * Own code written from the caller (SdkLoginByGoogle). Email and id token are null when the
 * sign-in options did not ask for them.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String email, String idToken, String displayName) {
        this.email = email;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
