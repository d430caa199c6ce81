/*
 * Drives the account switch screen that SdkPlatform.switchUser opens through each of its login
 * routes. These are third-party accounts bound to a guest, the guest button, account and password
 * login, registration, local input checks, the paged account history and the forced password
 * reset. Each test runs against the server held by StandInServerRule. ReloadedGames is installed
 * before each test and records the users the game is reloaded with, and SignInScreens signs out
 * after it. Server answers arrive off the test thread, so tests poll with StandInServerRule.await
 * before they assert on GlobalState.currentUser, toasts or reloaded.users.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLoginActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Tests read element 0 as the outcome of a login, so an empty list means the game has not been
     * reloaded yet.
     */
    private ReloadedGames reloaded;

    @Before
    public void installGame() throws Exception {
        reloaded = new ReloadedGames().install();
    }

    @After
    public void signOut() throws Exception {
        SignInScreens.signOut();
    }

    /** The screen SdkPlatform.switchUser opens. */
    private SdkLoginActivity openSwitchScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPlatform.switchUser(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The switch screen is told apart by the uitype extra "9". Building SdkLoginActivity from
        // the intent the game really started keeps that extra and any others switchUser adds.
        assertEquals("9", intent.getStringExtra("uitype"));
        return Robolectric.buildActivity(SdkLoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and clicks submit synchronously; any request this starts finishes later,
     * so callers await its effect.
     */
    private void submit(SdkLoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.sdk_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.sdk_login_password)).setText(password);
        activity.findViewById(R.id.sdk_login_submit).performClick();
    }

    /**
     * Binds a guest account to the platform's account on the bind screen the intent opens, then
     * logs in with that platform's account on the switch screen: the game gets the bound account.
     */
    private void boundAccountLogsIn(Intent bindIntent, int button, Class<? extends Activity> login)
            throws Exception {
        // Type 1 on the "device" platform logs in as a guest, with empty strings for the other
        // fields and no callback; the guest's uid is what the bound account must later log into.
        AccountApi.getInstance().login(1, "device", "", "", "", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        String guest = GlobalState.currentUser.uid;
        SdkBindActivity bind = Robolectric.buildActivity(SdkBindActivity.class, bindIntent).setup().get();
        // signIn completes the third-party screen with RESULT_OK and returns the account it
        // reported, so the same account can be replayed on the switch screen below.
        Intent account = SignInScreens.signIn(bind, login, Activity.RESULT_OK, null);
        StandInServerRule.await(bind::isFinishing);
        // Waiting for the bind screen to finish means the bind answer has been applied; this pins
        // the bindState it leaves on the current user.
        assertEquals(2, GlobalState.currentUser.bindState);

        SdkLoginActivity activity = openSwitchScreen();
        activity.findViewById(button).performClick();
        // The account replayed here is the one from the bind, so the game must be reloaded with
        // the guest's uid and with the platform named by the bind intent.
        SignInScreens.signIn(activity, login, Activity.RESULT_OK, account);
        StandInServerRule.await(() -> !reloaded.users.isEmpty());
        assertEquals(guest, reloaded.users.get(0).uid);
        assertEquals(bindIntent.getStringExtra("platform"), reloaded.users.get(0).platform);
    }

    private static Intent bindIntent(String platform) {
        return new Intent().putExtra("platform", platform);
    }

    @Test
    public void googleAccountBoundToTheGuestLogsIntoIt() throws Exception {
        boundAccountLogsIn(bindIntent("google"), R.id.sdk_login_google, SdkLoginByGoogle.class);
    }

    @Test
    public void facebookAccountBoundFromTheGameLogsIntoIt() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // connectFacebook starts the bind screen itself, so the intent it started feeds the shared
        // flow instead of bindIntent; the platform assertion then checks the extra that
        // connectFacebook set.
        SdkPlatform.connectFacebook(game);

        boundAccountLogsIn(shadowOf(game).getNextStartedActivity(), R.id.sdk_login_facebook, SdkLoginByFacebook.class);
    }

    @Test
    public void twitterAccountBoundToTheGuestLogsIntoIt() throws Exception {
        boundAccountLogsIn(bindIntent("twitter"), R.id.sdk_login_twitter, SdkLoginByTwitter.class);
    }

    @Test
    public void lineAccountBoundToTheGuestLogsIntoIt() throws Exception {
        boundAccountLogsIn(bindIntent("line"), R.id.sdk_login_line, SdkLoginByLine.class);
    }

    @Test
    public void vkAccountBoundToTheGuestLogsIntoIt() throws Exception {
        boundAccountLogsIn(bindIntent("vk"), R.id.sdk_login_vk, SdkLoginByVK.class);
    }

    @Test
    public void googleAccountWithoutEmailIsRefusedWithoutRequest() {
        SdkLoginActivity activity = openSwitchScreen();
        activity.findViewById(R.id.sdk_login_google).performClick();

        // The reported account has a display name but no email extra, and the screen must refuse
        // it without sending anything.
        SignInScreens.signIn(activity, SdkLoginByGoogle.class, Activity.RESULT_OK,
                new Intent().putExtra("display_name", "No Mail"));

        assertEquals(activity.getString(R.string.sdk_common_auth_fail), ShadowToast.getTextOfLatestToast());
        // isThreadRunning staying false shows that no login request was started.
        assertFalse(activity.isThreadRunning);
    }

    @Test
    public void switchScreenListsTheAccountLeftWithItsRole() {
        // A passport user with a chosen server and role is made the current user; the switch
        // screen must list it as its only history row and show its role once the row is tapped.
        LoginSession user = new LoginSession();
        user.uid = "3001";
        user.token = "t";
        user.platform = "passport";
        user.username = "hero@example.com";
        user.serverId = "s1";
        user.serverName = "North";
        user.roleName = "Hero";
        user.level = 12;
        GlobalState.currentUser = user;

        SdkLoginActivity activity = openSwitchScreen();
        ListView history = activity.findViewById(R.id.sdk_login_history_list);
        // getCount includes footer views, so they are subtracted to leave only account rows.
        assertEquals(1, history.getCount() - history.getFooterViewsCount());
        history.performItemClick(null, 0, 0);

        assertEquals("hero@example.com", ((EditText) activity.findViewById(R.id.sdk_login_account)).getText().toString());
        ListView roles = activity.findViewById(R.id.sdk_login_role_list);
        assertEquals(View.VISIBLE, roles.getVisibility());
        assertEquals("Hero", ((com.games.sdk.base.entity.RoleProfile) roles.getAdapter().getItem(0)).name);
    }

    /** Each time the list of accounts comes to rest at its end, the next page of accounts loads. */
    @Test
    public void switchScreenLoadsTheNextAccountsEachTimeTheListEnds() {
        // Remembers 25 guest accounts with uids 4000 to 4024. The first page must show 20 of them
        // and the second page the remaining 5.
        for (int i = 0; i < 25; i++) {
            LoginSession user = new LoginSession();
            user.uid = String.valueOf(4000 + i);
            user.platform = "device";
            SdkLoginActivity.rememberAccount(user, "");
        }

        ListView history = openSwitchScreen().findViewById(R.id.sdk_login_history_list);
        // Each pass lays the list out 100000 pixels tall so its end is on screen, then reports a
        // fling followed by idle; the next page is expected once the list comes to rest, giving 20
        // rows after the first pass and 25 after the second.
        for (int shown : new int[] {20, 25}) {
            history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            history.layout(0, 0, 1080, 100000);
            for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_FLING,
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
                // reportScrollStateChange is not public, so it is called by reflection to reach
                // the scroll listener the way a real scroll would.
                ReflectionHelpers.callInstanceMethod(AbsListView.class, history, "reportScrollStateChange",
                        ReflectionHelpers.ClassParameter.from(int.class, state));
            }
            assertEquals(shown, history.getCount() - history.getFooterViewsCount());
        }
    }

    @Test
    public void accountLoginReloadsTheGameAndARefusalKeepsTheScreen() throws Exception {
        // register logs the new account in, so its uid is kept and the session cleared, and the
        // switch screen then opens with no current user.
        AccountApi.getInstance().register("player@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        String uid = GlobalState.currentUser.uid;
        GlobalState.currentUser = null;
        SdkLoginActivity activity = openSwitchScreen();

        submit(activity, "player@example.com", "secret2");
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password must show a toast ending in the server's code -10100 and leave the
        // screen open with no request running, so the retry below starts fresh.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("-10100"));
        assertFalse(activity.isThreadRunning);

        submit(activity, "player@example.com", "secret1");
        StandInServerRule.await(() -> !reloaded.users.isEmpty());
        assertEquals(uid, reloaded.users.get(0).uid);
        // With the right password the game is reloaded with the registered uid and the screen
        // closes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestLoginReloadsTheGameWithTheDeviceAccount() throws Exception {
        SdkLoginActivity activity = openSwitchScreen();

        activity.findViewById(R.id.sdk_login_guest).performClick();
        StandInServerRule.await(() -> !reloaded.users.isEmpty());

        assertEquals("device", reloaded.users.get(0).platform);
    }

    @Test
    public void registrationLogsTheNewAccountIn() throws Exception {
        SdkLoginActivity activity = openSwitchScreen();
        // After the register button, the same submit helper sends a registration, and the new
        // account must reach the game on the passport platform.
        activity.findViewById(R.id.sdk_login_register).performClick();

        submit(activity, "new@example.com", "secret1");
        StandInServerRule.await(() -> !reloaded.users.isEmpty());

        assertEquals("passport", reloaded.users.get(0).platform);
    }

    @Test
    public void emptyOrMalformedAccountAndPasswordWithSpaceAreRefusedWithoutRequest() {
        SdkLoginActivity activity = openSwitchScreen();
        // Cases in order are an empty account, a two-character account and a password containing a
        // space; notices[i] is the toast case i must show, and none may start a request.
        String[][] cases = {{"", "secret1"}, {"ab", "secret1"}, {"player01", "abc def"}};
        int[] notices = {R.string.sdk_login_account_empty, R.string.sdk_login_account_error,
                R.string.sdk_login_password_notice_error3};

        for (int i = 0; i < cases.length; i++) {
            submit(activity, cases[i][0], cases[i][1]);
            assertEquals(activity.getString(notices[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isThreadRunning);
        }
    }

    @Test
    public void cancelledThirdPartyLoginLeavesTheScreenAsItWas() {
        SdkLoginActivity activity = openSwitchScreen();
        activity.findViewById(R.id.sdk_login_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SdkLoginByFacebook.class.getName(), started.intent.getComponent().getClassName());

        // The test name treats result code 2 with no data as a cancelled sign-in, after which no
        // toast, no request and no finish may follow.
        shadowOf(activity).receiveResult(started.intent, 2, null);

        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isThreadRunning);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passportLoginWithForcedResetReloadsOnlyAfterTheReset() {
        SdkLoginActivity activity = openSwitchScreen();
        LoginSession user = new LoginSession();
        user.uid = "2001";
        user.token = "t";
        user.platform = "passport";
        // With passwordResetMode 0, a successful login must open SdkLoginResetActivity first and
        // hold back the reload until that screen returns.
        user.passwordResetMode = 0;
        GlobalState.currentUser = user;
        // The login answer, as the handler receives it once the server has answered.
        activity.loginHandler.sendEmptyMessage(SdkBaseActivity.HANDLER_SUCCESS);
        // Idling the main looper runs the queued message, which starts the reset screen.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult reset = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SdkLoginResetActivity.class.getName(), reset.intent.getComponent().getClassName());
        assertTrue(reloaded.users.isEmpty());

        // Even a cancelled reset completes the login: the game is reloaded with uid 2001 and the
        // switch screen closes.
        shadowOf(activity).receiveResult(reset.intent, Activity.RESULT_CANCELED, null);
        assertEquals("2001", reloaded.users.get(0).uid);
        assertTrue(activity.isFinishing());
    }
}
