package com.games.sdk.base.notchfit.args;

/**
 * The cut-out of the screen a window is shown on. Width and height are the horizontal and
 * vertical size of the cut-out; bottomInset is the space a bottom cut-out takes from the window.
 * Without a cut-out the sizes are 0 and the location is null.
 */
public class NotchProperty {

    public enum CutOutLocation {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final boolean notch;
    private final CutOutLocation location;
    private final int notchWidth;
    private final int notchHeight;
    private final int bottomInset;

    public NotchProperty(boolean notch, CutOutLocation location, int notchWidth, int notchHeight, int bottomInset) {
        this.notch = notch;
        this.location = location;
        this.notchWidth = notchWidth;
        this.notchHeight = notchHeight;
        this.bottomInset = bottomInset;
    }

    public boolean isNotch() {
        return notch;
    }

    public boolean hasNotch() {
        return notch;
    }

    public boolean isNotchScreen() {
        return notch;
    }

    public CutOutLocation getLocation() {
        return location;
    }

    public CutOutLocation getCutOutLocation() {
        return location;
    }

    public CutOutLocation getCutoutLocation() {
        return location;
    }

    public int getNotchWidth() {
        return notchWidth;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public int getBottomInset() {
        return bottomInset;
    }
}
