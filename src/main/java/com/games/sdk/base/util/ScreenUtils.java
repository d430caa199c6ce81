/*
 * Static window helpers for an Activity: fullscreen and transparent status bar flags, locking
 * orientation to how the display is turned now, and navigation bar checks. hasNavigationBar
 * combines a framework boolean resource with the qemu.hw.mainkeys system property read through
 * reflection, and getNavigationBarHeight builds on it. hasBottomInset combines window flags with
 * inset fields read reflectively from the decor view, each falling back to 0 when it cannot be
 * read.
 */
package com.games.sdk.base.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtils {
    /**
     * 用全屏显示activity
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setImmersive(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FULLSCREEN hides the status bar and LAYOUT_FULLSCREEN lets content lay out beneath its
        // area.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 锁定Activity的屏幕方向
     */
    @SuppressLint("WrongConstant")
    public static void lockOrientation(Activity activity) {
        try {
            // Fixing the requested orientation to the current one stops further rotation; any
            // failure is printed and ignored, leaving orientation unchanged.
            activity.setRequestedOrientation(getOrientationForRotation(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一个适合锁定当前屏幕方向的常量
     */
    static int getOrientationForRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // An activity already requested as portrait stays portrait whatever the rotation is.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Rotation is mapped as if the natural orientation were portrait: 90 gives landscape, 180
        // reverse portrait, 270 reverse landscape, and unknown values portrait.
        switch (rotation) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and
        // TRANSLUCENT_STATUS is cleared, hence these two flags before the colour is set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 检查设备是否有虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the resource is absent, which keeps the default of false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The hidden SystemProperties class is called through reflection; "1" means hardware
            // keys and no bar, "0" forces a bar, and any other value or a failed lookup keeps the
            // resource answer.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    /**
     * 获取虚拟按键栏的高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 both when no bar is detected and when the height dimension cannot be found.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean hasBottomInset(Window window) {
        boolean[] isMiuiNavigationBarShown = {false, false};
        // A null window gives false before any inset is read.
        if (window == null) return isMiuiNavigationBarShown[1];
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (attrs != null) {
            isMiuiNavigationBarShown[0] = (attrs.flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    != WindowManager.LayoutParams.FLAG_FULLSCREEN;

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int visibility = attrs.systemUiVisibility
                    | decorView.getWindowSystemUiVisibility();
            // Slot 1 is true only when the navigation bar is not hidden by the system UI flags and
            // the window draws system bar backgrounds; it is the value finally returned.
            isMiuiNavigationBarShown[1] = (visibility
                    & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                    && (attrs.flags
                    & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
        }
        // 读取DecorView记录的各边inset
        View decorView = window.getDecorView();
        Class<? extends View> c = decorView.getClass();
        int mLastBottomInset = 0;
        try {
            // Each inset is read in its own try, so a missing field leaves just that inset at 0
            // and the others are still read.
            Field mLastBottomInsetField = c.getDeclaredField("mLastBottomInset");
            mLastBottomInsetField.setAccessible(true);
            mLastBottomInset = mLastBottomInsetField.getInt(decorView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mLastRightInset = 0;
        try {
            Field mLastRightInsetField = c.getDeclaredField("mLastRightInset");
            mLastRightInsetField.setAccessible(true);
            mLastRightInset = mLastRightInsetField.getInt(decorView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mLastLeftInset = 0;
        try {
            Field mLastLeftInsetField = c.getDeclaredField("mLastLeftInset");
            mLastLeftInsetField.setAccessible(true);
            mLastLeftInset = mLastLeftInsetField.getInt(decorView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A bar on a side edge shows as zero bottom inset with a nonzero side inset, and right is
        // checked before left. Example: bottom 0 and right 126 give size 126; bottom 84 gives 84
        // whatever the sides are.
        boolean isNavBarToRightEdge = mLastBottomInset == 0 && mLastRightInset > 0;
        boolean isNavBarToLeftEdge = mLastBottomInset == 0 && mLastLeftInset > 0;
        int size = isNavBarToRightEdge ? mLastRightInset
                : (isNavBarToLeftEdge ? mLastLeftInset : mLastBottomInset);
        // If every read failed, size is 0 and the result is false even when the flags pointed to a
        // visible bar.
        isMiuiNavigationBarShown[1] = isMiuiNavigationBarShown[1] && size > 0;
        return isMiuiNavigationBarShown[1];
    }

}
