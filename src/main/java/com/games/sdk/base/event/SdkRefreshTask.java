/*
 * Timer task that makes sure the SDK is initialized, then flushes all pending events and calls
 * SdkUtils2.refresh(0).
 */
package com.games.sdk.base.event;

import com.games.sdk.base.util.SdkUtils2;

import java.util.TimerTask;

public class SdkRefreshTask extends TimerTask {
    final String TAG = SdkRefreshTask.class.getSimpleName();

    @Override
    public void run() {
        try {
            if (!com.games.sdk.base.util.SdkUtils.isInitialized()) {
                com.games.sdk.base.util.SdkUtils.initialize();
            }
        } catch (Exception e) {
            // Initialization errors are printed but not rethrown, so the flush and refresh below
            // still run.
            e.printStackTrace();
        }

        // 上传MData事件和Adjust事件队列
        EventReportManager.flushAll();
        SdkUtils2.refresh(0);
    }
}
