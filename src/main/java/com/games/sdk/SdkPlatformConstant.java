/*
 * Shared constants for the SDK: report-type codes, result codes, activity request codes,
 * login-style type flags, a game-info key, login type names and the supported language enum.
 */
package com.games.sdk;

public class SdkPlatformConstant {
	public static final int REPORT_TYPE_ADJUST = 1;
	public static final int REPORT_TYPE_SDK = 3;
	public static final int REPORT_TYPE_MDATA = 16;
	public static final int REPORT_TYPE_FIREBASE = 256;
	/**
	 * The default report type equals REPORT_TYPE_MDATA, which is 16.
	 */
	public static final int REPORT_TYPE_DEFAULT = REPORT_TYPE_MDATA;

	/**
	 * The success and fail values match Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_SUCCESS = -1;
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_EXCEPTION = 1;
	public static final int RESULT_EXCEPTION_RETRYPAY_EXCEPTION = 11;
	public static final int RESULT_CANCEL = 2;
	public static final int RESULT_PENDING = 3;
	public static final int RESULT_CANCEL_USER = 4;

	public static final int REQUEST_CODE_GOOGLEPAY = 1001;
	/**
	 * SdkPlatform sends these two codes as the requestCode extra from getFriends and
	 * getInvitableFriends.
	 */
	public static final int REQUEST_CODE_FACEBOOK_GETFRIENDS = 1100;
	public static final int REQUEST_CODE_FACEBOOK_GETINVITABLEFRIENDS = 1101;
	public static final int REQUEST_CODE_FACEBOOK_REQUEST = 1102;
	public static final int REQUEST_CODE_CHECKPERMISSIONS_REQUEST = 1103;
	public static final int REQUEST_CODE_SHARE_FACEBOOK = 1002;

	/**
	 * These values are passed to SdkUtils2.applyShowFlags by openLoginStyleForLine and
	 * openLoginStyleForVK.
	 */
	public static final int TYPE_LINE = 1;
	public static final int TYPE_VK = 16;

	public static final String GAME_INFO_KEY_AREA = "area";

    /**
     * 支持的语言
     */
	public enum Language {
		/**
		 * SdkPlatform logs and sends the name() text of these values, for example "ZH_TW".
		 */
		DEFAULT, PT, TR, ES, PL, AR, NL, SV, DE, EL, EN, RU, IT, ZH, ZH_TW, FR, KO, JA, VI, TH
	}

	public static final String LOGIN_TYPE_FACEBOOK = "facebook";
	public static final String LOGIN_TYPE_LINE = "line";
	public static final String LOGIN_TYPE_GOOGLE = "google";
	public static final String LOGIN_TYPE_VK = "vk";
	public static final String LOGIN_TYPE_TWITTER = "twitter";
}
