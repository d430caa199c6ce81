/*
 * Each test drives SdkPlatform or the Activity lifecycle, then reads the result from the event
 * store through CoreTestSupport, from EventReportManager.eventQueue, or from Adjust's
 * trackedEvents and openedUrls lists. The store keeps events from earlier tests, so counts are
 * compared with a value taken before the action rather than with a fixed number. tearDown resets
 * the area, sharedParams, extraParams and currentUser, because these statics would otherwise carry
 * into the next test.
 */
package com.games.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.games.sdk.SdkApplication;
import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.event.EventReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

/**
 * What the application and the game's tracking calls leave in the
 * event store and in Adjust.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingApiTest {

    @After
    public void tearDown() {
        // Without this reset, events logged in later tests would still carry "eu-west".
        SdkInfo.getInstance().area = "";
        GlobalState.sharedParams.clear();
        GlobalState.extraParams.clear();
        GlobalState.currentUser = null;
    }

    /**
     * Parses the newest stored content for the event name, so a repeated name in a test reads its
     * latest occurrence.
     */
    private static JSONObject newestEvent(String name) throws Exception {
        return new JSONObject(CoreTestSupport.eventContent(name));
    }

    @Test
    public void theApplicationStartsTheSdkAndReportsAReturnFromTheBackground() {
        // The default run builds the manifest's SdkApplication, so the lifecycle is tracked
        // without the game calling any tracking method.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkApplication);
        int before = CoreTestSupport.countEvents("sdk_restore", SdkPlatformConstant.REPORT_TYPE_MDATA);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        // Stop sends the game to the background and restart brings it back, which should add
        // exactly one sdk_restore.
        game.pause().stop();
        game.restart();

        assertEquals(before + 1, CoreTestSupport.countEvents("sdk_restore", SdkPlatformConstant.REPORT_TYPE_MDATA));
    }

    /**
     * With a plain Application, SdkApplication never runs, so the test starts the SDK with initSdk
     * and reports the lifecycle by hand through trackOnStart and trackOnStop.
     */
    @Test
    @Config(application = Application.class)
    public void lifecycleCallsOfAGameWithItsOwnApplicationTrackBackgroundAndReturn() {
        SdkConfig.initSdk(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.setupActivity(Activity.class);
        SdkPlatform.trackOnStart(game);
        SdkPlatform.trackOnStop(game);
        // The first start and stop round sets the baseline. In the second round, the start counts
        // as a return and the stop as going to the background, so each count should rise by one.
        int back = CoreTestSupport.countEvents("sdk_enterback", SdkPlatformConstant.REPORT_TYPE_MDATA);
        int restore = CoreTestSupport.countEvents("sdk_restore", SdkPlatformConstant.REPORT_TYPE_MDATA);

        SdkPlatform.trackOnStart(game);
        SdkPlatform.trackOnStop(game);

        assertEquals(back + 1, CoreTestSupport.countEvents("sdk_enterback", SdkPlatformConstant.REPORT_TYPE_MDATA));
        assertEquals(restore + 1, CoreTestSupport.countEvents("sdk_restore", SdkPlatformConstant.REPORT_TYPE_MDATA));
    }

    @Test
    public void eventsCarryTheGameAreaButNotAnEmptyOne() throws Exception {
        SdkPlatform.setGameArea(new HashMap<>(Collections.singletonMap("area", "eu-west")));
        // The empty area must not replace "eu-west", which the event read below still carries.
        SdkPlatform.setGameArea(new HashMap<>(Collections.singletonMap("area", "")));

        // Null params are accepted, since the check only concerns the area added to the event.
        SdkPlatform.logEvent("core_area", null, SdkPlatformConstant.REPORT_TYPE_MDATA);

        assertEquals("eu-west", newestEvent("core_area").getString("area"));
    }

    @Test
    public void vipLevelUpReportsTheNewAndOldVipLevel() throws Exception {
        // Going by the assertions below, the arguments are the new VIP level 3, the old VIP level
        // 2 and the level 7.
        SdkPlatform.vipLevelUp(3, 2, 7);

        JSONObject params = newestEvent("vip_levelup").getJSONObject("params");
        assertEquals(3, params.getInt("vip_level"));
        assertEquals(2, params.getInt("old_vip_level"));
        assertEquals(7, params.getInt("level"));
    }

    @Test
    public void aSceneEndWithoutItsStartIsIgnored() {
        int before = CoreTestSupport.countEvents("sdk_scene", SdkPlatformConstant.REPORT_TYPE_MDATA);

        // This scene was never started, so no sdk_scene event may be added.
        SdkPlatform.trackSceneEnd(Robolectric.setupActivity(Activity.class), "core_never_started");

        assertEquals(before, CoreTestSupport.countEvents("sdk_scene", SdkPlatformConstant.REPORT_TYPE_MDATA));
    }

    @Test
    public void sceneParamsGoWithEveryEventUntilCleared() throws Exception {
        SdkPlatform.setSceneParam("stage", "boss");
        SdkPlatform.logEvent("core_scene_param", null, SdkPlatformConstant.REPORT_TYPE_MDATA);
        // Scene params are sent in the event's session_properties object, not in its params.
        assertEquals("boss", newestEvent("core_scene_param").getJSONObject("session_properties").getString("stage"));

        // Removing a key that was never set returns false. clearSceneParams returns true here,
        // after "stage" has been set.
        assertFalse(SdkPlatform.removeSceneParam("absent"));
        assertTrue(SdkPlatform.clearSceneParams());
        SdkPlatform.logEvent("core_scene_param", null, SdkPlatformConstant.REPORT_TYPE_MDATA);
        // After the clear, session_properties is still present but empty, with length 0.
        assertEquals(0, newestEvent("core_scene_param").getJSONObject("session_properties").length());
    }

    @Test
    public void revenueGoesToAdjustUnderItsTokenAndAnUnknownEventIsDropped() {
        // The Adjust token is looked up in extraParams under the event name. "sdk_unknown" has no
        // entry, so its revenue is dropped.
        GlobalState.extraParams.put("sdk_paid", "tok42");
        Activity game = Robolectric.setupActivity(Activity.class);
        int tracked = Adjust.trackedEvents.size();

        SdkPlatform.trackRevenue(game, "sdk_unknown", 99, "USD", null);
        SdkPlatform.trackRevenue(game, "sdk_paid", 199, "USD", new HashMap<>(Collections.singletonMap("qty", 2)));
        // Flushing passes the queued Adjust events on to Adjust and leaves the queue empty, as the
        // last assertion checks.
        EventReportManager.flushAdjustQueue();

        assertEquals(tracked + 1, Adjust.trackedEvents.size());
        // The revenue 199 shows as 199.0 USD, and the qty map comes through as callback
        // parameters.
        assertEquals("AdjustEvent{token=tok42, revenue=199.0 USD, callbackParameters={qty=2}}",
                Adjust.trackedEvents.get(tracked).toString());
        assertTrue(EventReportManager.eventQueue.isEmpty());
    }

    @Test
    public void deepLinkGoesToAdjust() {
        Activity game = Robolectric.setupActivity(Activity.class);
        Uri link = Uri.parse("mygame://open/shop");

        SdkPlatform.trackDeepLink(game, link);

        // The link should be the last URL handed to Adjust.
        assertEquals(link, Adjust.openedUrls.get(Adjust.openedUrls.size() - 1));
    }
}
