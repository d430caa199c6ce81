package com.games.sdk.base.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date and time of a moment, in the user's locale and 12/24-hour setting.
 */
public class DateFormatter {

    public static String formatDateTime(Context context, long epochMillis) {
        return DateUtils.formatDateTime(context, epochMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
