/*
 * Runs SdkPayOrder directly from a hand-built payInfo for coins_100 on the google channel, where
 * only amount_id changes between orders. Pay results are recorded into results, so the test waits
 * for an entry and removes it before the next order. It covers an amount_id the server does not
 * know, then a user with a refund state set.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPayOrderTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Filled by RecordedPayments with "code:message" strings, one for each result the order
     * reports.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void loginAsGame() throws Exception {
        standIn.loginPayer("orders@example.com", "google");
        GlobalState.paymentInterface = new RecordedPayments(results);
    }

    private SdkPayOrder order(String amountId) {
        PayInfoDetail payInfo = new PayInfoDetail();
        payInfo.amount_id = amountId;
        payInfo.product_id = "coins_100";
        payInfo.price = "0.99";
        payInfo.price_currency = "USD";
        payInfo.channel_code = "google";
        payInfo.type = "package";
        return Robolectric.buildActivity(SdkPayOrder.class, new Intent().putExtra("payInfo", payInfo)).setup().get();
    }

    @Test
    public void unknownPackageAndRefundBlockEndThePurchase() throws Exception {
        // Amount id 9999 has no package on the server, so the order must end at once with code 0
        // and error code 100001.
        order("9999");
        StandInServerRule.await(() -> !results.isEmpty());
        assertEquals("0: ErrorCode:100001", results.remove(0));

        // Refund state 1 for the current uid makes the next order show a dialog; confirming it
        // ends the purchase with code 0 and the exact refund message.
        standIn.server.setRefundState(GlobalState.currentUser.uid, 1);
        SdkPayOrder blocked = order("1001");
        StandInServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServerRule.await(() -> !results.isEmpty());
        assertEquals("0:存在退款行为,需要还款之后才能继续购买", results.remove(0));
        // Confirming also starts a web screen with type "5", and the repayment URL from AccountApi
        // must answer HTTP 200.
        Intent web = shadowOf(blocked).getNextStartedActivity();
        assertEquals("5", web.getStringExtra("type"));
        HttpURLConnection page = (HttpURLConnection) new URL(AccountApi.getInstance().getRepaymentUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
    }
}
