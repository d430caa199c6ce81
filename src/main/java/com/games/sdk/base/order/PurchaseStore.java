/*
 * Persists Samsung purchases as rows of the "samsungorder" table until they are settled. saveOrder
 * writes a pending row with status "0". queryByStatus and queryAll rebuild PurchaseVo objects from
 * rows, hasOrder looks up a purchase id, and deleteOrder removes a row. All access goes through
 * SdkConfig.getDatabase(). The read methods swallow errors and return a partial, empty or false
 * result instead of throwing.
 */
package com.games.sdk.base.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.games.sdk.base.util.SdkConfig;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PurchaseStore {
    private static final String[] COLUMNS = {
            "orderid",
            "samsung_product_info",
            "status",
            "createtime",
            "ext1",
            "ext2"
    };
    /**
     * A single shared Timer; every task scheduled on it runs in turn on its one background thread.
     */
    public static Timer timer = new Timer();

    public static long saveOrder(PurchaseVo vo) {
        ContentValues cv = new ContentValues();
        cv.put("orderid", vo.getPurchaseId());
        // The whole purchase is stored as its dump() string, which the query methods pass back to
        // the PurchaseVo constructor.
        cv.put("samsung_product_info", vo.dump());
        // System.nanoTime() has an arbitrary origin, so this value only orders rows written by the
        // same running process.
        cv.put("createtime", System.nanoTime());
        cv.put("status", "0");
        // The pass-through parameter is kept in its own column and set again on each rebuilt
        // PurchaseVo.
        cv.put("ext1", vo.getPassThroughParam());
        cv.put("ext2", "");
        return SdkConfig.getDatabase().insert("samsungorder", cv);
    }

    public static List<PurchaseVo> queryByStatus(String status) {
        Cursor cursor = null;
        List<PurchaseVo> list = new ArrayList<PurchaseVo>();
        // Any error, including one while parsing a row, is swallowed, so the caller gets the rows
        // read up to that point.
        try {
            cursor = SdkConfig.getDatabase().query("samsungorder", COLUMNS, "status=?", new String[]{status});
            if (cursor != null) {
                //query data
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String samsung_product_info = cursor.getString(cursor.getColumnIndex("samsung_product_info"));
                    String ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
                    PurchaseVo shopVo = new PurchaseVo(samsung_product_info);
                    shopVo.setPassThroughParam(ext1);
                    list.add(shopVo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public static boolean hasOrder(String orderId) {
        Cursor cursor = null;
        try {
            cursor = SdkConfig.getDatabase().query("samsungorder", new String[]{"orderid"},
                    "orderid=?", new String[]{orderId});
            if (cursor != null) {
                // The result is true only when the first matching row holds a non-empty orderid
                // equal to orderId. A missing row, a missing column, an empty id or a database
                // error all give false.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return false;
                } else if (!cursor.moveToFirst()) {
                    cursor.close();
                    return false;
                } else {
                    int index = cursor.getColumnIndex("orderid");
                    if (index < 0) {
                        cursor.close();
                        return false;
                    }
                    String tempOrderId = cursor.getString(index);
                    if (TextUtils.isEmpty(tempOrderId) || !tempOrderId.equals(orderId)) {
                        cursor.close();
                        return false;
                    } else {
                        cursor.close();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Each branch above has already closed the cursor, so this only runs when an exception
            // skipped those calls.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    public static int deleteOrder(String orderId) {
        return SdkConfig.getDatabase().delete("samsungorder", "orderid=?", new String[]{orderId});
    }

    public static List<PurchaseVo> queryAll() {
        Cursor cursor = null;
        List<PurchaseVo> list = new ArrayList<PurchaseVo>();
        try {
            // Rebuilds rows the same way as queryByStatus, but the query has no status condition.
            cursor = SdkConfig.getDatabase().query("samsungorder", COLUMNS, "", null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String samsung_product_info = cursor.getString(cursor.getColumnIndex("samsung_product_info"));
                    String ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
                    PurchaseVo shopVo = new PurchaseVo(samsung_product_info);
                    shopVo.setPassThroughParam(ext1);
                    list.add(shopVo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
