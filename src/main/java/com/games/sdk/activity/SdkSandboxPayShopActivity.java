/*
 * Runs a sandbox purchase for one product. It reads the product ID and amounts from the intent,
 * fetches the sandbox package list, shows the matching package in a confirm dialog, gets an
 * extension value from the game, and places an order with it. Each step posts to PayShopHandler
 * using a "what" code: 0 when the list arrives, 1 on order success, 7 on cancel, and 110 on error.
 * For 110, arg1 holds a local error code and obj holds the message text. Results go back through
 * SdkUtils.payCallback before the screen finishes. isThreadRunning marks pending steps, and
 * onKeyDown consumes keys while it is set.
 */
package com.games.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.http.ResultCallback;
import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetailSandbox;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.lang.ref.WeakReference;
import java.util.List;

public class SdkSandboxPayShopActivity extends SdkBaseActivity {

    public static final String TAG = SdkSandboxPayShopActivity.class.getName();

    /**
     * These local codes travel in arg1 of message 110. Only errorCodeOrderFailed has its detail
     * text shown to the user; the other codes show a generic resource text plus the number.
     */
    private final int errorCodeNotRegistered = 1001;
    private final int errorCodeNoProduct = 1002;
    private final int errorCodeExtFailed = 1003;
    private final int errorCodeOrderFailed = 1004;

    /**
     * Matched case-insensitively against package IDs. The coins, currency and revenue read below
     * are stored, but the dialog shows the server package's values instead.
     */
    String productId;
    public int coins = 0;
    public String currency = "";
    public float revenue = 0;
    PayInfoDetailSandbox payInfo;

