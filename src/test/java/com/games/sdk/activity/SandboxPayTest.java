/*
 * Checks a purchase in sandbox mode: with a google payer logged in and the environment set to
 * sandbox, SdkPlatform.purchase starts SdkPayCheck, which must open SdkSandboxPayShopActivity.
 * After building that shop and waiting for the recorded paymentCallback, the test expects status 0
 * with a message naming coins_500.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase in sandbox mode looks its product up among the sandbox packages
 * (PayInfoDetailSandbox) and fails when the sandbox console does not offer it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SandboxPayTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the sandbox setting once the test ends.
        SdkUtils.setEnvironment("");
    }

    @Test
    public void productMissingFromTheSandboxFailsThePurchase() throws Exception {
        standIn.loginPayer("buyer@example.com", "google");
        SdkUtils.setEnvironment("sandbox");
        GlobalState.paymentInterface = new RecordedPayments(results);

        Activity host = Robolectric.setupActivity(Activity.class);
        SdkPlatform.purchase(host, "coins_500", 4.99, 500, null);
        // Each screen is built from the intent its predecessor started, since Robolectric only
        // records started activities.
        SdkPayCheck payCheck = Robolectric.buildActivity(SdkPayCheck.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent shop = shadowOf(payCheck).getNextStartedActivity();
        assertEquals(SdkSandboxPayShopActivity.class.getName(), shop.getComponent().getClassName());
        Robolectric.buildActivity(SdkSandboxPayShopActivity.class, shop).setup();
        StandInServerRule.await(() -> !results.isEmpty());

        // RecordedPayments records "status:msg", so the entry begins with status 0 followed by a
        // message that names coins_500.
        assertEquals("0:未能找到coins_500，请检查沙箱台是否配置", results.get(0));
    }
}
