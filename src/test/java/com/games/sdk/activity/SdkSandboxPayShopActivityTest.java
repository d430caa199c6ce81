/*
 * Buys a package through the sandbox pay shop while a small HttpServer plays the game's server,
 * replying to each delivery with the status the test sets. setUp starts that server on the host
 * named by sdk_server_url, adds coins_100 to standIn.server, points delivery at the new server,
 * registers a buyer and records payment results through RecordedPayments. buy opens the shop,
 * confirms its dialog and takes the first recorded result. The test checks a failed then a
 * successful delivery, the order the history lists them in, and that a reused history row drops a
 * paid time it showed before.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayHistoryInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkSandboxPayShopActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /** The game's server, where the stand-in delivers sandbox orders; it answers with gameAnswer. */
    private HttpServer game;
    /**
     * HTTP status the /deliver handler replies with; the test sets it before each buy.
     */
    private int gameAnswer;
    /**
     * Payment results in the order RecordedPayments receives them; buy removes the first one.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The game's server runs on the machine the sdk_server_url setting names.
        String host = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.sdk_server_url)).getHost();
        // Port 0 lets the system pick a free port, read back through getAddress when the delivery
        // URL is built.
        game = HttpServer.create(new InetSocketAddress(host, 0), 0);
        game.createContext("/deliver", exchange -> {
            // A response length of -1 sends the status with no body.
            exchange.sendResponseHeaders(gameAnswer, -1);
            exchange.close();
        });
        game.start();
        standIn.server.addProduct("US", "package", "coins_100", "1001", "0.99", "USD", 100, 10, "google");
        standIn.server.setDeliveryUrl("http://" + host + ":" + game.getAddress().getPort() + "/deliver");
        AccountApi.getInstance().register("buyer@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        GlobalState.paymentInterface = new RecordedPayments(results);
    }

    @After
    public void tearDown() {
        game.stop(0);
    }

    private String buy() throws Exception {
        // Reset so the await below waits for this shop's dialog and not one left from an earlier
        // buy.
        ShadowAlertDialog.reset();
        Intent intent = new Intent().putExtra("inAppProductID", "coins_100");
        Robolectric.buildActivity(SdkSandboxPayShopActivity.class, intent).setup();
        StandInServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServerRule.await(() -> !results.isEmpty());
        // Removing the result leaves the list empty again, so the next buy waits for its own
        // result.
        return results.remove(0);
    }

    @Test
    public void failedDeliveryNamesTheOrderAndBothOrdersShowInTheHistory() throws Exception {
        gameAnswer = 500;
        String failed = buy();
        // A failed delivery's result must start with "0:" and carry the code -10205 and the word
        // SDK; the result itself is the assertion message, so a mismatch shows it.
        assertTrue(failed, failed.startsWith("0:") && failed.contains("-10205") && failed.contains("SDK"));

        gameAnswer = 200;
        assertEquals("-1:支付成功", buy());

        // Both orders were paid; the history lists the delivered one first.
        ListView history = Robolectric.buildActivity(SdkPayHistoryActivity.class).setup().get()
                .findViewById(R.id.sdk_pay_history_list);
        // The adapter is set once the history request answers.
        StandInServerRule.await(() -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("settled", ((PayHistoryInfoDetail) history.getAdapter().getItem(0)).send_status);
        assertEquals("unsettled", ((PayHistoryInfoDetail) history.getAdapter().getItem(1)).send_status);

        // A row that showed a paid time and is reused for an order without one shows no time.
        ((PayHistoryInfoDetail) history.getAdapter().getItem(1)).pay_time = 0;
        // Row 0 is built first and passed as the recycled view for row 1, so the reused row had a
        // time shown; with pay_time 0 its time text must be empty.
        View row = history.getAdapter().getView(1, history.getAdapter().getView(0, null, history), history);
        assertEquals("", ((TextView) row.findViewById(R.id.sdk_pay_history_item_time)).getText().toString());
    }
}
