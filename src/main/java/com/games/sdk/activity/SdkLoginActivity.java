package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.http.ResultCallback;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.games.sdk.base.adapter.HistoryAccountAdapter;
import com.games.sdk.base.adapter.RoleInfoAdapter;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.entity.LoginTypes;
import com.games.sdk.base.entity.RoleProfile;
import com.games.sdk.base.entity.UserProfile;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.view.LoginHistoryListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The login screen, also the switch-account screen (extra uitype "9"). It logs in with an SDK
 * account (login type 2) or registers one (loginMode 2), as a guest (type 1) or through a
 * third-party login activity (type 3), and lists the accounts used before on this device with
 * their roles. A login ends in reloadGame; a passport account whose password must be reset
 * (passwordResetMode 0) goes through SdkLoginResetActivity first.
 */
public class SdkLoginActivity extends SdkBaseActivity {

    /** The switch-account screen; any other uitype is the login the game asked for. */
    private static final String UITYPE_SWITCH = "9";

    static final int REQUEST_GOOGLE = 65000;
    static final int REQUEST_FACEBOOK = 65001;
    static final int REQUEST_TWITTER = 65002;
    static final int REQUEST_LINE = 65003;
    static final int REQUEST_VK = 65004;
    static final int REQUEST_RESET = 65010;

    /** Preference holding the accounts used on this device, newest first. */
    static final String PREF_HISTORY = "sdk_login_history";

    private EditText accountField;
    private EditText passwordField;
    private Button submitButton;
    private View registerView;
    private View guestView;
    private View otherLoginsView;
    private View historyLayout;
    private LoginHistoryListView historyList;
    private ListView roleList;

    private int loginMode = 1; // 1：登录，2：注册
    String uitype = "";
    /** The account typed for the passport login or registration in flight, "" for other logins. */
    String loginAccount = "";
    /** True while a login request is in flight; onKeyDown swallows every key while it is set. */
    boolean isThreadRunning = false;
    public LoginHandler loginHandler = null;

