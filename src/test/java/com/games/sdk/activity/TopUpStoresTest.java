package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 45 and 46: the floating menu's top-up stores, the package store (SdkPayActivity) and the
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
        standIn.server.addProduct("US", "package", "coins_100", "1001", "0.99", "USD", 100, 10, "google");
        standIn.server.addProduct("US", "package", "gems_500", "1002", "4.99", "USD", 500, 0, "samsung");
        AccountApi.getInstance().register("topup@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
    }

    /** Lays the list of the screen out and taps the view of its item. */
    private static void tap(View screen, int listId, int position, int viewId) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageOfferedThroughOneChannelGoesStraightToTheOrder() throws Exception {
        SdkPayActivity store = Robolectric.buildActivity(SdkPayActivity.class).setup().get();
        StandInServerRule.await(() -> store.packageAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();

        tap(store.getWindow().getDecorView(), R.id.sdk_pay_pager_recyclerview, 0,
                R.id.sdk_pay_pager_recyclerview_item_normal_fl);

        Intent order = shadowOf(store).getNextStartedActivity();
        assertEquals(SdkPayOrder.class.getName(), order.getComponent().getClassName());
        assertEquals("coins_100", ((PayInfoDetail) order.getSerializableExtra("payInfo")).product_id);
    }

    @Test
    public void chosenChannelOffersItsProductsAndARefundBlocksThePayment() throws Exception {
        GlobalState.controlInfo.charge_display_type = "1";
        SdkPayChannelActivity store = Robolectric.buildActivity(SdkPayChannelActivity.class).setup().get();
        StandInServerRule.await(() -> store.packageAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = store.getWindow().getDecorView();

        tap(screen, R.id.sdk_pay_pager_recyclerview_channel, 1, R.id.sdk_paychannel_item);
        tap(screen, R.id.sdk_pay_pager_recyclerview, 0, R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        Intent order = shadowOf(store).getNextStartedActivity();
        assertEquals(SdkPayOrder.class.getName(), order.getComponent().getClassName());
        assertEquals("gems_500", ((PayInfoDetail) order.getSerializableExtra("payInfo")).product_id);

        GlobalState.userInfo.refundState = 1;
        tap(screen, R.id.sdk_pay_pager_recyclerview, 0, R.id.sdk_pay_pager_recyclerview_item_normal_fl);
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals(store.getString(R.string.sdk_login_notice_11), ShadowToast.getTextOfLatestToast());
    }
}
