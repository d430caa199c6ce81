/*
 * Checks where SdkPlatform's tracking calls leave their events. MDATA and SDK events are counted
 * in the event store through CoreTestSupport, while Adjust events are looked for in
 * EventReportManager.eventQueue. The tests also cover a scene start paired with its end, and the
 * play-session report made when the only activity goes to the background. GlobalState.currentUser
 * is static, so tearDown clears it after each test; otherwise the next test in the process would
 * still see a logged-in user.
 */
package com.games.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.EventInfo;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.event.EventReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @After
    public void tearDown() {
        GlobalState.currentUser = null;
    }

    @Test
    public void eventsGoWhereTheirReportTypeSays() {
        Map<String, Object> params = new HashMap<>();
        params.put("gold", "10");

        SdkPlatform.logEvent("core_mdata", params, SdkPlatformConstant.REPORT_TYPE_MDATA);
        SdkPlatform.logEvent("core_function", params, SdkPlatformConstant.REPORT_TYPE_SDK);
        SdkPlatform.logEvent("core_adjust", params, SdkPlatformConstant.REPORT_TYPE_ADJUST);

        assertEquals(1, CoreTestSupport.countEvents("core_mdata", SdkPlatformConstant.REPORT_TYPE_MDATA));
        assertEquals(1, CoreTestSupport.countEvents("core_function", SdkPlatformConstant.REPORT_TYPE_SDK));
        // Adjust events are not counted in the store, so the queue is scanned. The OR means any
        // matching entry is enough, even when entries from earlier tests are still queued.
        boolean queued = false;
        for (EventInfo event : EventReportManager.eventQueue) {
            queued |= "core_adjust".equals(event.eventName) && event.type == SdkPlatformConstant.REPORT_TYPE_ADJUST;
        }
        assertTrue(queued);
    }

    @Test
    public void aSceneEndReportsTheSceneStartedBefore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SdkPlatform.trackSceneStart(activity, "core_battle");
        SdkPlatform.trackSceneEnd(activity, "core_battle");

        // eventContent gives the newest stored content for the event name as JSON text, and the
        // scene id sits in its params object.
        JSONObject params = new JSONObject(CoreTestSupport.eventContent("sdk_scene")).getJSONObject("params");
        assertEquals("core_battle", params.getString("scene_id"));
    }

    @Test
    public void goingToTheBackgroundReportsThePlaySession() throws Exception {
        GlobalState.currentUser = new LoginSession();
        // The name holds double quotes and a backslash, which JSON has to escape, so the checks
        // below show that encoding and parsing give it back unchanged.
        GlobalState.currentUser.roleName = "Li \"Ace\" \\1";
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The first argument is the level that the endplay report carries later, 7.
        SdkPlatform.levelUp(7, 6, 2);
        // Just over a second passes before the session ends, which the online_time >= 1 check
        // below relies on.
        Thread.sleep(1100);

        // Pausing and stopping the only activity sends the game to the background, and that is
        // what produces the endplay event read next.
        controller.pause().stop();

        JSONObject endplay = new JSONObject(CoreTestSupport.eventContent("endplay"));
        JSONObject params = endplay.getJSONObject("params");
        assertEquals(7, params.getInt("level"));
        assertTrue(params.getLong("online_time") >= 1);
        // The role name reaches the status of the session and of the level event as it is.
        assertEquals("Li \"Ace\" \\1", endplay.getJSONObject("status").getString("!rolename"));
        assertEquals("Li \"Ace\" \\1", new JSONObject(CoreTestSupport.eventContent("levelup"))
                .getJSONObject("status").getString("!rolename"));
    }
}
