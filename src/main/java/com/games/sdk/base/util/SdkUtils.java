/*
 * Gathers the SDK's static entry points around shared state: the application context in
 * appContext, the lazily opened preference file in GlobalState, and flags for initialization,
 * timers, login and environment. Start-up runs in order: initContext obtains the context and
 * configuration through SdkConfig; init then reads the settings, applies orientation and language,
 * restores the stored session, schedules background tasks on the EventReportManager and
 * PurchaseStore timers and reports init events. release cancels the PurchaseStore timer and stops
 * EventReportManager, and a later init builds fresh timers. Login and role data move through
 * GlobalState.currentUser, are saved as one JSON preference by saveUserInfo and are read back by
 * readStoredSession. Events are routed by report type, and payment and product results reach
 * callers through callbacks.
 */
package com.games.sdk.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.sdk.SdkApplication;
import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.DataEvent;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.SimpleEvent;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.event.SdkRefreshTask;
import com.games.sdk.base.event.UrlPingTask;
import com.games.sdk.base.order.PurchaseStore;
import com.games.sdk.base.order.SamsungUnfinishedOrderTask;
import com.games.sdk.base.order.UnfinishedOrderTask;
import com.games.sdk.base.view.Menu;
import com.games.sdk.service.RegistrationIntentService;
import com.games.sdk.vo.CountryUtils;
import com.games.sdk.vo.ProductInfo;
import com.games.sdk.vo.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers of the SDK: logging, messages, resources by name, preferences, validators,
 * start-up and release, login state, event dispatch and the payment result.
 */
public class SdkUtils {

    private static final String TAG = "SdkUtils";
    /**
     * Returned by getSdkVersion and sent as sdk_version in SdkInfo.toDeviceJson.
     */
    private static final String SDK_VERSION = "5.2.2";

    /** Preference keys of the SDK's own values. */
    private static final String PREF_DEVICE_ID = "sdk_device_id";
    /**
     * Holds the whole session as one JSON string that saveUserInfo writes and readStoredSession
     * parses.
     */
    private static final String PREF_LOGIN_SESSION = "sdk_login_session";

