package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPaymentInterface;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An order of a channel other than google and samsung is paid through
 * SdkPayCommonActivity, whose channel billing answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayCommonTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final List<String> results = new ArrayList<>();

    @Test
    public void otherChannelOrderEndsUnpaid() throws Exception {
        // The channel, product id, amount id and price given here match the payInfo fields set
        // below.
        standIn.server.addProduct("ID", "package", "gems_100", "2001", "0.99", "USD", 100, 0, "mol");
        AccountApi.getInstance().register("payer@example.com", "secret1", null);
        // register gets no callback, so the test polls GlobalState.currentUser to know the login
        // has landed.
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        GlobalState.paymentInterface = new SdkPaymentInterface() {
            @Override
            public void getExtendValue(String channel, String productId, String type, SdkCallback callback) {
                // The extend value is answered at once, so the order flow never waits on the game.
                callback.success("ext-1");
            }

            @Override
            public void decideProductsVisibility(Map<String, Boolean> products, SdkCallback callback) {
            }

            @Override
            public void paymentCallback(String channel, int status, String msg) {
                results.add(channel + " " + status + ": " + msg);
            }
        };
        PayInfoDetail payInfo = new PayInfoDetail();
        payInfo.channel_code = "mol";
        payInfo.product_id = "gems_100";
        payInfo.amount_id = "2001";
        payInfo.price = "0.99";
        payInfo.type = "package";

        SdkPayOrder order = Robolectric.buildActivity(SdkPayOrder.class,
                new Intent().putExtra("payInfo", payInfo)).setup().get();
        // Robolectric records started activities without launching them, so the test waits for the
        // intent and creates the billing screen itself.
        StandInServerRule.await(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
        IntentForResult billing = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(SdkPayCommonActivity.class.getName(), billing.intent.getComponent().getClassName());
        assertEquals(1000, billing.requestCode);
        SdkPayCommonActivity common = Robolectric.buildActivity(SdkPayCommonActivity.class, billing.intent)
                .setup().get();
        // Runs the work the billing screen posted to the main looper, after which it must already
        // be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(common.isFinishing());
        // Passes the billing screen's result code and intent to SdkPayOrder as the answer to
        // request 1000; the paymentCallback is checked only after this.
        shadowOf(order).receiveResult(billing.intent, shadowOf(common).getResultCode(),
                shadowOf(common).getResultIntent());

        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("mol 0: ") && results.get(0).contains(order.payInfo.orderId));
    }
}