    /**
     * A field initializer, so the handler exists before onCreate starts the package fetch.
     */
    PayShopHandler payHandler = new PayShopHandler(this);
    boolean isThreadRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extras also starts the package fetch, so loading begins as soon as the
        // screen is created.
        readIntentExtras();
    }

    private void onPaySuccess() {
        SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_SUCCESS, "\u652f\u4ed8\u6210\u529f");
        setWaitScreen(false);
        finish();
    }

    private void onPayCancel() {
        SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_CANCEL, "\u53d6\u6d88\u652f\u4ed8");
        setWaitScreen(false);
        finish();
    }

    private void readIntentExtras() {
        Intent data = getIntent();
        productId = data.getStringExtra("inAppProductID");
        String revenueStr = data.getStringExtra("revenue");
        // Revenue and coins are parsed only when present, so "9.99" gives 9.99f and a missing
        // value leaves 0. Currency stays whatever the intent holds, which may be null.
        if (!TextUtils.isEmpty(revenueStr)) {
            revenue = Float.valueOf(revenueStr);
        }
        String coinsStr = data.getStringExtra("coins");
        if (!TextUtils.isEmpty(coinsStr)) {
            coins = Integer.valueOf(coinsStr);
        }
        currency = data.getStringExtra("currency");
        loadProducts();
    }

    private void loadProducts() {
        setWaitScreen(true);
        isThreadRunning = true;
        // A successful fetch posts the list as message 0, so the dialog is built on the handler's
        // thread. Failure and exception report the failure and close the screen directly.
        AccountApi.getInstance().fetchPackages(new ResultCallback() {
            @Override
            public void success(Object result, String callBackCode, String callBackMsg) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 0;
                payHandler.sendMessage(msg);
            }

            @Override
            public void fail(String callBackCode, String callBackMsg) {
                SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_FAIL, "\u5957\u9910\u83b7\u53d6\u5931\u8d25" + callBackCode + ":" + callBackMsg);   //套餐获取失败
                setWaitScreen(false);
                finish();
            }

            @Override
            public void oAuthFail() {
                authFailHandler();
            }

            @Override
            public void exception(Exception e) {
                SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_FAIL, "\u5957\u9910\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883");     //套餐获取失败，请检查网络环境
                e.printStackTrace();
                setWaitScreen(false);
                finish();
            }
        });
    }

    private void showPayDialog(List<PayInfoDetailSandbox> list) {
        // Kept in a field because startPayment reads it later, after the user confirms.
        payInfo = findMatchingProduct(list);
        StringBuilder payInfoStr = new StringBuilder();
        if (payInfo != null) {
            payInfoStr.append("Product_id: ").append(productId).append("\n");

            payInfoStr.append("revenue: ").append(payInfo.amount).append("\n");

            payInfoStr.append("coins: ").append(payInfo.game_coins).append("\n");
            // The reward line appears only when price_original is non-empty.
            if (!TextUtils.isEmpty(payInfo.price_original)){
                payInfoStr.append("reward_coins: ").append(payInfo.price_original).append("\n");
            }
            payInfoStr.append("currencyCode: ").append(payInfo.currency).append("\n");

            setWaitScreen(false);
            // Confirming brings the wait screen back and marks work pending before the extension
            // step. Cancelling posts message 7, which reports cancel and closes the screen.
            SdkUtils.showDialog(this, payInfoStr.toString(), "\u7ee7\u7eed\u652f\u4ed8", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setWaitScreen(true);
                    isThreadRunning = true;
                    startPayment();
                }
            }, "\u53d6\u6d88\u652f\u4ed8", new DialogInterface.OnClickListener() {  //取消支付
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    payHandler.sendEmptyMessage(7);
                }
            });
            // Cleared while the dialog is showing, so keys work until the user chooses.
            isThreadRunning = false;
        } else {
            // With no match, the missing product ID is logged as an event and reported as a
            // failure, then the screen closes.
            SdkUtils2.logEventInternal(6, false, "",null, "\u672a\u80fd\u627e\u5230" + productId + "\uff0c\u8bf7\u68c0\u67e5\u6c99\u7bb1\u53f0\u662f\u5426\u914d\u7f6e");
            SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_FAIL, "\u672a\u80fd\u627e\u5230" + productId + "\uff0c\u8bf7\u68c0\u67e5\u6c99\u7bb1\u53f0\u662f\u5426\u914d\u7f6e"); //未能找到" + productId + "，请检查沙箱台是否配置"
            setWaitScreen(false);
            finish();
        }
    }

    /**
     * Returns the first package whose price_product_id or sub_price_product_id equals productId,
     * ignoring case. It returns null for an empty list or no match.
     */
    private PayInfoDetailSandbox findMatchingProduct(List<PayInfoDetailSandbox> list) {
        for (PayInfoDetailSandbox item : list) {
            if (productId.equalsIgnoreCase(item.price_product_id) || productId.equalsIgnoreCase(item.sub_price_product_id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The extension value supplied by the game is sent with the recharge. Success posts message 1.
     */
    private void createOrder(String ext) {
        AccountApi.getInstance().recharge(productId, ext, new ResultCallback() {
            @Override
            public void success(Object result, String callBackCode, String callBackMsg) {
                payHandler.sendEmptyMessage(1);
                isThreadRunning = false;
            }

            @Override
            public void fail(String callBackCode, String callBackMsg) {
                isThreadRunning = false;
                String message;
                // Server codes -10201 to -10205 each map to their own text, and -10205 embeds
                // callBackMsg. Any other code gets a format message. All of them are sent as
                // errorCodeOrderFailed, so the text reaches the user unchanged.
                if ("-10201".equals(callBackCode)) {
                    message = callBackCode + " \u4e0b\u5355\u5931\u8d25, \u8bf7\u5148\u767b\u5f55";
                } else if ("-10202".equals(callBackCode)) {
                    message = callBackCode + " \u4e0b\u5355\u5931\u8d25, " + productId + "\u4e0d\u5b58\u5728";
                } else if ("-10203".equals(callBackCode)) {
                    message = callBackCode + " \u53d1\u94bb\u5931\u8d25, \u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u914d\u7f6e\u53d1\u94bb\u5730\u5740";
                } else if ("-10204".equals(callBackCode)) {
                    message = callBackCode + " \u53d1\u94bb\u5931\u8d25, \u53d1\u94bb\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u68c0\u67e5\u53d1\u94bb\u5730\u5740\u662f\u5426\u6b63\u786e\u53ca\u80fd\u5426\u6b63\u5e38\u8bbf\u95ee";
                } else if ("-10205".equals(callBackCode)) {
                    message = callBackCode + " \u53d1\u94bb\u5931\u8d25, \u8ba2\u5355\u53f7\uff1a" + callBackMsg + ", \u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u67e5\u770b\u76f8\u5173\u65e5\u5fd7";
                } else {
                    message = "\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u5bf9";
                }
                sendErrorMessage(errorCodeOrderFailed, message);
            }

            @Override
            public void oAuthFail() {
                authFailHandler();
            }

            @Override
            public void exception(Exception e) {
                e.printStackTrace();
                isThreadRunning = false;
                sendErrorMessage(errorCodeOrderFailed, "\u4e0b\u5355\u5931\u8d25.\u53ef\u80fd\u56e0\u4e3a\u7f51\u7edc\u539f\u56e0");//下单失败.可能因为网络原因
            }
        });
    }

    private void startPayment() {
        // This warning is logged on every payment attempt, whether or not the interface is set up.
        SdkUtils.logWarn(TAG, "\u6309\u7167\u9700\u6c42\u5b9e\u73b0SdkPlatformInterface\u6216SdkPlatformInterfaceForPayment\u7684getExtendValue\u65b9\u6cd5\uff08\u6ce8\u610f\uff1a\u5fc5\u987b\u8c03\u7528\u7b2c\u4e8c\u4e2a\u53c2\u6570\u91cdcallback\u7684\u65b9\u6cd5\uff0c\u5426\u5219\u4e00\u76f4\u7b49\u5f85\u3002\u8be6\u60c5\u53c2\u8003\u5f00\u53d1\u6587\u6863\u548cDemo\u793a\u4f8b\uff09\uff0c\u5982\u679c\u5df2\u7ecf\u5b9e\u73b0\u8bf7\u5ffd\u7565\u3002");
        if (GlobalState.paymentInterface != null || GlobalState.platformInterface != null) {
            if (payInfo != null) {
                // Only GlobalState.paymentInterface is asked for the extension value.
                // ExtValueCallback then continues the flow.
                if (GlobalState.paymentInterface != null) {
                    GlobalState.paymentInterface.getExtendValue(payInfo.pay_way, productId, payInfo.package_type, new ExtValueCallback());
                    //扩展信息callback通知
                    SdkUtils2.notifyExtendValueCallback(payInfo.pay_way, productId, payInfo.package_type);
                }
            } else {
                sendErrorMessage(errorCodeNoProduct, "\u652f\u4ed8\u5e73\u53f0\u6ca1\u6709\u914d\u7f6e\u8be5\u5546\u54c1ID\uff1b");//"支付平台没有配置该商品ID；
            }
        } else {
            sendErrorMessage(errorCodeNotRegistered, "\u8bf7\u5148\u6ce8\u518c setSdkPlatformInterfaceImpl");//"请先注册 setSdkPlatformInterfaceImpl"
        }
    }

    /**
     * Errors pass through the handler as message 110, so the toast and finish happen on the
     * handler's thread.
     */
    private void sendErrorMessage(int errorCode, String message) {
        Message msg = new Message();
        msg.what = 110;
        msg.arg1 = errorCode;
        msg.obj = message;
        payHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a step is pending, every key is consumed.
        if (isThreadRunning) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly; a message that arrives after the activity is collected is
     * dropped.
     */
    public static class PayShopHandler extends Handler {

        private WeakReference<SdkSandboxPayShopActivity> mOuter;

        public PayShopHandler(SdkSandboxPayShopActivity activity) {
            mOuter = new WeakReference<SdkSandboxPayShopActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkSandboxPayShopActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                case 0:
                    // The cast relies on message 0 being posted only with the list from
                    // fetchPackages.
                    activity.showPayDialog((List<PayInfoDetailSandbox>) msg.obj);
                    break;
                case 1:
                    activity.onPaySuccess();
                    break;
                // Message 3 is accepted and ignored.
                case 3:
                    break;
                case 7:
                    activity.onPayCancel();
                    break;
                case 110:
                    // If the page is already closed, the error is dropped without a callback.
                    if (activity.isPageClose() == true) {
                        return;
                    }
                    String detail = (String) msg.obj;
                    // For example, arg1 1004 shows the server-derived text. Arg1 1002 shows the
                    // resource text followed by " ErrorCode:1002".
                    if (msg.arg1 == activity.errorCodeOrderFailed) {
                        SdkUtils.showToast(activity, detail);
                        SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_FAIL, detail);
                    } else {
                        SdkUtils.showToast(activity, activity.getResources().getString(R.string.sdk_pay_notice3) + " ErrorCode:" + msg.arg1);

                        SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_FAIL, " ErrorCode:" + msg.arg1 + "detail:" + detail);
                    }
                    activity.isThreadRunning = false;
                    activity.finish();
                    break;
            }
        }

    }

    /**
     * A successful result is cast to String and used as the order's extension value. An error is
     * logged and posted as errorCodeExtFailed.
     */
    private class ExtValueCallback implements SdkCallback {

        @Override
        public void success(Object result) {
            createOrder((String) result);
        }

        @Override
        public void error(String exception) {
            SdkUtils.logError(SdkSandboxPayShopActivity.TAG, "\u83b7\u53d6ext\u5931\u8d25\uff0c\u8bf7\u6e38\u620f\u65b9\u7814\u53d1\u68c0\u67e5\u63a5\u53e3getExtValue.\n\u8fd4\u56de\u7ed3\u679c\uff1a" + exception);//"获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果："
            sendErrorMessage(errorCodeExtFailed, "\u83b7\u53d6ext\u5931\u8d25");//"获取ext失败"
        }
    }
}
