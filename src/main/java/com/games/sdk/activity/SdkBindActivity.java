/*
 * Runs one account-binding attempt for the current user, chosen by the "platform" intent extra.
 * Email and phone get an on-screen verification-code form, while google, facebook, twitter, line
 * and vk first launch a sign-in activity and then bind with the credentials it returns. Each bind
 * request goes through AccountApi with a BindCallback, which turns success, failure and network
 * errors into messages for BindHandler. The handler reads the activity's platform, username and
 * formType fields. It reports the outcome to the game through GlobalState.platformInterface and
 * SdkUtils2 or shows a toast, and in most branches finishes the activity; formType "game" sends
 * results back as "api" with no toast, and any other value as "sdk".
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.android.http.ResultCallback;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.activity.facebook.FacebookLoginManager;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.view.CleanableEditText;
import com.games.sdk.base.view.VerifyButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description
 * 
 *              邮箱/手机及第三方平台绑定UI
 * 
 */
public class SdkBindActivity extends SdkBaseActivity {
    /**
     * Besides tagging log lines, this text separates the error code from the message inside
     * HANDLER_FAIL strings (code + TAG + msg, split again in the handler), so it must not occur
     * inside an error code.
     */
    public static final String TAG = "com.games.sdk.activity.SdkBindActivity";

    /**
     * Assigned only in initViews, so these stay null for the third-party platforms; submitBind,
     * which reads them, is reachable only from the form's submit button.
     */
    private EditText emailField, phoneField, verifyCodeField;
    private View phoneLayout;
    AppCompatButton submitButton;
    private TextView descriptionView;
    /**
     * Set up in initViews with the field whose value the verification code is sent to ("email" or
     * "phone" mode).
     */
    VerifyButton verifyButton;

    /**
     * 绑定方式
     */
    int bindMode = 0;

    /**
     * Shared state: platform selects every branch here and in BindHandler, and username, password,
     * secret and nickname keep the last credentials sent, with username going into the success
     * report.
     */
    String platform, username = "", password = "", secret = "", nickname = "";

    /**
     * Created first thing in onCreate, because the unsupported-platform branch posts to it before
     * onCreate returns.
     */
    public BindHandler handler = null;

    /**
     * 界面来源：sdk或game
     */
    String formType = "";

