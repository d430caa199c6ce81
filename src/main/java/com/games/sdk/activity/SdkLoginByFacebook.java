/*
 * Runs a Facebook login as soon as the screen is created, passes activity results on to the login
 * manager, and closes with a result code that tells the caller how the login ended. The callback
 * sets RESULT_OK (-1) on success, 2 on cancel and 1 on error, then finishes the screen.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.games.sdk.activity.facebook.FacebookLoginManager;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * 用来发起Facebook登录，并在onActivityResult()中接收登录结果
 */
public class SdkLoginByFacebook extends SdkBaseActivity {
    private final String TAG = "SdkLoginByFragmentFacebook";

    private FacebookLoginManager loginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = new FacebookLoginManager(SdkLoginByFacebook.this);
        // The listener is attached before login starts so that any outcome has a receiver.
        loginManager.setLoginListener(new FacebookLoginCallback(this));
        FacebookLoginManager.logout();
        // Logout is called first, so this login does not start on top of a prior session.
        loginManager.login(SdkLoginByFacebook.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginManager != null)
            loginManager.onActivityResult(requestCode, resultCode, data);
    }

    static class FacebookLoginCallback implements FacebookLoginManager.FacebookLoginListener{
        /**
         * Held weakly so a pending callback does not keep a closed screen alive; get() may then
         * return null, hence each check.
         */
        private WeakReference<SdkLoginByFacebook> mOuter;
        public FacebookLoginCallback(SdkLoginByFacebook activity) {
            mOuter = new WeakReference<SdkLoginByFacebook>(activity);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            SdkUtils.log("123","============FB login onSuccess()");
            if (mOuter.get() != null) {
                mOuter.get().setResult(Activity.RESULT_OK);
                mOuter.get().finish();
            }
        }

        @Override
        public void onCancel() {
            SdkUtils.log("123","============FB login onCancel()");
            if (mOuter.get() != null) {
                // Cancel (2) and error (1) use distinct codes from RESULT_OK (-1), so the caller
                // can tell all three apart.
                mOuter.get().setResult(2);
                mOuter.get().finish();
            }
        }

        @Override
        public void onError(FacebookException error) {
            SdkUtils.log("123","============FB login onError()");
            error.printStackTrace();
            if (mOuter.get() != null) {
                mOuter.get().setResult(1);
                mOuter.get().finish();
            }
        }
    }
}
