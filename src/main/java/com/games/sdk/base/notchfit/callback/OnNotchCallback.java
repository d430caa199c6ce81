package com.games.sdk.base.notchfit.callback;

/**
 * The same callback under the name NotchFitHelper.fitViews's callers use.
 */
public interface OnNotchCallback extends NotchCallback {
}
