/*
 * setUp opens a game activity and sets the server-side ControlInfo flags. It logs a user in
 * through GlobalState, then calls showMenu, after which the tests reach the menu through
 * GlobalState.menu. Taps are a down and up pair of MotionEvents at points worked out from dimen
 * resources: the control button is a square at the top left, and the bar entries, each item wide,
 * follow to its right. tearDown clears the three statics so the next setUp starts fresh.
 */
package com.games.sdk.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.games.sdk.SdkPlatform;
import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayChannelActivity;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.util.GlobalState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The floating menu SdkPlatform.showMenu puts over the game, opened and tapped like a
 * player does. Legacy graphics (the default): Menu copes with nine-patches without chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.setupActivity(Activity.class);
        GlobalState.controlInfo = new ControlInfo();
        // The top-up entry is enabled, and with charge_display_type "1" it leads to
        // SdkPayChannelActivity, as the first test checks.
        GlobalState.controlInfo.menu_topupentry_control = true;
        GlobalState.controlInfo.charge_display_type = "1";
        LoginSession user = new LoginSession();
        user.uid = "1001";
        user.sid = "s1";
        user.token = "t";
        // The user is in GlobalState before showMenu is called.
        GlobalState.currentUser = user;
        SdkPlatform.showMenu(game, 1, false);
    }

    @After
    public void tearDown() {
        GlobalState.controlInfo = null;
        GlobalState.currentUser = null;
        GlobalState.menu = null;
    }

    /**
     * These are pixel sizes: button is the width and height of the control button, and item is the
     * width of one bar entry.
     */
    private final int button = (int) RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.sdk_dimen_menu_control_wh);
    private final int item = (int) RuntimeEnvironment.getApplication().getResources().getDimension(R.dimen.sdk_dimen_menu_item_w);

    /** A tap on the button at the top left opens the bar. */
    private void openBar() {
        // This taps the centre of the control button.
        tap(GlobalState.menu, button / 2, button / 2);
        GlobalState.menu.draw(new Canvas());
    }

    /** The bar is opened; then its second entry is tapped. */
    private void tapSecondEntry() {
        openBar();
        // The x value steps over the button and the first entry to the middle of the second. For
        // example, with button 40 and item 60 the tap lands at x = 130.
        tap(GlobalState.menu, button + item + item / 2, button / 2);
    }

    private static void tap(Menu menu, float x, float y) {
        // Down and up come at the same point 50 ms apart, so the menu sees a tap rather than a
        // drag. The coordinates are in the menu's own space.
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void topUpEntryOpensTheStoreTheServerChose() {
        tapSecondEntry();

        assertEquals(SdkPayChannelActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheMenuOpensNothing() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        tapSecondEntry();

        assertNull(shadowOf(game).getNextStartedActivity());
        // Instead of opening anything, the menu shows the sdk_common_net_disable toast.
        assertEquals(game.getString(R.string.sdk_common_net_disable), ShadowToast.getTextOfLatestToast());
    }

    /** Once the open bar has hidden itself, a tap where its first entry was opens nothing. */
    @Test
    public void barThatHidItselfOpensNothing() {
        openBar();
        // Advancing the main looper by five seconds runs the delayed tasks due in that time,
        // including the bar hiding itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // This is the centre of the first entry: past the button, half an entry in.
        tap(GlobalState.menu, button + item / 2, button / 2);

        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
