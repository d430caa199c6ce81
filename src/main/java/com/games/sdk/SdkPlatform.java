/*
 * Exposes the SDK as static entry points that a game calls for permissions, login, payment, social
 * features, analytics and scene tracking. Most methods first record the call and its arguments
 * through SdkUtils2.logEvent or logEventWithFlag. They then hand the work to SdkUtils, SdkUtils2
 * or ElmeTiaHelper, or build an Intent and start an SDK activity. Shared state is kept in
 * GlobalState: the callback implementations, the orientation saved before a permission check, and
 * the scene-parameter map. The connection receiver field ties init to destroy, so destroy expects
 * an earlier init.
 */
package com.games.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.games.sdk.activity.SdkAutoLoginUtils;
import com.games.sdk.activity.SdkBindActivity;
import com.games.sdk.activity.SdkCheckPermissionsActivity;
import com.games.sdk.activity.SdkFBFriendsActivity;
import com.games.sdk.activity.SdkFBRequestActivity;
import com.games.sdk.activity.SdkLoginActivity;
import com.games.sdk.activity.SdkPayCheck;
import com.games.sdk.activity.SdkPersonCenterActivity;
import com.games.sdk.activity.SdkSandboxLoginActivity;
import com.games.sdk.activity.SdkWebActivity;
import com.games.sdk.base.entity.SceneTracker;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.ElmeTiaHelper;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.RequestCallbackHelper;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.receiver.ConnectionChangeReceiver;
import com.games.sdk.vo.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade over the SDK. Every public entry point first logs its call through
 * SdkUtils2.logEvent, then forwards to SdkUtils, SdkUtils2 or an SDK activity. Most
 * methods hold no state of their own.
 */
public class SdkPlatform {
	/**
	 * Set by init and read by destroy. Only the most recent receiver created by init is held, so
	 * destroy unregisters that one.
	 */
	private static ConnectionChangeReceiver connectionReceiver;

    /**
     * 设置平台接口的实现
     *
     * @param impl
     */
	public static void setSdkPlatformInterfaceImpl(SdkPlatformInterface impl) {
		// The implementation replaces any earlier one in shared GlobalState. A null value is
		// stored as well; only the logged message changes.
		GlobalState.platformInterface = impl;
		SdkUtils2.logEvent("SdkPlatform.setSdkPlatformInterfaceImpl", null, (impl == null ? "参数不能为空，请检查"
				: "执行完成"));
	}

    /**
     * 设置支付接口的实现
     *
     * @param impl
     */
	public static void setSdkPaymentInterfaceImpl(SdkPaymentInterface impl) {
		// Same pattern as the platform interface: the value is stored even when null, and only the
		// log text differs.
		GlobalState.paymentInterface = impl;
		SdkUtils2.logEvent("SdkPlatform.setSdkPaymentInterfaceImpl", null, (impl == null ? "参数不能为空，请检查"
				: "执行完成"));
	}

