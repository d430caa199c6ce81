package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.games.sdk.RoleInfo;
import com.games.sdk.SdkPlatform;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPayGameShopActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Job 44: the game buys coins_100, offered only through Google: the pay check, the shop and the
     * order lead to Google's billing, which answers unpaid.
     */
    @Test
    public void productOfferedOnlyThroughGoogleIsBilledByGoogle() throws Exception {
        standIn.server.addProduct("DE", "package", "coins_100", "2001", "0.99", "EUR", 100, 10, "google");
        standIn.loginPayer("shopper@example.com", "google");
        SdkPlatform.setRoleInfo(new RoleInfo().setServerId("s1").setRoleId("r1"));
        GlobalState.payCountryMap = null;
        final List<String> results = new ArrayList<>();
        GlobalState.paymentInterface = new RecordedPayments(results);

        Activity game = Robolectric.setupActivity(Activity.class);
        SdkPlatform.purchase(game, "coins_100", 0.99, 100, null);
        SdkPayCheck check = Robolectric.buildActivity(SdkPayCheck.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        SdkPayGameShopActivity shop = Robolectric.buildActivity(SdkPayGameShopActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        StandInServerRule.await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertTrue(GlobalState.payCountryMap.keySet().containsAll(Arrays.asList("US", "DE")));
        SdkPayOrder order = Robolectric.buildActivity(SdkPayOrder.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        StandInServerRule.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent billing = shadowOf(order).getNextStartedActivity();
        assertEquals(GoogleBillingActivity.class.getName(), billing.getComponent().getClassName());
        Activity google = Robolectric.buildActivity(GoogleBillingActivity.class, billing).setup().get();
        StandInServerRule.await(google::isFinishing);
        shadowOf(order).receiveResult(billing, shadowOf(google).getResultCode(),
                shadowOf(google).getResultIntent());
        StandInServerRule.await(() -> !results.isEmpty());
        assertEquals("2:User canceled", results.get(0));

        Robolectric.buildActivity(SdkPayGameShopActivity.class,
                new Intent().putExtra("inAppProductID", "gems_500")).setup();
        StandInServerRule.await(() -> results.size() > 1);
        assertEquals("1:商品(gems_500)没有对应的套餐信息", results.get(1));
    }

    /**
     * Job 44 with coins_200 offered through Google and Samsung: the shop lists both, each by its
     * word, and a tapped row opens the order through its channel.
     */
    @Test
    public void productOfferedThroughTwoChannelsIsListedByNameAndOrderedThroughTheTappedOne() throws Exception {
        standIn.server.addProduct("US", "package", "coins_200", "2002", "1.99", "USD", 200, 0, "google", "samsung");
        standIn.loginPayer("shopper@example.com", "google");
        SdkPlatform.setRoleInfo(new RoleInfo().setServerId("s1").setRoleId("r1"));
        GlobalState.payCountryMap = null;

        Activity game = Robolectric.setupActivity(Activity.class);
        SdkPlatform.purchase(game, "coins_200", 1.99, 200, null);
        SdkPayCheck check = Robolectric.buildActivity(SdkPayCheck.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        SdkPayGameShopActivity shop = Robolectric.buildActivity(SdkPayGameShopActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        StandInServerRule.await(() -> shop.findViewById(R.id.sdk_pay_channel_list) != null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shop.getWindow().getDecorView();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            String channel = TopUpStoresTest.channelShown(TopUpStoresTest.item(screen, R.id.sdk_pay_channel_list, i,
                    R.id.sdk_paychannel_game_item_img));
            shown.add(channel);
            TopUpStoresTest.item(screen, R.id.sdk_pay_channel_list, i, R.id.sdk_paychannel_game_item).performClick();
            Intent order = shadowOf(shop).getNextStartedActivity();
            assertEquals(channel, ((PayInfoDetail) order.getSerializableExtra("payInfo")).channel_code);
        }
        assertEquals(new HashSet<>(Arrays.asList("google", "samsung")), shown);
    }
}
