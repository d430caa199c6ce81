/*
 * A tapped notification either leaves a paused task alone or launches the game activity. The
 * install referrer reaches SdkInfo's device JSON. tearDown resets the referrer, because SdkInfo is
 * a singleton that outlives each test.
 */
package com.games.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.games.sdk.base.util.SdkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped notification brings the game back, and the install referrer reaches the
 * device facts sent with every request.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndReferrerReceiverTest {

    @After
    public void tearDown() {
        SdkInfo.getInstance().setReferrer("");
    }

    @Test
    public void notificationTapWithoutATaskLaunchesTheGame() {
        Application app = RuntimeEnvironment.getApplication();

        // With a paused task id in the intent, the receiver starts no activity from the
        // application.
        new NotificationClickReceiver().onReceive(app, new Intent().putExtra("paused_taskid", 7));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without a task id, the game's activity is launched. It needs FLAG_ACTIVITY_NEW_TASK
        // because the start comes from the application context, not from an activity.
        new NotificationClickReceiver().onReceive(app, new Intent());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("sdk.MyUnityPlayerActivity", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installReferrerIsDecodedIntoTheDeviceFacts() throws Exception {
        // The referrer arrives percent-encoded: %3D stands for '=' and %26 for '&'.
        new TrackReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dcpc"));

        assertEquals("utm_source=ads&utm_medium=cpc",
                new JSONObject(SdkInfo.getInstance().toDeviceJson()).getString("referrer"));

        // A cut-off escape does not stop the receiver; the referrer is marked malformed.
        new TrackReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads%2"));

        // "%2" is a cut-off escape, so decoding fails and the stored referrer becomes "malformed".
        assertEquals("malformed", new JSONObject(SdkInfo.getInstance().toDeviceJson()).getString("referrer"));
    }
}
