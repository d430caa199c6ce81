package com.games.sdk.base.util;

import android.content.SharedPreferences;

import com.games.sdk.SdkPaymentInterface;
import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.view.Menu;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the SDK. Every field is read and written directly by the code that needs it.
 */
public class GlobalState {

    /** The logged-in account; null while nobody is logged in. */
    public static LoginSession currentUser;
    /** The account remembered from the last run, used for the automatic login. */
    public static LoginSession previousUser;
    /** The logged-in account as the pay screens read it. */
    public static LoginSession userInfo;

    public static SdkPlatformInterface platformInterface;
    public static SdkPaymentInterface paymentInterface;

    /** The requested orientation of the game's activity. */
    public static int platformType;

    /** Parameters added to every MData event; the map itself is handed out, never replaced. */
    public static Map<String, Object> sharedParams = new HashMap<>();

    /** Server switches; null until the server has sent them. */
    public static ControlInfo controlInfo;
    public static ControlInfo sdkConfig;

    /** Adjust event tokens by event name. */
    public static Map<String, String> extraParams = new HashMap<>();
    /** Pay countries by country code. */
    public static Map<String, PayCountryInfo> payCountryMap;

    public static boolean isNetworkAvailable = true;
    public static boolean paused = false;
    public static boolean autoLogin = true;

    public static TwitterSession twitterSession;
    public static Menu menu;
    public static SharedPreferences sharedPrefs;

    public static long lastSyncTime;
    public static long initTime;
    public static long lastStepTime;
}