    /**
     * 动态申请多个权限
     *
     * @param activity
     * @param requestCode 请求code
     * @param permissions 权限名数组
     * @param notices     对应权限名的说明数组
     * @param language    说明的语言
     */
	public static void checkPermissions(final Activity activity,
			int requestCode, String[] permissions, String[] notices,
			SdkPlatformConstant.Language language) {
		// Each array is flattened for logging with a ";" after every element. For example,
		// {"A","B"} logs as "A;B;". A null array logs as an empty string.
		Map<String, Object> logParams = new HashMap<>();
		if (permissions == null) {
			logParams.put("permissions", "");
		} else {
			StringBuilder sb = new StringBuilder();
			for (String permission : permissions) {
				sb.append(permission).append(";");
			}
			logParams.put("permissions", sb.toString());
		}
		if (notices == null) {
			logParams.put("notice", "");
		} else {
			StringBuilder sb = new StringBuilder();
			for (String notice : notices) {
				sb.append(notice).append(";");
			}
			logParams.put("notice", sb.toString());
		}
		logParams.put("language", language == null ? "" : language.name());
		SdkUtils2.logEvent("SdkPlatform.checkPermissions", logParams, "API调用成功");
		// The arrays go into the extras unchanged. Type "init" is paired with the language name,
		// or "" when language is null.
		Intent intent = new Intent();
		intent.putExtra("permissions", permissions);
		intent.putExtra("notice", notices);
		intent.putExtra("type", "init");
		intent.putExtra("language", language == null ? "" : language.name());
		// The caller's requested orientation is saved into shared state before the permission
		// activity starts. Only this multi-permission variant does this.
		GlobalState.platformType = activity.getRequestedOrientation();
		intent.setClass(activity, SdkCheckPermissionsActivity.class);
		// Because the activity starts for a result, the outcome arrives in the caller's
		// onActivityResult under the given requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

    /**
     * 动态申请单个权限
     *
     * @param activity
     * @param requestCode
     * @param permission
     * @param notice
     */
	public static void checkPermissions(final Activity activity,
			int requestCode, String permission, String notice) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("permission", permission);
		logParams.put("notice", notice);
		SdkUtils2.logEvent("SdkPlatform.checkPermissions", logParams, "API调用成功");
		// Validation runs after logging, so a null or empty permission or notice is still logged
		// as a call. It then ends with only a Log.e and no activity.
		if (TextUtils.isEmpty(permission) || TextUtils.isEmpty(notice)) {
			Log.e("SDK_checkPermissions", "permission and notice is not null");
			return;
		}
		Intent intent = new Intent();
		// The single values are wrapped in one-element arrays so the same extra keys as the
		// multi-permission variant can be used. Type "single" is sent, with no language extra.
		intent.putExtra("permissions", new String[] { permission });
		intent.putExtra("notice", new String[] { notice });
		intent.putExtra("type", "single");
		intent.setClass(activity, SdkCheckPermissionsActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

    /**
     * 初始化
     *
     * @param context    应用程序的Context
     * @param orientation 屏幕方向
     * @param language   游戏语言（请参考Language枚举）
     */
	public static void init(Context context, Boolean orientation, SdkPlatformConstant.Language language) {
		// The order matters here. The context is initialised first, then a receiver for
		// connectivity changes is registered, and only then does SdkUtils.init run. This entry
		// point logs through logDebug, not logEvent.
		SdkUtils.initContext(context);
		connectionReceiver = new ConnectionChangeReceiver();
		SdkUtils.registerReceiver(connectionReceiver,
				ConnectivityManager.CONNECTIVITY_ACTION, context);
		SdkUtils.init(context, orientation, language);
		SdkUtils.logDebug(1, "SdkPlatform.init<br>Request Parameter:");
	}

    /**
     * 退出程序
     *
     * @param context 应用程序的Context
     */
	public static void destroy(Context context) {
		// SdkUtils state is released before the receiver that init stored is unregistered.
		SdkUtils2.logEvent("SdkPlatform.destroy", null, "API调用成功");
		SdkUtils.release();
		SdkUtils.unregisterReceiver(connectionReceiver, context);
	}

    /**
     * 显示菜单
     *
     * @param activity
     * @param weizhi
     * @param autoHide
     */
	public static void showMenu(Activity activity, int weizhi, boolean autoHide) {
		// The call is delegated first; the debug entry then records the position and the autoHide
		// flag.
		SdkUtils.showMenu(activity, weizhi, autoHide);
		SdkUtils.logDebug(1, "SdkPlatform.showMenu<br>Request Parameter:showLocation=" + weizhi +
                ";type=" + autoHide);
	}

    /**
     * 获取用户信息
     *
     * @return
     */
	public static UserInfo getUserInfo() {
		// Returns whatever SdkUtils holds, without logging the call.
		return SdkUtils.getUserInfo();
	}

    /**
     * 设置角色信息
     *
     * @param roleInfo 角色信息
     */
	public static void setRoleInfo(RoleInfo roleInfo) {
		// A null role is ignored silently, with no log entry.
		if (roleInfo == null)
			return;
		SdkUtils2.setRoleInfo(roleInfo);
	}

    /**
     * 自动登录
     *
     * @param activity
     * @param direction 方向
     */
	public static void login(Activity activity, int direction) {
		Map<String, Object> logParams = new HashMap<>();
		// The direction is stringified for the log, for example 1 becomes "1". The auto-login
		// activity starts without extras.
		logParams.put("type", direction + "");
        SdkUtils2.logEvent("SdkPlatform.login", logParams, "API调用成功。若登录成功，SDK将回调reloadGame");
        SdkUtils.logDebug(1, "SdkPlatform.login<br>自动登录");
		startActivityWithExtras(activity, SdkAutoLoginUtils.class, null);
	}

    /**
     * 切换用户
     *
     * @param activity
     */
	public static void switchUser(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.switchUser", null, "API调用成功。若切换账号成功，SDK将回调reloadGame");
        SdkUtils.logDebug(1, "SdkPlatform.switchUser<br>显示切换账号UI界面");
		HashMap<String, String> extras = new HashMap<>();
		// In sandbox mode the sandbox login screen opens with action_type_sandbox "1". Otherwise
		// the normal login screen opens with uitype "9".
		if (SdkUtils.isSandboxMode()) {
			extras.put("action_type_sandbox", "1");
			startActivityWithExtras(activity, SdkSandboxLoginActivity.class,
					extras);
		} else {
            SdkUtils.logDebug(1, "SdkPlatform.switchUser<br>显示切换账号UI界面");
			extras.put("uitype", "9");
			startActivityWithExtras(activity, SdkLoginActivity.class, extras);
		}
	}

    /**
     * 连接Facebook
     *
     * @param activity
     */
	public static void connectFacebook(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.connectFacebook", null,
				"API调用成功。关联结果将通过connectCallbak回调给游戏");
		HashMap<String, String> extras = new HashMap<>();
		// The bind screen is told to link Facebook and that the request came from the game.
		extras.put("platform", "facebook");
		extras.put("formtype", "game");
		startActivityWithExtras(activity, SdkBindActivity.class, extras);
	}

    /**
     * 支付
     *
     * @param activity
     * @param productId    商品id
     * @param revenue      价格
     * @param coins        货币数量
     * @param currencyCode 货币代码
     */
    public static void purchase(Activity activity, String productId, double revenue, int coins, CurrencyCode currencyCode) {
		// A null currency is replaced with USD before logging, so the log and the Intent extras
		// report the same currency.
		if (currencyCode == null) {
			currencyCode = CurrencyCode.USD;
		}
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("productID", productId);
		logParams.put("revenue", revenue + "");
		logParams.put("coins", coins + "");
		logParams.put("currencyCode", currencyCode.name());
		SdkUtils2.logEvent("SdkPlatform.purchase", logParams,
				"API调用成功。\n" + "1、支付过程中，SDK将通过getExtendValue获取ext（扩展参数）；\n"
						+ "2、支付结果将通过paymentCallback回调给游戏；\n" + "3、请参考说明文档及Demo。");
		SdkUtils.logDebug(1, "SdkPlatform.purchase<br>Request Parameter:productId=" +
                productId + ";revenue=" + revenue + ";;serverID=" + GlobalState.currentUser.serverId
                + ";roleID=" + GlobalState.currentUser.roleId);
		// All payment values travel as strings. For example, revenue 4.99 and coins 100 become
		// "4.99" and "100", and the currency is sent as its enum name.
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("inAppProductID", productId);
		extras.put("revenue", revenue + "");
		extras.put("coins", coins + "");
		extras.put("currency", currencyCode.name());
		startActivityWithExtras(activity, SdkPayCheck.class, extras);
	}

	public static void getProductData(Context c,
			List<String> products,
			SdkCallback callback) {
		Map<String, Object> logParams = new HashMap<>();
		StringBuilder sb = new StringBuilder();
		// The product IDs are joined with a trailing ";" for the log only. The list and callback
		// go to SdkUtils unchanged.
		for (String product : products) {
			sb.append(product).append(";");
		}
		logParams.put("productId", sb.toString());
		SdkUtils2.logEvent("SdkPlatform.getProductData", logParams, "API调用成功");
		SdkUtils.getProductData(c, products, callback);
	}

	public static void getFriends(Activity activity, int limit, boolean type,
			boolean fromBegin) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("limit", limit + "");
		logParams.put("type", type + "");
		logParams.put("fromBegin", fromBegin + "");
		SdkUtils2.logEvent("SdkPlatform.getFriends", logParams,
				"API调用成功。获取到的好友信息将通过fbFriendsListCallback回调给游戏");
		// Only 1..500 passes. Out-of-range values are logged as a successful call and then dropped.
		if (limit < 1 || limit > 500) {
			Log.e("SdkPlatform", "limit 必须为1-500之间的正整数！");
			return;
		}
		SdkUtils.logDebug(1, "SdkPlatform.getFriends<br>Request Parameter:limit=" + limit + ";type=" + (type ? "Next" : "Previous"));
		// Unlike startActivityWithExtras, these extras keep their int and boolean types. The
		// activity is started without a result, and the request code travels as an extra.
		Intent intent = new Intent();
		intent.setClass(activity, SdkFBFriendsActivity.class);
		intent.putExtra("limit", limit);
		intent.putExtra("type", type);
		intent.putExtra("fromBegin", fromBegin);
		intent.putExtra("requestCode", SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETFRIENDS);
		activity.startActivity(intent);
	}

