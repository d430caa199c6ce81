package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPayGameShopActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void productOfferedOnlyThroughGoogleGoesStraightToTheOrder() throws Exception {
        standIn.server.addProduct("US", "package", "coins_100", "1001", "0.99", "USD", 100, 10, "google");
        standIn.server.addProduct("DE", "package", "coins_100", "2001", "0.99", "EUR", 100, 10, "google");
        AccountApi.getInstance().register("shopper@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        GlobalState.payCountryMap = null;
        final List<String> results = new ArrayList<>();
        GlobalState.paymentInterface = new SdkPaymentInterface() {
            @Override
            public void getExtendValue(String productId, String serverId, String roleId, SdkCallback callback) {
            }

            @Override
            public void decideProductsVisibility(Map<String, Boolean> products, SdkCallback callback) {
            }

            @Override
            public void paymentCallback(String productId, int status, String msg) {
                results.add(status + ":" + msg);
            }
        };

        SdkPayGameShopActivity shop = Robolectric.buildActivity(SdkPayGameShopActivity.class,
                new Intent().putExtra("inAppProductID", "coins_100")).setup().get();
        StandInServerRule.await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        PayInfoDetail payInfo = (PayInfoDetail) shadowOf(shop).getNextStartedActivity().getSerializableExtra("payInfo");
        assertEquals("coins_100", payInfo.product_id);
        assertTrue(GlobalState.payCountryMap.keySet().containsAll(java.util.Arrays.asList("US", "DE")));

        Robolectric.buildActivity(SdkPayGameShopActivity.class,
                new Intent().putExtra("inAppProductID", "gems_500")).setup();
        StandInServerRule.await(() -> !results.isEmpty());
        assertEquals("1:商品(gems_500)没有对应的套餐信息", results.get(0));
    }
}
