package com.games.sdk.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not resize for the soft keyboard. This shrinks the
 * content to the visible area while the keyboard is shown and restores it afterwards.
 */
public class SoftKeyboardAdjuster {

    private View content;
    private int usableHeightPrevious;

    public void attachToActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root == null || root.getChildCount() == 0) {
            return;
        }
        content = root.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjust();
            }
        });
    }

    private void adjust() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A hidden part of more than a quarter of the screen is taken for the keyboard.
        if (fullHeight - usableHeight > fullHeight / 4) {
            params.height = usableHeight;
        } else {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
