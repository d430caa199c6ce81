/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Own code written for the
 * project's FacebookLoginManager (login, logout, result callback).
 *
 * logInWithReadPermissions starts the sign-in screen for a result (REQUEST_CODE): an intent that
 * already carries the account it answers with (user id, name and token derived from the app's
 * package name and a counter). Whoever stands in for the user (a test) returns that intent with
 * RESULT_OK, or answers RESULT_CANCELED; the result, forwarded to the CallbackManager, sets
 * AccessToken.getCurrentAccessToken() and calls onSuccess, or calls onCancel, or onError for
 * any other answer.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginManager {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 0xFB01;
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TOKEN = "token";

    private static final LoginManager INSTANCE = new LoginManager();
    private final AtomicInteger accounts = new AtomicInteger();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        int n = accounts.incrementAndGet();
        String userId = Integer.toString(Math.abs((activity.getPackageName() + n).hashCode()));
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_NAME, "Facebook User" + n);
        intent.putExtra(EXTRA_TOKEN, "fbtoken." + userId + "." + n);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE)
                    return false;
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_NAME));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Facebook login failed, result " + resultCode));
                }
                return true;
            }
        });
    }
}
