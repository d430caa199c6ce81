/*
 * Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.helper.IapHelper (IAP 5 shape) and,
 * behind it, the Samsung store's record of this app's unconsumed items (the class name is
 * looked up by string in SdkUtils2.isSamsungAvailable, so it stays exact). Own code written
 * from the caller (SamsungBillingActivity). Listeners are called before the call that gives
 * them returns.
 *
 * A payment ends UNPAID: onPayment(error 1, no purchase).
 * paidForTests is for tests only (main code never writes it): when true, startPayment records a
 * new purchase whose pass-through parameter is the one given, and reports it with error 0.
 * getOwnedList lists the recorded purchases; consumePurchasedItems removes those whose ids are
 * given (comma-separated) and lists them. Each application instance has its own record.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IapHelper {
    /** Tests only: when true, payments are paid. Main code never sets it. */
    public static volatile boolean paidForTests = false;

    private static final Map<Context, IapHelper> helpers = new WeakHashMap<Context, IapHelper>();
    private static final AtomicLong purchases = new AtomicLong();

    private final List<PurchaseVo> owned = new ArrayList<PurchaseVo>();

    private IapHelper() {
    }

    public static IapHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (helpers) {
            IapHelper helper = helpers.get(app);
            if (helper == null) {
                helper = new IapHelper();
                helpers.put(app, helper);
            }
            return helper;
        }
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list = new ArrayList<OwnedProductVo>();
        synchronized (owned) {
            for (PurchaseVo purchase : owned)
                list.add(new OwnedProductVo(purchase));
        }
        listener.onGetOwnedProducts(new ErrorVo(0, ""), list);
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                             OnPaymentListener listener) {
        if (!paidForTests) {
            listener.onPayment(new ErrorVo(1, "Payment not made"), null);
            return;
        }
        long now = System.currentTimeMillis();
        PurchaseVo purchase = new PurchaseVo("SP" + now + "-" + purchases.incrementAndGet(),
                itemId, now, passThroughParam);
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onPayment(new ErrorVo(0, ""), purchase);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<ConsumeVo>();
        synchronized (owned) {
            for (String id : purchaseIds.split(",")) {
                for (Iterator<PurchaseVo> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseId().equals(id.trim())) {
                        it.remove();
                        consumed.add(new ConsumeVo(id.trim()));
                        break;
                    }
                }
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, ""), consumed);
    }
}
