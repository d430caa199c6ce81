package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.util.GlobalState;

/**
 * 个人中心: opens the account info and linked accounts, the password change (passport accounts
 * only), the payment history, the security-center and lost-password pages and the account switch.
 */
public class SdkPersonCenterActivity extends SdkBaseActivity {

    static final int REQUEST_PERSONAL_INFO = 65534;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_person_center);
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.sdk_pcenter_title));

        openOnClick(R.id.sdk_pcenter_item_info, SdkPersonalInfoActivity.class, null, REQUEST_PERSONAL_INFO);
        openOnClick(R.id.sdk_pcenter_item_modify, SdkModifyActivity.class, null, -1);
        openOnClick(R.id.sdk_pcenter_item_pay_history, SdkPayHistoryActivity.class, null, -1);
        openOnClick(R.id.sdk_pcenter_item_security, SdkWebActivity.class, "1", -1);
        openOnClick(R.id.sdk_pcenter_item_forget, SdkWebActivity.class, "2", -1);
        findViewById(R.id.sdk_pcenter_item_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same switch the game asks for: the sandbox or the regular login screen.
                SdkPlatform.switchUser(SdkPersonCenterActivity.this);
                finish();
            }
        });
        // Only a passport account has a password to change.
        if (GlobalState.currentUser == null || !"passport".equals(GlobalState.currentUser.platform)) {
            findViewById(R.id.sdk_pcenter_item_modify).setVisibility(View.GONE);
        }
        NotchFitHelper.fitNotchScreen(this, findViewById(R.id.sdk_pcenter_notch_content), mToolbar,
                NotchScreenType.FULL_SCREEN, null);
    }

    /**
     * @param type        the SdkWebActivity page type, or null
     * @param requestCode the request code, or -1 for a plain start
     */
    private void openOnClick(int viewId, final Class<?> target, final String type, final int requestCode) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(SdkPersonCenterActivity.this, target);
                if (type != null) {
                    intent.putExtra("type", type);
                }
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bind that switched the account hands the new account to the game, as a login does.
        if (requestCode == REQUEST_PERSONAL_INFO && resultCode == Activity.RESULT_OK && data != null
                && "bind-to-switch".equalsIgnoreCase(data.getStringExtra("from"))) {
            SdkLoginActivity.deliverLogin(this);
        }
    }
}
