/*
 * Static helpers for the SDK layer. They copy settings into the shared SdkInfo singleton and
 * report step timing, ping results and level changes through SdkUtils and EventReportManager. They
 * also turn the optional VK, Line, Samsung and ElmeTia features on or off by checking whether
 * those libraries' classes load, and they send share requests either to a single share activity or
 * to a bottom popup menu. State is shared through GlobalState (start and step times, control info,
 * current user, platform callback) and through preferences read and written with SdkUtils. The
 * logEvent family writes a key=value log line and, only in sandbox mode, also sends it to
 * AccountApi.reportInfo; the notify* methods use it with that report switched off.
 */
package com.games.sdk.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.auth0.android.jwt.JWT;
import com.games.sdk.ChannelInfo;
import com.games.sdk.RoleInfo;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkShareActivity;
import com.games.sdk.activity.SdkShareByTwitterActivity;
import com.games.sdk.activity.SdkShareByVKActivity;
import com.games.sdk.activity.SdkVKRequestActivity;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.vo.CountryUtils;
import com.games.sdk.vo.FBPageInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils2 {
	/**
	 * Copies the "area" entry of appInfo into SdkInfo only when it is present and non-empty. A
	 * null map, a missing key or an empty value leaves any earlier area in place.
	 */
	public static void setArea(Map<String, String> appInfo) {
		if (appInfo == null) {
			return;
		}
		if (appInfo.containsKey("area")) {
			String area = appInfo.get("area");
			if (!TextUtils.isEmpty(area)) {
				SdkInfo.getInstance().area = area;
			}
		}
	}
	/**
	 * Reports one startup step with two durations in milliseconds: from_origin is the time since
	 * GlobalState.initTime and from_prev is the time since the last reported step, with step1
	 * always sending 0. For example, with initTime 1000, the last step at 1500 and now 1800, step2
	 * reports from_origin 800 and from_prev 300. After step3 the sdk_step_key preference is set to
	 * 1, and every later call returns at once while that preference holds 1.
	 */
	public static void trackStep(String stepType) {
		if (((Integer) SdkUtils.readPreference("sdk_step_key", 0)) == 1) {
			return;
		}
		long now = System.currentTimeMillis();
		Map<String, Object> params = new HashMap<>();
		params.put("from_origin", (now - GlobalState.initTime) + "");
		if ("sdk_track_step1".equalsIgnoreCase(stepType)) {
			params.put("from_prev", "0");
		} else {
			params.put("from_prev", (now - GlobalState.lastStepTime) + "");
		}
		SdkUtils.trackEvent(stepType, params, null, SdkPlatformConstant.REPORT_TYPE_MDATA);
		// lastStepTime is updated after the event is sent, even for step1, so the next step
		// measures from this one.
		GlobalState.lastStepTime = now;
		if ("sdk_track_step3".equalsIgnoreCase(stepType)) {
			SdkUtils.savePreference("sdk_step_key", 1);
		}
	}
	/**
	 * Runs the system ping command on a new background thread so the caller is not blocked. It
	 * then parses the text output into packet loss and min/avg/max round-trip times and reports
	 * them as an sdk_ping event. Any exception, from exec or from parsing, is printed and no event
	 * is sent. host and times are placed into the command string unchanged.
	 */
	public static void pingHost(final String host, final int times) {
		final String command = "ping -c " + times + " " + host;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				try {
					Process process = Runtime.getRuntime().exec(command);
					// waitFor blocks this worker thread until ping exits, and the output is read
					// only afterwards, so all of it is there when parsed.
					process.waitFor();
					InputStream is = process.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer stringBuffer = new StringBuffer();
					String line;
					while ((line = br.readLine()) != null) {
						// Lines are joined with no separator, so the index searches below run over
						// one continuous string.
						stringBuffer.append(line);
					}
					br.close();
					process.destroy();
					String result = stringBuffer.toString();
					String packetStr = "packet";
					String successStr = "received";
					// The loss text starts one character past the comma after the last "received".
					// For "4 received, 0% packet loss" it runs from that point to lossEnd and
					// trims to "0".
					int receivedIndex = result.lastIndexOf(successStr + ",");
					// Subtracting 2 skips the "% " before the word "packet", so lossEnd is -1 only
					// when "packet" sits at index 1. A missing "packet" gives -3 and still passes
					// the check.
					int lossEnd = result.lastIndexOf(packetStr) - 2;
					// Network type and subtype go into the event even when no loss or times could
					// be parsed.
					params.put("net_type", SdkInfo.getInstance().netType.toLowerCase());
					params.put("net_subtype", SdkInfo.getInstance().netSubtype);
					if (receivedIndex != -1 && lossEnd != -1) {
						String lostStr = result.substring(receivedIndex + successStr.length() + 1, lossEnd).trim();
						params.put("loss", lostStr);
					}
					// The average is the text between the last "=" and the last "ms", split on
					// "/", with the order min/avg/max. So "= 10.1/12.3/15.0 ms" reports min 10.1,
					// avg 12.3 and max 15.0.
					// With no such text (no reply, unknown host) the times stay empty and the event
					// still goes out.
					int timeStart = result.lastIndexOf("=") + 1;
					int timeEnd = result.lastIndexOf("ms");
					String timeString = timeEnd < timeStart ? "" : result.substring(timeStart, timeEnd).trim();
					String[] timeArr = timeString.split("/");
					if (timeArr != null && timeArr.length > 2) {
						params.put("min", timeArr[0]);
						params.put("max", timeArr[2]);
						params.put("avg", timeArr[1]);
					}
					// time holds the requested packet count, not a duration.
					params.put("time", times + "");
					params.put("target", host);
					EventReportManager.reportData("sdk_ping", params, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Takes the first non-empty value of SdkInfo.country, then fallbackCountry, then "US", and
	 * maps it through CountryUtils.getCode. Unlike getRegion, it never reads the device locale.
	 */
	public static String getCountryCode() {
		if (!TextUtils.isEmpty(SdkInfo.getInstance().country)) {
			return CountryUtils.getCode(SdkInfo.getInstance().country);
		} else if (!TextUtils.isEmpty(SdkInfo.getInstance().fallbackCountry)) {
			return CountryUtils.getCode(SdkInfo.getInstance().fallbackCountry);
		} else {
			return CountryUtils.getCode("US");
		}
	}
	/**
	 * 去掉电话号码前面的加号
	 */
	public static String removePlusPrefix(String phoneNumber) {
		// Null and empty input both return an empty string rather than null.
		if (TextUtils.isEmpty(phoneNumber)) {
			return "";
		}
		if (phoneNumber.startsWith("+")) {
			// replace removes every plus sign, not only the leading one, so "+1+2" becomes "12". A
			// number with a plus only in the middle is returned unchanged because of the
			// startsWith check.
			return phoneNumber.replace("+", "");
		}
		return phoneNumber;
	}
	/**
	 * 是否显示line
	 */
	public static boolean isShowLine(Activity activity) {
		// The result comes from the isShowLine preference that applyShowFlags writes, and stays
		// false until that has run with the Line flag.
		return (boolean) SdkUtils.readPreference("isShowLine", false);
	}
	/**
	 * 是否显示vk
	 */
	public static boolean isShowVK(Activity activity) {
		// Reads the isShowVK preference that applyShowFlags writes; false until that has run with
		// the VK flag.
		return (boolean) SdkUtils.readPreference("isShowVK", false);
	}
	/**
	 * kt play 是否引用
	 */
	public static boolean isElmeTiaAvailable() {
		// Probes for the class by name, so the result reflects whether that library is packaged
		// with the app. A missing class gives false and logs an error on every call.
		try {
			Class.forName("com.elmetia.open.ElmeTia");
			return true;
		} catch (ClassNotFoundException e) {
			SdkUtils.logError("SDKUtils", "未接入KTPlay");
		}
		return false;
	}
	/**
	 * line 是否引用
	 */
	public static boolean isLineAvailable() {
		// Same class probe as above, but it also prints the stack trace and logs two likely causes
		// with the exception text.
		try {
			Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			SdkUtils.logError("SDKUtils", "可能原因：1、没有关联 line-sdk-*.aar\n2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
		}
		return false;
	}
	/**
	 * Samsung 是否引用
	 */
	public static boolean isSamsungAvailable() {
		try {
			Class.forName("com.samsung.android.sdk.iap.lib.helper.IapHelper");
			return true;
		} catch (ClassNotFoundException e) {
			SdkUtils.logError("SDKUtils", "未接入Samsung");
		}
		return false;
	}
	/**
	 * VK 是否引用
	 */
	public static boolean isVKAvailable() {
		// The VK helpers below call this probe before each action, so every VK call made without
		// the library also logs this error.
		try {
			Class.forName("com.vk.sdk.VKSdk");
			return true;
		} catch (ClassNotFoundException e) {
			SdkUtils.logError("SDKUtils", "未接入VK");
		}
		return false;
	}
	/**
	 * 初始化vk
	 */
	public static void initVK(Application application) {
		// Without the VK library this does nothing and sends no callback to the game.
		if (isVKAvailable()) {
			VkSdkHelper.init(application);
		}
	}
	/**
	 * vk登录
	 */
	public static void loginByVK(Activity activity, String... scope) {
		// Unlike getFriendsByVK and shareByVK, a missing library here only logs; the platform
		// interface gets no callback.
		if (!isVKAvailable()) {
			SdkUtils.logError("", "如需使用VK相关功能，请参考文档添加vk的相关库");
			return;
		}
		VkSdkHelper.login(activity, scope);
	}
	/**
	 * vk 获取好友
	 */
	public static void getFriendsByVK(Activity activity, String friendType, int count, int offset) {
		if (!isVKAvailable()) {
			SdkUtils.logError("", "如需使用VK相关功能，请参考文档添加vk的相关库");
			// The game learns of the failure through vkFriendsListCallback only when a platform
			// interface is registered.
			if (GlobalState.platformInterface != null) {
				GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL, friendType, "", "未接入VK库，无法执行");
			}
			return;
		}
		// This file sends SdkVKRequestActivity from_type 2 for the friends request and from_type 1
		// for the message request in sendMessageByVK.
		Intent intent = new Intent();
		intent.setClass(activity, SdkVKRequestActivity.class);
		intent.putExtra("from_type", 2);
		intent.putExtra("request_type", friendType);
		intent.putExtra("friend_count", count);
		intent.putExtra("friend_offset", offset);
		activity.startActivity(intent);
	}
	/**
	 * vk 发送消息
	 */
	public static void sendMessageByVK(Activity activity, String str, String... uid) {
		if (!isVKAvailable()) {
			SdkUtils.logError("", "如需使用VK相关功能，请参考文档添加vk的相关库");
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, SdkVKRequestActivity.class);
		intent.putExtra("from_type", 1);
		intent.putExtra("text", str);
		// Recipient ids are joined with commas into one extra, so passing no ids gives an empty
		// string.
		intent.putExtra("user_id", TextUtils.join(",", uid));
		activity.startActivity(intent);
	}
	/**
	 * vk分享
	 */
	private static void shareByVK(Activity activity, String shareText, String shareImgPath, String shareLink) {
		// Reached only from share, either directly for a lone vk channel or from a popup entry.
		// When the library is missing, it sends the game a failed shareCallback for "vk" if an
		// interface is registered.
		if (!isVKAvailable()) {
			SdkUtils.logError("", "如需使用VK相关功能，请参考文档添加vk的相关库");
			if (GlobalState.platformInterface != null) {
				GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_FAIL, "", "未接入VK库，无法执行");
			}
			return;
		}
		Map<String, Object> paramEvent = new HashMap<>();
		paramEvent.put("share_text", shareText);
		paramEvent.put("share_img_path", shareImgPath);
		paramEvent.put("share_link", shareLink);
		// The call is logged, and in sandbox mode reported, before the share screen opens.
		logEvent("SdkPlatform.shareByVK", paramEvent, "API调用成功");
		Intent intent = new Intent();
		intent.putExtra("share_text", shareText);
		// The image path goes out under the extra key share_img_url, not the share_img_path key
		// used in the log parameters.
		intent.putExtra("share_img_url", shareImgPath);
		intent.putExtra("share_link", shareLink);
		intent.setClass(activity, SdkShareByVKActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Makes no permission check itself; share removes Twitter based on controlInfo before either
	 * of its paths can reach here.
	 */
	private static void shareByTwitter(Activity activity, String shareText, String shareImgPath, String shareLink) {
		Map<String, Object> paramEvent = new HashMap<>();
		paramEvent.put("share_text", shareText);
		paramEvent.put("share_img_path", shareImgPath);
		paramEvent.put("share_link", shareLink);
		logEvent("SdkPlatform.shareWithTextByTwitter", paramEvent,
				"API调用成功");
		Intent intent = new Intent();
		intent.putExtra("share_text", shareText);
		intent.putExtra("share_img_url", shareImgPath);
		intent.putExtra("share_link", shareLink);
		intent.setClass(activity, SdkShareByTwitterActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * 分享对外调用
	 *
	 * @param channels 分享渠道,如 vk;twitter
	 * @param shareText 分享文本
	 * @param shareImgPath 分享图片地址
	 * @param action 1：分享照片；2：分享链接
	 */
	public static void share(final Activity context, String[] channels,
							 final String shareText, final String shareImgPath,
							 final String shareLink, final int action) {
		// A null or empty channel list means all three channels, which then go through the same
		// filtering below.
		if (channels == null || channels.length == 0) {
			channels = new String[]{"facebook", "vk", "twitter"};
		}
		// The list copy allows channels to be removed; channels is rebuilt from the list only when
		// a removal happens.
		ArrayList<String> channelList = new ArrayList<>(Arrays.asList(channels));
		if (channelList.contains("vk") && !isVKAvailable()) {
			channelList.remove("vk");
			SdkUtils.logError("", "VK分享目前不支持，请确认需求。");
			channels = channelList.toArray(new String[channelList.size()]);
		}
		// Before the control info arrives (no login yet), Twitter counts as not allowed, as the
		// Facebook picture upload does below.
		if (channelList.contains("twitter") && (GlobalState.controlInfo == null
				|| !GlobalState.controlInfo.getIs_twitter_allowed())) {
			channelList.remove("twitter");
			SdkUtils.logError("", "Twitter分享目前不支持，请确认需求。");
			channels = channelList.toArray(new String[channelList.size()]);
		}
		// From here, zero channels logs and returns, and one channel may be handled directly. More
		// channels, or a single channel that falls through, open the popup.
		if (channels.length == 0) {
			SdkUtils.logError("", "分享渠道不支持，请检查传入的分享渠道。");
			return;
		} else if (channels.length == 1) {
			// A lone Facebook channel with action 1 opens SdkShareActivity at once. It passes the
			// picture extras when the Facebook app is installed, picture upload is allowed and an
			// image path is given; otherwise it opens a plain link share.
			if ("facebook".equalsIgnoreCase(channels[0])) {
				if (action == 1) {
					if (SdkUtils.isAppInstalled(context,
							"com.facebook.katana")
							&& GlobalState.controlInfo != null
							&& GlobalState.controlInfo
							.getPicture_upload_control()
							&& !TextUtils.isEmpty(shareImgPath)) {
						try {
							EventReportManager.reportData("sdk_fbsharepic", null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent shareIntent = new Intent();
						shareIntent.setClass(context, SdkShareActivity.class);
						shareIntent.putExtra("bitmaps", shareImgPath);
						shareIntent.putExtra("action", action);
						context.startActivity(shareIntent);
					} else {
						try {
							EventReportManager.reportData("sdk_fbsharelink", null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						context.startActivity(new Intent(context,
								SdkShareActivity.class));
					}
					return;
				} else {
					// For any other action, a missing app or upload permission opens the link
					// share. Otherwise control falls through to the popup, which then shows both a
					// picture entry and a link entry for Facebook.
					if (!SdkUtils.isAppInstalled(context,
							"com.facebook.katana")
							|| GlobalState.controlInfo == null
							|| !GlobalState.controlInfo
							.getPicture_upload_control()) {
						try {
							EventReportManager.reportData("sdk_fbsharelink", null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						context.startActivity(new Intent(context,
								SdkShareActivity.class));
						return;
					}
				}
			} else if ("twitter"
					.equalsIgnoreCase(channels[0])) {
				// Repeats the permission check from the filtering above and returns with an info
				// log when Twitter is not allowed.
				if (!GlobalState.controlInfo.getIs_twitter_allowed()) {
					SdkUtils.logInfo("SDKUtils", "当前不支持Twitter分享，请联系运营确认。");
					return;
				}
				shareByTwitter(context, shareText, shareImgPath, shareLink);
				return;
			} else if ("vk"
					.equalsIgnoreCase(channels[0])) {
				// A lone channel matching none of these names falls through to the popup.
				shareByVK(context, shareText, shareImgPath, shareLink);
				return;
			}
		}
		// 分享入口弹框
		final Context ctx = LocaleContextWrapper.wrapLanguage(context,
				TextUtils.isEmpty(SdkInfo.getInstance().gameLang) ? ""
						: SdkInfo.getInstance().gameLang);
		final String[] finalChannels = channels;
		final PopupWindow popupWindow = new PopupWindow(ctx);
		View view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sdk_ogmenu_bottompop_window, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.sdk_ogmenu_bottom_poplayout);
		for (String channel : finalChannels) {
			// The picture entry is added only when the Facebook app is installed and picture
			// upload is allowed. Its action is 1 when an image path is given and 2 when the path
			// is empty.
			if (channel.equals("facebook") && SdkUtils
					.isAppInstalled(ctx,
							"com.facebook.katana")
					&& GlobalState.controlInfo != null
					&& GlobalState.controlInfo
					.getPicture_upload_control()) {
				View itemView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.sdk_ogmenu_bottompop_window_item, null);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.sdk_ogmenu_bottom_item_image);
				TextView textView = (TextView) itemView.findViewById(R.id.sdk_ogmenu_bottom_item_text);
				imageView.setImageResource(R.drawable.sdk_common_share_facebook);
				textView.setText(R.string.sdk_share_facebook_picture);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							EventReportManager.reportData("sdk_fbsharepic", null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent shareIntent = new Intent();
						shareIntent.setClass(ctx, SdkShareActivity.class);
						shareIntent.putExtra("bitmaps", shareImgPath);
						shareIntent.putExtra("action",
								TextUtils.isEmpty(shareImgPath) ? 2
										: 1);
						context.startActivity(shareIntent);
						popupWindow.dismiss();
					}
				});
				linearLayout.addView(itemView);
			}
			// With action 1 and an image, Facebook gets only the picture entry when it was added
			// above. In every other case it also gets a link entry.
			if (channel.equals("facebook") && action == 1 && !TextUtils.isEmpty(shareImgPath)
					&& SdkUtils.isAppInstalled(ctx, "com.facebook.katana")
					&& GlobalState.controlInfo != null
					&& GlobalState.controlInfo.getPicture_upload_control()) {
				continue;
			}
			// Each remaining channel gets a generic entry tagged with the channel name. One
			// listener serves them all by reading that tag back to choose the target.
			View itemView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.sdk_ogmenu_bottompop_window_item, null);
			itemView.setTag(channel);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String platform = (String) v.getTag();
					if ("facebook".equalsIgnoreCase(platform)) {
						try {
							EventReportManager.reportData("sdk_fbsharelink", null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						context.startActivity(new Intent(ctx,
								SdkShareActivity.class));
					} else if ("twitter"
							.equalsIgnoreCase(platform)) {
						shareByTwitter(context, shareText, shareImgPath,
								shareLink);
					} else if ("vk"
							.equalsIgnoreCase(platform)) {
						shareByVK(context, shareText, shareImgPath, shareLink);
					}
					// The popup closes after any click, including a click on a tag that matches no
					// branch.
					popupWindow.dismiss();
				}
			});
			ImageView imageView = (ImageView) itemView.findViewById(R.id.sdk_ogmenu_bottom_item_image);
			TextView textView = (TextView) itemView.findViewById(R.id.sdk_ogmenu_bottom_item_text);
			// Icon and text are looked up from the channel name. A channel needs a drawable
			// sdk_common_share_<channel> and a string sdk_share_<channel>; for vk these are
			// sdk_common_share_vk and sdk_share_vk.
			imageView.setImageResource(SdkUtils.getResourceId("drawable", "sdk_common_share_" + channel));
			textView.setText(SdkUtils.getResourceId("string", "sdk_share_" + channel));
			linearLayout.addView(itemView);
		}
		popupWindow.setContentView(view);
		//设置弹出窗体的宽
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		popupWindow.setFocusable(true);
		//设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.BottomPopWindowAnimation);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		//添加OnTouchListener监听判断获取touch事件触屏位置，如果离开菜单区域，则关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released at a y above the menu's top edge, as both are measured here,
				// dismisses the popup. Returning true consumes every touch on the root view.
				View menu = view.findViewById(R.id.sdk_ogmenu_bottom_poplayout);
				int height = menu.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		// Clipping is off so the full-screen popup may extend past the screen bounds; the padding
		// set below keeps the menu clear of cutouts and the navigation bar.
		popupWindow.setClippingEnabled(false);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.sdk_ogmenu_bottom_poplayout);
		NotchProperty notchProperty = NotchFitHelper.getNotchProperty(context);
		if (notchProperty != null) {
			if (notchProperty.isNotch()) {
				NotchProperty.CutOutLocation cutOutLocation = notchProperty.getCutOutLocation();
				// A side cutout sets left and right padding to the notch height and keeps the
				// existing top and bottom padding.
				if (cutOutLocation == NotchProperty.CutOutLocation.LEFT || cutOutLocation == NotchProperty.CutOutLocation.RIGHT) {
					view.findViewById(R.id.sdk_ogmenu_bottom_poplayout).setPadding(notchProperty.getNotchHeight(),
							layout.getPaddingTop(),
							notchProperty.getNotchHeight(), layout.getPaddingBottom());
				}
				// With a bottom cutout, the bottom inset is added to the existing bottom padding.
				if (cutOutLocation == NotchProperty.CutOutLocation.BOTTOM) {
					view.findViewById(R.id.sdk_ogmenu_bottom_poplayout).setPadding(layout.getPaddingLeft(),
							layout.getPaddingTop(),
							layout.getPaddingRight(),
							(layout.getPaddingBottom() + notchProperty.getBottomInset()));
				}
			}
		}
		//全面屏显示手机底部导航条，故需要增加Padding
		if (context.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| context.getRequestedOrientation() == ActivityInfo
				.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			// The navigation bar height is added to the bottom padding only when the activity
			// requests portrait and the display is at natural rotation. It stacks on any
			// bottom-cutout inset added above, since both read their padding from the same layout
			// view.
			if (context.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
				view.findViewById(R.id.sdk_ogmenu_bottom_poplayout).setPadding(layout.getPaddingLeft(),
						layout.getPaddingTop(),
						layout.getPaddingRight(),
						layout.getPaddingBottom() + ScreenUtils.getNavigationBarHeight(ctx));
			}
		}
		//显示窗口
		popupWindow.showAtLocation((View) context.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Each flag bit set in flags writes the same boolean to its preference. For example, TYPE_VK |
	 * TYPE_LINE with true turns both on, while bits that are not set leave their stored values
	 * unchanged.
	 */
	public static void applyShowFlags(int flags, boolean flag) {
		if ((flags & SdkPlatformConstant.TYPE_VK) == SdkPlatformConstant.TYPE_VK) {
			SdkUtils.savePreference("isShowVK", flag);
		}
		if ((flags & SdkPlatformConstant.TYPE_LINE) == SdkPlatformConstant.TYPE_LINE) {
			SdkUtils.savePreference("isShowLine", flag);
		}
	}
	/**
	 * 全局直接获取大写区域码
	 */
	public static String getRegion() {
		// Tries SdkInfo.country first, then the device's first locale (the LocaleList on API 24
		// and above, the default Locale before that), then fallbackCountry and finally "US", and
		// upper-cases the one chosen. A locale with no country, or an exception while reading it,
		// moves on to the fallback.
		String region = SdkInfo.getInstance().country;
		if (!TextUtils.isEmpty(region)) {
			return region.toUpperCase();
		}
		try {
			Locale locale;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = LocaleList.getDefault();
				locale = localeList.get(0);
			} else {
				locale = Locale.getDefault();
			}
			region = locale.getCountry();
			if (!TextUtils.isEmpty(region)) {
				return region.toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(region)) {
			region = SdkInfo.getInstance().fallbackCountry;
		}
		if (!TextUtils.isEmpty(region)) {
			return region.toUpperCase();
		} else {
			return "US";
		}
	}
	/**
	 * Calls the game's quitApplication only when a platform interface is registered, then logs the
	 * callback without a sandbox report. With no interface, nothing happens.
	 */
	public static void notifyQuitApplication(int quitType, String quitMsg) {
		if (GlobalState.platformInterface != null) {
			GlobalState.platformInterface.quitApplication(quitType, quitMsg);
			logEventWithFlag(false, "SdkPlatformInterface.quitApplication", null, "SDK已回调SdkPlatformInterface.quitApplication");
		}
	}
	/**
	 * logEvent always asks for the sandbox report, while logEventWithFlag lets the caller turn it
	 * off; both log at info level.
	 */
	public static void logEvent(String event, Map<String, Object> params, String descri) {
		logEventWithFlag(true, event, params, descri);
	}
	public static void logEventWithFlag(boolean needReport, String event, Map<String, Object> params, String descri) {
		logEventInternal(Log.INFO, needReport, event, params, descri);
	}
	/**
	 * Builds a JSON object and a "key=value;" string from params, with null keys and values turned
	 * into empty strings and every value stringified. It then writes one line at the given level
	 * under the tag Sdk or Sdk-SandBox, and any level other than ERROR or WARN logs as info. For
	 * params {a=1} and descri "ok", the line is "ev, ok" followed by a new line with the parameter
	 * label and "a=1;".
	 */
	public static void logEventInternal(int level, boolean needReport, String event,
										 Map<String, Object> params, String descri) {
		String logStr = "";
		JSONObject jsonObject = null;
		if (params != null) {
			jsonObject = new JSONObject();
			for (Map.Entry<String, Object> item : params.entrySet()) {
				try {
					String key = item.getKey() == null ? "" : item.getKey().toString();
					String value = item.getValue() == null ? "" : item.getValue().toString();
					jsonObject.put(key, value);
					logStr += key + "=" + value + ";";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty descri or parameter string drops that part, so null params leave only the event
		// name and description.
		String report = event + ", " + (TextUtils.isEmpty(descri) ? "" : descri)
				+ (TextUtils.isEmpty(logStr) ? "" : "\n参数：" + logStr);
		String logTag = SdkUtils.isSandbox() ? "Sdk-SandBox" : "Sdk";
		if (level == Log.ERROR) {
			Log.e(logTag, report);
		} else if (level == Log.WARN) {
			Log.w(logTag, report);
		} else {
			Log.i(logTag, report);
		}
		// Only sandbox mode sends the record to the server, and null params send an empty string
		// instead of JSON.
		if (needReport && SdkUtils.isSandbox()) {
			AccountApi.getInstance().reportInfo(event, jsonObject == null ? "" : jsonObject.toString());
		}
	}
	/**
	 * Only logs the current user's uid, token and platform. It reads GlobalState.currentUser
	 * directly, so a user must be set.
	 */
	public static void notifyReloadGame() {
		Map<String, Object> params = new HashMap<>();
		params.put("登录UID", GlobalState.currentUser.uid);
		params.put("登录Token", GlobalState.currentUser.token);
		params.put("平台类型", GlobalState.currentUser.platform);
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.reloadGame", params, "SDK已回调SdkPlatformInterface.reloadGame");
	}
	/**
	 * Like the notify methods after it, this only logs, with reporting off, a record of a callback
	 * the SDK has made; unlike notifyQuitApplication, it does not call the game.
	 */
	public static void notifyPaymentCallback(String payType, int payResult, String msg) {
		Map<String, Object> params = new HashMap<>();
		params.put("支付渠道", payType);
		params.put("支付结果", payResult + "");
		params.put("错误消息", msg);
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.paymentCallback", params,
				"SDK已回调SdkPlatformInterface.paymentCallback");
	}
	public static void notifyFbRequestCallback(int action, int result, String requestId) {
		Map<String, Object> params = new HashMap<>();
		params.put("请求动作", action + "");
		params.put("请求结果", result + "");
		params.put("FB返回ID", requestId);
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.fbRequestCallback", params,
				"SDK已回调SdkPlatformInterface.fbRequestCallback");
	}
	public static void notifyFbShareCallback(int action, int result, String shareId) {
		Map<String, Object> params = new HashMap<>();
		// Action 1 is logged as a picture share and any other value as a link share.
		params.put("分享类型", action == 1 ? "图片" : "Link");
		params.put("请求结果", result + "");
		params.put("FB返回ID", shareId);
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.fbShareCallback", params,
				"SDK已回调SdkPlatformInterface.fbShareCallback");
	}
	public static void notifyFbFriendsListCallback(int action, int result, FBPageInfo pageInfo) {
		Map<String, Object> params = new HashMap<>();
		params.put("好友类型", action + "");
		params.put("请求结果", result + "");
		// The friend count falls back to 0 when the page or its data is null or the list is empty.
		params.put("好友数据", "共查询到" + (pageInfo == null || pageInfo.data == null || pageInfo.data.isEmpty() ? "0" : pageInfo.data.size()) + "个好友");
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.fbFriendsListCallback", params,
				"SDK已回调SdkPlatformInterface.fbFriendsListCallback");
	}
	public static void notifyExtendValueCallback(String gateway, String commodityLevel,
												 String propsType) {
		Map<String, Object> params = new HashMap<>();
		params.put("支付渠道", gateway);
		params.put("商品档位", commodityLevel + "");
		// An empty propsType is logged as a normal item, "prop" in any letter case as a prop, and
		// any other value as a monthly or weekly card.
		params.put("商品类型", TextUtils.isEmpty(propsType) ? "普通商品" : propsType.equalsIgnoreCase("prop") ? "道具" : "月卡或周卡");
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.getExtendValue", params, "SDK已回调SdkPlatformInterface.getExtendValue");
	}
	public static void notifyConnectCallback(String connectType, int errCode,
											 String entryPoint, String descri) {
		Map<String, Object> params = new HashMap<>();
		params.put("关联平台类型", connectType);
		params.put("结果码", errCode + "");
		params.put("绑定入口", entryPoint);
		params.put("描述", descri);
		SdkUtils2.logEventWithFlag(false, "SdkPlatformInterface.connectCallbak", params, "SDK已回调SdkPlatformInterface.connectCallbak");
	}
	/**
	 * Updates the cached user's level and VIP level when a user is present. It then reports
	 * levelup and passes the same values to a new PlaySessionTracker; the event goes out even when
	 * there is no current user.
	 */
	public static void reportLevelUp(int oldLevel, int level, int vipLevel) {
		if (GlobalState.currentUser != null) {
			GlobalState.currentUser.level = level;
			GlobalState.currentUser.vipLevel = vipLevel;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("vip_level", vipLevel);
		map.put("level", level);
		map.put("old_level", oldLevel);
		SdkUtils.trackEvent("levelup",
				map, null, SdkPlatformConstant.REPORT_TYPE_MDATA);
		new PlaySessionTracker().updateLevel(level, vipLevel);
	}
	/**
	 * Works like reportLevelUp for VIP changes: the same fields are updated, and the event carries
	 * old_vip_level instead of old_level.
	 */
	public static void reportVipLevelUp(int oldVipLevel, int vipLevel, int level) {
		if (GlobalState.currentUser != null) {
			GlobalState.currentUser.level = level;
			GlobalState.currentUser.vipLevel = vipLevel;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("vip_level", vipLevel);
		map.put("level", level);
		map.put("old_vip_level", oldVipLevel);
		SdkUtils.trackEvent("vip_levelup",
				map, null, SdkPlatformConstant.REPORT_TYPE_MDATA);
		new PlaySessionTracker().updateLevel(level, vipLevel);
	}
	/**
	 * Logs the role, and reports it in sandbox mode, before saving each field through
	 * SdkUtils.saveRoleInfo; role must not be null.
	 */
	public static void setRoleInfo(RoleInfo role) {
		Map<String, Object> params = new HashMap<>();
		params.put("serverId", role.serverId);
		params.put("serverName", role.serverName);
		params.put("serverType", role.serverType);
		params.put("username", role.roleName);
		params.put("roleId", role.roleId);
		params.put("level", role.level);
		params.put("vipLevel", role.vipLevel);
		SdkUtils2.logEvent("SdkPlatform.setUserInfo", params, "API调用成功");
		SdkUtils.saveRoleInfo(role.serverId,
				role.serverName,
				role.serverType,
				role.roleName,
				role.roleId,
				role.level,
				role.vipLevel);
	}
	/**
	 * Type 1 always refetches pay countries. Any other type refetches only when the player token's
	 * expiry falls before now plus DbSchema.sessionTimeoutMs. No user, an empty token or a token
	 * without an expiry claim does nothing.
	 */
	public static void refresh(int type) {
		if (type == 1) {
			AccountApi.getInstance().fetchPayCountries(null);
			return;
		}
		if (GlobalState.currentUser != null
				&& !TextUtils.isEmpty(GlobalState.currentUser.token)) {
			String playerToken = GlobalState.currentUser.token;
			// The token is decoded locally only to read its expiry claim.
			JWT jwt = new JWT(playerToken);
			if (jwt.getExpiresAt() != null) {
				Date currDate = new Date();
				Date expireDate = new Date(
						currDate.getTime() + DbSchema.sessionTimeoutMs);
				if (jwt.getExpiresAt().before(expireDate)) {
					SdkUtils.logInfo("SDKUtils",
							"player_token：距离过期时间小于10分钟");
					AccountApi.getInstance().fetchPayCountries(null);
				}
			}
		}
	}
	/**
	 * 获取渠道对外接口
	 */
	public static ChannelInfo getChannelInfo() {
		// Always returns a new ChannelInfo carrying the device id. The four Adjust fields stay
		// unset when Adjust has no attribution yet.
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.device_id = SdkUtils.getDeviceId();
		AdjustAttribution adjustAttribution = Adjust.getAttribution();
		if (adjustAttribution != null) {
			channelInfo.adjust_network = adjustAttribution.network;
			channelInfo.adjust_adgroup = adjustAttribution.adgroup;
			channelInfo.adjust_campaign = adjustAttribution.campaign;
			channelInfo.adjust_creative = adjustAttribution.creative;
		}
		return channelInfo;
	}
}
