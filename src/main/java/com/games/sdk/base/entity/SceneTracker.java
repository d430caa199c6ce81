/*
 * Measures how long a named scene stays open and stores each open/close pair in the local "scenes"
 * table. All work happens in the constructor: it stamps the inherited timestamp, then recordScene
 * reads the newest row for the scene name. That row is then opened, refreshed or closed; closing
 * sends the elapsed seconds as an "sdk_scene" event. The database comes from
 * SdkConfig.getDatabase, so SdkConfig must already hold a context.
 */
package com.games.sdk.base.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class SceneTracker extends EventInfo {
    private Activity activity;

    public SceneTracker() {
    }

    /**
     * isStart 1 opens or refreshes the scene; any other value is treated as an end.
     */
    public SceneTracker(Activity activity, String sceneName, int isStart) {
        this.activity = activity;
        // Set before recordScene because both the inserted createtime and the duration calculation
        // read it.
        timestamp = System.currentTimeMillis();
        recordScene(sceneName, isStart);
        SdkUtils.logDebug("SceneInfo", sceneName + timestamp);
    }

    private void recordScene(String sceneName, int isStart) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            // Ordering by createtime descending makes moveToFirst land on the most recent row for
            // this scene name.
            cursor = SdkConfig.getDatabase().queryOrdered("scenes", new String[]{"sceneid", "startflag", "createtime", "reporttype"}, "scenename=?", new String[]{sceneName}, null, null, "createtime desc ", null);
            // 开始时间标记
            if (isStart == 1) {
                SdkUtils.logDebug("SceneInfo", "isStart" + sceneName + timestamp);
                if (cursor != null && cursor.moveToFirst()) {
                    int startflag = cursor.getInt(cursor.getColumnIndex("startflag"));
                    String sceneId = cursor.getInt(cursor.getColumnIndex("sceneid")) + "";
                    // The latest row is still open, so only its start time moves to now: repeated
                    // starts add no rows and the duration counts from the last start.
                    if (startflag == 1) {
                        values.put("createtime", timestamp);
                        SdkConfig.getDatabase().updateWithArgs("scenes", values, "scenename = ? and sceneid = ?", new String[]{sceneName, sceneId});
                    } else {
                        SdkUtils.logDebug("SceneInfo", "save1" + sceneName + timestamp);
                        insertScene(sceneName, isStart);
                    }
                } else {
                    SdkUtils.logDebug("SceneInfo", "save2" + sceneName + timestamp);
                    insertScene(sceneName, isStart);
                }
            } else {
                SdkUtils.logDebug("SceneInfo", "isEnd" + sceneName + timestamp);
                // An end with no row, or whose latest row is already closed, does nothing and
                // reports nothing.
                if (cursor != null && cursor.moveToFirst()) {
                    int startflag = cursor.getInt(cursor.getColumnIndex("startflag"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                    SdkUtils.logDebug("SceneInfo", "isEnd2" + (startflag == 1 ? "开始" : "结束") + "  " + sceneName + timestamp);
                    if (startflag == 1) {
                        String sceneId = cursor.getInt(cursor.getColumnIndex("sceneid")) + "";
                        int reportType = cursor.getInt(cursor.getColumnIndex("reporttype"));
                        // Whole seconds, truncated: a start of 1000 ms and an end of 62500 ms give
                        // 61.
                        long duration = (timestamp - startTime) / 1000;
                        reportScene(sceneName, reportType, duration);
                        values.put("duration", duration);
                        // Clearing startflag closes the row, so a second end for the same scene is
                        // ignored until a new start.
                        values.put("startflag", 0);
                        values.put("reportflag", 1);
                        SdkConfig.getDatabase().updateWithArgs("scenes", values, "scenename = ? and sceneid = ?", new String[]{sceneName, sceneId});
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed; the constructor still completes and nothing is
            // retried.
            e.printStackTrace();
            SdkUtils.logDebug("SceneInfo", "exception" + sceneName + timestamp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void reportScene(String eventName, int reportType, long duration) {
        SdkUtils.logDebug("SceneInfo", "trackScene" + reportType + "  " + eventName + timestamp);
        Map<String, Object> params = new HashMap<>();
        params.put("scene_id", eventName);
        params.put("duration", duration);
        SdkUtils.trackEvent("sdk_scene", params, null, reportType);
    }

    /**
     * Only reached from the start branch, so flag is always 1 here. A duration of -1 marks a scene
     * not yet ended, and reporttype is fixed to the mdata constant that the end branch later
     * passes to reportScene.
     */
    private void insertScene(String sceneName, int flag) {
        ContentValues values = new ContentValues();
        values.put("scenename", sceneName);
        values.put("duration", -1);
        values.put("reporttype", SdkPlatformConstant.REPORT_TYPE_MDATA);
        values.put("createtime", timestamp);
        values.put("startflag", flag);
        values.put("reportflag", 0);
        SdkConfig.getDatabase().insert("scenes", values);
        SdkUtils.logDebug("SceneInfo", "saveScene" + sceneName + timestamp);
    }
}
