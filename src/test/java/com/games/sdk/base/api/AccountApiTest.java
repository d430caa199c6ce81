package com.games.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.DataEvent;
import com.games.sdk.base.entity.EventInfo;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.event.SdkRefreshTask;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.SdkServerStandIn;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Counts every type of event with that name; a null cursor counts as zero, and the cursor is
     * closed before returning.
     */
    private static int rows(String event) {
        Cursor c = SdkConfig.getDatabase().query("mdata_events", null, "eventname=?", new String[]{event});
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    @Test
    public void uploadedEventLeavesTheStoreAndAFailedUploadIsSentByTheNextFlush() throws Exception {
        EventReportManager.reportData("sdk_level_up", null, null);
        // The row leaves the store only after a successful upload, so waiting for zero rows waits
        // for the upload.
        StandInServerRule.await(() -> rows("sdk_level_up") == 0);
        assertTrue(standIn.server.uploadedEvents().get(0).contains("sdk_level_up"));

        int port = standIn.server.port();
        // With no server, this upload fails and the event stays stored as pending.
        standIn.server.stop();
        EventReportManager.reportData("sdk_level_down", null, null);
        StandInServerRule.await(() -> !DataEvent.loadPendingEvents().isEmpty());
        EventInfo pending = DataEvent.loadPendingEvents().get(0);
        assertEquals("sdk_level_down", pending.eventName);
        // After this single failed upload, the pending event is expected to carry ext1 "1".
        assertEquals("1", ((DataEvent) pending).ext1);

        standIn.server = new SdkServerStandIn(port, "");
        standIn.server.start();
        new SdkRefreshTask().run();
        StandInServerRule.await(() -> rows("sdk_level_down") == 0);
        assertTrue(standIn.server.uploadedEvents().get(0).contains("sdk_level_down"));
    }

    @Test
    public void anSdkTypeEventIsUploadedByTheNextFlushAndLeavesTheStore() throws Exception {
        SdkPlatform.logEvent("sdk_function", null, SdkPlatformConstant.REPORT_TYPE_SDK);

        new SdkRefreshTask().run();

        StandInServerRule.await(() -> rows("sdk_function") == 0);
        assertTrue(standIn.server.uploadedEvents().get(0).startsWith("sdk_function "));
    }

    @Test
    public void aTokenNearItsExpiryIsRenewedByTheRefreshTaskAndRemembered() throws Exception {
        // A 300000 ms (five-minute) lifetime leaves the new token near its expiry when the refresh
        // task runs.
        standIn.server.setTokenLifetime(5 * 60 * 1000L);
        standIn.loginPayer("renew@example.com");
        String old = GlobalState.currentUser.token;

        new SdkRefreshTask().run();

        // old was captured before the task ran, so any new token value ends the wait.
        StandInServerRule.await(() -> !old.equals(GlobalState.currentUser.token));
        String renewed = GlobalState.currentUser.token;
        // Clearing the in-memory user and reloading it shows that the renewed token was stored,
        // not only held in GlobalState.
        GlobalState.currentUser = null;
        SdkUtils.loadUserInfo();
        assertEquals(renewed, GlobalState.currentUser.token);
        StandInServerRule.placeOrder(); // the server takes the renewed token: the order is placed in time
    }
}