	public static void getInvitableFriends(Activity activity, int limit,
			boolean type, boolean fromBegin) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("limit", limit + "");
		logParams.put("type", type + "");
		logParams.put("fromBegin", fromBegin + "");
		SdkUtils2.logEvent("SdkPlatform.getInvitableFriends", logParams,
				"API调用成功。获取到的好友信息将通过fbFriendsListCallback回调给游戏");
		// Same 1..500 range as getFriends. Out-of-range calls return after being logged.
		if (limit < 1 || limit > 500) {
			Log.e("SdkPlatform", "limit 必须为1-500之间的正整数！");
			return;
		}
		SdkUtils.logDebug(1, "SdkPlatform.getInvitableFriends<br>Request Parameter:" +
                "limit=" + limit + ";type=" + (type ? "Next" : "Previous"));
		// The only difference from getFriends is the requestCode extra.
		Intent intent = new Intent();
		intent.setClass(activity, SdkFBFriendsActivity.class);
		intent.putExtra("limit", limit);
		intent.putExtra("type", type);
		intent.putExtra("fromBegin", fromBegin);
		intent.putExtra("requestCode", SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETINVITABLEFRIENDS);
		activity.startActivity(intent);
	}

	public static void setAppRequest(Activity activity, int actionType,
			String objectID, String uids,
			String message) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("actionType", actionType + "");
		// Concatenating with "" turns a null argument into the text "null" in the log.
		logParams.put("objectID", objectID + "");
		logParams.put("uids", uids + "");
		logParams.put("message", message + "");
		SdkUtils2.logEvent("SdkPlatform.setAppRequest", logParams,
				"API调用成功。将通过fbRequestCallback回调给游戏");
		String action;
		// This mapping feeds only the debug log: 1 is Invite, 2 is Send, and any other value is
		// Askfor. The raw int is what goes into the Intent.
		if (actionType == 1) {
			action = "Invite";
		} else if (actionType == 2) {
			action = "Send";
		} else {
			action = "Askfor";
		}
		SdkUtils.logDebug(1, "SdkPlatform.setAppRequest<br>Request Parameter:actionType=" +
				action + ";objectID=" + objectID + ";uids=" + uids + ";message=" + message);
		Intent intent = new Intent();
		intent.setClass(activity, SdkFBRequestActivity.class);
		intent.putExtra("actionType", actionType);
		intent.putExtra("objectID", objectID);
		intent.putExtra("uids", uids);
		intent.putExtra("message", message);
		activity.startActivity(intent);
	}

	/**
     * trackOnCreate
     *
     * @param activity
     */
	public static void trackOnCreate(Activity activity) {
		// These lifecycle hooks pass false as the first argument to logEventWithFlag, unlike most other
		// entry points.
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnCreate", null, "API调用成功");
		// Each lifecycle hook passes the same activity straight to the matching SdkUtils method
		// after logging.
		SdkUtils.trackOnCreate(activity);
	}

	/**
     * trackOnStart
     *
     * @param activity
     */
	public static void trackOnStart(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnStart", null, "API调用成功");
		SdkUtils.trackOnStart(activity);
	}

	/**
     * trackOnRestart
     *
     * @param activity
     */
	public static void trackOnRestart(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnRestart", null, "API调用成功");
		SdkUtils.trackOnRestart(activity);
	}

	/**
     * trackOnResume
     *
     * @param activity
     */
	public static void trackOnResume(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnResume", null, "API调用成功");
		SdkUtils.trackOnResume(activity);
	}

	/**
     * trackOnPause
     *
     * @param activity
     */
	public static void trackOnPause(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnPause", null, "API调用成功");
		SdkUtils.trackOnPause(activity);
	}

	/**
     * trackOnStop
     *
     * @param activity
     */
	public static void trackOnStop(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnStop", null, "API调用成功");
		SdkUtils.trackOnStop(activity);
	}

	/**
     * trackOnDestroy
     *
     * @param activity
     */
	public static void trackOnDestroy(Activity activity) {
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.trackOnDestroy", null, "API调用成功");
		SdkUtils.trackOnDestroy(activity);
	}

	/**
     * 数据上报
     *
     * @param eventName
     * @param params
     * @param type      上报类型
     */
	public static void logEvent(String eventName, Map<String, Object> params, int type) {
		// The event is not logged as an API call. It is forwarded with null as the third argument,
		// and the type is passed unchanged.
		SdkUtils.logEvent(eventName, params, null, type);
	}

	/**
     * 等级提升时调用
     *
     * @param level
     * @param oldLevel
     * @param vipLevel
     */
	public static void levelUp(int level, int oldLevel, int vipLevel) {
		Map<String, Object> logParams = new HashMap<>();
		// The ints are autoboxed into the map as Integer values, not as strings like most other
		// log parameters.
		logParams.put("level", level);
		logParams.put("oldLevel", oldLevel);
		logParams.put("vipLevel", vipLevel);
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.levelUp", logParams, "API调用成功");

        // Argument order differs from this method's own signature. SdkUtils2 takes oldLevel
        // first, then level.
        SdkUtils2.reportLevelUp(oldLevel, level, vipLevel);
    }

	/**
     * 升级VIP等级使用
     *
     * @param vipLevel
     * @param oldVipLevel
     * @param level
     */
	public static void vipLevelUp(int vipLevel, int oldVipLevel, int level) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("level", level);
		logParams.put("oldVipLevel", oldVipLevel);
		logParams.put("vipLevel", vipLevel);
		SdkUtils2.logEventWithFlag(false, "SdkPlatform.vipLevelUp", logParams, "API调用成功");

        // The old value comes first, as in reportLevelUp. For example, vipLevelUp(5, 4, 30) calls
        // reportVipLevelUp(4, 5, 30).
        SdkUtils2.reportVipLevelUp(oldVipLevel, vipLevel, level);
    }

	/**
     * 设置需要跟踪的数据，如level，vip_level等
     *
     * @param key
     * @param value
     */
	public static void setSceneParam(String key, Object value) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("key", key);
		logParams.put("value", value);
		SdkUtils2.logEvent("SdkPlatform.setSceneParam", logParams, "API调用成功");
		// The value is written into the map shared through GlobalState; a repeated key overwrites
		// its earlier value.
		GlobalState.sharedParams.put(key, value);
	}

    /**
     * 获取所有场景参数
     */
	public static Map<String, Object> getSceneParams() {
		SdkUtils2.logEvent("SdkPlatform.getSceneParams", null, "API调用成功");
		// The shared map itself is returned rather than a copy, so changes made by the caller
		// alter the SDK's scene parameters.
		return GlobalState.sharedParams;
	}

    /**
     * 删除场景参数
     *
     * @param key
     */
	public static boolean removeSceneParam(String key) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("key", key);
		SdkUtils2.logEvent("SdkPlatform.removeSceneParam", logParams, "API调用成功");
		// Returns true only when the key was mapped to a non-null value. A key that was present
		// with a null value is removed but still reports false.
		return GlobalState.sharedParams.remove(key) != null;
	}

	/**
     * 清除所有场景参数
     */
	public static boolean clearSceneParams() {
		SdkUtils2.logEvent("SdkPlatform.clearSceneParams", null, "API调用成功");
		GlobalState.sharedParams.clear();
		// The result is read right after clear, so it is true unless something else inserts into
		// the shared map in between.
		return GlobalState.sharedParams.isEmpty();
	}

    /**
     * 进入场景时调用的埋点方法
     *
     * @param activity
     * @param eventName 事件的名字
     */
	public static void trackSceneStart(Activity activity, String eventName) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("eventName", eventName);
		SdkUtils2.logEvent("SdkPlatform.trackSceneStart", logParams, "API调用成功");
		// The tracker is created and not kept, so its constructor does the work. The flag 1 marks
		// a scene start, and trackSceneEnd passes 0.
		new SceneTracker(activity, eventName, 1);
	}

	/**
     * 退出场景时调用的埋点方法
     *
     * @param activity
     * @param eventName 事件的名字
     */
	public static void trackSceneEnd(Activity activity, String eventName) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("eventName", eventName);
		SdkUtils2.logEvent("SdkPlatform.trackSceneEnd", logParams, "API调用成功");
		new SceneTracker(activity, eventName, 0);
	}

    /**
     * 购物付费，应用需主动调用
     *
     * @param activity
     * @param eventToken    事件token
     * @param amountInCents 价格（美分）
     * @param currency      货币类型
     * @param parameters    扩展参数
     */
	public static void trackRevenue(Activity activity, String eventToken,
			double amountInCents, String currency, Map<String, Object> parameters) {
		Map<String, Object> logParams = new HashMap<>();
		// Null arguments are logged as the text "null" because of the string concatenation.
		logParams.put("eventToken", eventToken + "");
		logParams.put("amountInCents", amountInCents + "");
		logParams.put("currency", currency + "");
		SdkUtils2.logEvent("SdkPlatform.trackRevenue", logParams, "API调用成功");
		SdkUtils.logDebug(1, "SdkPlatform.trackRevenue<br>Request Parameter:eventToken=" +
				eventToken + ";parameters=" + (parameters != null ? parameters.toString() : "") +
				";amountInCents=" + amountInCents);
		// The amount is passed on as the caller's double, unchanged, together with the parameter
		// map.
		SdkUtils.trackRevenue(activity, eventToken, amountInCents, currency,
				parameters);
	}

	/**
     * 上报应用收到的deeplink
     *
     * @param activity
     * @param deeplink
     */
	public static void trackDeepLink(Activity activity, Uri deeplink) {
		// Forwarded directly; this call is not logged.
		SdkUtils.trackDeepLink(activity, deeplink);
	}

	/**
     * 声明语言，语言切换后需要调用
     *
     * @param context
     * @param language
     */
	public static void setLanguage(Context context, SdkPlatformConstant.Language language) {
		Map<String, Object> logParams = new HashMap<>();
		// The enum name is logged, for example ZH_TW is logged as "ZH_TW".
		logParams.put("language", language.name());
		SdkUtils2.logEvent("SdkPlatform.setLanguage", logParams, "API调用成功");
		SdkUtils.setLanguage(context, language);
	}

	/**
     * 设置游戏区服
     *
     * @param gameInfo
     */
	public static void setGameArea(HashMap<String, String> gameInfo) {
		// With a null map the call is logged without parameters and then returns before setArea.
		// Otherwise each entry is stringified, so a null value logs as "null".
		if (gameInfo == null) {
            SdkUtils2.logEvent("SdkPlatform.setGameArea", null, "API调用成功");
        } else {
			Map<String, Object> logParams = new HashMap<>();
			for (Map.Entry<String, String> entry : gameInfo.entrySet()) {
				logParams.put(entry.getKey() + "", entry.getValue() + "");
            }
			SdkUtils2.logEvent("SdkPlatform.setGameArea", logParams, "");
		}
		if (gameInfo == null)
			return;
		SdkUtils2.setArea(gameInfo);
	}

	/**
     * 联系客服
     *
     * @param activity
     */
	public static void contactCustomerService(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.contactCustomerService", null, "API调用成功");
		// When the user center is disabled, this falls back to showFeedback, which logs its own
		// event as well. When it is enabled, the web screen opens with type "3".
		if (!SdkUtils.isUserCenterEnabled()) {
			showFeedback(activity);
		} else {
			HashMap<String, String> extras = new HashMap<>();
			extras.put("type", 3 + "");
			startActivityWithExtras(activity, SdkWebActivity.class, extras);
		}
	}

	/**
     * 显示投诉界面
     *
     * @param activity
     */
	public static void showFeedback(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.showFeedback", null, "API调用成功");
		// The type travels as the string "4", while closeType is an int extra.
		activity.startActivity(new Intent().setClass(activity,
				SdkWebActivity.class).putExtra("type", 4 + "").putExtra(
				"closeType", 1));
	}

	/**
     * 显示个人中心
     *
     * @param activity
     */
	public static void showPersonalCenter(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.showPersonalCenter", null, "API调用成功");
		// With the user center disabled, the call is logged but nothing opens.
		if (!SdkUtils.isUserCenterEnabled())
			return;
        startActivityWithExtras(activity, SdkPersonCenterActivity.class, null);
	}

	/**
     * 显示社区
     *
     * @param activity
     */
	public static void showBBS(Activity activity) {
		SdkUtils2.logEvent("SdkPlatform.showBBS", null, "API调用成功");
		// The ElmeTia calls below become no-ops when ElmeTia is disabled, although the call is still
		// logged.
		if (!SdkUtils2.isElmeTiaAvailable())
			return;
		ElmeTiaHelper.showCommunity(activity);
	}

	/**
     * 语音监听
     *
     * @param listener
     */
	public static void setOnSoundStartListener(
			SdkElmetiaListener.OnSoundStartListener listener) {
		SdkUtils2.logEvent("SdkPlatform.setOnSoundStartListener", null, "API调用成功");
		if (!SdkUtils2.isElmeTiaAvailable())
			return;
		ElmeTiaHelper.setOnSoundStartListener(listener);
	}

	public static void setOnSoundStopListener(
			SdkElmetiaListener.OnSoundStopListener listener) {
		SdkUtils2.logEvent("SdkPlatform.setOnSoundStopListener", null, "API调用成功");
		if (!SdkUtils2.isElmeTiaAvailable())
			return;
		ElmeTiaHelper.setOnSoundStopListener(listener);
	}

	public static void setOnStatusChangeListener(
			SdkElmetiaListener.OnStatusChangedListener listener) {
		SdkUtils2.logEvent("SdkPlatform.setOnStatusChangeListener", null, "API调用成功");
		if (!SdkUtils2.isElmeTiaAvailable())
			return;
		ElmeTiaHelper.setOnStatusChangedListener(listener);
	}

	/**
     * 获取SDK版本号
     */
	public static String getSdkVersion() {
		SdkUtils2.logEvent("SdkPlatform.getSdkVersion", null, "API调用成功");
		// Returns the version from SdkUtils after logging the call.
		return SdkUtils.getSdkVersion();
	}

	/**
     * 设置Line的登录样式
     *
     * @param activity
     * @param isOpen
     */
	public static void openLoginStyleForLine(Activity activity,
			boolean isOpen) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("isOpen", isOpen + "");
		SdkUtils2.logEvent("SdkPlatform.openLoginStyleForLine", logParams, "API调用成功");
		// Both login-style switches share applyShowFlags and differ only by the type constant. The
		// activity argument is unused.
		SdkUtils2.applyShowFlags(SdkPlatformConstant.TYPE_LINE, isOpen);
	}

	/**
     * 设置VK的登录样式
     *
     * @param activity
     * @param isOpen
     */
	public static void openLoginStyleForVK(Activity activity,
			boolean isOpen) {
		Map<String, Object> logParams = new HashMap<>();
		logParams.put("isOpen", isOpen + "");
		SdkUtils2.logEvent("SdkPlatform.openLoginStyleForVK", logParams, "API调用成功");
		SdkUtils2.applyShowFlags(SdkPlatformConstant.TYPE_VK, isOpen);
	}

	/**
     * 获取VK的好友列表
     *
     * @param activity
     * @param userId
     * @param limit
     * @param fields
     */
	public static void getFriendsByVK(Activity activity, String userId,
			int limit, int fields) {
		// Forwarded directly to SdkUtils2 without logging.
		SdkUtils2.getFriendsByVK(activity, userId, limit, fields);
	}

	/**
     * 发送VK消息
     *
     * @param activity
     * @param message
     * @param userIds
     */
	public static void sendMessageByVK(Activity activity,
			String message, String... userIds) {
		// The varargs user IDs arrive as an array and are passed on as such, with no logging.
		SdkUtils2.sendMessageByVK(activity, message, userIds);
	}

	public static void share(Activity activity, String message, String title,
			String imgUrl, String... shareUrls) {
		// The share URLs move to the first position, and a constant 1 is appended as the last
		// argument. The call is not logged.
		SdkUtils2.share(activity, shareUrls,
				message, title, imgUrl, 1);
	}

	public static ChannelInfo getChannelInfo() {
		// Returns the channel info held by SdkUtils2, without logging.
		return SdkUtils2.getChannelInfo();
	}

	/**
	 * Every extra is put as a String. A null map starts the target with no extras, and the
	 * activity is started without a result.
	 */
	private static void startActivityWithExtras(Activity activity,
			Class<?> target, HashMap<String, String> extras) {
		Intent intent = new Intent();
		intent.setClass(activity, target);
		if (extras != null) {
			for (String key : extras.keySet()) {
				intent.putExtra(key, extras.get(key));
			}
		}
		activity.startActivity(intent);
	}

	/**
     * 发送测试请求
     *
     * @param path     请求路径
     * @param callback 回调
     */
	public static void test(String path, SdkCallback callback) {
		// Sends the request through RequestCallbackHelper without logging; the callback receives
		// its outcome.
		RequestCallbackHelper.sendRequest(path, callback);
	}
}
