/*
 * Exercises the purchase path a game starts with SdkPlatform.purchase. SdkPayCheck passes the
 * purchase on to SdkPayGameShopActivity, which loads the pay countries into
 * GlobalState.payCountryMap and then either opens SdkPayOrder directly or lists the channels on
 * offer. Products are added per country and channel to the server held by StandInServerRule.
 * Payment outcomes reach the game through GlobalState.paymentInterface, where RecordedPayments
 * records them as "code:message" strings. Tests set payCountryMap to null so the shop fetches the
 * countries again instead of reusing an earlier test's map.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.games.sdk.RoleInfo;
import com.games.sdk.SdkPlatform;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPayGameShopActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /** The game buys the product: its pay check passes the purchase on to the shop. */
    private static SdkPayGameShopActivity shopFor(String productId, double price, int amount) {
        Activity game = Robolectric.setupActivity(Activity.class);
        SdkPlatform.purchase(game, productId, price, amount, null);
        SdkPayCheck check = Robolectric.buildActivity(SdkPayCheck.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(SdkPayGameShopActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
    }

    /**
     * The game buys coins_100, offered only through Google: the pay check, the shop and the
     * order lead to Google's billing, which answers unpaid.
     */
    @Test
    public void productOfferedOnlyThroughGoogleIsBilledByGoogle() throws Exception {
        // With one channel, the shop must skip the channel list and start the order by itself,
        // which the await below waits for.
        standIn.server.addProduct("DE", "package", "coins_100", "2001", "0.99", "EUR", 100, 10, "google");
        standIn.loginPayer("shopper@example.com", "google");
        SdkPlatform.setRoleInfo(new RoleInfo().setServerId("s1").setRoleId("r1"));
        GlobalState.payCountryMap = null;
        final List<String> results = new ArrayList<>();
        GlobalState.paymentInterface = new RecordedPayments(results);

        SdkPayGameShopActivity shop = shopFor("coins_100", 0.99, 100);
        StandInServerRule.await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        // Once the shop has started the order, the fetched country map must contain at least US
        // and DE.
        assertTrue(GlobalState.payCountryMap.keySet().containsAll(Arrays.asList("US", "DE")));
        SdkPayOrder order = Robolectric.buildActivity(SdkPayOrder.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        StandInServerRule.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent billing = shadowOf(order).getNextStartedActivity();
        assertEquals(GoogleBillingActivity.class.getName(), billing.getComponent().getClassName());
        Activity google = Robolectric.buildActivity(GoogleBillingActivity.class, billing).setup().get();
        StandInServerRule.await(google::isFinishing);
        // The billing screen's result is handed back to the order by hand, and its unpaid answer
        // must reach the game as "2:User canceled".
        shadowOf(order).receiveResult(billing, shadowOf(google).getResultCode(),
                shadowOf(google).getResultIntent());
        StandInServerRule.await(() -> !results.isEmpty());
        assertEquals("2:User canceled", results.get(0));

        // A second shop, for a product with no package on the server, must end that purchase with
        // code 1 and a message naming gems_500.
        Robolectric.buildActivity(SdkPayGameShopActivity.class,
                new Intent().putExtra("inAppProductID", "gems_500")).setup();
        StandInServerRule.await(() -> results.size() > 1);
        assertEquals("1:商品(gems_500)没有对应的套餐信息", results.get(1));
    }

    /**
     * A purchase of coins_200 offered through Google and Samsung: the shop lists both, each by its
     * word, and a tapped row opens the order through its channel.
     */
    @Test
    public void productOfferedThroughTwoChannelsIsListedByNameAndOrderedThroughTheTappedOne() throws Exception {
        standIn.server.addProduct("US", "package", "coins_200", "2002", "1.99", "USD", 200, 0, "google", "samsung");
        standIn.loginPayer("shopper@example.com", "google");
        SdkPlatform.setRoleInfo(new RoleInfo().setServerId("s1").setRoleId("r1"));
        GlobalState.payCountryMap = null;

        SdkPayGameShopActivity shop = shopFor("coins_200", 1.99, 200);
        // The channel list view exists only after the countries have loaded, and idling the main
        // looper then lets its rows be laid out.
        StandInServerRule.await(() -> shop.findViewById(R.id.sdk_pay_channel_list) != null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shop.getWindow().getDecorView();
        Set<String> shown = new HashSet<>();
        // Each of the two rows shows its channel by its image; a click on the row must start an
        // order whose payInfo carries that same channel_code.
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

    /** A purchase while the device is offline: the pay check ends the purchase with its result. */
    @Test
    public void offlinePurchaseEndsWithAResult() throws Exception {
        standIn.loginPayer("shopper@example.com", "google");
        final List<String> results = new ArrayList<>();
        GlobalState.paymentInterface = new RecordedPayments(results);
        Activity game = Robolectric.setupActivity(Activity.class);
        SdkPlatform.purchase(game, "coins_100", 0.99, 100, null);
        // The network is marked unavailable only after purchase has started the pay check, and
        // finally turns it back on so later tests are not affected.
        GlobalState.isNetworkAvailable = false;
        try {
            SdkPayCheck check = Robolectric.buildActivity(SdkPayCheck.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            assertTrue(check.isFinishing());
        } finally {
            GlobalState.isNetworkAvailable = true;
        }
        // The only result is code 0 with the net-disabled notice, and the pay check finishes
        // instead of opening the shop.
        assertEquals(Arrays.asList("0:" + game.getString(R.string.sdk_common_net_disable)), results);
    }

    /** A shop left before the countries arrive: the late answer opens nothing. */
    @Test
    public void shopLeftBeforeTheCountriesArriveOpensNothing() throws Exception {
        standIn.loginPayer("shopper@example.com", "google");
        GlobalState.payCountryMap = null;
        SdkPayGameShopActivity shop;
        // The stand-in answers only once the test lets go of it.
        synchronized (standIn.server) {
            shop = Robolectric.buildActivity(SdkPayGameShopActivity.class,
                    new Intent().putExtra("inAppProductID", "coins_100")).setup().pause().stop().destroy().get();
        }
        StandInServerRule.await(() -> GlobalState.payCountryMap != null);
        // Idling runs whatever the late answer posted to the main thread, and the destroyed shop
        // must still start nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    /**
     * A purchase of coins_300 in 32 countries whose sort values repeat by threes, then coins_100,
     * offered only in the US through Google, asked of the same shop: it goes to the order.
     */
    @Test
    public void countriesSharingSortValuesAreListedAndFilteredAgainForAnotherProduct() throws Exception {
        // The first 32 ISO country codes each get coins_300 on two channels, so the shop shows a
        // list instead of going straight to an order.
        for (int i = 0; i < 32; i++) {
            standIn.server.addProduct(Locale.getISOCountries()[i], "package", "coins_300", "2003", "2.99", "USD",
                    300, 0, "google", "samsung");
        }
        standIn.loginPayer("shopper@example.com", "google");
        GlobalState.payCountryMap = null;
        // The countries are fetched before the shop opens so their sort values can be changed
        // first.
        SdkUtils2.refresh(1);
        StandInServerRule.await(() -> GlobalState.payCountryMap != null);
        int sort = 0;
        for (PayCountryInfo country : GlobalState.payCountryMap.values()) {
            // sort cycles 0, 1, 2, 0, ... over the 32 entries, so values 0 and 1 go to 11
            // countries each and value 2 to 10; the shop must still keep all 32.
            country.sort = sort++ % 3;
        }
        ActivityController<SdkPayGameShopActivity> shop = Robolectric.buildActivity(SdkPayGameShopActivity.class,
                new Intent().putExtra("inAppProductID", "coins_300")).setup();
        StandInServerRule.await(() -> shop.get().findViewById(R.id.sdk_pay_channel_list) != null);
        assertEquals(32, shop.get().countries.size());

        // The same shop gets a new intent for coins_100 and must filter its countries again for
        // that product, so it opens the order for US instead of a list.
        shop.newIntent(new Intent().putExtra("inAppProductID", "coins_100"));
        StandInServerRule.await(() -> shadowOf(shop.get()).peekNextStartedActivity() != null);
        PayInfoDetail ordered = (PayInfoDetail) shadowOf(shop.get()).getNextStartedActivity()
                .getSerializableExtra("payInfo");
        assertEquals("coins_100 US", ordered.product_id + " " + ordered.country);
    }
}
