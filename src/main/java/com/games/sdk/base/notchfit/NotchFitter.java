package com.games.sdk.base.notchfit;

import android.app.Activity;
import android.view.View;

import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.notchfit.listener.NotchReadyListener;

/**
 * The full-screen fit of NotchFitHelper under the name the web screen uses.
 */
public class NotchFitter {

    /**
     * @param view the view to move clear of the cut-out, or null to only be told the cut-out
     */
    public static void fit(Activity activity, View view, NotchReadyListener listener) {
        NotchFitHelper.fitNotchScreen(activity, view, null, NotchScreenType.FULL_SCREEN, listener);
    }
}
