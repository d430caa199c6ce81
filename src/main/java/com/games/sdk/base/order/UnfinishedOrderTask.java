/*
 * Re-sends purchases that the local store still holds with status "0" to the account server, and
 * removes each one the server accepts. run reads the pending list and makes one sendFbRequest per
 * purchase, passing its developer payload. Only the success callback changes anything, so a
 * purchase whose request fails, throws or gets any other code stays stored.
 */
package com.games.sdk.base.order;

import com.android.billingclient.api.Purchase;
import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkUtils;

import java.util.List;
import java.util.TimerTask;

public class UnfinishedOrderTask extends TimerTask {
    private static final String TAG = "UnfinishedOrderTask";
    private int retryCount = 1;

    @Override
    public void run() {
        List<Purchase> dataList;
        try {
            // If the lookup throws, this run ends without sending anything.
            dataList = GoogleOrderStore.queryByStatus("0");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (dataList != null && (dataList.size() > 0)) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                final Purchase purchase = dataList.get(i);
                AccountApi.getInstance().sendFbRequest(purchase, purchase.getDeveloperPayload(), "spliter", 1, new ResultCallback() {
                    @Override
                    public void oAuthFail() {
                    }

                    @Override
                    public void success(Object msg, String orderId, String jsonData) {
                        int code = Integer.valueOf((String) msg);
                        // Only these three reply codes remove the purchase. For example, "1000002"
                        // parses to 1000002 and deletes it, while "1000001" leaves it pending.
                        if ((code == 1000000) || (code == 1000002) || (code == 1000006)) {
                            GoogleOrderStore.deletePurchase(purchase);
                        }
                    }

                    @Override
                    public void fail(String code, String msg) {
                    }

                    @Override
                    public void exception(Exception e) {
                    }
                });
            }
        } else
            SdkUtils.log(TAG, "There are currently no outstanding orders.");
    }
}
