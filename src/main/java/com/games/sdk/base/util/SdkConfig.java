/*
 * Keeps process-wide SDK state in static fields: the application context, two lazily built Volley
 * request queues, the DbManager and a saved LocaleList. initSdk must run before the rest, because
 * the queue, database, shared preference and resource getters all read the stored context. init
 * then copies configuration string resources, looked up by name, into the SdkInfo singleton. Each
 * key has its own try, so one missing or bad entry logs an event while the others still load, and
 * an empty value leaves the earlier SdkInfo value in place.
 */
package com.games.sdk.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.games.sdk.base.db.DbManager;
import com.games.sdk.base.module.ModuleInitializer;

import javax.net.ssl.HttpsURLConnection;

public class SdkConfig {
    /**
     * Set to the application context by initSdk, but setContext stores whatever Context it is
     * given.
     */
    private static Context context;
    private static RequestQueue requestQueue;
    private static RequestQueue backgroundRequestQueue;
    private static DbManager database;
    private static LocaleList locales;

    public static void initSdk(Context context) {
        // Storing the application context keeps this static field from holding an Activity alive.
        SdkConfig.context = context.getApplicationContext();
        SdkUtils.initialize();
        // Called for the side effect of creating the shared queue and database before the
        // following steps use them.
        getRequestQueue();
        getDatabase();
        // These receive the context as passed in, not the application context stored above.
        SdkUtils.initWithContext(context);
        ModuleInitializer.initialize(context);
        initSharedPreferences();
        GlobalState.lastSyncTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Captured once here for LocaleContextWrapper; updateLocales refreshes it, and below
            // Android N it stays null.
            locales = context.getResources().getConfiguration().getLocales();
        }
        // From here on every HttpsURLConnection that does not set its own factory uses
        // TlsSocketFactory.
        HttpsURLConnection.setDefaultSSLSocketFactory(new com.android.http.TlsSocketFactory());
    }

    /**
     * Expects initSdk or setContext to have set the context; with none, each lookup throws, is
     * caught and logged, and nothing is stored.
     */
    public static void init() {
        try {
            //读取 Trackinfo.xml 中的配置
            String storeCode = context.getString(SdkUtils.getResourceId("string", "store_code"));
            if (!TextUtils.isEmpty(storeCode)) {
                SdkInfo.getInstance().storeCode = storeCode;
            }
        } catch (Exception e) {
            // A failed lookup is only logged through SdkUtils2.logEventWithFlag under a key naming
            // the entry, and init goes on to the next one.
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_store_code", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String gameCode = context.getString(SdkUtils.getResourceId("string", "game_code"));
            if (!TextUtils.isEmpty(gameCode)) {
                SdkInfo.getInstance().gameCode = gameCode;
                // The demo value triggers a warning but is still stored as the game code.
                if ("mtester".equals(gameCode)) {
                    SdkUtils.logWarn("SDK_init", "不能直接使用Demo中的Trackinfo.xml文件，如需文件请向运营索要");
                }
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_game_code", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String signSecret = context.getResources().getString(SdkUtils.getResourceId("string", "sign_secret"));
            if (!TextUtils.isEmpty(signSecret)) {
                SdkInfo.getInstance().signSecret = signSecret;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_sign_secret", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String orderVerificationSecret = context.getResources().getString(SdkUtils.getResourceId("string", "order_verification_secret"));
            if (!TextUtils.isEmpty(orderVerificationSecret)) {
                SdkInfo.getInstance().orderVerificationSecret = orderVerificationSecret;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_order_verification_secret", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String env = context.getResources().getString(SdkUtils.getResourceId("string", "sdk_environment"));
            if (!TextUtils.isEmpty(env)) {
                // The environment is applied to SdkUtils before being recorded in SdkInfo.
                SdkUtils.setEnvironment(env);
                SdkInfo.getInstance().sdkEnvironment = env;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_environment", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String id = context.getString(SdkUtils.getResourceId("string", "mdata_app_id"));
            if (!TextUtils.isEmpty(id)) {
                SdkInfo.getInstance().setMdataAppId(id);
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_mdata_app_id", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String googlePlayAppId = context.getString(SdkUtils.getResourceId("string", "googleplay_app_id"));
            if (!TextUtils.isEmpty(googlePlayAppId)) {
                SdkInfo.getInstance().googlePlayAppId = googlePlayAppId;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_googleplay_app_id", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String id = context.getString(SdkUtils.getResourceId("string", "facebook_app_id"));
            if (!TextUtils.isEmpty(id)) {
                SdkInfo.getInstance().facebookAppId = id;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_fb_id", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String url = context.getString(SdkUtils.getResourceId("string", "facebook_sharing_url"));
            if (!TextUtils.isEmpty(url)) {
                SdkInfo.getInstance().facebookSharingUrl = url;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_facebook_sharing_url", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String token = context.getString(SdkUtils.getResourceId("string", "adjust_app_token"));
            if (!TextUtils.isEmpty(token)) {
                SdkInfo.getInstance().adjustAppToken = token;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_adjust", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String token = context.getString(SdkUtils.getResourceId("string", "adjust_default_tracker"));
            if (!TextUtils.isEmpty(token)) {
                SdkInfo.getInstance().adjustDefaultTracker = token;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "adjust_default_tracker", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String key = context.getString(SdkUtils.getResourceId("string", "elmetia_app_key"));
            if (!TextUtils.isEmpty(key)) {
                SdkInfo.getInstance().elmetiaAppKey = key;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_elmetia_key", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String secret = context.getString(SdkUtils.getResourceId("string", "elmetia_app_secret"));
            if (!TextUtils.isEmpty(secret)) {
                SdkInfo.getInstance().elmetiaAppSecret = secret;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_elmetia_secret", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String id = context.getString(SdkUtils.getResourceId("string", "line_app_channel_id"));
            if (!TextUtils.isEmpty(id)) {
                SdkInfo.getInstance().lineAppChannelId = id;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_line_app_channel_id", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String key = context.getString(SdkUtils.getResourceId("string", "twitter_consumer_key"));
            if (!TextUtils.isEmpty(key)) {
                SdkInfo.getInstance().twitterConsumerKey = key;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_twitter_key", null, "Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String secret = context.getString(SdkUtils.getResourceId("string", "twitter_consumer_secret"));
            if (!TextUtils.isEmpty(secret)) {
                SdkInfo.getInstance().twitterConsumerSecret = secret;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_twitter_secret", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String id = context.getString(SdkUtils.getResourceId("integer", "vk_app_id"));
            if (!TextUtils.isEmpty(id)) {
                // The resource is typed integer but read as text and parsed; text that is not a
                // number throws NumberFormatException, which the catch below logs.
                SdkInfo.getInstance().vkAppId = Integer.valueOf(id);
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_vk_id", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String url = context.getString(SdkUtils.getResourceId("string", "vk_sharing_url"));
            if (!TextUtils.isEmpty(url)) {
                SdkInfo.getInstance().vkSharingUrl = url;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_vk_sharing_url", null, "Trackinfo.xml 配置不正确，请检查");

        }
        try {
            String url = context.getString(SdkUtils.getResourceId("string", "twitter_sharing_url"));
            if (!TextUtils.isEmpty(url)) {
                SdkInfo.getInstance().twitterSharingUrl = url;
            }
        } catch (Exception e) {
            SdkUtils2.logEventWithFlag(false, "SDK_init_sdk_twitter_sharing_url", null, "Trackinfo.xml 配置不正确，请检查");

        }
    }

    /**
     * Null until initSdk or setContext runs.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SdkConfig.context = context;
    }

    public static String getPackageName() {
        // Dereferences the stored context, so a context must be set first.
        return SdkConfig.getContext().getPackageName();
    }

    public static DbManager getDatabase() {
        // Created on the first call and reused afterwards, with the table statements from
        // DbSchema.
        if (database == null) {
            database = new DbManager(getContext(), DbSchema.createTableStatements,
                    DbSchema.upgradeStatements);
        }

        return database;
    }

    public static RequestQueue getRequestQueue() {
        try {
            // Created once and reused; if creation throws, for example with no context set, the
            // error is printed and null is returned.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
            }
            return requestQueue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestQueue getBackgroundRequestQueue() {
        try {
            if (backgroundRequestQueue == null) {
                // A second queue built the same way, kept apart from requestQueue so background
                // requests do not share it.
                backgroundRequestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
            }
            return backgroundRequestQueue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void initSharedPreferences() {
        // Without a context this returns early and GlobalState.sharedPrefs is left as it was.
        if (getContext() == null) {
            return;
        }
        GlobalState.sharedPrefs = getContext().getApplicationContext().getSharedPreferences("sdk_shared_preferences", android.content.Context.MODE_PRIVATE);
    }

    public static LocaleList getLocaleList() {
        return locales;
    }

    public static void updateLocales(Configuration configuration) {
        // Below Android N the call changes nothing, so the list saved earlier, or null, stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locales = configuration.getLocales();
        }
    }
}
