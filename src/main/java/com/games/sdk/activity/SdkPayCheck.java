/*
 * Reports every early exit through SdkUtils.notifyPayResult before finishing. onCreate copies four
 * extras into fields and then runs its checks in a fixed order: network, logged-in user, then
 * refund state. A pending refund keeps the screen open behind a dialog that cannot be dismissed
 * without a choice. The back key reports a user cancel. CheckHandler turns a message 110 carrying
 * a result string into a failure or a pending report.
 */
package com.games.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * This is a gate in front of the shop. It ends the flow with pay result code 0 when the network is
 * off, no user is logged in, or a refund is pending. Otherwise it forwards the same intent, extras
 * included, to the sandbox shop or the game shop.
 */
public class SdkPayCheck extends SdkBaseActivity {
    public static final String TAG = SdkPayCheck.class.getName();
    /**
     * Filled from the intent extras by init. The forwarded intent still carries these same extras.
     */
    public String inAppProductId;
    public String revenue;
    public String currency;
    public String coins;
    CheckHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CheckHandler(this);
        // The wait screen covers the activity while the checks and the forwarding run.
        setWaitScreen(true);
        init();
        if (!GlobalState.isNetworkAvailable) {
            SdkUtils.showToast(this, getString(R.string.sdk_common_net_disable));
            SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_FAIL, getString(R.string.sdk_common_net_disable));
            finish();
            return;
        }
        if (GlobalState.userInfo == null) {
            SdkUtils.showToast(this, getString(R.string.sdk_common_net_exception));
            SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_FAIL, getString(R.string.sdk_common_net_exception));
            finish();
            return;
        }

        // Returns without finishing, so the flow waits on one of the dialog's two buttons.
        if (GlobalState.userInfo != null && GlobalState.userInfo.refundState != 0) {
            showRefundDialog();
            return;
        }

        // Reuses the incoming intent and changes only its target class.
        Intent intent = getIntent();
        if (SdkUtils.isSandbox()) {
            intent.setClass(SdkPayCheck.this, SdkSandboxPayShopActivity.class);
        } else {
            intent.setClass(SdkPayCheck.this, SdkPayGameShopActivity.class);
        }

        startActivity(intent);
        finish();
    }

    private void init() {
        inAppProductId = getIntent().getStringExtra("inAppProductID");
        revenue = getIntent().getStringExtra("revenue");
        currency = getIntent().getStringExtra("currency");
        coins = getIntent().getStringExtra("coins");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reports the cancel before super handles the key, so the caller hears of it even
                // though the screen then closes as usual.
                SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消支付操作");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is not cancelable and ignores outside touches, so only its buttons close it. Both
     * buttons report RESULT_FAIL and finish, and the positive button first opens SdkWebActivity
     * with type "5".
     */
    private void showRefundDialog() {
        if (isPageClose())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sdk_common_notice).setMessage(R.string.sdk_common_pay_block_refund_notice)
                        .setPositiveButton(R.string.sdk_common_refund_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(SdkPayCheck.this, SdkWebActivity.class);
                                intent.putExtra("type", "5"); // 现在是个退款页面
                                startActivity(intent);
                                String logMsg = "存在退款行为,需要还款之后才能继续购买";
                                SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_FAIL, logMsg);

                                finish();

                            }
                        }).setNegativeButton(R.string.sdk_common_btn_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                String logMsg = "存在退款行为,需要还款之后才能继续购买";
                SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_FAIL, logMsg);
                finish();

            }
        }).setCancelable(false);

        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.sdk_color_font_text_accent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.sdk_color_font_text_primary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Holds the activity weakly. For message 110, obj is the result string and arg1 is an error
     * code. An empty result shows a toast with that code and reports RESULT_FAIL. A non-empty
     * result is broadcast under the bundleId action as "cmds" and reported as RESULT_PENDING. Both
     * cases finish the activity, unless the page is already closed.
     */
    public static class CheckHandler extends Handler {
        private WeakReference<SdkPayCheck> mOuter;

        public CheckHandler(SdkPayCheck activity) {
            mOuter = new WeakReference<SdkPayCheck>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SdkPayCheck activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {
                    case 110:
                        if (activity.isPageClose())
                            return;
                        String result = (String) msg.obj;
                        if (TextUtils.isEmpty(result)) {

                            SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_notice3) + " ErrorCode:" + msg.arg1);
                            String logMsg = " ErrorCode:" + msg.arg1;
                            SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_FAIL, logMsg);
                        } else {

                            SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_notice4));

                            Intent intent = new Intent(SdkInfo.getInstance().bundleId);
                            intent.putExtra("cmds", result);
                            activity.sendBroadcast(intent);

                            String logMsg = "支付过程已经跳出客户端，无法继续回传结果。";
                            SdkUtils.notifyPayResult(null, SdkPlatformConstant.RESULT_PENDING, logMsg);
                        }
                        activity.finish();
                        break;

                }
            }
        }
    }
}
