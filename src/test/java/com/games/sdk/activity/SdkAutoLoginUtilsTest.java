/*
 * Checks the auto-login screen that SdkPlatform.login starts. With a remembered account it logs
 * that account in, hands it to the game's reloadGame and finishes; without one it opens
 * SdkLoginActivity and finishes; in sandbox mode it opens SdkSandboxLoginActivity marked as auto
 * login. Before each test ReloadedGames installs a recording platform interface and the remembered
 * account is cleared, and after each the environment is set back to production.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAutoLoginUtilsTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private ReloadedGames reloaded;

    @Before
    public void installGame() throws Exception {
        reloaded = new ReloadedGames().install();
        // Cleared so that only a test which sets it has a remembered account.
        GlobalState.previousUser = null;
    }

    @After
    public void leaveSandbox() {
        SdkUtils.setEnvironment("production");
    }

    /** The activity SdkPlatform.login starts, created. */
    private SdkAutoLoginUtils login() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPlatform.login(game, 1);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SdkAutoLoginUtils.class, intent).setup().get();
    }

    @Test
    public void rememberedAccountIsLoggedInAndReloaded() throws Exception {
        AccountApi.getInstance().register("kept@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        // The registered account becomes the remembered one and the current user is cleared, so
        // the screen has to log in from previousUser.
        GlobalState.previousUser = GlobalState.currentUser;
        GlobalState.currentUser = null;

        SdkAutoLoginUtils activity = login();
        // The login runs asynchronously, so the test waits for reloadGame to be called.
        StandInServerRule.await(() -> !reloaded.users.isEmpty());

        // reloadGame must receive the remembered account, compared by uid.
        assertEquals(GlobalState.previousUser.uid, reloaded.users.get(0).uid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRememberedAccountTheLoginScreenOpens() {
        SdkAutoLoginUtils activity = login();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sandboxOpensTheSandboxLoginForAutoLogin() {
        SdkUtils.setEnvironment("sandbox");

        Intent next = shadowOf(login()).getNextStartedActivity();

        assertEquals(SdkSandboxLoginActivity.class.getName(), next.getComponent().getClassName());
        // The sandbox login screen learns it was reached from auto login through the
        // from_type_sandbox extra.
        assertEquals("auto_login", next.getStringExtra("from_type_sandbox"));
    }
}
