/*
 * Exercises the two top-up stores, SdkPayActivity and SdkPayChannelActivity, from the product list
 * through the order screen SdkPayOrder to the billing screen each channel opens. Each test starts
 * with a registered player and two packages in standIn.server, coins_100 via google and gems_500
 * via samsung, then adds the products it needs. item measures and lays a list out at 1080 by 1920
 * so its rows have view holders, and tap clicks a row and idles the main looper so the work the
 * click posts runs. Tests cover a paid Google purchase, choosing one of several channels, the
 * country picker, refund blocking, a long list and late server answers.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.order.GoogleOrderStore;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.SdkServerStandIn;
import com.games.sdk.server.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/**
 * The floating menu's top-up stores, the package store (SdkPayActivity) and the
 * channel-first store (SdkPayChannelActivity), each ending in the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopUpStoresTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /** A player logged in; coins_100 is on sale through Google, gems_500 through Samsung. */
    @Before
    public void shop() throws Exception {
        // The two products every test starts with, one per channel, so a store that groups by
        // channel gets a google tab and a samsung tab.
        standIn.server.addProduct("US", "package", "coins_100", "1001", "0.99", "USD", 100, 10, "google");
        standIn.server.addProduct("US", "package", "gems_500", "1002", "4.99", "USD", 500, 0, "samsung");
        AccountApi.getInstance().register("topup@example.com", "secret1", null);
        // register answers later, so the player counts as logged in once GlobalState.currentUser
        // is set.
        StandInServerRule.await(() -> GlobalState.currentUser != null);
    }

    /** Lays the list of the screen out and gives the view of its item. */
    static View item(View screen, int listId, int position, int viewId) {
        RecyclerView list = screen.findViewById(listId);
        // Exact measure specs give the list a fixed 1080 by 1920 size, so its first rows get view
        // holders; for a position not laid out findViewHolderForAdapterPosition returns null and
        // this helper throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static void tap(View screen, int listId, int position, int viewId) {
        item(screen, listId, position, viewId).performClick();
        // Idling runs what the click posted, such as opening a dialog or starting an activity,
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel whose tile a row's logo shows, once checked that the tile carries its word in white. */
    static String channelShown(View logo) {
        // The logo must hold a BitmapDrawable; its pixels are copied out so the check below can
        // require at least one pure white pixel.
        Bitmap shown = ((BitmapDrawable) ((ImageView) logo).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == Color.WHITE));
        // Channel names and tile drawables pair by index; sameAs compares size, configuration and
        // pixels with each decoded tile.
        String[] channels = {"google", "samsung"};
        int[] tiles = {R.drawable.sdk_payway_mob_google, R.drawable.sdk_payway_mob_samsung};
        for (int i = 0; i < tiles.length; i++) {
            if (shown.sameAs(BitmapFactory.decodeResource(logo.getResources(), tiles[i]))) {
                return channels[i];
            }
        }
        // null when the logo matches neither tile, which then fails the caller's assertEquals.
        return null;
    }

    /** A package offered through one channel goes straight to the order, which Google bills. */
    @Test
    public void paidGooglePurchaseIsDeliveredAndListedInTheHistory() throws Exception {
        SdkUtils.saveRoleInfo("s1", "Server 1", "1", "Hero", "r1", 3, 0);
        List<String> results = new ArrayList<>();
        GlobalState.paymentInterface = new RecordedPayments(results);
        // paidForTests is a static switch on BillingClient, so finally turns it back off even when
        // a step in between throws.
        BillingClient.paidForTests = true;
        try {
            SdkPayActivity store = Robolectric.buildActivity(SdkPayActivity.class).setup().get();
            // The adapter is assigned when the store's request answers; the idle after it lets the
            // list bind before the tap.
            StandInServerRule.await(() -> store.packageAdapter != null);
            shadowOf(Looper.getMainLooper()).idle();
            tap(store.getWindow().getDecorView(), R.id.sdk_pay_pager_recyclerview, 0,
                    R.id.sdk_pay_pager_recyclerview_item_normal_fl);
            // peekNextStartedActivity leaves the order intent queued, so order(store) can still
            // take it with getNextStartedActivity.
            PayInfoDetail placed = (PayInfoDetail) shadowOf(store).peekNextStartedActivity().getSerializableExtra("payInfo");
            assertEquals("coins_100 google", placed.product_id + " " + placed.channel_code);
            SdkPayOrder order = order(store);
            Intent billing = shadowOf(order).getNextStartedActivity();
            // The billing screen is built from the intent the order started and awaited until it
            // finishes; its result code and intent are then fed back to the order, as a return
            // from it would.
            Activity google = Robolectric.buildActivity(GoogleBillingActivity.class, billing).setup().get();
            StandInServerRule.await(google::isFinishing);
            shadowOf(order).receiveResult(billing, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            StandInServerRule.await(() -> !results.isEmpty());
        } finally {
            BillingClient.paidForTests = false;
        }
        // The result expected for a paid purchase whose coins were sent; afterwards no order with
        // status "0" is left in GoogleOrderStore and the history lists exactly one order.
        assertEquals("-1:支付成功，且游戏币发送成功", results.get(0));
        assertEquals(0, GoogleOrderStore.queryByStatus("0").size());
        ListView history = Robolectric.buildActivity(SdkPayHistoryActivity.class).setup().get()
                .findViewById(R.id.sdk_pay_history_list);
        StandInServerRule.await(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getCount());
    }

    /** Opens the order that the store started, once it has started its billing screen. */
    private static SdkPayOrder order(Activity store) throws Exception {
        // getNextStartedActivity takes the order intent the store started, so each call here opens
        // the latest order once.
        SdkPayOrder order = Robolectric.buildActivity(SdkPayOrder.class, shadowOf(store).getNextStartedActivity())
                .setup().get();
        // The order starts its billing screen after its own request answers, so it is polled with
        // peek, which leaves that intent for the caller.
        StandInServerRule.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        return order;
    }

    @Test
    public void packageOfferedThroughSeveralChannelsIsBilledByTheTappedOne() throws Exception {
        // A package offered through three channels; the test taps list position 2 expecting this
        // package and its channel dialog.
        standIn.server.addProduct("US", "package", "gems_1200", "1003", "9.99", "USD", 1200, 0, "samsung", "mol", "google");
        // A PackageInfo under this package name is installed in the shadow package manager; with
        // it the test expects samsung to be offered and billed through SamsungBillingActivity.
        PackageInfo samsungStore = new PackageInfo();
        samsungStore.packageName = "com.sec.android.app.samsungapps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(samsungStore);
        GlobalState.paymentInterface = new RecordedPayments(new ArrayList<>());
        SdkPayActivity store = Robolectric.buildActivity(SdkPayActivity.class).setup().get();
        StandInServerRule.await(() -> store.packageAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();

        // The channel dialog is expected to list google, mol and samsung in that order, each
        // leading to the billing screen at the same index.
        String[] channels = {"google", "mol", "samsung"};
        Class<?>[] screens = {GoogleBillingActivity.class, SdkPayCommonActivity.class, SamsungBillingActivity.class};
        for (int i = 0; i < channels.length; i++) {
            // Each round taps the package again, then channel i in the dialog it opens, then opens
            // the order to see which billing screen it starts and with which channel_code.
            tap(store.getWindow().getDecorView(), R.id.sdk_pay_pager_recyclerview, 2,
                    R.id.sdk_pay_pager_recyclerview_item_normal_fl);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sdk_pay_channel_list, i,
                    R.id.sdk_payway_item);
            Intent billing = shadowOf(order(store)).getNextStartedActivity();
            assertEquals(screens[i].getName(), billing.getComponent().getClassName());
            assertEquals(channels[i], ((PayInfoDetail) billing.getSerializableExtra("payInfo")).channel_code);
        }
    }

    /**
     * The country picker names a country without a bundled name by its code, and a prop row that
     * showed a prop without channels shows the channels of the prop it is bound to next.
     */
    @Test
    public void pickerNamesEveryCountryAndARecycledPropRowShowsItsChannels() throws Exception {
        // The test expects this country as row 1 of the picker, named by the code XK itself.
        standIn.server.addProduct("XK", "package", "coins_100", "1101", "0.99", "EUR", 100, 0, "google");
        // sword has no channels and shield has google; the test binds them as rows 0 and 1.
        standIn.server.addProduct("US", "prop", "sword", "1004", "1.99", "USD", 1, 0);
        standIn.server.addProduct("US", "prop", "shield", "1005", "2.99", "USD", 2, 0, "google");
        SdkPayActivity store = Robolectric.buildActivity(SdkPayActivity.class).setup().get();
        StandInServerRule.await(() -> store.propAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();

        // One holder is created and bound twice by hand, the way recycling reuses a row, without
        // going through layout.
        RecyclerView.ViewHolder row = store.propAdapter.onCreateViewHolder(null, 0);
        store.propAdapter.onBindViewHolder(row, 0);
        store.propAdapter.onBindViewHolder(row, 1);
        // After showing sword, which has no channels, the reused row must show the channel view
        // again for shield.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_channel).getVisibility());

        // The second head icon opens the country picker dialog whose list is read below.
        store.findViewById(R.id.sdk_common_head_function_icon2).performClick();
        TextView name = (TextView) item(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.sdk_pay_chagelocale_list, 1, R.id.sdk_pay_selectlocale_name);
        assertEquals("XK", name.getText().toString());
    }

    @Test
    public void chosenChannelOffersItsProductsAndARefundBlocksThePayment() throws Exception {
        GlobalState.controlInfo.charge_display_type = "1";
        SdkPayChannelActivity store = Robolectric.buildActivity(SdkPayChannelActivity.class).setup().get();
        StandInServerRule.await(() -> store.packageAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = store.getWindow().getDecorView();
        // Channel tiles are expected google first and samsung second, each identified by comparing
        // the logo bitmap with the tile drawables.
        assertEquals("google", channelShown(item(screen, R.id.sdk_pay_pager_recyclerview_channel, 0, R.id.sdk_paychannel_item_img)));
        assertEquals("samsung", channelShown(item(screen, R.id.sdk_pay_pager_recyclerview_channel, 1, R.id.sdk_paychannel_item_img)));

        // Picking samsung, then its first package, must start SdkPayOrder for gems_500.
        tap(screen, R.id.sdk_pay_pager_recyclerview_channel, 1, R.id.sdk_paychannel_item);
        tap(screen, R.id.sdk_pay_pager_recyclerview, 0, R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        Intent order = shadowOf(store).getNextStartedActivity();
        assertEquals(SdkPayOrder.class.getName(), order.getComponent().getClassName());
        assertEquals("gems_500", ((PayInfoDetail) order.getSerializableExtra("payInfo")).product_id);

        // Choosing the country again, as its dialog does, builds the tabs anew; Samsung still
        // offers its package.
        store.selectLocale("US");
        // Idling lets the tabs that selectLocale builds anew settle before they are tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen, R.id.sdk_pay_pager_recyclerview_channel, 1, R.id.sdk_paychannel_item);
        tap(screen, R.id.sdk_pay_pager_recyclerview, 0, R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        assertEquals("gems_500", ((PayInfoDetail) shadowOf(store).getNextStartedActivity()
                .getSerializableExtra("payInfo")).product_id);

        // With refundState 1 the tap must start nothing and show the sdk_login_notice_11 toast
        // instead.
        GlobalState.userInfo.refundState = 1;
        tap(screen, R.id.sdk_pay_pager_recyclerview, 0, R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals(store.getString(R.string.sdk_login_notice_11), ShadowToast.getTextOfLatestToast());
    }

    /**
     * 33 more packages, of 10 and 20 coins by turns, the first of them offered through no channel:
     * the store lists them all, and that one's channel list says it has none.
     */
    @Test
    public void packagesOfEqualAmountsAreListedAndOneWithoutChannelsShowsNone() throws Exception {
        // coins_10 has no channel; the 32 looped packages get 10 coins for even i and 20 for odd
        // i, ids 1101 to 1132, all through google.
        standIn.server.addProduct("US", "package", "coins_10", "1100", "0.19", "USD", 10, 0);
        for (int i = 0; i < 32; i++) {
            standIn.server.addProduct("US", "package", "pack_" + i, String.valueOf(1101 + i), "0.29", "USD",
                    10 + 10 * (i % 2), 0, "google");
        }
        SdkPayActivity store = Robolectric.buildActivity(SdkPayActivity.class).setup().get();
        StandInServerRule.await(() -> store.packageAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        // 35 rows: the two from shop, coins_10 and the 32 looped packages, so packages of equal
        // amount are each listed.
        assertEquals(35, store.packageAdapter.getItemCount());

        // Position 0 is expected to be coins_10, whose channel dialog must show its empty view.
        tap(store.getWindow().getDecorView(), R.id.sdk_pay_pager_recyclerview, 0,
                R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        assertEquals(View.VISIBLE,
                ShadowDialog.getLatestDialog().findViewById(R.id.sdk_pay_channel_list_empty).getVisibility());
    }

    /** Both stores are left before their countries arrive; the late answers build no screen. */
    @Test
    public void storesLeftBeforeTheirCountriesArriveBuildNothing() throws Exception {
        // payCountryMap is cleared so the store has to fetch countries; the await below sees it
        // filled once the late answer arrives.
        GlobalState.payCountryMap = null;
        SdkPayActivity store;
        // The stand-in answers only once the test lets go of it.
        synchronized (standIn.server) {
            store = Robolectric.buildActivity(SdkPayActivity.class).setup().pause().stop().destroy().get();
        }
        StandInServerRule.await(() -> GlobalState.payCountryMap != null);
        // Cleared again so the channel store's own late answer can be awaited the same way.
        GlobalState.payCountryMap = null;
        SdkPayChannelActivity channelStore;
        synchronized (standIn.server) {
            channelStore = Robolectric.buildActivity(SdkPayChannelActivity.class).setup().pause().stop().destroy().get();
        }
        StandInServerRule.await(() -> GlobalState.payCountryMap != null);
        // Neither destroyed store may have built its package adapter from the answer that came
        // after it was gone.
        assertNull(store.packageAdapter);
        assertNull(channelStore.packageAdapter);
    }

    /** With nothing on sale in any country, the channel store offers to load again. */
    @Test
    public void channelStoreWithNothingOnSaleOffersAReload() throws Exception {
        // The products list of SdkServerStandIn is reached by reflection and emptied while holding
        // the server's monitor, removing the two products shop added too.
        Field products = SdkServerStandIn.class.getDeclaredField("products");
        products.setAccessible(true);
        synchronized (standIn.server) {
            ((List<?>) products.get(standIn.server)).clear();
        }
        SdkPayChannelActivity store = Robolectric.buildActivity(SdkPayChannelActivity.class).setup().get();
        // reloadButton is set once the store has found nothing on sale, and the reload layout must
        // then be visible.
        StandInServerRule.await(() -> store.reloadButton != null);
        assertEquals(View.VISIBLE, store.findViewById(R.id.sdk_pay_reloadlv).getVisibility());
    }
}
