/*
 * Shows the user's linked login platforms and lets them bind the missing ones. onCreate sets up
 * the toolbar and agreement links, then loadAccounts fetches bound accounts asynchronously. On
 * success, mergeAccountList pads the shared accountList with placeholder unlinked entries for each
 * offered platform, and populateConnectedAccounts rebuilds the row container from it. Tapping an
 * unlinked row opens SdkBindActivity for a result. onActivityResult then passes that result back
 * and closes, routes into the password-reset flow, or reloads the list. accountList is written by
 * the network callback and cleared in onDestroy.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.LoginTypes;
import com.games.sdk.base.entity.AccountInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPersonalInfoActivity extends SdkBaseActivity {
    /**
     * Kept so showResetPassWordNotice can dismiss an earlier notice before showing a new one.
     */
    private AlertDialog resetNoticeDialog;
    /**
     * Parent ViewGroup that populateConnectedAccounts empties and refills with one row per
     * account.
     */
    private View connectedContainer;
    /**
     * Null until the first successful load and again after onDestroy; mergeAccountList replaces a
     * null result with an empty list before adding placeholders.
     */
    List<AccountInfo> accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_personal_info);
        init();
        loadAccounts();

        NotchFitHelper.fitNotchScreen(this,
                findViewById(R.id.sdk_person_info_notch_content),
                mToolbar,
                NotchScreenType.FULL_SCREEN,
                null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65534 is the request code addAccountItem uses when starting SdkBindActivity, so only
        // bind results reach these branches.
        if (requestCode == 65534
                && resultCode == Activity.RESULT_OK) {
            // A result tagged "bind-to-switch" is forwarded unchanged to this activity's caller,
            // and nothing here is reloaded.
            if (data != null && "bind-to-switch".equalsIgnoreCase(data.getStringExtra("from"))) {
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            } else if (GlobalState.currentUser != null &&
                    "passport".equals(GlobalState.currentUser.platform)
                    && GlobalState.currentUser.resetPasswordStatus >= 0) {
                // Status 0 goes straight to the reset screen; any positive value asks first
                // through the notice dialog; a negative status falls through to a plain reload.
                if (GlobalState.currentUser.resetPasswordStatus != 0) {
                    showResetPassWordNotice();
                } else {
                    startActivity(new Intent().setClass(this, SdkLoginResetActivity.class));
                    finish();
                }
            } else {
                loadAccounts();
            }
        }
    }

    public void init() {
        initializeToolbar(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.sdk_account_info));
        connectedContainer = findViewById(R.id.sdk_connected_view);

        TextView connectedInfo = (TextView) findViewById(R.id.sdk_connected_privacy_info);
        String formatText = this.getString(R.string.sdk_common_agreement4);
        String userAgreement = getString(R.string.sdk_common_user_agreement);
        String privacyPolicy = getString(R.string.sdk_common_privacy_agreement);
        // The format string takes the agreement name as its first argument and the policy name as
        // its second.
        String text = String.format(formatText, userAgreement, privacyPolicy);
        SpannableString jumpText = new SpannableString(text);
        // Finds each name's first occurrence in the formatted text so the clickable span covers
        // exactly that substring.
        int start = jumpText.toString().indexOf(userAgreement);
        // The URL keeps a %1$s placeholder, which showUserRuleDialog fills with the game language.
        jumpText.setSpan(new JumpUrlSpan("https://account.example/static-page/terms-of-service-%1$s.html"), start, start + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = jumpText.toString().indexOf(privacyPolicy);
        jumpText.setSpan(new JumpUrlSpan("https://account.example/static-page/privacy-policy-%1$s.html"), start, start + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectedInfo.setText(jumpText);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        connectedInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showUserRuleDialog(String jumpUrl) {
        if(TextUtils.isEmpty(jumpUrl)) return;
        // Fills the placeholder with the upper-cased game language, so a language of "en" becomes
        // "EN".
        jumpUrl = String.format(jumpUrl, SdkInfo.getInstance().gameLang.toUpperCase());
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a custom view set earlier; the findViewById lookups below
        // depend on the custom layout being in place.
        ad.show();
        ad.setContentView(R.layout.sdk_login_userrule_dialog);

        final ProgressBar progressBar = (ProgressBar) ad.findViewById(R.id.sdk_login_userrule_load_progress);
        final WebView rule = (WebView) ad.findViewById(R.id.sdk_login_userrule_webview);
        rule.loadUrl(jumpUrl);
        WebSettings webSettings = rule.getSettings();
        webSettings.setJavaScriptEnabled(true);

        rule.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL itself keeps followed links inside this
                // WebView rather than handing them to another app.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        LinearLayout close = (LinearLayout) ad.findViewById(SdkUtils.getResId("id", "sdk_login_userrule_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Detaches and destroys the WebView when the dialog goes away, so the page and its
                // resources are not held after closing.
                try {
                    if (rule != null) {
                        rule.clearHistory();
                        ((ViewGroup) rule.getParent()).removeView(rule);
                        rule.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void populateConnectedAccounts() {
        ((ViewGroup) connectedContainer).removeAllViews();
        for (final AccountInfo account : accountList) {
            // mergeAccountList only keeps these entries out of its map, and they stay in
            // accountList, so the same two filters must be applied again here.
            if ("username".equalsIgnoreCase(account.password))
                continue;

            //twitter不需要显示未在后台打开twitter的情况
            if(!GlobalState.controlInfo.getIs_twitter_allowed() && "twitter".equalsIgnoreCase(account.password)){
                continue;
            }
            addAccountItem(account);
        }
    }

    private void addAccountItem(final AccountInfo account) {
        View itemView = getLayoutInflater().inflate(R.layout.sdk_pcenter_connected_item, null);
        TextView connectedIcon = (TextView) itemView.findViewById(R.id.sdk_connected_icon);
        TextView connectedUsername = (TextView) itemView.findViewById(R.id.sdk_connected_username);
        TextView connectedPlatform = (TextView) itemView.findViewById(R.id.sdk_connected_platform);
        TextView connectedUsing = (TextView) itemView.findViewById(R.id.sdk_connected_using);
        TextView arrow = (TextView) itemView.findViewById(R.id.sdk_common_bind_jiantou);
        TextView unconnectedTip = (TextView) itemView.findViewById(R.id.sdk_unconnected);
        // 已连接
        if (account.loggedIn) {
            arrow.setVisibility(View.GONE);
            connectedUsername.setVisibility(View.VISIBLE);
            unconnectedTip.setVisibility(View.GONE);
            if (account.autoLogin) {
                connectedUsing.setVisibility(View.VISIBLE);
            }
            itemView.setClickable(false);
            SdkUtils.log("sdk", account.nickname + "   " + account.username);
            if (LoginTypes.isAccountLoginType(account.platform)) {
                if ("phone".equals(account.password)) {
                    String displayName;
                    if (TextUtils.isEmpty(account.username))
                        displayName = getString(R.string.sdk_pcenter_connnected);
                    else {
                        // Splits the stored number into country code and rest. If getCountryCode
                        // returns "86" for "8613812345678", start is 0 + 2 = 2 and the text
                        // becomes "+86  13812345678".
                        String country = SdkUtils.getCountryCode(account.username);
                        int start = account.username.indexOf(country) + country.length();
                        displayName = "+" + country + "  " + account.username.substring(start);
                    }
                    connectedUsername.setText(displayName);
                } else {
                    String showtext = TextUtils.isEmpty(account.username) ? getString(R.string.sdk_pcenter_connnected) : account.username;
                    connectedUsername.setText(showtext);
                }
            } else {
                String showtext = TextUtils.isEmpty(account.nickname) ? getString(R.string.sdk_pcenter_connnected) : account.nickname;
                connectedUsername.setText(showtext);
            }
        } else {
            unconnectedTip.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            connectedUsername.setVisibility(View.GONE);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The bind screen receives the platform key from the password field, which for
                    // placeholders equals the platform name.
                    intent.putExtra("platform", account.password);
                    intent.setClass(SdkPersonalInfoActivity.this, SdkBindActivity.class);
                    startActivityForResult(intent, 65534);
                }
            });
        }
        // Resource names are built by suffix: a third-party account uses its platform, any other
        // uses its password field. A value of "email" would look up sdk_common_logo_email.
        connectedIcon.setBackgroundResource(SdkUtils.getResourceId("com.games.sdk.activity", "drawable", "sdk_common_logo_" + (LoginTypes.isThirdPartyPlatform(account.platform) ? account.platform : account.password)));
        if ("username".equalsIgnoreCase(account.password))
            connectedPlatform.setText(getString(R.string.sdk_pcenter_account));
        else
            connectedPlatform.setText(getString(SdkUtils.getResourceId("com.games.sdk.activity", "string", "sdk_pcenter_" + (LoginTypes.isThirdPartyPlatform(account.platform) ? account.platform : account.password))));
        ((ViewGroup) connectedContainer).addView(itemView);
    }

    private void loadAccounts() {
        // The wait screen is cleared in success, fail and exception; on oAuthFail the handling is
        // left to authFailHandler.
        setWaitScreen(true);
        AccountApi.getInstance().getBoundAccounts(new ResultCallback() {

            @Override
            public void success(Object result, String code, String msg) {

                setWaitScreen(false);
                // Unchecked cast: the API callback delivers the list as a plain Object.
                accountList = (List<AccountInfo>) result;
                mergeAccountList();
                populateConnectedAccounts();
            }

            @Override
            public void exception(Exception e) {
                setWaitScreen(false);
                SdkUtils.showMessage(SdkPersonalInfoActivity.this, getString(R.string.sdk_login_notice_autologin_exception));
                // Any load failure closes the screen after the message, because there is nothing
                // to display.
                finish();
            }

            @Override
            public void fail(String code, String msg) {
                setWaitScreen(false);
                SdkUtils.showMessage(SdkPersonalInfoActivity.this, getString(R.string.sdk_login_notice_autologin_exception));
                finish();
            }

            @Override
            public void oAuthFail() {
                authFailHandler();
            }
        });
    }


    private void mergeAccountList() {
        // Each key is a platform that should appear even when not bound. A null value means no
        // bound account was found for it. Twitter, LINE and VK are offered only when their
        // switches allow it.
        Map<String, AccountInfo> platformMap = new HashMap<>();
        platformMap.put("phone", null);
        platformMap.put("email", null);
        platformMap.put("facebook", null);
        platformMap.put("google", null);
        if(GlobalState.controlInfo.getIs_twitter_allowed()){
            platformMap.put("twitter", null);
        }
        if(SdkUtils2.isShowLine(this)){
            platformMap.put("line", null);
        }
        if(SdkUtils2.isShowVK(this)){
            platformMap.put("vk", null);
        }

        if(accountList == null) {
            accountList = new ArrayList<>();
        }

        // Bound accounts overwrite their platform's null slot. A bound account whose key is not in
        // the list is also added, but its value is non-null, so it gets no placeholder.
        if (!accountList.isEmpty()) {
            for (AccountInfo account : accountList) {
                if ("username".equalsIgnoreCase(account.password)) {
                    continue;
                }

                //twitter不需要显示未在后台打开twitter的情况
                if(!GlobalState.controlInfo.getIs_twitter_allowed() && "twitter".equalsIgnoreCase(account.password)){
                    continue;
                }

                if (LoginTypes.isThirdPartyPlatform(account.platform)) {
                    platformMap.put(account.platform, account);
                } else {
                    platformMap.put(account.password, account);
                }
            }
        }
        // Each key still null gets an unlinked entry inserted at the front. If the server returned
        // only a phone account, every other offered platform becomes a placeholder ahead of it, in
        // HashMap iteration order, which is not fixed.
        for (String key : platformMap.keySet()) {
            if (platformMap.get(key) == null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.loggedIn = false;
                accountInfo.platform = key;
                accountInfo.password = key;
                accountList.add(0,accountInfo);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountList != null) {
            accountList.clear();
            accountList = null;
        }
    }

    private void showResetPassWordNotice() {
        // Does nothing once the page is closing, so no dialog is attached to a finishing activity.
        if (isPageClose()) return;
        if (resetNoticeDialog != null) {
            if (resetNoticeDialog.isShowing()) {
                resetNoticeDialog.dismiss();
            }
            resetNoticeDialog = null;
        }

        String resultMessage = getString(R.string.sdk_login_result_1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable by back or outside touch, so the user must choose: the positive button
        // stays and reloads, the negative one opens the reset screen and closes this one.
        builder.setTitle(R.string.sdk_common_notice).setMessage("" + resultMessage)
                .setPositiveButton(R.string.sdk_privacy_dialog_btn_2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        loadAccounts();
                    }
                }).setNegativeButton(R.string.sdk_login_reset_title, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                startActivity(new Intent().setClass(SdkPersonalInfoActivity.this, SdkLoginResetActivity.class));
                finish();
            }
        }).setCancelable(false);

        resetNoticeDialog = builder.create();
        resetNoticeDialog.setCanceledOnTouchOutside(false);

        resetNoticeDialog.show();
    }

    /**
     * Link span for the agreement text; a tap opens the in-app web dialog for its URL template.
     */
    private class JumpUrlSpan extends ClickableSpan {
        String jumpUrl;

        JumpUrlSpan(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        @Override
        public void onClick(View view) {
            showUserRuleDialog(this.jumpUrl);
        }
    }
}
