/*
 * Stand-in for the billing service of a pay channel other than Google Play and Samsung (the
 * payment SDK a channel_code names; none is served here). Own code written from the caller
 * (SdkPayCommonActivity). Like every billing stand-in it answers UNPAID: pay() calls onUnpaid
 * later on the main thread, naming the channel and the order. Only a test may call
 * setPaid(true); pay() then calls onPaid with a transaction id made from the channel and order.
 */
package com.pay.channel;

import android.os.Handler;
import android.os.Looper;

public class ChannelBillingService {
    public interface PayListener {
        void onPaid(String transactionId);

        void onUnpaid(String reason);
    }

    private static boolean paid;

    private final String channel;

    public ChannelBillingService(String channelCode, String channelSubCode) {
        this.channel = channelCode + (channelSubCode == null || channelSubCode.isEmpty() ? "" : "/" + channelSubCode);
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        ChannelBillingService.paid = paid;
    }

    public void pay(final String orderId, String productId, String price, String currency,
                    final PayListener listener) {
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerPaid) {
                    listener.onPaid(Long.toString((channel + "|" + orderId).hashCode() & 0xffffffffL));
                } else {
                    listener.onUnpaid("channel " + channel + " has not paid order " + orderId);
                }
            }
        });
    }
}
