package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.StandInServerRule;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SamsungBillingActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final List<Object> answers = new ArrayList<>();

    /**
     * Maps each outcome to one entry: a success result, or "delivered" when that result is null; a
     * failure's code; the exception itself; or "oAuthFail".
     */
    private ResultCallback collect() {
        return new ResultCallback() {
            @Override
            public void success(Object result, String code, String msg) {
                answers.add(result == null ? "delivered" : result);
            }

            @Override
            public void fail(String code, String msg) {
                answers.add(code);
            }

            @Override
            public void exception(Exception e) {
                answers.add(e);
            }

            @Override
            public void oAuthFail() {
                answers.add("oAuthFail");
            }
        };
    }

    @After
    public void unpaid() {
        IapHelper.paidForTests = false;
    }

    @Test
    public void signedPayloadIsVerifiedAndTheOrderDelivered() throws Exception {
        standIn.loginPayer("galaxy@example.com", "samsung");
        SdkUtils.saveRoleInfo("s1", "Server 1", "1", "Hero", "r1", 3, 0);
        AccountApi.getInstance().createOrder("1001", "", collect());
        StandInServerRule.await(() -> !answers.isEmpty());
        // The success result of createOrder is the placed order; only its sdk_order_id is kept for
        // the later steps.
        String orderId = ((PlacedOrderInfo) answers.remove(0)).sdk_order_id;
        AccountApi.getInstance().queryDeliveryStatus(orderId, collect());
        StandInServerRule.await(() -> !answers.isEmpty());
        assertEquals("2000001", answers.remove(0));

        PayInfoDetail payInfo = new PayInfoDetail();
        payInfo.orderId = orderId;
        payInfo.amount_product_id = "coins_100";
        payInfo.show_price = "0.99";
        payInfo.show_currency = "USD";
        payInfo.channel_code = "samsung";
        // Raised only right before the billing screen, so both delivery queries before it run
        // unpaid; unpaid clears it after the test.
        IapHelper.paidForTests = true;
        Activity activity = Robolectric.buildActivity(SamsungBillingActivity.class,
                new Intent().putExtra("payInfo", payInfo).putExtra("sdkOrderInfo", new PlacedOrderInfo())).setup().get();
        StandInServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        AccountApi.getInstance().queryDeliveryStatus(orderId, collect());
        StandInServerRule.await(() -> !answers.isEmpty());
        // answers.toString() is the failure message, so an unexpected answer is shown in full.
        assertTrue(answers.toString(), "delivered".equals(answers.get(0)));
    }
}
