package com.games.sdk.activity;

import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPaymentInterface;

import java.util.List;
import java.util.Map;

/**
 * The game's payment interface in the payment tests: answers getExtendValue with "ext-1" and
 * keeps the paymentCallback results ("status:msg").
 */
class RecordedPayments implements SdkPaymentInterface {
    private final List<String> results;

    RecordedPayments(List<String> results) {
        this.results = results;
    }

    @Override
    public void getExtendValue(String productId, String serverId, String roleId, SdkCallback callback) {
        callback.success("ext-1");
    }

    @Override
    public void decideProductsVisibility(Map<String, Boolean> products, SdkCallback callback) {
    }

    @Override
    public void paymentCallback(String productId, int status, String msg) {
        results.add(status + ":" + msg);
    }
}
