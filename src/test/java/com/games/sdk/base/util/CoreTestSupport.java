package com.games.sdk.base.util;

import android.database.Cursor;

/**
 * Reads what the SDK stored in its database, for the tests.
 */
final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /** Number of stored events with that name and type. */
    static int countEvents(String eventName, int type) {
        Cursor c = SdkConfig.getDatabase().query("mdata_events", new String[]{"eventid"},
                "eventname=? and eventtype=?", new String[]{eventName, String.valueOf(type)});
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    /** Content of the newest stored event with that name, or null. */
    static String eventContent(String eventName) {
        Cursor c = SdkConfig.getDatabase().queryOrdered("mdata_events", new String[]{"eventcontent"},
                "eventname=?", new String[]{eventName}, null, null, "eventid desc", "1");
        String content = c != null && c.getCount() > 0 ? c.getString(0) : null;
        if (c != null) {
            c.close();
        }
        return content;
    }
}
