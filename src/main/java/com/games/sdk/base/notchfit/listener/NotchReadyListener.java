package com.games.sdk.base.notchfit.listener;

import com.games.sdk.base.notchfit.callback.NotchCallback;

/**
 * The same callback under the name NotchFitter's callers use.
 */
public interface NotchReadyListener extends NotchCallback {
}