    private List<UserProfile> historyAccounts;
    private List<UserProfile> shownAccounts;
    private HistoryAccountAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_login);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("uitype"))) {
            uitype = getIntent().getStringExtra("uitype");
        }
        loginHandler = new LoginHandler(this);
        // The account being switched away from is remembered with the role it has now.
        if (isSwitching() && SdkUtils.isLoggedIn()) {
            rememberAccount(GlobalState.currentUser, "");
        }
        initViews();
        NotchFitHelper.fitNotchScreen(this, findViewById(R.id.sdk_login_notch_content), mToolbar,
                NotchScreenType.FULL_SCREEN, null);
    }

    boolean isSwitching() {
        return UITYPE_SWITCH.equals(uitype);
    }

    private void initViews() {
        accountField = (EditText) findViewById(R.id.sdk_login_account);
        passwordField = (EditText) findViewById(R.id.sdk_login_password);
        submitButton = (Button) findViewById(R.id.sdk_login_submit);
        registerView = findViewById(R.id.sdk_login_register);
        guestView = findViewById(R.id.sdk_login_guest);
        otherLoginsView = findViewById(R.id.sdk_login_other_logins);
        historyLayout = findViewById(R.id.sdk_login_history_layout);
        historyList = (LoginHistoryListView) findViewById(R.id.sdk_login_history_list);
        roleList = (ListView) findViewById(R.id.sdk_login_role_list);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                if (!validateInput(account, password)) {
                    return;
                }
                if (loginMode == 2) {
                    register(account, password);
                } else {
                    login(2, "passport", account, password, account, "");
                }
            }
        });
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(2);
            }
        });
        guestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(1, "device", "", "", "", "");
            }
        });
        findViewById(R.id.sdk_login_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(SdkLoginActivity.this, SdkWebActivity.class)
                        .putExtra("type", "2"));
            }
        });
        bindThirdParty(R.id.sdk_login_google, "google");
        bindThirdParty(R.id.sdk_login_facebook, "facebook");
        bindThirdParty(R.id.sdk_login_twitter, "twitter");
        bindThirdParty(R.id.sdk_login_line, "line");
        bindThirdParty(R.id.sdk_login_vk, "vk");
        // LINE and VK are offered only when the game turned them on (SdkPlatform.openLoginStyleFor*),
        // twitter unless the server switches it off.
        findViewById(R.id.sdk_login_line).setVisibility(SdkUtils2.isShowLine(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.sdk_login_vk).setVisibility(SdkUtils2.isShowVK(this) ? View.VISIBLE : View.GONE);
        if (GlobalState.controlInfo != null && !GlobalState.controlInfo.getIs_twitter_allowed()) {
            findViewById(R.id.sdk_login_twitter).setVisibility(View.GONE);
        }
        initHistory();
        switchMode(loginMode);
    }

    private void bindThirdParty(int viewId, final String platform) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyLogin(platform);
            }
        });
    }

    /**
     * 切换状态
     *
     * @param mode 1-登录 2-注册
     */
    void switchMode(int mode) {
        loginMode = mode;
        if (mode == 2) {
            // In register mode the back arrow returns to login instead of closing the screen.
            initializeToolbar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMode(1);
                }
            }, R.drawable.sdk_common_head_sysback, 0, null);
            setTitle(getString(R.string.sdk_login_register_title));
            submitButton.setText(R.string.sdk_login_register_btn);
            registerView.setVisibility(View.GONE);
            guestView.setVisibility(View.GONE);
            otherLoginsView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            // Only the switch-account screen may be left without logging in: the login the game
            // asked for has no back arrow, and onKeyDown ignores back there.
            initializeToolbar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSwitching()) {
                        finish();
                    }
                }
            }, isSwitching() ? R.drawable.sdk_common_head_sysback : 0, 0, null);
            setTitle(getString(isSwitching() ? R.string.sdk_login_switch_title : R.string.sdk_login_title));
            submitButton.setText(R.string.sdk_login_btn);
            registerView.setVisibility(View.VISIBLE);
            // Guest login is hidden when the current user already is the device account.
            guestView.setVisibility(GlobalState.currentUser != null
                    && "device".equals(GlobalState.currentUser.platform) ? View.GONE : View.VISIBLE);
            otherLoginsView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(historyAccounts.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // No typed input carries over between login and register.
        accountField.setText("");
        passwordField.setText("");
    }

    boolean validateInput(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            SdkUtils.showToast(this, getString(R.string.sdk_login_account_empty));
            return false;
        } else if (!SdkUtils.isValidUsername(account)) {
            SdkUtils.showToast(this, getString(R.string.sdk_login_account_error));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(this, getString(R.string.sdk_login_password_empty));
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            SdkUtils.showToast(this, getString(R.string.sdk_login_password_notice_error));
            return false;
        } else if (!SdkUtils.isValidPassword(password) || password.contains(" ")) {
            SdkUtils.showToast(this, getString(R.string.sdk_login_password_notice_error3));
            return false;
        }
        return true;
    }

    private void login(int type, String platform, String username, String password, String email, String extra) {
        setWaitScreen(true);
        isThreadRunning = true;
        loginAccount = type == 2 ? username : "";
        AccountApi.getInstance().login(type, platform, username, password, email, extra, new LoginCallback());
    }

    private void register(String username, String password) {
        setWaitScreen(true);
        isThreadRunning = true;
        loginAccount = username;
        AccountApi.getInstance().register(username, password, new LoginCallback());
    }

    void startThirdPartyLogin(String platform) {
        Class<?> target;
        int requestCode;
        if ("google".equals(platform)) {
            target = SdkLoginByGoogle.class;
            requestCode = REQUEST_GOOGLE;
        } else if ("facebook".equals(platform)) {
            target = SdkLoginByFacebook.class;
            requestCode = REQUEST_FACEBOOK;
        } else if ("twitter".equals(platform)) {
            target = SdkLoginByTwitter.class;
            requestCode = REQUEST_TWITTER;
        } else if ("line".equals(platform)) {
            target = SdkLoginByLine.class;
            requestCode = REQUEST_LINE;
        } else {
            target = SdkLoginByVK.class;
            requestCode = REQUEST_VK;
        }
        startActivityForResult(new Intent().setClass(this, target), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESET) {
            // The mandatory reset screen can only be left by setting the password.
            deliverLogin(this);
            return;
        }
        if (requestCode < REQUEST_GOOGLE || requestCode > REQUEST_VK) {
            return;
        }
        // 2 is a cancel by the user: the screen stays as it is.
        if (resultCode == 2) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
            return;
        }
        // The extras are those SdkBindActivity reads from the same login activities; the login
        // names the account as the bind does (Google by its e-mail, LINE by the token alone), then
        // sends the token, the e-mail and the secret.
        if (requestCode == REQUEST_GOOGLE) {
            login(3, "google", data.getStringExtra("email"), data.getStringExtra("token"),
                    data.getStringExtra("email"), "");
        } else if (requestCode == REQUEST_FACEBOOK) {
            // Facebook leaves its token in the current access token.
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                SdkUtils.showToast(this, getString(R.string.sdk_common_auth_fail));
                return;
            }
            login(3, "facebook", Profile.getCurrentProfile() == null ? "" : Profile.getCurrentProfile().getName(),
                    token.getToken(), "", "");
        } else if (requestCode == REQUEST_TWITTER) {
            login(3, "twitter", data.getStringExtra("name"), data.getStringExtra("token"),
                    data.getStringExtra("email"), data.getStringExtra("secret"));
        } else if (requestCode == REQUEST_LINE) {
            login(3, "line", "", data.getStringExtra("accessToken"), "", "");
        } else {
            login(3, "vk", data.getStringExtra("name"), data.getStringExtra("token"),
                    data.getStringExtra("email"), data.getStringExtra("secret"));
        }
    }

    /**
     * A logged-in account goes to the game as SdkSandboxLoginActivity's does, unless the SDK asks
     * to skip it, and is remembered in the device's account list; the activity finishes either way.
     */
    static void deliverLogin(Activity activity) {
        if (!SdkUtils.shouldSkipLoginResult()) {
            activity.setResult(Activity.RESULT_OK);
            SdkUtils.onLoginResult();
            if (GlobalState.platformInterface != null) {
                GlobalState.platformInterface.reloadGame(GlobalState.currentUser.getReloadData());
                SdkUtils2.notifyReloadGame();
            }
        }
        rememberAccount(GlobalState.currentUser,
                activity instanceof SdkLoginActivity ? ((SdkLoginActivity) activity).loginAccount : "");
        activity.finish();
    }

    void onLoginSuccess() {
        setWaitScreen(false);
        isThreadRunning = false;
        LoginSession user = GlobalState.currentUser;
        if (user != null && "passport".equals(user.platform) && user.passwordResetMode == 0) {
            startActivityForResult(new Intent().setClass(this, SdkLoginResetActivity.class), REQUEST_RESET);
            return;
        }
        deliverLogin(this);
    }

    // ------------------------------------------------------------------ accounts used on this device

    private void initHistory() {
        historyAccounts = readHistory();
        shownAccounts = new ArrayList<>();
        int pageSize = historyList.getPageSize();
        int lastPage = Math.max(1, (historyAccounts.size() + pageSize - 1) / pageSize);
        shownAccounts.addAll(historyAccounts.subList(0, Math.min(pageSize, historyAccounts.size())));
        historyAdapter = new HistoryAccountAdapter(this, shownAccounts, 1, null);
        historyAdapter.lastPage = lastPage;
        historyList.setAdapter(historyAdapter);
        historyList.setAllLoaded(lastPage == 1);
        historyList.setOnLoadListener(new LoginHistoryListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                int pageSize = historyList.getPageSize();
                int end = Math.min(historyAccounts.size(), (historyAdapter.pages + 1) * pageSize);
                shownAccounts.addAll(historyAccounts.subList(shownAccounts.size(), end));
                historyAdapter.pages++;
                historyAdapter.notifyDataSetChanged();
                historyList.setAllLoaded(historyAdapter.pages == historyAdapter.lastPage);
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectHistoryAccount(shownAccounts.get(position));
            }
        });
    }

    /**
     * Shows the roles of the chosen account and starts its login: a passport account fills the
     * account field, the device account logs in as guest, a social one opens its login.
     */
    void selectHistoryAccount(UserProfile account) {
        List<RoleProfile> roles = account.roles == null ? new ArrayList<RoleProfile>() : account.roles;
        roleList.setAdapter(new RoleInfoAdapter(this, roles, 1, null));
        roleList.setVisibility(roles.isEmpty() ? View.GONE : View.VISIBLE);
        if ("device".equals(account.platform)) {
            login(1, "device", "", "", "", "");
        } else if (LoginTypes.isSocialPlatform(account.platform)) {
            startThirdPartyLogin(account.platform);
        } else {
            String name = "phone".equals(account.accountKind) ? account.phone
                    : "email".equals(account.accountKind) ? account.email : account.username;
            accountField.setText(name);
            passwordField.setText("");
            passwordField.requestFocus();
        }
    }

    /**
     * The accounts used on this device, newest first. For a passport account accountKind holds
     * the kind of name ("username", "email" or "phone"), as HistoryAccountAdapter shows it;
     * lastUsed holds the time of the last use in seconds.
     */
    static List<UserProfile> readHistory() {
        List<UserProfile> accounts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray((String) SdkUtils.readPreference(PREF_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UserProfile account = new UserProfile();
                account.userId = item.optString("userId");
                account.platform = item.optString("platform");
                account.accountKind = item.optString("kind");
                account.username = item.optString("username");
                account.nickname = item.optString("nickname");
                account.email = item.optString("email");
                account.phone = item.optString("phone");
                account.lastUsed = item.optString("time");
                account.roles = new ArrayList<>();
                JSONArray roles = item.optJSONArray("roles");
                for (int j = 0; roles != null && j < roles.length(); j++) {
                    JSONObject r = roles.getJSONObject(j);
                    RoleProfile role = new RoleProfile();
                    role.id = r.optString("id");
                    role.serverId = r.optString("serverId");
                    role.serverName = r.optString("serverName");
                    role.name = r.optString("name");
                    role.level = r.optInt("level");
                    account.roles.add(role);
                }
                accounts.add(account);
            }
        } catch (JSONException e) {
            SdkUtils.logError("SdkLoginActivity", "login history unreadable: " + e.getMessage());
        }
        return accounts;
    }

    /**
     * Puts the account first in the device's list with the time of now; its current role, when
     * the game has set one, replaces the role it had on the same server.
     *
     * @param account the name typed for a passport login, "" when none was typed
     */
    static void rememberAccount(LoginSession user, String account) {
        if (user == null || TextUtils.isEmpty(user.uid)) {
            return;
        }
        List<UserProfile> accounts = readHistory();
        UserProfile entry = null;
        for (UserProfile item : accounts) {
            if (user.uid.equals(item.userId)) {
                entry = item;
            }
        }
        if (entry == null) {
            entry = new UserProfile();
            entry.userId = user.uid;
            entry.roles = new ArrayList<>();
        } else {
            accounts.remove(entry);
        }
        accounts.add(0, entry);
        entry.platform = user.platform;
        entry.nickname = user.nickname;
        if ("passport".equals(user.platform)) {
            String name = TextUtils.isEmpty(account) ? user.username : account;
            if ("phone".equals(user.accountType)) {
                entry.accountKind = "phone";
                entry.phone = user.phoneNumber;
            } else if (SdkUtils.isValidEmail(name)) {
                entry.accountKind = "email";
                entry.email = name;
            } else if (!TextUtils.isEmpty(name)) {
                entry.accountKind = "username";
                entry.username = name;
            }
        }
        entry.lastUsed = String.valueOf(System.currentTimeMillis() / 1000);
        if (!TextUtils.isEmpty(user.serverId)) {
            for (int i = entry.roles.size() - 1; i >= 0; i--) {
                if (user.serverId.equals(entry.roles.get(i).serverId)) {
                    entry.roles.remove(i);
                }
            }
            RoleProfile role = new RoleProfile();
            role.id = user.roleId;
            role.serverId = user.serverId;
            role.serverName = user.serverName;
            role.name = user.roleName;
            role.level = user.level;
            entry.roles.add(0, role);
        }
        JSONArray array = new JSONArray();
        try {
            for (UserProfile item : accounts) {
                JSONArray roles = new JSONArray();
                for (RoleProfile role : item.roles) {
                    roles.put(new JSONObject().put("id", role.id).put("serverId", role.serverId)
                            .put("serverName", role.serverName).put("name", role.name).put("level", role.level));
                }
                array.put(new JSONObject().put("userId", item.userId).put("platform", item.platform)
                        .put("kind", item.accountKind).put("username", item.username)
                        .put("nickname", item.nickname).put("email", item.email).put("phone", item.phone)
                        .put("time", item.lastUsed).put("roles", roles));
            }
        } catch (JSONException e) {
            SdkUtils.logError("SdkLoginActivity", "login history not saved: " + e.getMessage());
            return;
        }
        SdkUtils.savePreference(PREF_HISTORY, array.toString());
    }

    // ------------------------------------------------------------------ server answers

    /**
     * Callbacks may arrive off the UI thread, so every outcome goes through loginHandler.
     */
    private class LoginCallback implements ResultCallback {

        @Override
        public void success(Object result, String code, String msg) {
            loginHandler.sendEmptyMessage(HANDLER_SUCCESS);
        }

        @Override
        public void fail(String code, String msg) {
            if (TextUtils.isEmpty(code)) {
                loginHandler.sendEmptyMessage(HANDLER_EXCEPTION);
            } else {
                loginHandler.sendMessage(loginHandler.obtainMessage(HANDLER_FAIL, code));
            }
        }

        @Override
        public void oAuthFail() {
            loginHandler.sendEmptyMessage(HANDLER_ERROR);
        }

        @Override
        public void exception(Exception e) {
            loginHandler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK);
        }
    }

    /**
     * A weak reference keeps pending messages from holding a finished activity. Message codes: 1
     * success, 2 server error code (obj), 3 execution error, 4 auth failure, 5 network error.
     */
    static class LoginHandler extends Handler {
        private WeakReference<SdkLoginActivity> mOuter;

        public LoginHandler(SdkLoginActivity activity) {
            mOuter = new WeakReference<SdkLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkLoginActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            if (msg.what == HANDLER_SUCCESS) {
                activity.onLoginSuccess();
                return;
            }
            activity.setWaitScreen(false);
            activity.isThreadRunning = false;
            switch (msg.what) {
                case HANDLER_FAIL:
                    SdkUtils.handleErrorCode(activity, (String) msg.obj);
                    break;
                case HANDLER_EXCEPTION:
                    SdkUtils.showToast(activity, activity.getString(R.string.sdk_error_exception));
                    break;
                case HANDLER_ERROR:
                    activity.authFailHandler();
                    break;
                case HANDLER_EXCEPTION_NETWORK:
                    SdkUtils.showToast(activity, activity.getString(R.string.sdk_login_notice_autologin_exception));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys are consumed while a request runs.
        if (isThreadRunning) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginMode == 2) {
                switchMode(1);
                return true;
            }
            // The login the game asked for cannot be left without logging in.
            if (!isSwitching()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
