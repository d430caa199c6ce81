package com.games.sdk.base.util;

import android.text.TextUtils;

import com.games.sdk.base.entity.DataEvent;
import com.games.sdk.base.entity.LoginSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the record of the current play session in the SDK preferences, so it outlives the
 * process: the account and role, create_time, last_time (ms) and online_time (s). When the
 * session ends the record becomes an "endplay" event.
 */
public class PlaySessionTracker {

    private static final String TAG = "PlaySessionTracker";
    static final String PREF_SESSION = "sdk_play_session";
    /** A record not touched for this long belongs to a run that ended without going to the background. */
    static final long STALE_MS = 5 * 60 * 1000L;

    private static boolean inBackground;

    /**
     * The app came back to the foreground: a new session starts.
     */
    public void restore() {
        inBackground = false;
        JSONObject record = load();
        if (record != null) {
            finish(record);
        }
        save(newRecord(System.currentTimeMillis()));
    }

    /**
     * The app went to the background: the session's time is counted and it is reported.
     */
    public void onBackground() {
        JSONObject record = load();
        inBackground = true;
        if (record == null) {
            return;
        }
        advance(record, System.currentTimeMillis());
        finish(record);
    }

    /**
     * Counts the time since the last tick; in the foreground a missing session starts, and a
     * stale one is reported before a new one starts.
     */
    public void onPeriodicTick() {
        if (inBackground) {
            return;
        }
        long now = System.currentTimeMillis();
        JSONObject record = load();
        if (record != null && now - record.optLong("last_time") > STALE_MS) {
            finish(record);
            record = null;
        }
        if (record == null) {
            record = newRecord(now);
        } else {
            advance(record, now);
        }
        save(record);
    }

    public void updateLevel(int level, int vipLevel) {
        JSONObject record = load();
        if (record == null) {
            if (inBackground) {
                return;
            }
            record = newRecord(System.currentTimeMillis());
        }
        try {
            record.put("level", String.valueOf(level));
            record.put("vip_level", String.valueOf(vipLevel));
        } catch (JSONException e) {
            SdkUtils.logError(TAG, e.getMessage());
            return;
        }
        save(record);
    }

    private JSONObject newRecord(long now) {
        JSONObject record = new JSONObject();
        try {
            record.put("create_time", now);
            record.put("last_time", now);
            record.put("online_ms", 0L);
            record.put("online_time", 0L);
            putUser(record);
        } catch (JSONException e) {
            SdkUtils.logError(TAG, e.getMessage());
        }
        return record;
    }

    private void advance(JSONObject record, long now) {
        try {
            long onlineMs = record.optLong("online_ms") + Math.max(0, now - record.optLong("last_time"));
            record.put("online_ms", onlineMs);
            record.put("online_time", onlineMs / 1000);
            record.put("last_time", now);
            putUser(record);
        } catch (JSONException e) {
            SdkUtils.logError(TAG, e.getMessage());
        }
    }

    private void putUser(JSONObject record) throws JSONException {
        LoginSession user = GlobalState.currentUser;
        if (user == null) {
            return;
        }
        record.put("server", user.serverId);
        record.put("account_id", user.uid);
        record.put("role_id", user.roleId);
        record.put("role_name", user.roleName);
        record.put("level", String.valueOf(user.level));
        record.put("vip_level", String.valueOf(user.vipLevel));
    }

    private void finish(JSONObject record) {
        SdkUtils.savePreference(PREF_SESSION, null);
        new DataEvent("endplay", record);
    }

    private JSONObject load() {
        String stored = (String) SdkUtils.readPreference(PREF_SESSION, "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            SdkUtils.logError(TAG, "unreadable session record dropped");
            SdkUtils.savePreference(PREF_SESSION, null);
            return null;
        }
    }

    private void save(JSONObject record) {
        SdkUtils.savePreference(PREF_SESSION, record.toString());
    }
}
