/*
 * Drives the personal-center screen the way a game reaches it: a plain host activity calls
 * SdkPlatform.showPersonalCenter, and the intent that call started is replayed to build
 * SdkPersonCenterActivity. Before each test a user on platform "device" is put straight into
 * GlobalState and a ReloadedGames recorder is installed, so a test can read which users the screen
 * asked the game to reload. The tests check the reload after a bind result, the page type the two
 * web entries send, and that the password-change row is hidden for this account.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPersonCenterActivityTest {

    /**
     * Set by logIn to the installed recorder; the bind test reads its users list to see which
     * account the game was asked to reload.
     */
    private ReloadedGames reloaded;

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Before
    public void logIn() throws Exception {
        // The session is set directly instead of through a login request;
        // accountWithoutPasswordCannotChangeIt expects this "device" account to get no
        // password-change row.
        LoginSession user = new LoginSession();
        user.uid = "1001";
        user.token = "t";
        user.platform = "device";
        GlobalState.currentUser = user;
        reloaded = new ReloadedGames().install();
    }

    /** The screen SdkPlatform.showPersonalCenter opens. */
    private SdkPersonCenterActivity open() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPlatform.showPersonalCenter(game);
        // getNextStartedActivity takes the intent showPersonalCenter started, so the screen is
        // built with the extras the SDK put on it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SdkPersonCenterActivity.class, intent).setup().get();
    }

    @Test
    public void bindThatSwitchedTheAccountReloadsTheGame() {
        SdkPersonCenterActivity activity = open();
        activity.findViewById(R.id.sdk_pcenter_item_info).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SdkPersonalInfoActivity.class.getName(), started.intent.getComponent().getClassName());

        // A RESULT_OK answer with from=bind-to-switch is the case where a bind changed the
        // account; the screen must reload the game once, with the current user 1001, and finish.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("from", "bind-to-switch"));

        assertEquals(1, reloaded.users.size());
        assertEquals("1001", reloaded.users.get(0).uid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityAndLostPasswordOpenTheirWebPages() {
        SdkPersonCenterActivity activity = open();

        activity.findViewById(R.id.sdk_pcenter_item_security).performClick();
        // Each click starts one activity and getNextStartedActivity takes them in order, so the
        // security entry must send type "1" and the lost-password entry type "2".
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        activity.findViewById(R.id.sdk_pcenter_item_forget).performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void accountWithoutPasswordCannotChangeIt() {
        SdkPersonCenterActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.sdk_pcenter_item_modify).getVisibility());
    }
}
