package com.games.sdk.base.notchfit.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * Pixels of the given dp on the context's screen.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
