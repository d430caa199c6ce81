package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * The automatic login SdkPlatform.login starts: it logs in the account remembered from the last
 * run and hands it to the game through reloadGame. Without a remembered account, or when its
 * login fails, the login screen opens instead; in sandbox mode the sandbox login screen opens for
 * the auto login, which cannot be left without logging in.
 */
public class SdkAutoLoginUtils extends SdkBaseActivity {

    public AutoLoginHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new AutoLoginHandler(this);
        if (SdkUtils.isSandboxMode()) {
            startActivity(new Intent().setClass(this, SdkSandboxLoginActivity.class)
                    .putExtra("from_type_sandbox", "auto_login"));
            finish();
            return;
        }
        if (GlobalState.previousUser == null) {
            openLoginScreen();
            return;
        }
        setWaitScreen(true);
        AccountApi.getInstance().autoLogin(new ResultCallback() {
            @Override
            public void success(Object result, String code, String msg) {
                handler.sendEmptyMessage(HANDLER_SUCCESS);
            }

            @Override
            public void fail(String code, String msg) {
                handler.sendEmptyMessage(HANDLER_FAIL);
            }

            @Override
            public void oAuthFail() {
                // The remembered session is no longer valid: the user logs in again.
                handler.sendEmptyMessage(HANDLER_FAIL);
            }

            @Override
            public void exception(Exception e) {
                handler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK);
            }
        });
    }

    void openLoginScreen() {
        setWaitScreen(false);
        startActivity(new Intent().setClass(this, SdkLoginActivity.class));
        finish();
    }

    /**
     * Callbacks may arrive off the UI thread. Message codes: 1 success, 2 login refused, 5 network
     * error.
     */
    static class AutoLoginHandler extends Handler {
        private WeakReference<SdkAutoLoginUtils> mOuter;

        public AutoLoginHandler(SdkAutoLoginUtils activity) {
            mOuter = new WeakReference<SdkAutoLoginUtils>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkAutoLoginUtils activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_SUCCESS:
                    activity.setWaitScreen(false);
                    SdkLoginActivity.deliverLogin(activity);
                    break;
                case HANDLER_EXCEPTION_NETWORK:
                    SdkUtils.showToast(activity, activity.getString(R.string.sdk_login_notice_autologin_exception));
                    activity.openLoginScreen();
                    break;
                default:
                    activity.openLoginScreen();
                    break;
            }
        }
    }
}
