/*
 * Uses StandInServerRule for a local server. The test registers an account and moves it to
 * previousUser as if the network had dropped it. It then replaces platformInterface with a dynamic
 * Proxy that records the UserInfo passed to reloadGame. Sending CONNECTIVITY_ACTION to the
 * receiver should log the remembered account back in and fetch the event tokens again. await runs
 * the main looper until both results have arrived.
 */
package com.games.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;
import com.games.sdk.vo.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionChangeReceiverTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void reconnectLogsTheRememberedAccountInAgainAndFetchesTheEventTokens() throws Exception {
        // The server will answer the event-token request by mapping sdk_paid to tok42.
        standIn.server.putEventToken("sdk_paid", "tok42");
        AccountApi.getInstance().register("again@example.com", "secret1", null);
        // Registration answers arrive on the main looper, which await keeps idling until a user is
        // set.
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        GlobalState.previousUser = GlobalState.currentUser;
        GlobalState.currentUser = null;
        // extraParams is emptied, so finding tok42 later proves the reconnect fetched the tokens
        // again.
        GlobalState.extraParams.clear();
        final List<UserInfo> reloaded = new ArrayList<>();
        // Each call through the proxy returns null, and only reloadGame records anything.
        GlobalState.platformInterface = (SdkPlatformInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SdkPlatformInterface.class}, (proxy, method, args) -> {
                    if ("reloadGame".equals(method.getName())) {
                        reloaded.add((UserInfo) args[0]);
                    }
                    return null;
                });
        new ConnectionChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInServerRule.await(() -> !reloaded.isEmpty() && "tok42".equals(GlobalState.extraParams.get("sdk_paid")));

        // The reloaded game got the user now logged in, and the remembered account has been
        // cleared.
        assertEquals(GlobalState.currentUser.uid, reloaded.get(0).uid);
        assertNull(GlobalState.previousUser);
    }
}
