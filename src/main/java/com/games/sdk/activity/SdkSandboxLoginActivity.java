/*
 * Runs a sandbox account screen with two modes, sign-in (1) and sign-up (2). It checks the email
 * and password typed in, then sends them to AccountApi. The launching intent can pick the starting
 * mode and a source tag; the "auto_login" source removes every way back out of sign-in mode.
 * LoginCallback sends success and failures without a code to LoginHandler on the main thread, and
 * shows coded failures at once. While a request is pending, isThreadRunning makes onKeyDown
 * swallow keys. After a successful sign-in or sign-up, the game reload hook runs and the screen
 * closes.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.lang.ref.WeakReference;

public class SdkSandboxLoginActivity extends SdkBaseActivity {

    private EditText usernameField;
    private EditText passwordField;
    private Button submitButton;
    private TextView customerLoginView;
    /**
     * The submit button, the success toast and onKeyDown all read this. switchMode does not assign
     * it, so callers set it before calling switchMode.
     */
    private int loginMode = 1; // 1：登录，2：注册
    /**
     * Created in onCreate before any request can start, so every callback finds it non-null.
     */
    public LoginHandler loginHandler = null;
    /**
     * True from the start of a request until the handler, a coded failure or switchMode clears it.
     */
    boolean isThreadRunning = false;
    /**
     * Keeps "game" unless the intent supplies a non-empty from_type_sandbox. Only "auto_login", in
     * any letter case, changes behaviour.
     */
    String fromType = "game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_sandbox_login_view);
        Intent data = getIntent();
        if (data != null) {
            // The mode arrives as a string and is parsed as an int, so "2" opens sign-up first. A
            // value other than 1 or 2 matches no case in switchMode or in the submit handler.
            if (!TextUtils.isEmpty(data.getStringExtra("action_type_sandbox"))) {
                //第一个启动的是登录页面还是注册页面
                loginMode = Integer.parseInt(data.getStringExtra("action_type_sandbox"));
            }
            if (!TextUtils.isEmpty(data.getStringExtra("from_type_sandbox"))) {
                //来源
                fromType = data.getStringExtra("from_type_sandbox");
            }
        }
        // Created before the views exist, so a request started from the form always has a handler
        // to post to.
        loginHandler = new LoginHandler(this);
        initViews();
        // Runs after initViews, so the layout and the toolbar set up by switchMode are already in
        // place.
        NotchFitHelper.fitNotchScreen(this, findViewById(R.id.sdk_login_login_view_sdk_sandbox_notch_content), mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.sdk_login_login_view_submit_sandbox);
        usernameField = (EditText) findViewById(R.id.sdk_login_login_view_username_sandbox);
        passwordField = (EditText) findViewById(R.id.sdk_login_login_view_password_sandbox);
        customerLoginView = (TextView) findViewById(R.id.sdk_login_customer_login_sandbox);
        // Empty credentials make login() choose device login instead of a passport login.
        customerLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login("", "");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait screen goes up before validation and comes down again on rejection, so
                // a bad input leaves the form usable.
                setWaitScreen(true);
                String userName = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                if (!validateInput(userName, password)) {
                    setWaitScreen(false);
                    return;
                }
                switch (loginMode) {
                    case 1:
                        login(userName, password);
                        break;
                    case 2:
                        register(userName, password);
                        break;
                }
            }

            private boolean validateInput(String userName, String password) {

                if (TextUtils.isEmpty(userName)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1\u5730\u5740");
                    return false;
                } else if (userName.length() < 6 || userName.length() > 50) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u957f\u5ea6\u5e94\u8be5\u57286-50\u4e2a\u5b57\u7b26\u4e4b\u95f4");
                    return false;
                } else if (!userName.contains("@") || !SdkUtils.isValidEmail(userName)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1\u5730\u5740");
                    return false;
                }
                if (TextUtils.isEmpty(password)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801");
                    return false;
                } else if (password.length() < 6 || password.length() > 20) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u5bc6\u7801\u57286-20\u4e2a\u5b57\u7b26\u4e4b\u95f4");
                    return false;
                } else if (!SdkUtils.isValidPassword(password) || password.contains(" ")) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u5305\u542b&amp;\u3001#\u3001\u7a7a\u683c");
                    return false;
                }
                return true;
            }
        });
        switchMode(loginMode);
    }

    /**
     * 切换状态
     *
     * @param mode 1-登录 2-注册
     */
    public void switchMode(int mode) {
        // Each mode rebuilds the toolbar and title, clears both fields and resets isThreadRunning.
        // Any other mode value leaves the screen unchanged.
        switch (mode) {
            case 1:
                // In sign-in mode the left icon closes the screen and the right icon switches to
                // sign-up mode.
                initializeToolbar(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeActivity();
                            }
                        }, R.drawable.sdk_common_head_sysback,
                        R.drawable.sdk_history_change_user,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginMode = 2;
                                        switchMode(loginMode);
                                    }
                                });
                            }
                        });
                // Hiding the up arrow matches onKeyDown, which also ignores back in sign-in mode
                // for this source.
                if ("auto_login".equalsIgnoreCase(fromType)) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                setTitle("\u6c99\u7bb1\u8d26\u53f7\u767b\u5f55"); //沙箱账号登录
                // A current user on the "device" platform hides the device-login link. With no
                // current user, the link is shown.
                if (GlobalState.currentUser != null && GlobalState.currentUser.platform.equals("device")) {
                    customerLoginView.setVisibility(View.GONE);
                } else {
                    customerLoginView.setVisibility(View.VISIBLE);
                }
                usernameField.setText("");
                passwordField.setText("");
                submitButton.setText("\u767b\u5f55"); //登录
                isThreadRunning = false;
                break;
            case 2:
                // In sign-up mode the left icon returns to sign-in mode instead of closing the
                // screen. Passing 0 and null leaves no right icon.
                initializeToolbar(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginMode = 1;
                                switchMode(loginMode);
                            }
                        }, R.drawable.sdk_common_head_sysback, 0,
                        null);
                setTitle("\u6c99\u7bb1\u8d26\u53f7\u6ce8\u518c"); //沙箱账号注册
                customerLoginView.setVisibility(View.GONE);
                usernameField.setText("");
                passwordField.setText("");
                submitButton.setText("\u6ce8\u518c"); //注册
                isThreadRunning = false;
                break;
            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Reports the result only when SdkUtils.shouldSkipLoginResult is false. In that case it sets
     * RESULT_OK, notifies the login result and asks the platform interface, if any, to reload the
     * game with the current user's reload data. The screen finishes in both cases.
     */
    private void handlerResultForActivity() {
        if (!SdkUtils.shouldSkipLoginResult()) {
            setResult(Activity.RESULT_OK);
            SdkUtils.onLoginResult();
            if (GlobalState.platformInterface != null) {
                GlobalState.platformInterface.reloadGame(GlobalState.currentUser.getReloadData());
                SdkUtils2.notifyReloadGame();
            }
        }
        finish();
    }

    /**
     * Empty name and password give a type 1 "device" login with blank fields. Otherwise it sends a
     * type 2 "passport" login with the name in two argument positions.
     */
    private void login(String userName, String password) {
        setWaitScreen(true);
        isThreadRunning = true;
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
            AccountApi.getInstance().login(1, "device", "", "", "", "", new LoginCallback());
        } else {
            AccountApi.getInstance().login(2, "passport", userName, password, userName, "", new LoginCallback());
        }
    }

    private void register(String userName, String password) {
        setWaitScreen(true);
        isThreadRunning = true;
        AccountApi.getInstance().register(userName, password, new LoginCallback());
    }

    /**
     * Success and failures without a code are posted to loginHandler. A failure with a code is
     * handled right here.
     */
    private class LoginCallback implements ResultCallback {

        @Override
        public void success(Object result, String callBackCode, String callBackMsg) {
            loginHandler.sendEmptyMessage(HANDLER_SUCCESS);
        }

        @Override
        public void fail(String callBackCode, String callBackMsg) {
            // An empty code is treated as an execution error. Codes -10101, -10100 and -10105 each
            // get their own toast, and any other code gets the generic retry message.
            if (TextUtils.isEmpty(callBackCode)) {
                loginHandler.sendEmptyMessage(HANDLER_EXCEPTION); //执行异常
            } else {
                setWaitScreen(false);
                if ("-10101".equals(callBackCode)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8d26\u53f7\u5df2\u5b58\u5728"); //账号已存在
                } else if ("-10100".equals(callBackCode)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef"); //账号或密码错误
                } else if ("-10105".equals(callBackCode)) {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u8d26\u53f7\u4e0d\u5b58\u5728"); //账号不存在
                } else {
                    SdkUtils.showToast(SdkSandboxLoginActivity.this, "\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"); //执行异常
                }
                isThreadRunning = false;
            }
        }

        @Override
        public void oAuthFail() {

        }

        /**
         * Every exception is reported to the user as a network error.
         */
        @Override
        public void exception(Exception e) {
            loginHandler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK); //网络异常
        }
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a finished screen alive.
     */
    static class LoginHandler extends Handler {
        private WeakReference<SdkSandboxLoginActivity> mOuter = null;

        public LoginHandler(SdkSandboxLoginActivity activity) {
            mOuter = new WeakReference<SdkSandboxLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message handled after the activity has been collected is dropped.
            SdkSandboxLoginActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_SUCCESS:
                    activity.setWaitScreen(false);
                    activity.isThreadRunning = false;
                    // The mode is read when the message is delivered, so mode 2 produces the
                    // sign-up success text and any other mode the sign-in text.
                    String strLoginOrRegister = (activity.loginMode == 2 ? "\u6ce8\u518c" : "\u767b\u5f55") + "\u6210\u529f"; //注册 登录 成功
                    SdkUtils.showToast(activity, strLoginOrRegister + "\nuid:" + GlobalState.currentUser.uid);
                    activity.handlerResultForActivity();
                    break;
                case HANDLER_EXCEPTION:
                    activity.setWaitScreen(false);
                    SdkUtils.showToast(activity, "\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"); //发生异常，请稍后重试
                    activity.isThreadRunning = false;
                    break;
                case HANDLER_EXCEPTION_NETWORK:
                    activity.setWaitScreen(false);
                    SdkUtils.showToast(activity, "\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    activity.isThreadRunning = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is pending, every key is consumed, not only back.
        if (isThreadRunning) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in sign-up mode returns to sign-in mode instead of closing the screen.
            if (loginMode == 2) {
                loginMode = 1;
                switchMode(loginMode);
                return true;
            } else if (loginMode == 1) {
                //自动登录时禁用返回
                if ("auto_login".equalsIgnoreCase(fromType)) {
                    return true;
                } else {
                    closeActivity();
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
