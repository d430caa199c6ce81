package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.util.SdkUtils;
import com.pay.channel.ChannelBillingService;

/**
 * Pays an order through the billing service of payInfo.channel_code (any channel other than
 * google and samsung), started by SdkPayOrder for request code 1000 with the extras payInfo and
 * sdkOrderInfo. Like GoogleBillingActivity and SamsungBillingActivity it only sets a result code
 * (-1 paid, 0 not paid) with a "message" extra and finishes; SdkPayOrder reports to the game.
 */
public class SdkPayCommonActivity extends SdkBaseActivity {
    final String TAG = "SdkPayCommon";

    PayInfoDetail payInfo;
    PlacedOrderInfo orderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            payInfo = (PayInfoDetail) getIntent().getExtras().get("payInfo");
            orderInfo = (PlacedOrderInfo) getIntent().getExtras().get("sdkOrderInfo");
        }
        if (payInfo == null) {
            SdkUtils.logError(TAG, "无法获取支付平台套餐.");
            finishWithResult(0, "参数不对，无法获取支付平台套餐.");
            return;
        }
        // SdkPayOrder stores the sdk order id on payInfo before the launch; the order info
        // carries the same id.
        String orderId = orderInfo != null ? orderInfo.sdk_order_id : payInfo.orderId;
        setWaitScreen(true);
        new ChannelBillingService(payInfo.channel_code, payInfo.channel_sub_code).pay(orderId,
                payInfo.product_id, payInfo.price, payInfo.price_currency,
                new ChannelBillingService.PayListener() {
                    @Override
                    public void onPaid(String transactionId) {
                        SdkUtils.logInfo(TAG, payInfo.channel_code + " paid: " + transactionId);
                        finishWithResult(Activity.RESULT_OK, "支付成功");
                    }

                    @Override
                    public void onUnpaid(String reason) {
                        SdkUtils.logError(TAG, reason);
                        finishWithResult(0, reason);
                    }
                });
    }

    /**
     * The result is set before finish, because a result set after finish would not reach the
     * caller.
     */
    private void finishWithResult(int resultCode, String message) {
        Intent i = new Intent();
        i.putExtra("message", message);
        setResult(resultCode, i);
        setWaitScreen(false);
        finish();
    }
}
