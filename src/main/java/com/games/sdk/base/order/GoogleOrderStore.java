package com.games.sdk.base.order;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.billingclient.api.Purchase;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of Google Play purchases (table googleorder) until the server has verified them.
 * A row keeps the purchase's JSON and signature, from which the purchase is rebuilt; status "0"
 * is pending.
 */
public class GoogleOrderStore {

    private static final String TABLE = "googleorder";
    private static final String TAG = "GoogleOrderStore";

    /**
     * Rewrites the stored row of this order; false when there is none.
     */
    public static boolean updatePurchase(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("orderdata", purchase.getOriginalJson());
        values.put("ordersign", purchase.getSignature());
        values.put("status", "0");
        return SdkConfig.getDatabase().updateWithArgs(TABLE, values, "orderid=?", new String[]{purchase.getOrderId()});
    }

    /**
     * Stores the purchase as pending; the row id, or -1 on failure.
     */
    public static long insertPurchase(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("orderid", purchase.getOrderId());
        values.put("orderdata", purchase.getOriginalJson());
        values.put("ordersign", purchase.getSignature());
        values.put("createtime", String.valueOf(System.currentTimeMillis()));
        values.put("status", "0");
        return SdkConfig.getDatabase().insert(TABLE, values);
    }

    public static int deleteByOrderId(String orderId) {
        return SdkConfig.getDatabase().delete(TABLE, "orderid=?", new String[]{orderId});
    }

    public static int deletePurchase(Purchase purchase) {
        return deleteByOrderId(purchase.getOrderId());
    }

    public static List<Purchase> queryByStatus(String status) {
        List<Purchase> list = new ArrayList<>();
        Cursor cursor = SdkConfig.getDatabase().query(TABLE, new String[]{"orderdata", "ordersign"}, "status=?", new String[]{status});
        if (cursor == null) {
            return list;
        }
        try {
            while (!cursor.isAfterLast()) {
                try {
                    list.add(new Purchase(cursor.getString(0), cursor.getString(1)));
                } catch (Exception e) {
                    SdkUtils.logError(TAG, "stored purchase unreadable: " + e.getMessage());
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
