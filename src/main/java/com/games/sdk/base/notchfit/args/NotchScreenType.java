package com.games.sdk.base.notchfit.args;

/**
 * How a screen uses the display: FULL_SCREEN hides the status bar and lets the window reach into
 * the cut-out, so the views next to the cut-out are moved clear of it.
 */
public enum NotchScreenType {
    FULL_SCREEN
}
