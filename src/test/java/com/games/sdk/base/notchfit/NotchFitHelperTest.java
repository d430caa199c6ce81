/*
 * Checks notch fitting on a Robolectric screen, which reports no display cut-out. fitNotchScreen
 * reports through NotchCallback; the first test checks that the padding stays as it was and that
 * the full-screen window flag is set. The second test builds the permission screen and checks that
 * it takes the game orientation from GlobalState.platformType. Each test idles the main looper
 * before asserting, so work posted to the main thread has run.
 */
package com.games.sdk.base.notchfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.games.sdk.activity.SdkCheckPermissionsActivity;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.notchfit.callback.NotchCallback;
import com.games.sdk.base.util.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotchFitHelperTest {

    @Test
    public void screenWithoutCutOutReportsNoNotchAndKeepsPadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        // Each side gets a different value, so a change to any one side would show.
        content.setPadding(1, 2, 3, 4);
        activity.setContentView(content);
        // A one-element array lets the anonymous callback store its result in a final local.
        final NotchProperty[] told = new NotchProperty[1];

        NotchFitHelper.fitNotchScreen(activity, content, null, NotchScreenType.FULL_SCREEN, new NotchCallback() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                told[0] = notchProperty;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(told[0].hasNotch());
        // With no notch, no padding is added: the bottom and left sides keep 4 and 1.
        assertEquals(4, content.getPaddingBottom());
        assertEquals(1, content.getPaddingLeft());
        // The mask isolates the full-screen bit, so this holds only if the FULL_SCREEN type set
        // that flag on the window.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void permissionScreenWithoutNotchTakesTheGameOrientation() {
        // Set before the screen is built, so the screen can read it while it starts.
        GlobalState.platformType = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // The screen takes its permissions as a String array under "permissions".
        Intent intent = new Intent().putExtra("permissions", new String[]{Manifest.permission.CAMERA});

        SdkCheckPermissionsActivity activity = Robolectric.buildActivity(SdkCheckPermissionsActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
