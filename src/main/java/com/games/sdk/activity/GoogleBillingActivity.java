/*
 * Runs one Google Play purchase or subscription for the product passed in the intent, from setup
 * checks to the activity result. After the player, product and Play services are checked, a
 * BillingClient connects. A stored purchase of the same product is finished first, and only then
 * are product details queried and the billing flow launched. Each purchase is acknowledged with a
 * JSON developer payload, verified by the server through AccountApi, kept in GoogleOrderStore and,
 * for in-app items, consumed. Billing and network callbacks post messages to MessageHandler, which
 * shows toasts or a retry dialog and sets the result; isOldOrder marks whether the purchase being
 * handled was found at startup.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.sdk.base.order.GoogleOrderStore;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.entity.RevenueInfo;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Result codes set through finishWithResult are RESULT_OK, 0 for failure, 1 for paid but not
 * delivered or rejected, 2 for cancelled and 11 when the player declines to retry verification.
 */
public class GoogleBillingActivity extends SdkBaseActivity {

    /**
     * Built only after every check in onCreate passes, so it stays null when onCreate returns
     * early; onDestroy checks for that.
     */
    private BillingClient billingClient;

    /**
     * Same object as this; launchBillingFlow passes it as the activity that hosts the Play
     * purchase screen.
     */
    private Activity activity;

    /**
     * Starts empty, so onCreate always fills it from SdkInfo.googlePlayAppId and stops with an
     * error if it is still empty.
     */
    private String publicKey = "";

    /**
     * payInfo comes from the "payInfo" intent extra and is required; productId is always taken
     * from its product_id, and skuType is SUBS when its type is "rss", otherwise INAPP.
     */
    PayInfoDetail payInfo;
    String productId;
    String skuType;

    /**
     * True while handling a purchase found by queryPurchases right after setup, and false once
     * querySkuDetails starts a new purchase. It selects the payload source in handlePurchase,
     * sends 2 rather than 3 to the server, and makes a successful consume go on to a fresh
     * purchase instead of finishing.
     */
    AtomicBoolean isOldOrder = new AtomicBoolean(false);

    /**
     * Optional "sdkOrderInfo" extra; when it is absent payOrderId stays empty.
     */
    PlacedOrderInfo orderInfo;
    String payOrderId = "";

    /**
     * Every UI step triggered by billing or network callbacks goes through this handler, so it
     * runs on the thread that created the handler in onCreate.
     */
    MessageHandler handler;
    AlertDialog retryDialog;

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity alive;
     * such a message is dropped once the reference clears.
     */
    public static class MessageHandler extends android.os.Handler {
        private WeakReference<GoogleBillingActivity> mOuter;

