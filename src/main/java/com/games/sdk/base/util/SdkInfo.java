/*
 * Holds one shared record, reached through getInstance, of game settings and device facts as
 * public mutable fields that other code writes and reads directly. collectDeviceInfo fills the OS,
 * brand, model, screen, package, version, language, SIM-country and network fields, then sets the
 * ready flag. updateNetwork refreshes just the two network fields. toDeviceJson reads the fields
 * at call time and adds the SDK version, device id and current default locale from SdkUtils and
 * the platform, so what it sends depends on whether settings loading and device collection have
 * run first.
 */
package com.games.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Settings of the game (read from the string resources by SdkConfig.init) and facts about the
 * device, screen, network and locale (filled by SdkUtils.init through collectDeviceInfo).
 */
public class SdkInfo {

    /**
     * Created when the class loads; the private constructor keeps it the only instance, so every
     * caller sees the same fields.
     */
    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    // Settings of the game; an empty resource keeps these defaults.
    public String gameCode = "";
    public String storeCode = "";
    public String signSecret = "";
    public String orderVerificationSecret = "";
    public String sdkEnvironment = "";
    public String mdataAppId = "";
    public String googlePlayAppId = "";
    public String facebookAppId = "";
    public String facebookSharingUrl = "";
    public String adjustAppToken = "";
    public String adjustDefaultTracker = "";
    public String elmetiaAppKey = "";
    public String elmetiaAppSecret = "";
    public String lineAppChannelId = "";
    public String twitterConsumerKey = "";
    public String twitterConsumerSecret = "";
    /**
     * The one numeric setting; it starts at 0 rather than an empty string.
     */
    public int vkAppId;
    public String vkSharingUrl = "";
    public String twitterSharingUrl = "";
    public String noticeUrl = "";

    // Language chosen by the game (as LocaleContextWrapper takes it; empty follows the device)
    // and the device's language.
    public String gameLang = "";
    public String language = "";

    public String area = "";
    public String country = "";
    /**
     * Set only from the SIM's ISO country in collectDeviceInfo, upper-cased; it stays empty when
     * no SIM country is reported.
     */
    public String fallbackCountry = "";
    public String referrer = "";

    // Device, screen and network.
    public String deviceId = "";
    public String deviceName = "";
    public String osVersion = "";
    public String phoneBrand = "";
    public String phoneModel = "";
    public String screenWidth = "";
    public String screenHeight = "";
    public String netType = "";
    public String netSubtype = "";
    public String gpuType = "";

    // The app.
    public String bundleId = "";
    public String appVersion = "";
    public String bundleVersion = "";

    /**
     * Becomes true only at the end of collectDeviceInfo and is never set back to false in this
     * class.
     */
    private boolean ready;

    private SdkInfo() {
    }

    public void setMdataAppId(String mdataAppId) {
        this.mdataAppId = mdataAppId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * True once the device information has been collected at init.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Fills the device, screen, app, network and locale fields from the context.
     */
    void collectDeviceInfo(Context context) {
        // Each null Build value becomes "", so these fields keep the empty-string form of their
        // defaults.
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        phoneBrand = Build.BRAND == null ? "" : Build.BRAND;
        phoneModel = Build.MODEL == null ? "" : Build.MODEL;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size from the resources' display metrics, e.g. 1080 and 2340, which toDeviceJson
        // joins as "1080_2340".
        screenWidth = String.valueOf(metrics.widthPixels);
        screenHeight = String.valueOf(metrics.heightPixels);
        bundleId = context.getPackageName();
        // A failed package lookup is only logged; appVersion and bundleVersion then keep whatever
        // they held before.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(bundleId, 0);
            appVersion = info.versionName == null ? "" : info.versionName;
            // The integer version code is kept as text, e.g. 42 becomes "42".
            bundleVersion = String.valueOf(info.versionCode);
        } catch (Exception e) {
            SdkUtils.logError("SdkInfo", "package info: " + e.getMessage());
        }
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty or null SIM country leaves fallbackCountry unchanged; "us" becomes "US",
            // and Locale.US keeps the upper-casing independent of the device's language rules.
            if (tm != null && tm.getSimCountryIso() != null && tm.getSimCountryIso().length() > 0) {
                fallbackCountry = tm.getSimCountryIso().toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            SdkUtils.logError("SdkInfo", "sim country: " + e.getMessage());
        }
        updateNetwork(context);
        // Set after every step, including steps whose failures were only logged, so isReady says
        // collection ran, not that every field is filled.
        ready = true;
    }

    /**
     * Writes the type and subtype of the active network; empty when there is none.
     */
    void updateNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none and clears both fields.
        if (info != null && info.isConnected()) {
            netType = info.getTypeName() == null ? "" : info.getTypeName();
            netSubtype = info.getSubtypeName() == null ? "" : info.getSubtypeName();
        } else {
            netType = "";
            netSubtype = "";
        }
    }

    /**
     * The client-info header: the game, device, screen, network and locale as one JSON object.
     */
    public String toDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("game_code", gameCode);
            json.put("store_code", storeCode);
            // The device id comes from SdkUtils.getDeviceId, not the deviceId field, so the first
            // call may create and store one.
            json.put("sdk_version", SdkUtils.getSdkVersion());
            json.put("os", "android");
            json.put("os_version", osVersion);
            json.put("device_id", SdkUtils.getDeviceId());
            json.put("brand", phoneBrand);
            json.put("model", phoneModel);
            json.put("screen", screenWidth + "_" + screenHeight);
            json.put("net_type", netType);
            json.put("net_subtype", netSubtype);
            json.put("package", bundleId);
            json.put("app_version", appVersion);
            json.put("bundle_version", bundleVersion);
            json.put("lang", gameLang);
            // Read from the current default locale, not from the language field, so a locale
            // change after collection shows here.
            json.put("locale", Locale.getDefault().toString());
            json.put("country", country);
            json.put("referrer", referrer);
        } catch (JSONException e) {
            SdkUtils.logError("SdkInfo", "toDeviceJson: " + e.getMessage());
        }
        return json.toString();
    }
}
