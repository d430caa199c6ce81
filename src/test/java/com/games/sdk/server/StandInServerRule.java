package com.games.sdk.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.android.http.ResultCallback;
import com.games.sdk.activity.R;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * Starts the SDK and the server stand-in at the address of the sdk_server_url setting, with no
 * one logged in and empty local stores, and stops the stand-in after the test.
 */
public class StandInServerRule extends ExternalResource {

    public SdkServerStandIn server;

    @Override
    protected void before() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.initSdk(app);
        SdkConfig.init();
        // The database outlives a test in this process; each test starts with empty stores.
        for (String table : new String[]{"googleorder", "samsungorder", "mdata_events"}) {
            SdkConfig.getDatabase().delete(table, null, null);
        }
        GlobalState.currentUser = null;
        GlobalState.userInfo = null;
        GlobalState.paymentInterface = null;
        GlobalState.platformInterface = null;
        int port = Uri.parse(app.getString(R.string.sdk_server_url)).getPort();
        long until = System.currentTimeMillis() + 30000;
        while (server == null) {
            try {
                server = new SdkServerStandIn(port, SdkInfo.getInstance().orderVerificationSecret);
            } catch (BindException e) {
                // Another test run holds the port; it frees it when it ends.
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (RuntimeException e) {
            // A test may have stopped it already.
        }
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < until);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs a new payer in, who can buy coins_100 (amount 1001) through the channels. */
    public void loginPayer(String email, String... channels) throws Exception {
        server.addProduct("US", "package", "coins_100", "1001", "0.99", "USD", 100, 10, channels);
        AccountApi.getInstance().register(email, "secret1", null);
        await(() -> GlobalState.currentUser != null);
    }

    /** Places the current user's order for amount 1001 with the extend value "ext-1". */
    public static PlacedOrderInfo placeOrder() throws Exception {
        final PlacedOrderInfo[] order = new PlacedOrderInfo[1];
        AccountApi.getInstance().createOrder("1001", "ext-1", new ResultCallback() {
            @Override
            public void success(Object result, String code, String msg) {
                order[0] = (PlacedOrderInfo) result;
            }

            @Override
            public void fail(String code, String msg) {
            }

            @Override
            public void exception(Exception e) {
            }

            @Override
            public void oAuthFail() {
            }
        });
        await(() -> order[0] != null);
        return order[0];
    }
}