        public MessageHandler(GoogleBillingActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final GoogleBillingActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // -1 closes without changing any result already set; callers set the result
                    // before posting it or right after.
                    case -1:
                        outer.close();
                        break;
                    // 弹出信息框并退出
                    case 0:
                        outer.showMessageAndClose((String) msg.obj);
                        break;
                    // Posted by consumePurchase with the server verification code in arg1. 1000000
                    // and 1000002 finish with RESULT_OK, and 1000006 shows a notice and finishes
                    // with result 1.
                    case 1:
                        if (msg.arg1 == 1000000
                                || msg.arg1 == 1000002) {
                            outer.finishWithResult(Activity.RESULT_OK, "订单验证成功，正在发钻中。。。");
                        } else if (msg.arg1 == 1000006) { // 订单未成功
                            SdkUtils.showToast(outer,
                                    outer.getResources().getString(R.string.sdk_pay_google_notice_4));
                            outer.finishWithResult(1, "商品交易订单Google验证未通过");
                        }
                        break;
                    // Posted by reportOrder for codes 1000004 and 1000100, after the purchase has
                    // already been saved to the local store.
                    case 2:
                        SdkUtils.showToast(outer, outer.getResources().getString(
                                R.string.sdk_pay_error_fail));
                        outer.finishWithResult(0, "支付失败");
                        break;
                    // Verification could not be completed, so the wait screen is hidden and the
                    // player is offered a retry for the same purchase.
                    case 3:
                        outer.setWaitScreen(false);
                        outer.showRetryDialog((Purchase) msg.obj);
                        break;
                    // 保存订单并消耗
                    case 100:
                        if (outer.skuType.equals(BillingClient.SkuType.INAPP)) {
                            outer.saveOrderToDb((Purchase) msg.obj);
                            outer.consumePurchase((Purchase) msg.obj, msg.arg1);
                        } else {
                            SdkUtils.logInfo("GooglePlayBilling", "订单已完成，可退出");
                            outer.finish();
                        }
                        break;
                    // 消耗订单
                    case 101:
                        if (outer.skuType.equals(BillingClient.SkuType.INAPP)) {
                            outer.consumePurchase((Purchase) msg.obj, msg.arg1);
                        } else {
                            SdkUtils.logInfo("GooglePlayBilling", "订单已完成，可退出");
                            outer.finish();
                        }
                        break;
                    // 发送支付成功归因数据
                    case 102:
                        Purchase purchase = (Purchase) msg.obj;
                        String payload = purchase.getDeveloperPayload();
                        try {
                            JSONObject object = new JSONObject(payload);
                            String payAmount = object.optString("amount");
                            String payCurrency = object.optString("currency");
                            double purchaseAmount = 0;
                            try {
                                purchaseAmount = Double.parseDouble(payAmount.trim()); // 格式化支付金额
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (purchaseAmount > 0 && !TextUtils.isEmpty(payCurrency)) {
                                String amountDimensionName = RevenueInfo.defaultEventName + "_" + payCurrency;
                                SdkUtils.trackRevenue(outer, amountDimensionName, purchaseAmount, payCurrency, null);
                            }
                            outer.sendPayStatistics("sdk_paid", msg.arg1, purchase);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;

                    // Shows the success toast without finishing the activity.
                    case 103:
                        SdkUtils.showToast(outer,
                                outer.getResources().getString(R.string.sdk_pay_error_success));
                        break;
                    // Paid but cannot be delivered, for example after the payload or
                    // acknowledgement failed; the result is 1 so the game can refer the player to
                    // support.
                    case 104:
                        SdkUtils.showToast(outer, outer.getResources().getString(
                                R.string.sdk_pay_error_success2));
                        outer.finishWithResult(1, "支付成功，但无法发钻，玩家可以联系客服");
                        break;
                    // Only a toast; the activity stays open, so the flow that posted this goes on.
                    case -2:
                        SdkUtils.showToast(outer, (String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * The checks run in order and each failure calls showError, which sets result 0 and finishes,
     * so no later step runs on bad input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sdk_pay_google);
        activity = this;
        handler = new MessageHandler(this);

        // publicKey is empty at this point, so this always reads the configured Google Play key.
        if (TextUtils.isEmpty(publicKey)) {
            publicKey = SdkInfo.getInstance().googlePlayAppId;
        }
        if (TextUtils.isEmpty(publicKey)) {
            SdkUtils.logError("GooglePlayBilling", "Please put your app's public key in res/values/trackinfo.xml.");
            showError("Please put your app's public key in res/values/trackinfo.xml.");
            return;
        }
        // With no extras, payInfo stays null and the next check ends the activity.
        if (getIntent().getExtras() != null) {
            payInfo = (PayInfoDetail) getIntent().getExtras().get("payInfo");
            orderInfo = (PlacedOrderInfo) getIntent().getExtras().get("sdkOrderInfo");
        }

        if (payInfo == null) {
            SdkUtils.logError("GooglePlayBilling", "无法获取支付平台套餐.");
            showError("参数不对，无法获取支付平台套餐.");
            return;
        }

        if (orderInfo != null) {
            payOrderId = orderInfo.sdk_order_id;
        }
        // productId is never set before this, so it always comes from payInfo.
        if (TextUtils.isEmpty(productId) && payInfo != null) {
            productId = payInfo.product_id;
        }
        if (TextUtils.isEmpty(productId)) {
            SdkUtils.logError("GooglePlayBilling", "Please put product id.");
            showError("Please put product id.");
            return;
        }
        // The logged-in player must have both a server id and a role id; both also go into the
        // developer payload later.
        if (GlobalState.currentUser == null
                || TextUtils.isEmpty(GlobalState.currentUser.serverId)
                || TextUtils.isEmpty(GlobalState.currentUser.roleId)) {
            SdkUtils.logError("GooglePlayBilling", "Please put game serverid or roleid.");
            showError("Please put game server id.");
            return;
        }

        // Only the payInfo type "rss" is handled as a subscription; any other type is an in-app
        // item.
        if (payInfo.type.equals("rss")) {
            skuType = BillingClient.SkuType.SUBS;
        } else {
            skuType = BillingClient.SkuType.INAPP;
        }

        // 如果系统不支持GooglePlayService,则提示系统升级
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // getErrorDialog uses request code 10002. When the dialog is dismissed the result is set
        // to 0 and a -1 message closes the activity 500 ms later.
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 10002);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SdkUtils.logError("GooglePlayBilling", "GooglePlayServicesUtil.showErrorDialogFragment");
                    dialog.dismiss();

                    finishWithResult(0, "Google Play Service 需要升级才能继续支付");
                    handler.sendEmptyMessageDelayed(-1, 500);
                }
            });
            dialog.show();
            return;
        }

