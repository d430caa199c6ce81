package com.games.sdk.base.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.Hasher;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.server.StandInServerRule;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnfinishedOrderTaskTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Set by placeOrder; its sdk_order_id ties both stored purchases to the order.
     */
    private PlacedOrderInfo order;

    /** A paid Google purchase of the sku, bought for the given order of the current user. */
    private static Purchase paid(String googleOrderId, String sku, String sdkOrderId) throws Exception {
        // The developer payload holds the Google order id, the SDK order id and the current user's
        // uid, so a user must be logged in first.
        JSONObject payload = new JSONObject().put("order_id", googleOrderId).put("pay_orderid", sdkOrderId)
                .put("user_id", GlobalState.currentUser.uid);
        // Built from JSON in the form the billing library's Purchase parses; the purchase token is
        // derived from the order id, so each purchase has its own token.
        return new Purchase(new JSONObject().put("orderId", googleOrderId).put("productId", sku)
                .put("purchaseToken", "token-" + googleOrderId).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("acknowledged", true).put("developerPayload", payload.toString()).toString(), "signature");
    }

    /** A payer logged in, and their order for coins_100 offered through the channel. */
    private void placeOrder(String channel) throws Exception {
        // The login comes first because placing the order uses the logged-in payer.
        standIn.loginPayer("payer@example.com", channel);
        order = StandInServerRule.placeOrder();
    }

    @Test
    public void verifiedPurchasesLeaveTheStoreAndUnverifiedOnesStay() throws Exception {
        placeOrder("google");
        GoogleOrderStore.insertPurchase(paid("GPA.1", "coins_100", order.sdk_order_id));
        // Same SDK order as the purchase above, but a different product, so it does not match what
        // was ordered.
        GoogleOrderStore.insertPurchase(paid("GPA.2", "gems_500", order.sdk_order_id));

        new UnfinishedOrderTask().run();
        // Waits until exactly one purchase is left pending.
        StandInServerRule.await(() -> GoogleOrderStore.queryByStatus("0").size() == 1);
        // A short pause, then draining the main looper, lets work still running or posted after
        // the status change finish before the store is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("GPA.2", GoogleOrderStore.queryByStatus("0").get(0).getOrderId());
    }

    /** A Samsung purchase of the item paying the order, with the pass-through the billing screen signs. */
    private static PurchaseVo samsungPurchase(String purchaseId, String item, String orderId) {
        LoginSession u = GlobalState.currentUser;
        // The fields are joined with the literal "spliter": uid, serverId, roleId, an empty field,
        // "USD", serverType, the order id, and a hash over the verification secret, game code,
        // serverId, uid, item and order id; the item is in the hash, so each purchase is signed
        // for its own item.
        String payload = TextUtils.join("spliter", new String[]{u.uid, u.serverId, u.roleId, "", "USD", u.serverType,
                orderId, Hasher.hash(SdkInfo.getInstance().orderVerificationSecret + SdkInfo.getInstance().gameCode
                + u.serverId + u.uid + item + orderId)});
        return new PurchaseVo(purchaseId, item, 0, payload);
    }

    @Test
    public void verifiedSamsungPurchasesLeaveTheStoreAndUnverifiedOnesStay() throws Exception {
        placeOrder("samsung");
        PurchaseStore.saveOrder(samsungPurchase("SP.1", "coins_100", order.sdk_order_id));
        PurchaseStore.saveOrder(samsungPurchase("SP.2", "gems_500", order.sdk_order_id));

        new SamsungUnfinishedOrderTask().run();
        // Same wait as for Google: one Samsung purchase left with status "0".
        StandInServerRule.await(() -> PurchaseStore.queryByStatus("0").size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SP.2", PurchaseStore.queryByStatus("0").get(0).getPurchaseId());
    }
}
