package com.games.sdk.activity.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Starts the Facebook login and hands its outcome to a FacebookLoginListener. The activity that
 * calls login() must pass its onActivityResult here, since the login answers there. After
 * onSuccess, AccessToken.getCurrentAccessToken() holds the signed-in user's token.
 */
public class FacebookLoginManager {

    private final CallbackManager callbackManager;
    private FacebookLoginListener loginListener;

    public FacebookLoginManager(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (loginListener != null) {
                    loginListener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (loginListener != null) {
                    loginListener.onError(error);
                }
            }
        });
    }

    public void setLoginListener(FacebookLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * The profile (SdkBindActivity reads id, name and email) and the friend lists
     * (SdkFBFriendsActivity) need these read permissions.
     */
    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * @return true when the result was the login's own
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the cached Facebook session, so the next login shows the login flow again.
     */
    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public interface FacebookLoginListener {
        void onSuccess(LoginResult loginResult);

        void onCancel();

        void onError(FacebookException error);
    }
}
