/*
 * Reacts to connectivity broadcasts only when a network is available. On a background thread it
 * refreshes the network state and IP info, may auto-login a remembered previous user, and may
 * fetch tokens, all driven by flags in GlobalState.
 */
package com.games.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.GlobalState;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts for a lost connection end here, so nothing below runs while offline.
        if (!SdkUtils.isNetworkAvailable(context)) {
            return;
        }
        // onReceive runs on the main thread, so the network work goes to a fresh thread on every
        // broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkUtils.updateNetworkState(context);
                AccountApi.getInstance().fetchIpInfo();
                //未登录且存在上次登录的用户时自动登录
                if (GlobalState.autoLogin && !SdkUtils.isLoggingIn() &&
                        !SdkUtils.isLoggedIn() && GlobalState.previousUser != null) {
                    try {
                        AccountApi.getInstance().autoLogin(null);

                        // Posted only after autoLogin returns. Clearing previousUser on success
                        // stops later broadcasts from logging in again.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (SdkUtils.isLoggedIn()) {
                                    GlobalState.previousUser = null;
                                    GlobalState.platformInterface.reloadGame(GlobalState.currentUser.getUserData());
                                }
                            }
                        });
                    } catch (Exception e ) {
                    }
                }
                // Runs whether or not the auto-login above was attempted.
                if (GlobalState.autoLogin && ( GlobalState.extraParams == null ||  GlobalState.extraParams.isEmpty())) {
                    AccountApi.getInstance().fetchTokens(null);
                }

            }
        }).start();

    }
}
