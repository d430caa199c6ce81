package com.games.sdk.base.notchfit.callback;

import com.games.sdk.base.notchfit.args.NotchProperty;

/**
 * Told the cut-out of the screen once the window is laid out; the property is never null.
 */
public interface NotchCallback {
    void onNotchReady(NotchProperty notchProperty);
}
