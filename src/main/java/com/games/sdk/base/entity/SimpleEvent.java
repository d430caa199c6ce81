/*
 * Records an event whose payload string is supplied by the caller, storing it as an SDK-type row
 * in mdata_events. It chains to DataEvent's no-arg constructor, so no JSON is built, and unlike
 * the reporting DataEvent constructor, it does not pass the event to reportLog; the row waits for
 * loadPendingEvents.
 */
package com.games.sdk.base.entity;

import android.content.ContentValues;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkUtils;

public class SimpleEvent extends DataEvent {

    private final String TAG = SimpleEvent.class.getSimpleName();

    /**
     * timestamp is set before saveSimpleEvent because it becomes the createtime column.
     */
    public SimpleEvent(String event, String content) {
        super();
        this.type = SdkPlatformConstant.REPORT_TYPE_SDK;
        this.eventName = event;
        this.timestamp = System.currentTimeMillis();
        this.content = content;
        saveSimpleEvent();
        SdkUtils.log(TAG, eventName + "插入完成 内容 = " + this.content);
    }

    /**
     * ext2 is stored as "0", so loadPendingEvents picks the row up. The insert id is logged but
     * not kept in dbId.
     */
    private void saveSimpleEvent() {
        ContentValues values = new ContentValues();
        values.put("eventname", eventName);
        values.put("eventtype", SdkPlatformConstant.REPORT_TYPE_SDK);
        values.put("eventcontent", content);
        values.put("createtime", timestamp);
        values.put("ext2", "0");
        long insert = SdkConfig.getDatabase().insert("mdata_events", values);
        SdkUtils.log(TAG, eventName + "插入完成 id = " + insert);
    }

    public SimpleEvent() {
    }
}
