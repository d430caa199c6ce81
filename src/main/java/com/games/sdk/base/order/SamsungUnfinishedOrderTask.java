/*
 * Re-checks stored Samsung purchases with status "0" against the account server, and drops each
 * one the server confirms. run copies PurchaseStore's pending rows into a local list, then makes
 * one checkPurchaseForSamsung2 call per purchase. Only the success callback changes state, so
 * failed, erroring or unauthorised checks leave the row for a later run.
 */
package com.games.sdk.base.order;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkUtils;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SamsungUnfinishedOrderTask extends TimerTask {
    private static final String TAG = "SamsungUnfinishedOrderTask";

    @Override
    public void run() {
        List<PurchaseVo> dataList = new ArrayList<>();
        try {
            dataList.clear();
            // PurchaseStore.queryByStatus catches its own errors and always returns a list, so an
            // empty result may mean there are no pending rows or that the read failed.
            dataList.addAll(PurchaseStore.queryByStatus("0"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (dataList.size() > 0) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                final PurchaseVo purchaseVo = dataList.get(i);
                AccountApi.getInstance().checkPurchaseForSamsung2(purchaseVo.getPassThroughParam(),
                        purchaseVo.getItemId() + "spliter" + purchaseVo.getPurchaseId(), "spliter", new ResultCallback() {
                            @Override
                            public void oAuthFail() {
                            }

                            @Override
                            public void fail(String errorCode, String msg) {
                            }

                            @Override
                            public void exception(Exception e) {

                            }

                            @Override
                            public void success(Object data, String orderId, String jsonData) {
                                int type = Integer.valueOf((String) data);
                                // Only code 1000000 deletes the row, keyed by purchase id; any
                                // other code keeps it pending.
                                if (type == 1000000) {
                                    PurchaseStore.deleteOrder(purchaseVo.getPurchaseId());
                                }
                            }
                        });
            }
        } else
            SdkUtils.log(TAG, "There are currently no outstanding orders.");
    }
}