    /**
     * Reads "formtype" (kept in formType for the handler) and "platform", then either opens the
     * sign-in activity for that platform, builds the email/phone form, or posts a failure for
     * anything else, including a missing extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BindHandler(this);

        // 获取Intent参数的值
        Intent intent = getIntent();
        // 界面形式 sdk或game
        formType = intent.getStringExtra("formtype");
        platform = intent.getStringExtra("platform");
        if ("google".equals(platform)) {
            // google登录
            setWaitScreen(true);
            Intent intentNext = new Intent();
            intentNext.setClass(this, SdkLoginByGoogle.class);
            // The result comes back to onActivityResult under REQUEST_GOOGLE, which starts the
            // bind.
            startActivityForResult(intentNext, SdkLoginActivity.REQUEST_GOOGLE);
        }
        else if ("facebook".equals(platform)) {
            // facebook登录
            FacebookLoginManager.logout();
            startActivityForResult(new Intent().setClass(this, SdkLoginByFacebook.class),
                    SdkLoginActivity.REQUEST_FACEBOOK);

        }
        else if ("twitter".equals(platform)) {
            startActivityForResult(new Intent().setClass(this, SdkLoginByTwitter.class),
                    SdkLoginActivity.REQUEST_TWITTER);
        }
        else if ("line".equals(platform)) {
            startActivityForResult(new Intent().setClass(this, SdkLoginByLine.class), SdkLoginActivity.REQUEST_LINE);
        }
        else if ("vk".equals(platform)) {
            startActivityForResult(new Intent().setClass(this, SdkLoginByVK.class), SdkLoginActivity.REQUEST_VK);
        }
        else if ("email".equals(platform) || "phone".equals(platform)) {
            // No request is sent yet; the bind starts when the user taps submit.
            initViews();
        }
        else {
            // The handler splits "UnKnow" + TAG + "Don't support" into code "UnKnow" and error
            // "Don't support". Outside game mode no code branch matches, so a toast ending in
            // ".Error code:UnKnow" is shown and the activity finishes. sendMessage only queues the
            // message, so this runs after onCreate returns.
            Message msg = new Message();
            msg.what = HANDLER_FAIL;
            msg.arg1 = 0;
            msg.obj = "UnKnow" + TAG + "Don't support";
            handler.sendMessage(msg);
        }
        // Runs at the end of every path, including google's right after it turned the wait screen
        // on; later bind requests turn it on again.
        setWaitScreen(false);
    }

    /**
     * 初始化各种View对象
     */
    private void initViews() {
        // Called only for email or phone, so the layout is never inflated for third-party binds.
        setContentView(R.layout.sdk_bind_email_or_phone);

        // 左侧返回按钮
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回事件,直接结束界面
                finish();
            }
        }, R.drawable.sdk_common_head_sysback, 0, null);

        phoneLayout = (LinearLayout)findViewById(R.id.sdk_sublayout_phone);
        emailField = (EditText)findViewById(R.id.sdk_edittext_email_address);
        phoneField = (EditText)findViewById(R.id.sdk_sublayout_phone_number);
        verifyCodeField = (EditText)findViewById(R.id.sdk_edittext_verify_code);

        descriptionView = ((TextView)findViewById(R.id.sdk_phoneoremail_description));
        submitButton = ((AppCompatButton)findViewById(R.id.sdk_bind_email_or_phone_submit));

        verifyButton = (VerifyButton)findViewById(R.id.sdk_verify_code_getbtn);
        // Email mode hides the phone block, shows the address field and hands that field to
        // verifyButton as the code target.
        if ("username".equals(platform) || "email".equals(platform)) {
            phoneLayout.setVisibility(View.GONE);
            findViewById(R.id.sdk_verify_email_address).setVisibility(View.VISIBLE);
            descriptionView.setText(getString(R.string.sdk_bind_email_description));
            setTitle(getString(R.string.sdk_bind_email_title));
            verifyButton.setVerifySource(null, emailField, "email", 0);
        }
        else if ("phone".equals(platform)) {
            findViewById(R.id.sdk_verify_email_address).setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(getString(R.string.sdk_bind_phone_description));
            setTitle(getString(R.string.sdk_bind_phone_title));
            // Phone mode gives verifyButton the country code read from the phone field at setup
            // time; submitBind reads the country code again at submit time.
            verifyButton.setVerifySource(this,
                    ((CleanableEditText)findViewById(R.id.sdk_sublayout_phone_number))
                            .getCountryCode(),
                    R.id.sdk_sublayout_phone_number, "phone", 0);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });

        // 沉浸式全屏，适配刘海屏
        NotchFitHelper.adaptScreen(
                this,
                findViewById(R.id.sdk_phoneoremail_content),
                mToolbar,
                NotchScreenType.FULL_SCREEN,
                null);

    }

    /**
     * 提交绑定请求
     */
    private void submitBind() {
        // Validation order: the address or number first, then the code. Each empty value shows its
        // own toast and returns before the wait screen or any request; values are trimmed, so
        // input of only spaces counts as empty.
        if ("email".equals(platform)) {
            username = emailField.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                SdkUtils.showToast(SdkBindActivity.this, getString(R.string.sdk_login_username_notice_error));
                return;
            }
        }
        else if ("phone".equals(platform)) {
            username = phoneField.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                SdkUtils.showToast(SdkBindActivity.this, getString(R.string.sdk_login_notice_23));
                return;
            }
        }

        String verifyCode = verifyCodeField.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            SdkUtils.showToast(SdkBindActivity.this,
                    getString(R.string.sdk_login_notice_24));
            return;
        }
        // Turned on only after validation passes; every BindHandler branch turns it off again.
        setWaitScreen(true);

        // 邮箱和手机号需要调用绑定接口,使用回调
        if ("email".equals(platform)) {
            AccountApi.getInstance().connectPassport(username, verifyCode,
                    new BindCallback());
        }
        else if ("phone".equals(platform)) {
            // The phone bind sends the country code and the number as separate arguments, with the
            // number already trimmed.
            AccountApi.getInstance().connectPhone(
                    ((CleanableEditText)findViewById(R.id.sdk_sublayout_phone_number))
                            .getCountryCode(),
                    username, verifyCode, new BindCallback());
        }
    }

    /**
     * 请求FaceBook个人信息
     */
    private void requestFacebookProfile() {
        // Asks the Graph API about the signed-in Facebook user, refreshes the current Profile from
        // the answer, and then always goes on to the bind.
        setWaitScreen(true);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A Profile is built only when the response has a non-empty id. Missing
                        // name parts become "", and the link becomes a Uri or null. Whether or not
                        // this ran, the bind below uses the current token and the current
                        // Profile's name, or "" when no profile is set, so a failed Graph response
                        // still attempts the bind.
                        if (object != null && object.has("id")) {
                            SdkUtils.log("FACEBOOK------4", object.toString());
                            String id = object.optString("id");
                            if (id != null && !TextUtils.isEmpty(id)) {
                                String link = null;
                                if (object.has("link")) {
                                    link = object.optString("link");
                                }
                                Profile profile = new Profile(
                                        id,
                                        object.has("first_name") ? object.optString("first_name")
                                                : "",
                                        object.has("middle_name") ? object.optString("middle_name")
                                                : "",
                                        object.has("last_name") ? object.optString("last_name")
                                                : "",
                                        object.has("name") ? object.optString("name") : "",
                                        link != null ? Uri.parse(link) : null);
                                Profile.setCurrentProfile(profile);
                                SdkUtils.log("FACEBOOK------5",
                                        "name="
                                                + (object.has("name") ? object.optString("name")
                                                        : "") + " id="
                                                + id + "  email="
                                                + (object.has("email") ? object.optString("email")
                                                        : ""));

                            }
                        }
                        // 请求绑定接口
                        bindWithCredentials("facebook", "",
                                AccessToken.getCurrentAccessToken().getToken(),
                                Profile.getCurrentProfile() == null ? ""
                                        : Profile.getCurrentProfile()
                                                .getName());
                    }
                });
        Bundle parameters = new Bundle();
        // Fields asked of the Graph API; only id, the name parts and, when present, link and email
        // are used here.
        parameters.putString("fields", "id,name,birthday,email,first_name,middle_name,last_name");
        request.setParameters(parameters);
        // Runs asynchronously; the wait screen stays on until BindHandler handles the bind result.
        request.executeAsync();
    }

    /**
     * 第三方平台绑定方法
     * 
     * @param platform_name
     * @param username
     * @param loginToken
     * @param nickname
     */
    private void bindWithCredentials(String platform_name, String username, String loginToken,
            String nickname) {
        // Shared path for the google, facebook and line binds: it records the credentials on the
        // activity and then calls requestBind.
        SdkUtils.log(TAG, username + " \n" + nickname);
        // 3表示第三方账号绑定
        this.bindMode = 3;
        this.username = username;
        this.password = loginToken;
        this.nickname = nickname;
        requestBind(platform_name, username, loginToken, nickname);
    }

    /**
     * 第三方平台绑定请求
     * 
     * @param platform_name
     * @param username
     * @param password
     * @param nickname
     */
    private void requestBind(String platform_name, String username, String password,
            String nickname) {
        // Google, facebook and line use this generic call; twitter and vk use connectTwitter and
        // connectVk, which also take a secret.
        AccountApi.getInstance().connectPlatform(platform_name, username, password, nickname,
                new BindCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked on its own with the same pattern: RESULT_OK binds, result
        // code 2 finishes silently, and any other result shows the auth-failure toast and
        // finishes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SdkLoginActivity.REQUEST_GOOGLE) {
            // 登录Google
            if (resultCode == Activity.RESULT_OK) {
                // The email is sent as the account username, and the display name, or the email
                // when the name is empty, becomes the nickname.
                String username = data.getStringExtra("name");
                String email = data.getStringExtra("email");
                String loginToken = data.getStringExtra("token");
                if (TextUtils.isEmpty(username)) {
                    username = data.getStringExtra("email");
                }
                setWaitScreen(true);
                // 请求Google绑定
                bindWithCredentials("google", email, loginToken, username);
            }
            else if (resultCode == 2) {
                // Closes with no toast and no callback to the game.
                finish();
            }
            else {
                setWaitScreen(false);
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                finish();
            }
        }

        if (requestCode == SdkLoginActivity.REQUEST_FACEBOOK) {
            // 登录facebook
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                // Token obtained; the profile request then binds from its callback.
                requestFacebookProfile();
            }
            else if (resultCode == 2) {
                finish();
            }
            else {
                setWaitScreen(false);
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                finish();
            }
        }

        // twitter登录
        if (requestCode == SdkLoginActivity.REQUEST_TWITTER) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                String username = data.getStringExtra("name");
                String email = data.getStringExtra("email");
                String loginToken = data.getStringExtra("token");
                String secret = data.getStringExtra("secret");
                // Twitter skips bindWithCredentials, so it stores its fields here and bindMode
                // keeps its current value; the email becomes username and the screen name becomes
                // nickname.
                this.secret = secret;
                this.username = email;
                this.password = loginToken;
                this.nickname = username;
                AccountApi.getInstance().connectTwitter(email, username, loginToken, secret,
                        new BindCallback());
            }
            else if (resultCode == 2) {
                finish();
            }
            else {
                setWaitScreen(false);
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                finish();
            }
        }

        // 登录line
        if (requestCode == SdkLoginActivity.REQUEST_LINE) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                // LINE returns its values under "display_name" and "accessToken" and binds with an
                // empty username.
                String displayName = data.getStringExtra("display_name");
                String token = data.getStringExtra("accessToken");
                bindWithCredentials("line", "", token, displayName);
            }
            else if (resultCode == 2) {
                finish();
            }
            else {
                setWaitScreen(false);
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                finish();
            }
        }

        // vk登录
        if (requestCode == SdkLoginActivity.REQUEST_VK) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);

                String username = data.getStringExtra("name");
                String email = data.getStringExtra("email");
                String loginToken = data.getStringExtra("token");
                String secret = data.getStringExtra("secret");

                // Same field mapping as twitter, including the secret, before the dedicated VK
                // call.
                this.username = email;
                this.password = loginToken;
                this.secret = secret;
                this.nickname = username;

                AccountApi.getInstance().connectVk(email, username, loginToken, secret,
                        new BindCallback());
            }
            else if (resultCode == 2) {
                finish();
            }
            else {
                setWaitScreen(false);
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                finish();
            }
        }
    }

    /**
     * 处理绑定结果的Handler
     */
    static class BindHandler extends Handler {
        /**
         * Holds the activity weakly, so queued messages don't keep a destroyed activity alive;
         * once it has been collected, messages are ignored.
         */
        private WeakReference<SdkBindActivity> mOuter;

        public BindHandler(SdkBindActivity activity) {
            mOuter = new WeakReference<SdkBindActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SdkBindActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Success: turns loading off, reports the "sdk_bind" event, then either hands
                // control back to the game or shows the result and closes.
                case HANDLER_SUCCESS:
                    // 停掉loading
                    activity.setWaitScreen(false);
                    try {
                        // "type" is "1" for email or phone and "3" otherwise, sent as a string. An
                        // exception thrown while reporting is only printed, so the callbacks and
                        // finish below still run.
                        Map<String, Object> map = new HashMap<String, Object>();
                        // 1表示邮箱与手机绑定，3表示第三方账号绑定
                        map.put("type",
                                ("email".equals(activity.platform)
                                        || "phone".equals(activity.platform) ? 1 : 3) + "");
                        map.put("username", activity.username);
                        map.put("platform", activity.platform);
                        EventReportManager.reportData("sdk_bind", map, null);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 绑定成功，回调给游戏
                    if (GlobalState.platformInterface != null) {
                        // The success callbacks take the platform from GlobalState.currentUser,
                        // while the failure branches below pass activity.platform.
                        GlobalState.platformInterface.connectCallback(GlobalState.currentUser.platform, SdkPlatformConstant.RESULT_SUCCESS, "game"
                                .equals(activity.formType) ? "api" : "sdk", GlobalState.currentUser.getUserData(), "Bind success!");
                        // 回调结果
                        SdkUtils2.notifyConnectCallback(GlobalState.currentUser.platform, SdkPlatformConstant.RESULT_SUCCESS, "game"
                                .equals(activity.formType) ? "api" : "sdk", "Bind success!");

                        // 如果是游戏内进入,则直接关闭.
                        if ("game".equals(activity.formType)) {
                            // Game-launched binds close right away, skipping the login counter,
                            // the toast and setResult.
                            activity.finish();
                            return;
                        }
                    }

                    // Only email and phone binds raise the counter, starting from 0 when unset: a
                    // stored 2 becomes 3.
                    if ("email".equals(activity.platform) || "phone".equals(activity.platform)) {
                        // 记录普通登录成功的次数
                        SdkUtils.saveValue(
                                "SDK_USERLOGIN_COUNT",
                                (Integer)SdkUtils.getValue("SDK_USERLOGIN_COUNT",
                                        0) + 1);
                    }
                    SdkUtils.showToast(activity, activity.getString(R.string.sdk_login_result_1));
                    // Tells the starting activity the bind succeeded before closing.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                case HANDLER_FAIL:
                    // 停掉loading
                    activity.setWaitScreen(false);

                    // split treats TAG as a regex; its dots match any character, but the literal
                    // tag still matches. Trailing empty strings are dropped, so "x" + TAG + ""
                    // gives one part and an empty error. When fail() received an empty code, obj
                    // is just "0", giving code "0" and error "".
                    String[] parts = ((String)msg.obj).split(TAG);
                    String code = parts.length >= 1 ? parts[0] : "";
                    String error = parts.length >= 2 ? parts[1] : "";

                    // In game mode the code and the error are joined by a newline and passed to
                    // both callbacks, and the activity closes without its own UI.
                    if (GlobalState.platformInterface != null && "game".equals(activity.formType)) {
                        GlobalState.platformInterface.connectCallback(activity.platform, SdkPlatformConstant.RESULT_FAIL, "game".equals(activity.formType) ? "api" : "sdk",
                                null, code + "\n" + error);
                        SdkUtils2.notifyConnectCallback(activity.platform, SdkPlatformConstant.RESULT_FAIL, "game".equals(activity.formType) ? "api" : "sdk", code + "\n"
                                + error);
                        activity.finish();
                        return;
                    }

                    // An empty code leaves the activity open with loading turned off.
                    if (!TextUtils.isEmpty(code)) {
                        // These codes are left to SdkUtils.handleErrorCode before the activity
                        // closes.
                        if ("-4".equals(code) || "-6".equals(code) || "-7".equals(code)
                                || "-70".equals(code)
                                || "-8".equals(code) || "-41".equals(code)) {
                            SdkUtils.handleErrorCode(activity, code);
                            activity.finish();
                        }
                        else if ("-13".equals(code)) {
                            // Codes -13, -14 and -15 open the same web page (type "4", closeType
                            // 0); -16 opens it with closeType 1.
                            activity.startActivity(
                                    new Intent().setClass(activity, SdkWebActivity.class)
                                            .putExtra("type", "4")
                                            .putExtra("closeType", 0));
                            activity.finish();
                        }
                        else if ("-15".equals(code) || "-14".equals(code)) {
                            activity.startActivity(
                                    new Intent().setClass(activity, SdkWebActivity.class)
                                            .putExtra("type", "4")
                                            .putExtra("closeType", 0));
                            activity.finish();
                        }
                        else if ("-16".equals(code)) {
                            activity.startActivity(
                                    new Intent().setClass(activity, SdkWebActivity.class)
                                            .putExtra("type", "4")
                                            .putExtra("closeType", 1));
                            activity.finish();
                        }
                        else if ("-12".equals(code)) {
                            // token过期
                            if ("facebook".equals(activity.platform)) {
                                // Code -12 clears the Facebook login when the bind was for
                                // Facebook; every platform gets the same toast.
                                FacebookLoginManager.logout();
                            }
                            else if ("google".equals(activity.platform)) {
                            }
                            SdkUtils.showToast(activity,
                                    activity.getString(R.string.sdk_error_exception));
                            activity.finish();
                        }
                        else if ("-20".equals(code)) {
                            // 同种平台的账号不能重复绑定
                            SdkUtils.showToast(activity,
                                    activity.getString(R.string.sdk_bind_same_platform));
                            activity.finish();
                        }
                        else {
                            // Any other code shows the generic text with the code appended, for
                            // example ".Error code:0" when fail() got an empty code.
                            SdkUtils.showToast(activity,
                                    activity.getString(R.string.sdk_common_errorcode_negative_999)
                                            + ".Error code:" + code);
                            activity.finish();
                        }

                    }
                    break;
                // Network error: game mode gets failure callbacks carrying "网络异常", other modes get
                // a toast, and the activity closes either way.
                case HANDLER_EXCEPTION_NETWORK:
                    // 网络异常
                    // 停掉loading
                    activity.setWaitScreen(false);
                    if (GlobalState.platformInterface != null
                            && "game".equals(activity.formType)) {
                        GlobalState.platformInterface.connectCallback(activity.platform,
                                SdkPlatformConstant.RESULT_FAIL, "game".equals(activity.formType)
                                        ? "api" : "sdk", null, "网络异常");
                        SdkUtils2.notifyConnectCallback(activity.platform,
                                SdkPlatformConstant.RESULT_FAIL, "game".equals(activity.formType)
                                        ? "api" : "sdk", "网络异常");
                    }
                    else {
                        // 给提示
                        SdkUtils.showToast(
                                activity,
                                activity.getResources()
                                        .getString(
                                                R.string.sdk_login_notice_autologin_exception));
                    }
                    activity.finish();
                    break;
                // 异常
                case HANDLER_EXCEPTION:
                    // 停掉loading
                    activity.setWaitScreen(false);

                    // Expects msg.arg1 to hold a result code and msg.obj a String. connectCallback
                    // receives arg1 as the result, while notifyConnectCallback always receives
                    // RESULT_FAIL.
                    if (GlobalState.platformInterface != null
                            && "game".equals(activity.formType)) {
                        GlobalState.platformInterface.connectCallback(activity.platform,
                                msg.arg1, "game".equals(activity.formType)
                                ? "api" : "sdk", null, (String)msg.obj);
                        SdkUtils2.notifyConnectCallback(activity.platform,
                                SdkPlatformConstant.RESULT_FAIL, "game".equals(activity.formType)
                                        ? "api" : "sdk",
                                (String)msg.obj);
                    }
                    else {
                        SdkUtils.showToast(activity,
                                activity.getResources()
                                        .getString(R.string.sdk_error_exception));
                    }
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's handler; each result is posted there, so the
     * UI work runs on the looper of the thread that created the handler in onCreate.
     */
    private class BindCallback implements ResultCallback {
        /**
         * obj, status_code and msg are not passed on; the handler takes what it reports from the
         * activity's fields.
         */
        @Override
        public void success(Object obj, String status_code, String msg) {
            // 发送成功消息
            handler.sendEmptyMessage(HANDLER_SUCCESS);
        }

        /**
         * Every exception from the request is reported as a network error.
         */
        @Override
        public void exception(Exception e) {
            // 发送网络异常通知
            handler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK);
        }

        @Override
        public void fail(String code, String msg) {
            Message message = new Message();
            message.what = HANDLER_FAIL;
            // The ternary covers the whole expression: an empty code sends just "0" and drops msg,
            // otherwise "-20" + TAG + msg is later split back into code "-20" and that msg.
            message.obj = TextUtils.isEmpty(code) ? "0" : code + TAG + msg;
            handler.sendMessage(message);
        }

        @Override
        public void oAuthFail() {
            // OAuth failure skips the handler and goes straight to the base activity's
            // authFailHandler.
            authFailHandler();
        }

    }

    /**
     * Key events, including back, are left to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like onStart and onStop below, this only calls the base implementation.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
