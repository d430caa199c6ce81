/*
 * Stand-in for the billing service of a pay channel other than Google Play and Samsung (the
 * payment SDK a channel_code names; none is served here). Own code written from the caller
 * (SdkPayCommonActivity). Like every billing stand-in it answers UNPAID: pay() calls onUnpaid
 * later on the main thread, naming the channel and the order; it never calls onPaid.
 */
package com.pay.channel;

import android.os.Handler;
import android.os.Looper;

public class ChannelBillingService {
    public interface PayListener {
        void onPaid(String transactionId);

        void onUnpaid(String reason);
    }

    private final String channel;

    public ChannelBillingService(String channelCode, String channelSubCode) {
        this.channel = channelCode + (channelSubCode == null || channelSubCode.isEmpty() ? "" : "/" + channelSubCode);
    }

    public void pay(final String orderId, String productId, String price, String currency,
                    final PayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnpaid("channel " + channel + " has not paid order " + orderId);
            }
        });
    }
}