    /** Background task timing. */
    private static final long REFRESH_DELAY_MS = 10 * 1000L;
    /**
     * Used by startTasks: the refresh task first runs 10 s after init and then every 60 s; the
     * unfinished-order tasks start after 5 s and repeat every 10 minutes; the ping runs once after
     * 30 s.
     */
    private static final long REFRESH_PERIOD_MS = 60 * 1000L;
    private static final long ORDER_DELAY_MS = 5 * 1000L;
    private static final long ORDER_PERIOD_MS = 10 * 60 * 1000L;
    private static final long PING_DELAY_MS = 30 * 1000L;
    /**
     * Passed to UrlPingTask along with the host of sdk_server_url.
     */
    private static final int PING_COUNT = 3;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * The whole name must be 6 to 50 of these characters; isValidUsername adds the e-mail rule for
     * names with "@".
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_.@-]{6,50}$");
    /**
     * e.g. "+8613800000000" (13 digits) passes, while "1234" (4 digits) and "12-345" fail.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

    /**
     * Set by initialize, initWithContext and initContext, or lazily by getAppContext from
     * SdkConfig; each path stores the application context, not an activity.
     */
    private static Context appContext;
    private static boolean initialized;
    /**
     * True after release cancelled the timers; a cancelled java.util.Timer cannot schedule again,
     * so startTasks then creates new ones.
     */
    private static boolean timersStopped;
    /**
     * volatile so a value written on one thread is seen by reads on other threads.
     */
    private static volatile boolean loggingIn;
    /**
     * Starts as "production", so isTestMode and isSandbox are false until setEnvironment changes
     * it.
     */
    private static String environment = "production";
    /**
     * uid of the last account passed on by onLoginResult; shouldSkipLoginResult compares the
     * current account against it.
     */
    private static String deliveredUid;
    /**
     * -1 means no activity start has been counted yet; trackLifecycle uses this to tell the first
     * launch from a return.
     */
    private static int startedActivities = -1;

    // ------------------------------------------------------------------ logging

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs an API call report; "<br>" separates its lines.
     */
    public static void logDebug(int level, String msg) {
        // Levels outside VERBOSE (2) to ASSERT (7) fall back to DEBUG, e.g. level 0 or 9 logs at
        // DEBUG; the tag is always "Sdk".
        Log.println(level > Log.ASSERT || level < Log.VERBOSE ? Log.DEBUG : level, "Sdk",
                String.valueOf(msg).replace("<br>", "\n"));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    // ------------------------------------------------------------------ messages

    /**
     * Shows a short toast; calls from other threads are posted to the main thread.
     */
    public static void showToast(final Context context, final String text) {
        // A null context falls back to the application context; with no context at all, or empty
        // text, nothing is shown.
        final Context ctx = context != null ? context : getAppContext();
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showNotice(Activity activity, String text) {
        showToast(activity, text);
    }

    /**
     * Shows the string resource with the given name; a missing name is only logged.
     */
    public static void showToastByName(Context context, String stringResName) {
        // The name is looked up in the app's own package through getResourceId.
        int id = getResourceId("string", stringResName);
        if (id == 0) {
            logError(TAG, "string not found: " + stringResName);
            return;
        }
        showToast(context, context.getString(id));
    }

    public static void showToastByResName(Context context, String stringResName) {
        showToastByName(context, stringResName);
    }

    public static void showDialog(Activity activity, String message, String positiveText,
                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                  DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * Shows the text of a server error code, from the string named
     * sdk_common_errorcode_negative_&lt;code without minus&gt;; an unknown code shows the generic
     * error text followed by the code.
     */
    public static void handleErrorCode(Activity activity, String code) {
        // e.g. code "-101" looks up sdk_common_errorcode_negative_101, while "200" looks up
        // sdk_common_errorcode_200.
        String name = "sdk_common_errorcode_" + (code.startsWith("-") ? "negative_" + code.substring(1) : code);
        int id = getResourceId("string", name);
        if (id != 0) {
            showMessage(activity, activity.getString(id));
            return;
        }
        int generic = getResourceId("string", "sdk_common_errorcode_negative_999");
        // With no generic string either, the message is just two spaces and the code, e.g. "
        // -101".
        showMessage(activity, (generic != 0 ? activity.getString(generic) : "") + "  " + code);
    }

    // ------------------------------------------------------------------ resources, screen, context

    public static Context getAppContext() {
        // Filled on first use from SdkConfig's context when nothing has set it yet; stays null
        // while SdkConfig has no context.
        if (appContext == null && SdkConfig.getContext() != null) {
            appContext = SdkConfig.getContext().getApplicationContext();
        }
        return appContext;
    }

    /**
     * Id of the app's resource with that type and name, 0 when there is none.
     */
    public static int getResourceId(String type, String name) {
        Context ctx = getAppContext();
        if (ctx == null) {
            return 0;
        }
        // getIdentifier returns 0 for an unknown name, which every caller here treats as missing.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * Id of the resource in the given package, 0 when there is none. The SDK's own package name
     * is looked up in the app's package when the resources were merged into it.
     */
    public static int getResourceId(String packageName, String type, String name) {
        Context ctx = getAppContext();
        if (ctx == null) {
            return 0;
        }
        // A lookup in another package that gives 0 is retried in the app's package, where merged
        // resources end up; lookups in "android" are not retried.
        int id = ctx.getResources().getIdentifier(name, type, packageName);
        if (id == 0 && !"android".equals(packageName)) {
            id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        }
        return id;
    }

    public static int getResId(String type, String name) {
        return getResourceId(type, name);
    }

    public static int getIdentifier(String packageName, String type, String name) {
        return getResourceId(packageName, type, name);
    }

    public static float getDensity() {
        Context ctx = getAppContext();
        // Falls back to 1.0 when no context is available, so size conversions still get a factor.
        return ctx == null ? 1.0f : ctx.getResources().getDisplayMetrics().density;
    }

    public static float getScreenDensity() {
        return getDensity();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static View createEmptyView(Activity activity, int layoutId) {
        return inflate(activity, layoutId);
    }

    public static View createLoadingView(Activity activity, int layoutId) {
        return inflate(activity, layoutId);
    }

    private static View inflate(Activity activity, int layoutId) {
        // Inflated with no parent, so the layout's root layout attributes are not applied until
        // the caller adds the view to a container.
        return LayoutInflater.from(activity).inflate(layoutId, (ViewGroup) null);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means not installed; any other exception reaches the
            // caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences preferences() {
        // Opened once on first use and cached in GlobalState; null while no context exists, which
        // readPreference and savePreference both check.
        if (GlobalState.sharedPrefs == null && getAppContext() != null) {
            GlobalState.sharedPrefs = getAppContext().getSharedPreferences("sdk_shared_preferences", Context.MODE_PRIVATE);
        }
        return GlobalState.sharedPrefs;
    }

    /**
     * The stored value with its own type, or def when the key is not stored.
     */
    public static Object readPreference(String key, Object def) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return def;
        }
        // getAll returns each value with the type it was stored as, e.g. an Integer saved by
        // savePreference comes back as an Integer, so callers cast it themselves.
        Object value = sp.getAll().get(key);
        return value == null ? def : value;
    }

    /**
     * Stores the value under its own type; null removes the key.
     */
    public static void savePreference(String key, Object value) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            logError(TAG, "preferences not ready, " + key + " not saved");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Types not listed below, such as Double, fall into the string branch: 1.5d is stored as
        // the text "1.5" and read back as a String.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following readPreference already sees the value.
        editor.apply();
    }

    public static Object getPreference(String key, Object def) {
        return readPreference(key, def);
    }

    public static void putPreference(String key, Object value) {
        savePreference(key, value);
    }

    public static Object getValue(String key, Object def) {
        return readPreference(key, def);
    }

    public static void saveValue(String key, Object value) {
        savePreference(key, value);
    }

    // ------------------------------------------------------------------ validators and phone numbers

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A password may not contain "&", "#" or a space.
     */
    public static boolean isValidPassword(String password) {
        // An empty password passes, since only these three characters are checked.
        return password != null && !password.contains("&") && !password.contains("#") && !password.contains(" ");
    }

    /**
     * 6 to 50 letters, digits or "_ . @ -"; a name with "@" must be an e-mail address.
     */
    public static boolean isValidUsername(String username) {
        if (username == null || !USERNAME.matcher(username).matches()) {
            return false;
        }
        return !username.contains("@") || isValidEmail(username);
    }

    /**
     * 5 to 15 digits, optionally after a "+".
     */
    public static boolean isPhoneFormat(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isPhoneFormat(text);
    }

    /**
     * The country code ("+86") must be a known dialling code, the number digits only, and both
     * together at most 15 digits (E.164) with at least 4 digits after the code.
     */
    public static boolean isValidPhone(String countryCode, String phone) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phone)) {
            return false;
        }
        // e.g. "86" becomes "+86" before it is looked for among the values of CountryUtils.getAll.
        String code = countryCode.startsWith("+") ? countryCode : "+" + countryCode;
        if (!CountryUtils.getAll().containsValue(code) || !TextUtils.isDigitsOnly(phone)) {
            return false;
        }
        // Code digits without "+" plus the number: "+86" with 11 digits gives 2 + 11 = 13 and
        // passes, while 14 digits give 16 and fail.
        int total = code.length() - 1 + phone.length();
        return phone.length() >= 4 && total <= 15;
    }

    /**
     * The dialling code (without "+") that the number starts with, the longest known one; ""
     * when none matches.
     */
    public static String getCountryCode(String phoneWithCode) {
        if (TextUtils.isEmpty(phoneWithCode)) {
            return "";
        }
        // A leading "+" is dropped so the number can be compared with the digits of each code.
        String number = phoneWithCode.startsWith("+") ? phoneWithCode.substring(1) : phoneWithCode;
        String best = "";
        for (String code : CountryUtils.getAll().values()) {
            String digits = code.startsWith("+") ? code.substring(1) : code;
            // Only a strictly longer match replaces the best, so when the known codes include both
            // "1" and "1268", a number starting with 1268 gives "1268"; of two equal-length
            // matches, the first one met is kept.
            if (digits.length() > best.length() && number.startsWith(digits)) {
                best = digits;
            }
        }
        return best;
    }

    public static String getPhoneCountryCode(String phoneWithCode) {
        return getCountryCode(phoneWithCode);
    }

    // ------------------------------------------------------------------ start-up and release

    /**
     * Takes the application context from SdkConfig and marks the start of the SDK.
     */
    public static void initialize() {
        // Throws when SdkConfig has no context, so SdkConfig must be set up before this call.
        Context ctx = SdkConfig.getContext();
        if (ctx == null) {
            throw new IllegalStateException("SdkConfig has no context");
        }
        appContext = ctx.getApplicationContext();
        // Only the first call sets initTime; later calls leave it unchanged.
        if (GlobalState.initTime == 0) {
            GlobalState.initTime = System.currentTimeMillis();
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs once the database exists: collects the device facts and makes the events that were in
     * flight when the process last ended eligible for upload again.
     */
    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        // collectDeviceInfo runs here, so SdkInfo.isReady turns true only after this call.
        SdkInfo.getInstance().collectDeviceInfo(appContext);
        GlobalState.isNetworkAvailable = isNetworkAvailable(appContext);
        // Clears the upload marks on stored events so that they can be sent again.
        DataEvent.resetUploadFlags();
    }

    public static void initContext(Context context) {
        appContext = context.getApplicationContext();
        // SdkConfig is set up from this context only when it has none, so a second call keeps the
        // first configuration.
        if (SdkConfig.getContext() == null) {
            SdkConfig.initSdk(context);
        }
    }

    /**
     * The game's init: reads the settings, applies orientation and language, restores the
     * remembered account, starts the background tasks and the push registration, and sends the
     * init events.
     */
    public static void init(Context context, Boolean orientation, SdkPlatformConstant.Language language) {
        initContext(context);
        // Runs after initContext, which gives SdkConfig a context before it reads the settings.
        SdkConfig.init();
        if (orientation != null) {
            // true selects sensor landscape and false sensor portrait; null leaves platformType as
            // it was.
            GlobalState.platformType = orientation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        if (language != null) {
            setLanguage(context, language);
        }
        // The stored account is only kept as previousUser here; loadUserInfo is what makes it the
        // current user.
        GlobalState.previousUser = readStoredSession();
        // Each call schedules a new set of tasks on the timers.
        startTasks();
        try {
            // If the registration service cannot start, the failure is only logged and init still
            // sends its events.
            ContextCompat.startForegroundService(appContext, new Intent(appContext, RegistrationIntentService.class));
        } catch (Exception e) {
            logError(TAG, "push registration not started: " + e.getMessage());
        }
        EventReportManager.reportData("sdk_init", null, null);
        EventReportManager.reportData("sdk_channel_init", null, null);
        SdkUtils2.trackStep("sdk_track_step1");
    }

    private static void startTasks() {
        // A cancelled Timer rejects new tasks, so after release both timers are replaced before
        // anything is scheduled.
        if (timersStopped) {
            EventReportManager.timer = new Timer();
            PurchaseStore.timer = new Timer();
            timersStopped = false;
        }
        EventReportManager.timer.schedule(new SdkRefreshTask(), REFRESH_DELAY_MS, REFRESH_PERIOD_MS);
        PurchaseStore.timer.schedule(new UnfinishedOrderTask(), ORDER_DELAY_MS, ORDER_PERIOD_MS);
        // A second unfinished-order task joins the same timer, with the same timing, when
        // SdkUtils2 reports its store available.
        if (SdkUtils2.isSamsungAvailable()) {
            PurchaseStore.timer.schedule(new SamsungUnfinishedOrderTask(), ORDER_DELAY_MS, ORDER_PERIOD_MS);
        }
        int urlId = getResourceId("string", "sdk_server_url");
        if (urlId != 0) {
            // Only the host part of sdk_server_url is pinged; a value with no host, such as a bare
            // path, schedules no ping.
            String host = Uri.parse(appContext.getString(urlId)).getHost();
            if (!TextUtils.isEmpty(host)) {
                EventReportManager.timer.schedule(new UrlPingTask(new String[]{host}, PING_COUNT), PING_DELAY_MS);
            }
        }
    }

    /**
     * Sends what is queued, stops the background tasks and removes the floating menu.
     */
    public static void release() {
        EventReportManager.stop();
        // Only the PurchaseStore timer is cancelled here; the event timer is handled by
        // EventReportManager.stop.
        PurchaseStore.timer.cancel();
        // Makes the next startTasks build new timers instead of using cancelled ones.
        timersStopped = true;
        if (GlobalState.menu != null && GlobalState.menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) GlobalState.menu.getParent()).removeView(GlobalState.menu);
        }
        // Cleared even when the menu had no parent, so a later release or showMenu starts with no
        // menu.
        GlobalState.menu = null;
    }

    /**
     * "sandbox" selects the sandbox; "production" the live service; anything else is a test
     * environment.
     */
    public static void setEnvironment(String env) {
        // Trimmed and lower-cased, e.g. " Sandbox " becomes "sandbox"; null becomes "", which
        // counts as a test environment.
        environment = env == null ? "" : env.trim().toLowerCase();
    }

    public static boolean isSandbox() {
        return "sandbox".equals(environment);
    }

    public static boolean isSandboxMode() {
        return isSandbox();
    }

    public static boolean isTestMode() {
        // Any value other than "production", "sandbox" included, counts as test mode.
        return !"production".equals(environment);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The user center needs a logged-in account.
     */
    public static boolean isUserCenterEnabled() {
        return isLoggedIn();
    }

    public static void setLanguage(Context context, SdkPlatformConstant.Language language) {
        // The same code goes to LanguageManager and to SdkInfo.gameLang, which toDeviceJson sends
        // as lang.
        String code = LanguageManager.getInstance().getLanguageCode(language);
        LanguageManager.getInstance().currentLanguage = code;
        SdkInfo.getInstance().gameLang = code;
    }

    public static void registerReceiver(BroadcastReceiver receiver, String action, Context context) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver, Context context) {
        if (receiver == null) {
            return;
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            logError(TAG, "receiver was not registered");
        }
    }

    /**
     * Creates the floating menu at the position (1-6: left top/middle/bottom, right
     * top/middle/bottom) over the activity's content; a menu shown before is removed.
     */
    public static void showMenu(Activity activity, int position, boolean autoHide) {
        if (GlobalState.menu != null && GlobalState.menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) GlobalState.menu.getParent()).removeView(GlobalState.menu);
        }
        Menu menu = new Menu(activity, position);
        // The menu fills the content area as a layer added over the activity's existing content
        // view.
        activity.addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every SDK screen refreshes the network state when it comes to the front, because the
     * connection receiver only reports connections.
     */
    public static void onActivityResume(Activity activity) {
        updateNetworkState(activity);
    }

    // ------------------------------------------------------------------ lifecycle tracking

    public static void trackOnCreate(Activity activity) {
        trackLifecycle(activity, "create");
    }

    public static void trackOnStart(Activity activity) {
        trackLifecycle(activity, "start");
    }

    public static void trackOnRestart(Activity activity) {
        trackLifecycle(activity, "restart");
    }

    public static void trackOnResume(Activity activity) {
        trackLifecycle(activity, "resume");
    }

    public static void trackOnPause(Activity activity) {
        trackLifecycle(activity, "pause");
    }

    public static void trackOnStop(Activity activity) {
        trackLifecycle(activity, "stop");
    }

    public static void trackOnDestroy(Activity activity) {
        trackLifecycle(activity, "destroy");
    }

    /**
     * Resume and pause drive Adjust's session. Start and stop count the started activities, so
     * that a game whose application is not SdkApplication (which tracks this itself) still
     * reports going to the background and coming back.
     */
    private static void trackLifecycle(Activity activity, String stage) {
        logDebug(TAG, "track " + stage + " " + activity.getClass().getSimpleName());
        if ("resume".equals(stage)) {
            Adjust.onResume();
        } else if ("pause".equals(stage)) {
            Adjust.onPause();
        } else if (!(activity.getApplication() instanceof SdkApplication)) {
            if ("start".equals(stage)) {
                // The count starts at -1, so the first start is not taken for a return.
                if (startedActivities == 0) {
                    EventReportManager.reportData("sdk_restore", null, null);
                    new PlaySessionTracker().restore();
                }
                if (startedActivities == -1) {
                    startedActivities = 0;
                }
                startedActivities++;
            } else if ("stop".equals(stage) && startedActivities > 0) {
                startedActivities--;
                if (startedActivities == 0) {
                    EventReportManager.reportData("sdk_enterback", null, null);
                    new PlaySessionTracker().onBackground();
                }
            }
        }
    }

    public static void trackDeepLink(Activity activity, Uri deeplink) {
        Adjust.appWillOpenUrl(deeplink, activity);
    }

    // ------------------------------------------------------------------ network, login state, user

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void updateNetworkState(Context context) {
        // Updates the shared availability flag and SdkInfo's network fields together, so the
        // reported network type matches the flag.
        GlobalState.isNetworkAvailable = isNetworkAvailable(context);
        SdkInfo.getInstance().updateNetwork(context);
    }

    public static boolean isLoggedIn() {
        LoginSession user = GlobalState.currentUser;
        // Requires a current session, a non-empty token and a session not marked logged out.
        return user != null && !TextUtils.isEmpty(user.token) && !user.isLoggedOut();
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Set by the login code while a login request is under way.
     */
    public static void setLoggingIn(boolean value) {
        loggingIn = value;
    }

    public static boolean hasUserInfo() {
        return GlobalState.currentUser != null;
    }

    /**
     * Restores the remembered account as the current one.
     */
    public static void loadUserInfo() {
        // A missing or unreadable stored session leaves the current user as it was.
        LoginSession session = readStoredSession();
        if (session != null) {
            GlobalState.currentUser = session;
            // The same object goes into both fields, so a change through either one shows in the
            // other.
            GlobalState.userInfo = session;
        }
    }

    /**
     * Remembers the current account, so loadUserInfo and the next start can restore it.
     */
    public static void saveUserInfo() {
        LoginSession user = GlobalState.currentUser;
        if (user == null) {
            // With no current account the stored session is removed, so the next start restores
            // nobody.
            savePreference(PREF_LOGIN_SESSION, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", user.uid);
            json.put("uuid", user.uuid);
            json.put("token", user.token);
            json.put("platform", user.platform);
            json.put("username", user.username);
            json.put("userId", user.userId);
            json.put("sid", user.sid);
            json.put("accountId", user.accountId);
            json.put("accountType", user.accountType);
            json.put("phoneNumber", user.phoneNumber);
            json.put("serverId", user.serverId);
            json.put("serverName", user.serverName);
            json.put("serverType", user.serverType);
            json.put("roleId", user.roleId);
            json.put("roleName", user.roleName);
            json.put("level", user.level);
            json.put("vipLevel", user.vipLevel);
            json.put("status", user.status);
        } catch (JSONException e) {
            logError(TAG, "saveUserInfo: " + e.getMessage());
            // If the JSON cannot be built, the session stored before stays as it was.
            return;
        }
        savePreference(PREF_LOGIN_SESSION, json.toString());
    }

    private static LoginSession readStoredSession() {
        // saveUserInfo stores this key as a String, which the cast relies on; "" is the default
        // when nothing is stored.
        String stored = (String) readPreference(PREF_LOGIN_SESSION, "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            LoginSession session = new LoginSession();
            // optString and optInt give "" and 0 for missing keys, so a session saved with fewer
            // fields still loads.
            session.uid = json.optString("uid");
            session.uuid = json.optString("uuid");
            session.token = json.optString("token");
            session.platform = json.optString("platform");
            session.username = json.optString("username");
            session.userId = json.optString("userId");
            session.sid = json.optString("sid");
            session.accountId = json.optString("accountId");
            session.accountType = json.optString("accountType");
            session.phoneNumber = json.optString("phoneNumber");
            session.serverId = json.optString("serverId");
            session.serverName = json.optString("serverName");
            session.serverType = json.optString("serverType");
            session.roleId = json.optString("roleId");
            session.roleName = json.optString("roleName");
            session.level = json.optInt("level");
            session.vipLevel = json.optInt("vipLevel");
            session.status = json.optInt("status");
            return session;
        } catch (JSONException e) {
            logError(TAG, "stored session unreadable: " + e.getMessage());
            // Unreadable JSON is logged and treated as no stored account.
            return null;
        }
    }

    /**
     * The logged-in account for the game, null when nobody is logged in.
     */
    public static UserInfo getUserInfo() {
        // Only an account that passes isLoggedIn is handed to the game.
        return isLoggedIn() ? GlobalState.currentUser.getUserData() : null;
    }

    /**
     * True when the account that just logged in is the one the game already has.
     */
    public static boolean shouldSkipLoginResult() {
        // e.g. after uid "123" was delivered, a current user with uid "123" gives true; a
        // different account, or nothing delivered yet, gives false.
        return GlobalState.currentUser != null && deliveredUid != null
                && deliveredUid.equals(GlobalState.currentUser.uid);
    }

    /**
     * A login result goes to the game: the account is remembered and the login is reported.
     */
    public static void onLoginResult() {
        LoginSession user = GlobalState.currentUser;
        if (user == null) {
            return;
        }
        // Recorded first, so shouldSkipLoginResult treats this uid as already delivered from now
        // on.
        deliveredUid = user.uid;
        GlobalState.userInfo = user;
        saveUserInfo();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("platform", user.platform);
        EventReportManager.reportData("sdk_channel_login", params, null);
        SdkUtils2.trackStep("sdk_track_step2");
    }

    /**
     * The game's role: kept on the current account (billing needs server and role) and reported.
     */
    public static void saveRoleInfo(String serverId, String serverName, String serverType, String roleName,
                                    String roleId, int level, int vipLevel) {
        LoginSession user = GlobalState.currentUser;
        if (user == null) {
            logError(TAG, "saveRoleInfo: nobody is logged in");
            return;
        }
        user.setServerId(serverId);
        user.setServerName(serverName);
        user.setServerType(serverType);
        user.setRoleName(roleName);
        user.roleId = roleId;
        user.level = level;
        user.vipLevel = vipLevel;
        // Writes the new server and role into the stored session, so a restored account keeps
        // them.
        saveUserInfo();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        EventReportManager.reportData("sdk_channel_setuserinfo", params, null);
        new PlaySessionTracker().updateLevel(level, vipLevel);
        SdkUtils2.trackStep("sdk_track_step3");
    }

    /**
     * The device's Android id, or an id made once and kept in the preferences.
     */
    public static String getDeviceId() {
        Context ctx = getAppContext();
        if (ctx != null) {
            // The Android id is used whenever it is non-empty; the stored random id serves only
            // when there is no context or the Android id is empty.
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        String id = (String) readPreference(PREF_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // 32 hex characters: a random UUID without its four hyphens, saved so later calls
            // return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            savePreference(PREF_DEVICE_ID, id);
        }
        return id;
    }

    // ------------------------------------------------------------------ events, revenue, payment result

    /**
     * Sends the event by report type: Adjust (1) queues it for Adjust, SDK (3) stores a function
     * event, Firebase (256) logs it to Firebase Analytics, MData (16, and any other value) stores
     * and uploads an MData event.
     */
    public static void trackEvent(String name, Map<String, Object> params, Map<String, Object> extras, int type) {
        switch (type) {
            case SdkPlatformConstant.REPORT_TYPE_ADJUST:
                // Goes through reportRevenue with amount 0 and no currency.
                EventReportManager.reportRevenue(name, 0.0, null, params);
                break;
            case SdkPlatformConstant.REPORT_TYPE_SDK:
                // Parameters become one JSON string, or "{}" when there are none.
                new SimpleEvent(name, params == null ? "{}" : new JSONObject(params).toString());
                break;
            case SdkPlatformConstant.REPORT_TYPE_FIREBASE:
                Bundle bundle = new Bundle();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Every value is stored as text, e.g. 5 becomes "5" and null becomes
                        // "null".
                        bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                FirebaseAnalytics.getInstance(getAppContext()).logEvent(name, bundle);
                break;
            default:
                // The extras map is only passed on in this branch; the other report types ignore
                // it.
                EventReportManager.reportData(name, params, extras);
                break;
        }
    }

    public static void logEvent(String name, Map<String, Object> params, Map<String, Object> extras, int type) {
        trackEvent(name, params, extras, type);
    }

    public static void trackRevenue(Activity activity, String eventName, double amount, String currency,
                                    Map<String, Object> params) {
        EventReportManager.reportRevenue(eventName, amount, currency, params);
    }

    /**
     * The final payment result goes to the game's payment interface, keyed by the pay channel.
     */
    public static void payCallback(PayInfoDetail payInfo, int status, String msg) {
        // A missing pay info or channel code gives an empty pay type.
        String payType = payInfo == null || payInfo.channel_code == null ? "" : payInfo.channel_code;
        if (GlobalState.paymentInterface != null) {
            GlobalState.paymentInterface.paymentCallback(payType, status, msg);
        }
        // SdkUtils2 is notified whether or not the game set a payment interface.
        SdkUtils2.notifyPaymentCallback(payType, status, msg);
    }

    public static void sendPayResult(PayInfoDetail payInfo, int status, String msg) {
        payCallback(payInfo, status, msg);
    }

    public static void notifyPayResult(PayInfoDetail payInfo, int status, String msg) {
        payCallback(payInfo, status, msg);
    }

    /**
     * Asks Google Play for the listed in-app products and answers with a List of ProductInfo, or
     * with the error.
     */
    public static void getProductData(Context context, final List<String> productIds, final SdkCallback callback) {
        // A new client is built for each call and connected only for this query; its purchase
        // listener does nothing, since this client only reads product data.
        final BillingClient client = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any response code other than OK ends the connection and reports that code to the
                // callback.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.error("billing setup failed: " + billingResult.getResponseCode());
                    client.endConnection();
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(productIds)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        // The connection ends before the result is checked, so it is closed on
                        // success and on failure.
                        client.endConnection();
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                            callback.error("product query failed: " + result.getResponseCode());
                            return;
                        }
                        List<ProductInfo> products = new ArrayList<>();
                        for (SkuDetails details : list) {
                            ProductInfo info = new ProductInfo();
                            info.setProductId(details.getSku());
                            info.setPrice(details.getPrice());
                            info.setChannel(ProductInfo.CHANNEL_TYPE_GOOGLE);
                            info.setProduct_type(details.getType());
                            info.setmDescription(details.getDescription());
                            info.setmCurrencyCode(details.getPriceCurrencyCode());
                            // The price in micros, e.g. 0.99 is 990000.
                            info.setmAmountMicros(details.getPriceAmountMicros());
                            products.add(info);
                        }
                        // Products keep the order of the returned details; an empty list still
                        // counts as a success.
                        callback.success(products);
                    }
                });
            }

            // Nothing happens on disconnect; the callback is answered only from the setup and
            // query results above.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
