package com.games.sdk.base.notchfit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.notchfit.callback.NotchCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits an SDK screen to a screen cut-out (notch). The screens call one fit under several names:
 * the View ones move one view, the List ones several. With NotchScreenType.FULL_SCREEN the window
 * hides the status bar and may draw into the cut-out; once it is laid out, the toolbar and the
 * views are padded away from the cut-out side and the callback is told the cut-out. On a screen
 * without a cut-out the views stay as they are and the callback is told there is no notch.
 */
public class NotchFitHelper {

    public static void fitNotchScreen(Activity activity, View view, View toolbar, NotchScreenType type,
                                      NotchCallback callback) {
        fitViews(activity, asList(view), toolbar, type, callback);
    }

    public static void fitNotchView(Activity activity, View view, View toolbar, NotchScreenType type,
                                    NotchCallback callback) {
        fitViews(activity, asList(view), toolbar, type, callback);
    }

    public static void fit(Activity activity, View view, View toolbar, NotchScreenType type,
                           NotchCallback callback) {
        fitViews(activity, asList(view), toolbar, type, callback);
    }

    public static void adaptScreen(Activity activity, View view, View toolbar, NotchScreenType type,
                                   NotchCallback callback) {
        fitViews(activity, asList(view), toolbar, type, callback);
    }

    public static void fitNotch(Activity activity, List<View> views, View toolbar, NotchScreenType type,
                                NotchCallback callback) {
        fitViews(activity, views, toolbar, type, callback);
    }

    public static void fitNotchViews(Activity activity, List<View> views, View toolbar, NotchScreenType type,
                                     NotchCallback callback) {
        fitViews(activity, views, toolbar, type, callback);
    }

    /**
     * The fit itself; views and toolbar may be null.
     */
    public static void fitViews(Activity activity, final List<View> views, final View toolbar, NotchScreenType type,
                                final NotchCallback callback) {
        final Window window = activity.getWindow();
        if (type == NotchScreenType.FULL_SCREEN) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
        }
        // The cut-out is known only when the window is attached, so the fit waits for it.
        window.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                NotchProperty property = readProperty(window);
                if (property.hasNotch()) {
                    NotchProperty.CutOutLocation location = property.getLocation();
                    if (toolbar != null && location != NotchProperty.CutOutLocation.BOTTOM) {
                        pad(toolbar, property);
                    }
                    if (views != null) {
                        for (View view : views) {
                            // A top cut-out is above the toolbar when there is one.
                            if (location != NotchProperty.CutOutLocation.TOP || toolbar == null) {
                                pad(view, property);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onNotchReady(property);
                }
            }
        });
    }

    /**
     * The cut-out of the screen the activity is on; null when the context is not an activity.
     */
    public static NotchProperty getNotchProperty(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        return readProperty(((Activity) context).getWindow());
    }

    private static NotchProperty readProperty(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                Rect rect = cutout.getBoundingRects().get(0);
                NotchProperty.CutOutLocation location;
                if (cutout.getSafeInsetLeft() > 0) {
                    location = NotchProperty.CutOutLocation.LEFT;
                } else if (cutout.getSafeInsetRight() > 0) {
                    location = NotchProperty.CutOutLocation.RIGHT;
                } else if (cutout.getSafeInsetTop() > 0) {
                    location = NotchProperty.CutOutLocation.TOP;
                } else {
                    location = NotchProperty.CutOutLocation.BOTTOM;
                }
                return new NotchProperty(true, location, rect.width(), rect.height(), cutout.getSafeInsetBottom());
            }
        }
        return new NotchProperty(false, null, 0, 0, 0);
    }

    private static void pad(View view, NotchProperty property) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        switch (property.getLocation()) {
            case LEFT:
                left += property.getNotchWidth();
                break;
            case RIGHT:
                right += property.getNotchWidth();
                break;
            case TOP:
                top += property.getNotchHeight();
                break;
            case BOTTOM:
                bottom += property.getBottomInset();
                break;
        }
        view.setPadding(left, top, right, bottom);
    }

    private static List<View> asList(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        return views;
    }
}