        // The wait screen stays up until close() or the retry dialog hides it.
        setWaitScreen(true);
        SdkUtils.logInfo("GooglePlayBilling", "Creating IAB helper.");
        // enablePendingPurchases must be called before build() or the library rejects the client;
        // purchase results reach PurchasesListener.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(new PurchasesListener())
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // The flag is set before the lookup so that a matching purchase found now is
                // handled as a leftover one.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is setup successfully.
                    isOldOrder.set(true);
                    checkPurchaseRecord();
                } else {
                    SdkUtils.logError("GooglePlayBilling", "Problem setting up in-app billing: "
                            + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    showError(getResources().getString(R.string.sdk_pay_google_notice_1));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SdkUtils.logError("GooglePlayBilling", "Problem setting up in-app billing: "
                        + "Billing Service Disconnected");
                showError(getResources().getString(R.string.sdk_pay_google_notice_1));
            }
        });
    }

    // 检查是否有未完成的历史支持记录
    private void checkPurchaseRecord() {
        // Also called again by AcknowledgeListener after an acknowledgement succeeds. The
        // just-acknowledged purchase is then found here and, now acknowledged with a payload, goes
        // on to server verification.
        Purchase.PurchasesResult pResult = billingClient.queryPurchases(skuType);
        SdkUtils.logInfo("GooglePlayBilling", "检查购买成功记录，结果码：" + pResult.getResponseCode());
        // ITEM_ALREADY_OWNED is treated like OK, so the owned purchase list is still scanned.
        if (pResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                || pResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase item = null;
            List<Purchase> list = pResult.getPurchasesList();
            // Only the first purchase whose SKU equals productId is used; purchases of other
            // products are left alone.
            for (Purchase p : list) {
                if (productId.equals(p.getSku())){
                    item = p;
                    SdkUtils.logInfo("GooglePlayBilling", productId+ "， 历史交易状态：" + p.getPurchaseState());
                    break;
                }
            }

            if (item != null) {
                // The "old order" toast is shown only at startup; on the lookup after an
                // acknowledgement the flag is already false.
                if (isOldOrder.get()) {
                    android.os.Message message = new android.os.Message();
                    message.what = -2;
                    message.obj = getResources().getString(R.string.sdk_pay_order_notice_old);
                    handler.sendMessage(message);
                }

                // 交易订单处理
                handlePurchase(item);
                return;
            }
        }

        // Reached when the query failed or no purchase of this product exists, so a new purchase
        // starts.
        querySkuDetails();
    }

    /**
     * Only a PURCHASED purchase goes on; any other state, such as pending, ends with an error. A
     * purchase that is unacknowledged or has no payload is acknowledged first; one acknowledged
     * with a payload is verified.
     */
    private void handlePurchase(final Purchase purchase) {
        SdkUtils.logInfo("GooglePlayBilling", "订单交易状态：" + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            SdkUtils.logInfo("GooglePlayBilling", "是否已确认订单：" + purchase.isAcknowledged());
            // For example, a leftover purchase acknowledged without a payload enters here, takes
            // its own empty payload and is reported as error 10 instead of being acknowledged
            // again.
            if(!purchase.isAcknowledged() || TextUtils.isEmpty(purchase.getDeveloperPayload())){
                String payload;
                // A leftover purchase keeps the payload it already has; a new one gets a payload
                // built from the current player and package.
                if (isOldOrder.get()) {
                    payload = purchase.getDeveloperPayload();
                } else {
                    payload = createDeveloperPayload(purchase.getSku(), purchase.getOrderId());
                }

                // Error 10 covers an empty payload; reportOrderByCode then consumes the item and
                // ends with result 1.
                if (TextUtils.isEmpty(payload)) {
                    reportOrderByCode(purchase, 10);
                } else {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .setDeveloperPayload(payload)
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeListener(purchase, payload));
                }
            } else {
                // Recorded with the purchase state as result code, before the server is asked to
                // verify.
                sendPayStatistics("sdk_paid_money", purchase.getPurchaseState(), purchase);
                if (BillingClient.SkuType.INAPP.equals(skuType)) {
                    SdkUtils.logInfo("GooglePlayBilling", "请求支付平台验证订单：" + purchase.getOrderId() + "----" + purchase.getDeveloperPayload());

                    // Saved before verification so a purchase that fails to verify stays in the
                    // local store; a successful consume deletes it again.
                    saveOrderToDb(purchase);
                    reportOrder(purchase, purchase.getDeveloperPayload());
                } else { // SkuType.SUBS
                    SdkUtils.logInfo("GooglePlayBilling", "请求支付平台验证订单：" + purchase.getOrderId() + "----" + purchase.getDeveloperPayload());

                    reportSubscriptionOrder(purchase);
                }
            }
        } else {
            if (isOldOrder.get()) {
                SdkUtils.logError("GooglePlayBilling", "旧订单状态码：" + purchase.getPurchaseState());
            } else {
                SdkUtils.logError("GooglePlayBilling", "订单无法继续执行，订单状态码：" + purchase.getPurchaseState());
            }
            showError(getResources().getString(R.string.sdk_pay_google_notice_3));
        }
    }

    // 查询商品信息，并启动支付流程
    private void querySkuDetails() {
        if (isPageClose()) {
            cancelPayment();
            return;
        }

        // From here on any purchase is a new one: acknowledgement builds a fresh payload and the
        // server gets 3.
        isOldOrder.set(false);
        SdkUtils.logInfo("GooglePlayBilling", "获取当前商品ID的信息：");
        List<String> list = new ArrayList<>();
        list.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(list).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (isPageClose()) {
                    cancelPayment();
                    return;
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && skuDetailsList.size() > 0) {
                    SdkUtils.logInfo("GooglePlayBilling", "获取商品信息成功");
                    // Only one product id is requested, so the first entry is the product to buy.
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    launchBillingFlow(skuDetails);
                } else {
                    SdkUtils.logError("GooglePlayBilling", "Failed to query inventory: " + billingResult.getDebugMessage());
                    android.os.Message message = new android.os.Message();
                    message.what = 0;
                    // Message 0 shows the notice and closes without setting a result.
                    message.obj = getResources().getString(R.string.sdk_pay_google_notice_2);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Builds the JSON payload that sendPayStatistics and the revenue step read back by the same
     * keys. It needs GlobalState.currentUser, payInfo and orderInfo to be set. If reading any of
     * them throws, the exception is caught and an empty string is returned, which handlePurchase
     * reports as error 10.
     */
    private String createDeveloperPayload(String sku, String orderId) {
        String payload = "";
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("order_id", orderId);
            paramJson.put("user_id", GlobalState.currentUser.uid);
            paramJson.put("merchant_shop_server_id", GlobalState.currentUser.serverId);
            paramJson.put("merchant_shop_server_type", GlobalState.currentUser.serverType);
            paramJson.put("user_role_id", GlobalState.currentUser.roleId);
            paramJson.put("amount", payInfo.price);
            paramJson.put("statistics_amount", orderInfo.statistics_amount);
            paramJson.put("currency", payInfo.price_currency);
            paramJson.put("pay_orderid", payOrderId);
            paramJson.put("coin", payInfo.virtual_goods);
            paramJson.put("level", GlobalState.currentUser.level);
            paramJson.put("vip_level", GlobalState.currentUser.vipLevel);

            payload = paramJson.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkUtils.logError("GooglePlayBilling", "生成payload信息失败：" + sku + " - " + payOrderId);
        }
        return payload;
    }

    /**
     * Reads every value from the purchase payload rather than from current fields. If the payload
     * is empty or not JSON, the parse throws, the error is logged and no event is sent.
     */
    private void sendPayStatistics(String eventName, int resultCode, Purchase purchase) {
        try {
            JSONObject paramJson = new JSONObject(purchase.getDeveloperPayload());
            String userId = paramJson.optString("user_id");
            String serverId = paramJson.optString("merchant_shop_server_id");
            String serverType = paramJson.optString("merchant_shop_server_type");
            String roleId = paramJson.optString("user_role_id");
            String amount = paramJson.optString("amount");
            String statisticsAmount = paramJson.optString("statistics_amount");
            String currency = paramJson.optString("currency");
            // This local value comes from the payload and hides the field of the same name, so a
            // leftover purchase reports its own pay order id.
            String payOrderId = paramJson.optString("pay_orderid");
            int coin = paramJson.optInt("coin");
            int level = paramJson.optInt("level");
            int vipLevel = paramJson.optInt("vip_level");
            Map<String, Object> datas = new HashMap<>();
            datas.put("servertype", serverType);
            datas.put("product_id", purchase.getSku());
            datas.put("payment_channel", "google");
            // An empty amount reports 0.0; "cost" is parsed as a Double and "!pay_amount" as a
            // Float, and a non-numeric value throws into the catch below.
            datas.put("cost", TextUtils.isEmpty(amount) ? 0.0 : Double.valueOf(amount));
            datas.put("currency", currency);
            datas.put("value", coin);
            datas.put("!pay_amount", TextUtils.isEmpty(statisticsAmount) ? 0.0 : Float.valueOf(statisticsAmount));
            datas.put("!level", level);
            datas.put("!vip_level", vipLevel);

            datas.put("pay_order_id", payOrderId);
            datas.put("third_party_orderid", purchase.getOrderId());
            // The code is sent as a string, for example 1000000 becomes "1000000".
            datas.put("result_code", resultCode + "");
            EventReportManager.reportData(eventName, datas, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkUtils.logError("GooglePlayBilling", "Google billing send mdata fail.");
        }
    }

    /**
     * The purchase result does not come back here; it arrives at
     * PurchasesListener.onPurchasesUpdated.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        if (isPageClose()) {
            cancelPayment();
            return;
        }

        setWaitScreen(true);
        if (GlobalState.currentUser == null) {
            SdkUtils.logError("GooglePlayBilling",
                    "请重新登录游戏，否则无法开始支付流程。 " + productId);
            showError(getString(R.string.sdk_login_notice_31));
            return;
        }

        // Launch the purchase UI flow; completion is reported to PurchasesListener.
        SdkUtils.logInfo("GooglePlayBilling", "Start purchase " + productId);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Tries an update first and inserts only when updatePurchase returns false; an insert count of
     * 0 or less is logged as a failure. Exceptions are swallowed, so callers always go on.
     */
    public void saveOrderToDb(Purchase purchase) {
        try {
            if (GoogleOrderStore.updatePurchase(purchase)) {
                SdkUtils.logInfo("GooglePlayBilling", "支付订单保存至数据库成功1。");
                return;
            }

            if (GoogleOrderStore.insertPurchase(purchase) > 0) {
                SdkUtils.logInfo("GooglePlayBilling", "支付订单保存至数据库成功2。");
            } else {
                SdkUtils.logError("GooglePlayBilling", "支付订单保存至数据库失败。");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消耗，让商品能重新购买
    private void consumePurchase(Purchase purchase, final int code) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    SdkUtils.logError("GooglePlayBilling", "Error while consuming: "
                            + billingResult.getDebugMessage());
                    SdkUtils.logError("GooglePlayBilling", "订单消费失败，退出当前支付, 是否是旧订单：" + isOldOrder.get());

                    android.os.Message message = new android.os.Message();
                    message.what = 0;
                    message.obj = getResources().getString(R.string.sdk_pay_error_fail);
                    handler.sendMessage(message);
                } else {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SdkUtils.logInfo("GooglePlayBilling", "Consumption successful. Provisioning. Purchase.orderID=" + purchase.getOrderId());

                        // The local record is removed only after a successful consume. Stats are
                        // posted only when that delete removed a row and the code is 1000000 or
                        // 1000002.
                        if (GoogleOrderStore.deleteByOrderId(purchase.getOrderId()) > 0) {
                            if (code == 1000000
                                    || code == 1000002) {
                                android.os.Message message = new android.os.Message();
                                // Queued before the finishing message below, so the handler sends
                                // revenue and statistics before the activity closes.
                                message.what = 102;
                                message.obj = purchase;
                                message.arg1 = code;
                                handler.sendMessage(message);
                            }
                        } else {
                            SdkUtils.logError("GooglePlayBilling", "delete by orderid="
                                    + purchase.getOrderId());
                        }
                    }

                    // After a leftover purchase is consumed, the payment the player asked for goes
                    // on as a new purchase.
                    if (isOldOrder.get()) {
                        SdkUtils.logInfo("GooglePlayBilling", "旧订单消费成功，继续支付当前订单 ");
                        if (isPageClose()) {
                            cancelPayment();
                            return;
                        }

                        querySkuDetails();

                    } else if (code == 2000006) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 104;
                        msg.arg1 = code;
                        handler.sendMessage(msg);
                        SdkUtils.logInfo("GooglePlayBilling", "End consumption flow.");
                    } else {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1;
                        msg.arg1 = code;
                        handler.sendMessage(msg);
                        SdkUtils.logInfo("GooglePlayBilling", "End consumption flow.");
                    }
                }
            }
        });
    }

    // 订阅订单上报
    private void reportSubscriptionOrder(final Purchase purchase) {
        AccountApi.getInstance().verifySubscription(purchase, isOldOrder.get() ? 2 : 3, new com.android.http.ResultCallback() {
            @Override
            public void success(Object returnObj, String rawReturnValue,
                    String url) {
                // The returned object is expected to be the numeric code as a string.
                int code = Integer.valueOf((String) returnObj);

                sendPayStatistics("sdk_pay_report", code, purchase);
                SdkUtils.logInfo("GooglePlayBilling",
                        "订阅商品确认成功" + purchase.getOrderId() + "----" + purchase.getDeveloperPayload());
                finishWithResult(Activity.RESULT_OK, "商品订阅成功");

                // showMessageAndClose closes again after finishWithResult; the RESULT_OK already
                // set stays.
                String msg = getString(R.string.sdk_pay_error_success);
                showMessageAndClose(msg);
            }

            @Override
            public void exception(Exception e) {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }

            @Override
            public void oAuthFail() {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }
        });
    }

    // 普通订单上报
    private void reportOrder(final Purchase purchase, String developerPayload) {
        AccountApi.getInstance().verifyPurchase(purchase, developerPayload, "spliter",
                isOldOrder.get() ? 2 : 3, new com.android.http.ResultCallback() {
            @Override
            public void success(Object returnObj, String rawReturnValue,
                    String url) {
                android.os.Message msg = new android.os.Message();
                int code = Integer.valueOf((String) returnObj);

                sendPayStatistics("sdk_pay_report", code, purchase);
                switch (code) {
                    // All four of these codes lead to consumption; consumePurchase and case 1 then
                    // decide the final result from the same code.
                    case 1000000:
                    case 1000001:
                    case 1000002:
                    case 1000006:
                        SdkUtils.logInfo("GooglePlayBilling",
                                "Code=" + code + "; Start consume." + purchase.toString());
                        msg.what = 100;
                        msg.arg1 = code;
                        msg.obj = purchase;
                        handler.sendMessage(msg);
                        break;
                    // Both rejection codes keep the purchase in the local store and finish with
                    // result 0.
                    case 1000004:
                        saveOrderToDb(purchase);
                        handler.sendEmptyMessage(2);
                        break;
                    case 1000100:
                        saveOrderToDb(purchase);
                        handler.sendEmptyMessage(2);
                        break;
                    // Any unlisted code is treated like a network failure and offers a retry.
                    default:
                        msg.what = 3;
                        msg.obj = purchase;
                        handler.sendMessage(msg);
                }
            }

            @Override
            public void exception(Exception e) {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }

            @Override
            public void oAuthFail() {
                sendPayStatistics("sdk_pay_report", 1000100, purchase);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * errCode is 10 for a missing payload or 11 for a failed acknowledgement. If the report
     * succeeds, the item is consumed with code 2000006. If it fails, 104 is posted directly, so
     * the item is not consumed and the result is 1.
     */
    public void reportOrderByCode(final Purchase purchase, final int errCode) {
        AccountApi.getInstance().reportPurchaseError(purchase, errCode, new com.android.http.ResultCallback() {
            @Override
            public void success(Object returnObj, String rawReturnValue, String url) {
                android.os.Message msg = new android.os.Message();
                msg.what = 101;
                msg.arg1 = 2000006;
                msg.obj = purchase;
                handler.sendMessage(msg);
            }

            @Override
            public void exception(Exception e) {
                android.os.Message msg = new android.os.Message();
                msg.what = 104;
                msg.arg1 = 2000006;
                handler.sendMessage(msg);
            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                android.os.Message msg = new android.os.Message();
                msg.what = 104;
                msg.arg1 = 2000006;
                handler.sendMessage(msg);
            }

            @Override
            public void oAuthFail() {
                android.os.Message msg = new android.os.Message();
                msg.what = 104;
                msg.arg1 = 2000006;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Sets the result before closing; when several calls run, the last setResult before the
     * activity finishes wins.
     */
    private void finishWithResult(int resultCode, String message) {
        Intent i = new Intent();
        i.putExtra("message", message);
        setResult(resultCode, i);
        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * endConnection is skipped when onCreate returned before the client was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkUtils.logInfo("GooglePlayBilling", "Destroying helper.");
        if (billingClient != null)
            billingClient.endConnection();
    }

    // 弹出错误信息框并退出
    void showError(String message) {
        SdkUtils.logError("GooglePlayBilling", "**** TrivialDrive Error: " + message);
        finishWithResult(0, message);
        showMessageAndClose(message);
    }

    // 弹出信息框并退出
    void showMessageAndClose(String message) {
        SdkUtils.showToast(getApplicationContext(), message);
        close();
    }

    void close() {
        setWaitScreen(false);
        finish();
    }

    /**
     * Only the purchase whose SKU matches productId is handled; other updated purchases are
     * ignored.
     */
    private class PurchasesListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                Purchase purchase = null;
                for (Purchase pruchase : purchases) {
                    if (pruchase.getSku().equals(productId)) {
                        purchase = pruchase;
                        break;
                    }
                }
                if (purchase == null) {
                    SdkUtils.logError("GooglePlayBilling", "返回的订单信息中，没有与当前商品ID一致的订单，将提示："
                            + "商品购买失败");
                    showError(getResources().getString(R.string.sdk_pay_google_notice_3));
                    return;
                }
                handlePurchase(purchase);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // The -1 message is only queued, so finishWithResult runs first and result 2 is
                // set before any close.
                SdkUtils.logError("GooglePlayBilling", "用户主动结束支付操作");
                handler.sendEmptyMessage(-1);
                finishWithResult(2, "User canceled");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                SdkUtils.logError("GooglePlayBilling", "商品已购买过, 错误码：" + billingResult.getResponseCode());
                showError(getResources().getString(R.string.sdk_pay_place_order_error_4000013));
            } else {
                SdkUtils.logError("GooglePlayBilling", "商品购买失败，错误码：" + billingResult.getResponseCode());
                showError(getResources().getString(R.string.sdk_pay_google_notice_3));
            }
        }
    }

    /**
     * Receives the payload used for the acknowledgement. On success the purchase list is queried
     * again rather than verifying directly, and on failure error 11 is reported.
     */
    class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
        Purchase purchase;
        String developerPayload;
        AcknowledgeListener(Purchase purchase, String developerPayload) {
            this.purchase = purchase;
            this.developerPayload = developerPayload;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                SdkUtils.logInfo("GooglePlayBilling", "订单已确认：待验证" + purchase.getOrderId());

                SdkUtils.logInfo("GooglePlayBilling", "商品确认成功, 开始查找并验证订单"  + purchase.getOrderId());
                checkPurchaseRecord();
            }else {
                reportOrderByCode(purchase, 11);
            }
        }
    }

    /**
     * Any dialog still showing is dismissed first, so at most one retry dialog is open. If
     * isPageClose() reports true, it finishes with result 11 instead of asking.
     */
    void showRetryDialog(final Purchase purchase) {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        if (isPageClose()) {
            finishWithResult(11, "Google支付成功，但订单验证信息发送失败，玩家拒绝重试");
            return;
        }

        retryDialog = new AlertDialog.Builder(this).create();
        // show() comes first because AlertDialog installs its own layout when first shown, which
        // would replace a layout set earlier.
        retryDialog.show();
        retryDialog.setContentView(R.layout.sdk_common_dialog_notitle);
        // The dialog cannot be cancelled, so the player must choose either retry or close.
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.setCancelable(false);

        // sure
        TextView sureTxt = (TextView) retryDialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
        sureTxt.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_retry));
        sureTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                // Retry sends the same purchase and its payload through the path that matches
                // skuType, and a failure brings the dialog back through message 3.
                GoogleBillingActivity.this.setWaitScreen(true);
                if (BillingClient.SkuType.INAPP.equalsIgnoreCase(skuType)) {
                    reportOrder(purchase, purchase.getDeveloperPayload());
                } else { // SkuType.SUBS
                    reportSubscriptionOrder(purchase);
                }
            }
        });

        // cancle
        TextView cancleTxt = (TextView) retryDialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        cancleTxt.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_close));
        cancleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                finishWithResult(11,
                        "Google支付成功，但订单验证信息发送失败，玩家拒绝重试");
                close();
            }
        });

        TextView contentTxt = (TextView)
                retryDialog.findViewById(R.id.sdk_common_dialog_notitle_content);
        contentTxt.setText(getResources().getString(R.string.sdk_pay_notice6));
    }

    /**
     * Posts a close and sets result 2, which finishWithResult applies before the queued close
     * runs.
     */
    private void cancelPayment() {
        handler.sendEmptyMessage(-1);
        finishWithResult(2, "用户取消操作");
    }

    /**
     * Consumes every key, including Back, so the player cannot leave mid-payment; the activity
     * ends only through the flow above.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
