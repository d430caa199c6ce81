package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.order.GoogleOrderStore;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleBillingActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Before
    public void paidPayer() throws Exception {
        standIn.loginPayer("gamer@example.com", "google");
        SdkUtils.saveRoleInfo("s1", "Server 1", "1", "Hero", "r1", 3, 0);
        // Raised before every test and cleared again in unpaid, so the flag is set only while a
        // test runs.
        BillingClient.paidForTests = true;
    }

    @After
    public void unpaid() {
        BillingClient.paidForTests = false;
    }

    /** Pays for coins_100 against the SDK order and returns the billing screen's result code. */
    private int pay(PlacedOrderInfo sdkOrder) throws Exception {
        PayInfoDetail payInfo = new PayInfoDetail();
        payInfo.product_id = "coins_100";
        payInfo.price = "0.99";
        payInfo.price_currency = "USD";
        payInfo.type = "package";
        payInfo.channel_code = "google";
        Intent intent = new Intent().putExtra("payInfo", payInfo).putExtra("sdkOrderInfo", sdkOrder);
        Activity activity = Robolectric.buildActivity(GoogleBillingActivity.class, intent).setup().get();
        // The activity finishes on its own once billing and the server have answered, so the
        // helper polls isFinishing instead of reading the result at once.
        StandInServerRule.await(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void purchaseOfAnotherOrderIsNotVerifiedAndStaysStored() throws Exception {
        PlacedOrderInfo unknown = new PlacedOrderInfo();
        unknown.sdk_order_id = "SDK-not-placed";
        unknown.statistics_amount = "0.99";

        // 0 is Activity.RESULT_CANCELED, and the store must still hold exactly one entry with
        // status "0".
        assertEquals(0, pay(unknown));
        assertEquals(1, GoogleOrderStore.queryByStatus("0").size());
    }
}
