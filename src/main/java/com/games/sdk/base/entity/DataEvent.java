/*
 * Builds analytics event payloads as JSON strings, stores each one as a row of the mdata_events
 * table, and passes newly created events to AccountApi for reporting. The map constructor builds a
 * payload from device info, Adjust attribution, the current user and the shared session
 * parameters. The JSONObject constructor builds an "endplay" payload from a saved session record
 * instead. Both store the row with ext2 "1", so loadPendingEvents does not return it until
 * updateExt1ById or resetUploadFlags sets ext2 to "0". The static helpers update, delete and read
 * rows, and turn each read row back into a DataEvent or SimpleEvent according to its event type.
 */
package com.games.sdk.base.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.Hasher;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.GlobalState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEvent extends EventInfo {
    private final static String[] columnNames = {"eventid", "eventtype",
            "eventname", "eventcontent", "createtime", "ext1", "ext2"};

    /**
     * Raw JSON member fragments such as "\"level\":3", joined with commas into params; when
     * non-null they win over paramMap. The reporting constructor builds content before a caller
     * could set this field, so on that path it is always null and paramMap is used.
     */
    public List<String> paramList;
    /**
     * Copied into params through JSONObject; an entry JSONObject rejects is printed and dropped
     * instead of failing the whole event.
     */
    public Map<String, Object> paramMap;
    /**
     * Each item is appended verbatim after a comma inside status, so each item must be a complete
     * "key":value member on its own.
     */
    public List<String> extraParamList;
    /**
     * Each entry is written into status as "key":"value" using the value's string form, so numbers
     * arrive as strings, e.g. 5 becomes "5".
     */
    public Map<String, Object> extraParamMap;
    /**
     * The finished JSON payload; the same string is written to the eventcontent column.
     */
    public String content;
    /**
     * Row id in mdata_events: the insert result for a new event, or the eventid column for an
     * event read back by loadPendingEvents.
     */
    public int dbId;
    /**
     * Only gets a value through updateExt1ById and is read back from the row.
     */
    public String ext1;
    /**
     * Upload flag: "1" right after saving, "0" after updateExt1ById or resetUploadFlags;
     * loadPendingEvents skips rows holding "1".
     */
    public String ext2;

    /**
     * Order matters here: timestamp is set before buildEventJson because __time_shift is computed
     * from it, content is built before saveToDb writes it, and saveToDb fills dbId before the
     * event is passed to reportLog.
     */
    public DataEvent(String eventName, Map<String, Object> properties, Map<String, Object> statusParams) {
        this.type = SdkPlatformConstant.REPORT_TYPE_MDATA;
        this.eventName = eventName;
        this.timestamp = System.currentTimeMillis();
        this.paramMap = properties;
        this.extraParamMap = statusParams;
        // Matches the "1" that saveToDb writes, so the object and its row agree.
        this.ext2 = String.valueOf(1);
        this.content = buildEventJson();
        saveToDb();
        SdkUtils.log("Mdata", eventName + "插入完成 内容 = " + content);
        AccountApi.getInstance().reportLog(this);
    }

    /**
     * Returns early, leaving a blank event with no row and no report, when the name is empty or
     * the record lacks a positive online_time.
     */
    public DataEvent(String eventName, JSONObject obj) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (obj == null || !obj.has("online_time") || obj.optLong("online_time") <= 0) {
            return;
        }
        this.type = SdkPlatformConstant.REPORT_TYPE_MDATA;
        this.eventName = eventName;
        // buildEndPlayContent also sets timestamp from last_time, so the check below relies on
        // this call running first; a missing or zero last_time leaves timestamp at 0, and the
        // event is then neither saved nor reported.
        this.content = buildEndPlayContent(obj);
        this.ext2 = String.valueOf(1);
        if (timestamp > 0 && !TextUtils.isEmpty(content)) {
            saveToDb();
            SdkUtils.log("Mdata", eventName + "插入完成 内容 = " + content);
            AccountApi.getInstance().reportLog(this);
        }
    }

    // Builds the "endplay" event from a stored session record; also sets the timestamp to its last_time.
    private String buildEndPlayContent(JSONObject asJsonObject) {
        // Missing keys give "" from optString, and that "" is what ends up in the payload.
        String serverId = asJsonObject.optString("server");
        String accountId = asJsonObject.optString("account_id");
        String roleId = asJsonObject.optString("role_id");
        String roleName = asJsonObject.optString("role_name");
        String vipLevel = asJsonObject.optString("vip_level");
        String level = asJsonObject.optString("level");
        asJsonObject.optLong("create_time");
        long lastTime = asJsonObject.optLong("last_time");
        long onlineTime = asJsonObject.optLong("online_time");
        this.timestamp = lastTime;
        StringBuilder sb = new StringBuilder();
        AdjustAttribution attribution;

        sb.append("{");
        sb.append("\"appid\":");
        sb.append("\"" + SdkInfo.getInstance().mdataAppId + "\"");
        sb.append(",\"uuid\":");
        sb.append("\"" + accountId + "\"");
        sb.append(",\"udid\":");
        sb.append("\"" + SdkUtils.getDeviceId() + "\"");
        sb.append(",\"event\":");
        sb.append("\"" + "endplay" + "\"");
        sb.append(",\"server_id\":");
        sb.append("\"" + serverId + "\"");
        sb.append(",\"__time_shift\":");
        // Seconds from now to last_time, truncated toward zero by integer division: a last_time
        // 90,500 ms in the past gives "-90".
        sb.append("\"" + (lastTime - System.currentTimeMillis()) / 1000 + "\"");
        // Attribution is read once and reused for user_info further down, so the channel and
        // reg_channel fields come from the same snapshot.
        attribution = Adjust.getAttribution();
        if (attribution != null) {
            sb.append(",\"channel\":");
            // Each attribution field falls back to "" when it is null or empty, so the text "null"
            // never appears in the payload.
            sb.append("\"" + (TextUtils.isEmpty(attribution.network)? "":attribution.network) + "\"");
            sb.append(",\"subchannel\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.campaign)? "":attribution.campaign) + "\"");
            sb.append(",\"subchannel_\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.adgroup)? "":attribution.adgroup) + "\"");
            sb.append(",\"subchannel__\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.creative)? "":attribution.creative) + "\"");
        } else {
            sb.append(",\"channel\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel_\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel__\":");
            sb.append("\"" + "" + "\"");
        }
        sb.append(",\"locale\":");
        // Language, then "_" and country: "en" and "US" give "en_US", and an empty country leaves
        // just "en".
        sb.append("\"" + (TextUtils.isEmpty(Locale.getDefault().getLanguage())?"":Locale.getDefault().getLanguage()) +(TextUtils.isEmpty(Locale.getDefault().getCountry())? "":("_" + Locale.getDefault().getCountry())) + "\"");
        sb.append(",\"version\":");
        sb.append("\"" + SdkInfo.getInstance().osVersion + "\"");
        sb.append(",\"os\":");
        sb.append("\"android\"");
        sb.append(",\"browser\":");
        sb.append("\"\"");
        sb.append(",\"screen\":");
        sb.append("\"" + SdkInfo.getInstance().screenWidth + "_" + SdkInfo.getInstance().screenHeight + "\"");
        sb.append(",\"area\":");
        sb.append("\"" + SdkInfo.getInstance().area + "\"");
        sb.append(",\"lang\":");
        sb.append("\"" + SdkInfo.getInstance().gameLang + "\"");
        sb.append(",\"package\":");
        sb.append("\"" + SdkInfo.getInstance().bundleId + "\"");
        sb.append(",\"manufacturer\":");
        sb.append("\"" + SdkInfo.getInstance().appVersion + "\"");

        StringBuilder paramsJsonBuilder = new StringBuilder();
        paramsJsonBuilder.append("{");
        paramsJsonBuilder.append("\"vip_level\":");
        // vip_level and level are written unquoted, as JSON numbers; an empty or missing value
        // becomes 0, otherwise the stored string is inserted as it is.
        paramsJsonBuilder.append(TextUtils.isEmpty(vipLevel) ? 0 : vipLevel);
        paramsJsonBuilder.append(",\"level\":");
        paramsJsonBuilder.append(TextUtils.isEmpty(level) ? 0 : level);
        paramsJsonBuilder.append(",\"online_time\":");
        // Always positive here, because the constructor rejects records without a positive
        // online_time.
        paramsJsonBuilder.append(onlineTime);
        paramsJsonBuilder.append("}");

        sb.append(",\"params\":");
        sb.append(paramsJsonBuilder.toString());


        StringBuilder statusJsonBuilder = new StringBuilder();
        statusJsonBuilder.append("{");
        statusJsonBuilder.append("\"sdk_version\":");
        statusJsonBuilder.append("\"" + "5.2.2" + "\"");
        statusJsonBuilder.append(",\"game_version\":");
        statusJsonBuilder.append("\"" + SdkInfo.getInstance().bundleVersion + "\"");

        // Brand, a comma, then the model URL-encoded as UTF-8: brand "Acme" and model "X 10" give
        // "Acme,X+10". If UTF-8 were rejected, the raw model is used instead.
        String tmpStr = SdkInfo.getInstance().phoneBrand + ",";
        try {
            tmpStr += URLEncoder.encode(SdkInfo.getInstance().phoneModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            tmpStr+=SdkInfo.getInstance().phoneModel;
        }
        statusJsonBuilder.append(",\"phonebrand\":");
        statusJsonBuilder.append("\"" + tmpStr + "\"");
        statusJsonBuilder.append(",\"!roleid\":");
        statusJsonBuilder.append("\"" + roleId + "\"");
        statusJsonBuilder.append(",\"!rolename\":");
        // quote adds the surrounding quotes and escapes the name, so quotes or backslashes in a
        // role name keep the JSON valid.
        statusJsonBuilder.append(JSONObject.quote(roleName));
        statusJsonBuilder.append("}");

        sb.append(",\"status\":");
        sb.append(statusJsonBuilder.toString());


        // user_info repeats the attribution adgroup and creative under reg_channel3 and
        // reg_channel4, using "" when there is no attribution.
        StringBuilder userInfoJsonBuilder = new StringBuilder();
        userInfoJsonBuilder.append("{");

        if (attribution != null) {
            userInfoJsonBuilder.append("\"reg_channel3\":");
            userInfoJsonBuilder.append("\"" + (TextUtils.isEmpty(attribution.adgroup)? "":attribution.adgroup) + "\"");
            userInfoJsonBuilder.append(",\"reg_channel4\":");
            userInfoJsonBuilder.append("\"" + (TextUtils.isEmpty(attribution.creative)? "":attribution.creative) + "\"");
        } else {
            userInfoJsonBuilder.append("\"reg_channel3\":");
            userInfoJsonBuilder.append("\"" + "" + "\"");
            userInfoJsonBuilder.append(",\"reg_channel4\":");
            userInfoJsonBuilder.append("\"" + "" + "\"");
        }
        userInfoJsonBuilder.append("}");


        sb.append(",\"user_info\":");
        sb.append(userInfoJsonBuilder.toString());

        // The shared parameters are copied through JSONObject, so their values are escaped. The
        // string fields above other than the role name are concatenated without escaping.
        if (!GlobalState.sharedParams.isEmpty()) {
            JSONObject superPropertyJsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : GlobalState.sharedParams.entrySet()) {
                try {
                    superPropertyJsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sb.append(",\"session_properties\":");
            sb.append(superPropertyJsonObject.toString());
        } else {
            sb.append(",\"session_properties\":{}");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Reads timestamp, eventName, the param lists and maps, GlobalState.currentUser and
     * GlobalState.sharedParams as they are at call time, so the payload is a snapshot taken inside
     * the constructor.
     */
    private String buildEventJson() {
        StringBuilder sb = new StringBuilder();
        AdjustAttribution attribution;


        sb.append("{");
        sb.append("\"appid\":");
        sb.append("\"" + SdkInfo.getInstance().mdataAppId + "\"");

        String sdk_channel_init = "sdk_channel_init";
        String sdk_channel_login = "sdk_channel_login";
        String sdk_channel_setuserInfo = "sdk_channel_setuserinfo";
        String sdk_channel_setuserInfo_roleid = "sdk_channel_setuserinfo_roleid";
        String sdk_init = "sdk_init";
        String sdk_ping = "sdk_ping";
        String sdk_setuserInfo_roleid ="sdk_setuserinfo_roleid";

        // The four sdk_channel_* names are reported under the shared event name "sdk_channel"; the
        // real name is kept only in the eventname column.
        boolean isImportantEvent = sdk_channel_init.equals(eventName) ||
                sdk_channel_login.equals(eventName) ||
                sdk_channel_setuserInfo.equals(eventName) ||
                sdk_channel_setuserInfo_roleid.equals(eventName);


        // uuid is the hashed device id for the init and ping events, the account uid for channel
        // login and setuserinfo, and the role id for the two roleid events. The named branches
        // after the first read currentUser directly, so they expect a user to be set. Any other
        // name uses the uid, or the hashed device id when there is no user or its uid is empty.
        if (sdk_channel_init.equals(eventName) || sdk_init.equals(eventName) || sdk_ping.equals(eventName)) {
            sb.append(",\"uuid\":");
            sb.append("\"" + Hasher.hash(SdkUtils.getDeviceId()) + "\"");
        } else if (sdk_channel_login.equals(eventName)) {
            sb.append(",\"uuid\":");
            sb.append("\"" + GlobalState.currentUser.uid + "\"");
        } else if (sdk_channel_setuserInfo.equals(eventName)) {
            sb.append(",\"uuid\":");
            sb.append("\"" + GlobalState.currentUser.uid + "\"");
        } else if (sdk_channel_setuserInfo_roleid.equals(eventName)) {
            sb.append(",\"uuid\":");
            sb.append("\"" + GlobalState.currentUser.roleId + "\"");
        } else if (sdk_setuserInfo_roleid.equals(eventName)) {
            sb.append(",\"uuid\":");
            sb.append("\"" + GlobalState.currentUser.roleId + "\"");
        } else {
            sb.append(",\"uuid\":");
            sb.append("\"" + (GlobalState.currentUser != null && !TextUtils.isEmpty(GlobalState.currentUser.uid)?GlobalState.currentUser.uid:Hasher.hash(SdkUtils.getDeviceId())) + "\"");
        }

        sb.append(",\"udid\":");
        // udid is always the raw device id, while uuid may carry its hash.
        sb.append("\"" + SdkUtils.getDeviceId() + "\"");

        sb.append(",\"uaid\":");
        // The user's uuid field, or "" when no user is set.
        sb.append("\"" + (GlobalState.currentUser!=null? GlobalState.currentUser.uuid: "") + "\"");

        if (isImportantEvent) {
            sb.append(",\"event\":");
            sb.append("\"sdk_channel\"");
        } else {
            sb.append(",\"event\":");
            sb.append("\"" + eventName + "\"");
        }

        sb.append(",\"server_id\":");
        sb.append("\"" + ((GlobalState.currentUser!=null&&!TextUtils.isEmpty(GlobalState.currentUser.serverId))? GlobalState.currentUser.serverId:"") + "\"");

        sb.append(",\"__time_shift\":");
        // timestamp was set to the current time just before this call, so this is normally "0":
        // any gap under one second truncates to zero.
        sb.append("\"" + (timestamp - System.currentTimeMillis()) / 1000 + "\"");

        attribution = Adjust.getAttribution();
        if (attribution != null) {
            sb.append(",\"channel\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.network)? "":attribution.network) + "\"");
            sb.append(",\"subchannel\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.campaign)? "":attribution.campaign) + "\"");
            sb.append(",\"subchannel_\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.adgroup)? "":attribution.adgroup)+ "\"");
            sb.append(",\"subchannel__\":");
            sb.append("\"" + (TextUtils.isEmpty(attribution.creative)? "":attribution.creative)+ "\"");
        } else {

            sb.append(",\"channel\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel_\":");
            sb.append("\"" + "" + "\"");
            sb.append(",\"subchannel__\":");
            sb.append("\"" + "" + "\"");
        }




        sb.append(",\"locale\":");
        sb.append("\"" + (TextUtils.isEmpty(Locale.getDefault().getLanguage())?"":Locale.getDefault().getLanguage()) +(TextUtils.isEmpty(Locale.getDefault().getCountry())? "":("_" + Locale.getDefault().getCountry())) + "\"");
        sb.append(",\"version\":");
        sb.append("\"" + SdkInfo.getInstance().osVersion + "\"");
        sb.append(",\"os\":");
        sb.append("\"android\"");
        sb.append(",\"browser\":");
        sb.append("\"\"");
        sb.append(",\"screen\":");
        sb.append("\"" + SdkInfo.getInstance().screenWidth + "_" + SdkInfo.getInstance().screenHeight + "\"");
        sb.append(",\"area\":");
        sb.append("\"" + SdkInfo.getInstance().area + "\"");
        sb.append(",\"lang\":");
        sb.append("\"" + SdkInfo.getInstance().gameLang + "\"");
        sb.append(",\"package\":");
        sb.append("\"" + SdkInfo.getInstance().bundleId + "\"");
        sb.append(",\"manufacturer\":");
        sb.append("\"" + SdkInfo.getInstance().appVersion + "\"");


        StringBuilder paramsJsonBuilder = new StringBuilder();
        paramsJsonBuilder.append("{");
        // paramList takes precedence; its items are joined by commas inside braces, so
        // ["\"a\":1","\"b\":2"] gives {"a":1,"b":2}, and an empty list gives {}.
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                paramsJsonBuilder.append(paramList.get(i));
                if (i + 1 < paramList.size()) {
                    paramsJsonBuilder.append(",");
                }
            }
            paramsJsonBuilder.append("}");
            sb.append(",\"params\":");
            sb.append(paramsJsonBuilder.toString());
        } else if (paramMap != null) {
            // Copied entry by entry, so a single value that JSONObject rejects is printed and
            // skipped rather than dropping the whole params object.
            JSONObject newObj = new JSONObject();

            for (Map.Entry<String, Object> stringObjectEntry : paramMap.entrySet()) {
                try {
                    newObj.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sb.append(",\"params\":");
            sb.append(newObj.toString());
        } else {
            sb.append(",\"params\":");
            sb.append("{}");
        }


        // Every event carries a copy of GlobalState.sharedParams as it is when the event is built;
        // later changes do not affect stored payloads.
        if (!GlobalState.sharedParams.isEmpty()) {
            JSONObject superPropertyJsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : GlobalState.sharedParams.entrySet()) {
                try {
                    superPropertyJsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sb.append(",\"session_properties\":");
            sb.append(superPropertyJsonObject.toString());
        } else {
            sb.append(",\"session_properties\":{}");
        }


        StringBuilder statusJsonBuilder = new StringBuilder();
        statusJsonBuilder.append("{");
        statusJsonBuilder.append("\"sdk_version\":");
        statusJsonBuilder.append("\"" + "5.2.2" + "\"");

        statusJsonBuilder.append(",");
        statusJsonBuilder.append("\"game_version\":");
        statusJsonBuilder.append("\"" + SdkInfo.getInstance().bundleVersion + "\"");

        // extraParamList takes precedence over extraParamMap; only one of the two is ever written
        // into status.
        if (extraParamList != null) {
            for (String item : extraParamList) {
                statusJsonBuilder.append(",");
                statusJsonBuilder.append(item);
            }
        } else if (extraParamMap != null) {
            // Values are written in their string form between quotes, e.g. level=5 becomes
            // "level":"5".
            for (Map.Entry<String, Object> objectEntry : extraParamMap.entrySet()) {
                statusJsonBuilder.append(",");
                statusJsonBuilder.append("\"");
                statusJsonBuilder.append(objectEntry.getKey());
                statusJsonBuilder.append("\"");
                statusJsonBuilder.append(":");
                statusJsonBuilder.append("\"");
                statusJsonBuilder.append(objectEntry.getValue());
                statusJsonBuilder.append("\"");
            }
        }

        String modelContent = SdkInfo.getInstance().phoneBrand + ",";
        try {
            modelContent += URLEncoder.encode(SdkInfo.getInstance().phoneModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            modelContent += SdkInfo.getInstance().phoneModel;
        }
        statusJsonBuilder.append(",\"phonebrand\":");
        statusJsonBuilder.append("\"" + modelContent + "\"");

        statusJsonBuilder.append(",\"!roleid\":");
        // Role id and role name come from currentUser, or "" when no user is set; the name is
        // quoted and escaped by JSONObject.quote.
        statusJsonBuilder.append("\"" + (GlobalState.currentUser!=null? GlobalState.currentUser.roleId:"") + "\"");

        statusJsonBuilder.append(",\"!rolename\":");
        statusJsonBuilder.append(JSONObject.quote(GlobalState.currentUser!=null? GlobalState.currentUser.roleName:""));
        statusJsonBuilder.append("}");

        sb.append(",\"status\":");
        sb.append(statusJsonBuilder.toString());



        StringBuilder userInfoJsonBuilder = new StringBuilder();
        userInfoJsonBuilder.append("{");
        if (attribution != null) {
            userInfoJsonBuilder.append("\"reg_channel3\":");
            userInfoJsonBuilder.append("\"" + (TextUtils.isEmpty(attribution.adgroup)? "":attribution.adgroup)+ "\"");
            userInfoJsonBuilder.append(",\"reg_channel4\":");
            userInfoJsonBuilder.append("\"" + (TextUtils.isEmpty(attribution.creative)? "":attribution.creative)+ "\"");
        } else {
            userInfoJsonBuilder.append("\"reg_channel3\":");
            userInfoJsonBuilder.append("\"" + "" + "\"");
            userInfoJsonBuilder.append(",\"reg_channel4\":");
            userInfoJsonBuilder.append("\"" + "" + "\"");
        }
        userInfoJsonBuilder.append("}");

        sb.append(",\"user_info\":");
        sb.append(userInfoJsonBuilder.toString());

        sb.append("}");
        return sb.toString();
    }

    /**
     * Inserts the event as a new mdata_events row with ext2 "1", so loadPendingEvents ignores it
     * until the flag is reset. createtime holds the event timestamp in milliseconds, and the
     * returned row id is narrowed to int and stored in dbId.
     */
    private void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("eventname", eventName);
        values.put("eventtype", SdkPlatformConstant.REPORT_TYPE_MDATA);
        values.put("eventcontent", content);
        values.put("createtime", timestamp);
        values.put("ext2", "1");
        long insert = SdkConfig.getDatabase().insert("mdata_events", values);
        dbId = (int) insert;
        SdkUtils.log("Mdata", eventName + "插入完成 id = " + insert);
    }

    /**
     * Leaves every field unset and saves nothing; loadPendingEvents fills the fields from a stored
     * row, and SimpleEvent chains to it so that none of the building or reporting above runs.
     */
    public DataEvent() {
    }

    /**
     * Stores ext1 on the row with the given eventid and sets its ext2 to "0", which makes
     * loadPendingEvents return that row again. Failures are printed and swallowed, so the caller
     * gets no signal.
     */
    public static void updateExt1ById(int id, String ext1) {
        try {
            ContentValues values = new ContentValues();
            values.put("ext1", ext1);
            values.put("ext2", "0");
            // The where clause is built by concatenating the int id, with no bound arguments.
            boolean result = SdkConfig.getDatabase().update("mdata_events", values, "eventid=" + id);
            SdkUtils.log("Mdata", "更新" + (result ? "完成" : "失败") + "；eventID=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row with that eventid; the id is passed as a bound argument.
     */
    public static void deleteById(String id) {
        SdkConfig.getDatabase().delete("mdata_events", "eventid=?", new String[]{id});
    }

    /**
     * Turns ext2 from "1" to "0" on every row holding "1", so every stored row, including ones
     * just created, becomes eligible for loadPendingEvents.
     */
    public static void resetUploadFlags() {
        try {
            ContentValues updateContent = new ContentValues();
            updateContent.put("ext2", "0");
            SdkConfig.getDatabase().update("mdata_events", updateContent, "ext2=1");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Reads at most 20 stored events whose ext2 is not "1", oldest first.
    public static List<EventInfo> loadPendingEvents() {
        List<EventInfo> list = new ArrayList<EventInfo>();
        Cursor c = null;
        try {
            // The limit "0,20" means offset 0 and at most 20 rows; rows with an unrecognised event
            // type are skipped below but still count toward the 20.
            c = SdkConfig.getDatabase().queryLimited("mdata_events", null, "ext2!=?",
                    new String[]{"1"}, "createtime asc ", "0,20");
            if (c == null) {
                SdkUtils.logError("Database", "DB is null");
                return list;
            }
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int eventIdCol = c.getColumnIndex("eventid");
                int eventNameCol = c.getColumnIndex("eventname");
                int eventTypeCol = c.getColumnIndex("eventtype");
                int eventContentCol = c.getColumnIndex("eventcontent");
                int createTimeCol = c.getColumnIndex("createtime");
                int ext1Col = c.getColumnIndex("ext1");
                int ext2Col = c.getColumnIndex("ext2");
                // eventtype was stored as an integer and is read back as text, then matched
                // against the string form of each type constant.
                String eventType = c.getString(eventTypeCol);
                String eventName = c.getString(eventNameCol);
                int id = c.getInt(eventIdCol);
                String content = c.getString(eventContentCol);
                String createtime = c.getString(createTimeCol);
                String ext1 = c.getString(ext1Col);
                String ext2 = c.getString(ext2Col);
                // Rows of the MDATA type become DataEvent with both ext columns, and SDK-type rows
                // become SimpleEvent without ext1 or ext2.
                if (eventType.equals(String.valueOf(SdkPlatformConstant.REPORT_TYPE_MDATA))) {
                    DataEvent dataEvent = new DataEvent();
                    dataEvent.dbId = id;
                    dataEvent.content = content;
                    dataEvent.eventName = eventName;
                    dataEvent.type = Integer.valueOf(eventType);
                    // createtime must parse as a long; a parse failure jumps to the catch below,
                    // which still returns the events gathered so far.
                    dataEvent.timestamp = Long.valueOf(createtime);
                    dataEvent.ext1 = ext1;
                    dataEvent.ext2 = ext2;
                    list.add(dataEvent);
                } else if (eventType.equals(String.valueOf(SdkPlatformConstant.REPORT_TYPE_SDK))) {
                    SimpleEvent simpleEvent = new SimpleEvent();
                    simpleEvent.eventName = eventName;
                    simpleEvent.content = content;
                    simpleEvent.timestamp = Long.valueOf(createtime);
                    simpleEvent.type = Integer.valueOf(eventType);
                    simpleEvent.dbId = id;
                    list.add(simpleEvent);
                }
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }


}
