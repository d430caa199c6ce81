/*
 * Runs one in-app purchase from pay info to delivered goods, showing only a wait indicator and
 * dialogs. onCreate checks preconditions, then asks the game's payment interface for an extend
 * value, places an order with it, fetches the order detail and launches a channel-specific billing
 * activity with request code 1000. Every asynchronous callback posts a Message to
 * SdkPayOrderHandler, so UI work and finish() run on the main thread. After a paid result,
 * delivery status is polled with growing delays, and each path ends in SdkUtils.payCallback
 * followed by finish().
 */
package com.games.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SdkPayOrder extends SdkBaseActivity {

	/**
	 * Holds only the refund dialog so onDestroy can dismiss it; the delivery retry dialog is not
	 * stored here.
	 */
	private AlertDialog dialog;

	public static final String TAG = "com.games.sdk.activity.SdkPayOrder";
	/**
	 * Created in onCreate before any check, because sendErrorCode and every API callback post
	 * through it.
	 */
	SdkPayOrderHandler handler;

	/**
	 * Local failure codes passed to sendErrorCode; handler case 110 maps none of them to a
	 * specific group, so all show the generic error toast, while the raw code still goes into the
	 * callback message.
	 */
	private final String errorCodeNotInit = "1001";
	private final String errorCodeNoPayInfo = "1002";
	private final String errorCodeExtendFail = "1003";
	private final String errorCodeOrderFail = "1004";
	private final String errorCodeSamsungUnavailable = "1005";

	/**
	 * Matched against payInfo.channel_code to choose the billing activity in handler case 100.
	 */
	public static String samsungChannel = "samsung";
	public static String googleChannel = "google";

	/**
	 * Read from the launching intent's "payInfo" extra; its orderId is filled in by handler case
	 * 100 and later read by onActivityResult and queryDeliveryStatus.
	 */
	public PayInfoDetail payInfo = null;
	/**
	 * Delivery-poll counter and its cap: queryDeliveryStatus raises index up to max, and
	 * retryOrShowDialog uses index both to decide whether to retry and to scale the delay.
	 */
	int index = 0;
	int max = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		handler = new SdkPayOrderHandler(this);
		// Shows the wait indicator for the whole order flow; it is turned off only when the
		// delivery retry dialog appears.
		setWaitScreen(true);
		payInfo = (PayInfoDetail) getIntent().getExtras().get("payInfo");

		SdkUtils
				.logInfo(TAG,
						"按照需求实现SdkPlatformInterface或SdkPlatformInterfaceForPayment的getExtendValue方法（注意：必须调用第二个参数重callback的方法，否则一直等待。详情参考开发文档和Demo示例），如果已经实现请忽略。");
		// Each failed check posts an error message and returns, so the handler shows a toast,
		// reports RESULT_CANCELED and finishes; fetchExtendValue is reached only when all checks
		// pass.
		if (GlobalState.paymentInterface == null) {
			sendErrorCode(errorCodeNotInit);
			return;
		}
		if (payInfo == null) {
			sendErrorCode(errorCodeNoPayInfo);
			return;
		}
		// For this channel the purchase also needs SdkUtils2.isSamsungAvailable() and the store
		// app package to be installed; other channels skip this check.
		if (samsungChannel.equalsIgnoreCase(payInfo.channel_code)) {
			if (!SdkUtils2.isSamsungAvailable()
					|| !SdkUtils.isAppInstalled(SdkPayOrder.this,
							"com.sec.android.app.samsungapps")) {
				sendErrorCode(errorCodeSamsungUnavailable);
				return;
			}
		}

		fetchExtendValue();
	}

	/**
	 * Hands the game's getExtendValue an ExtendValueCallback; the flow waits until the game calls
	 * success or error on it, since nothing else advances it. The request is recorded right after
	 * getExtendValue is invoked, not after it answers.
	 */
	private void fetchExtendValue() {

		if (GlobalState.paymentInterface != null) {
			GlobalState.paymentInterface.getExtendValue(payInfo.channel_code,
					payInfo.product_id, payInfo.type,
					new ExtendValueCallback());
			SdkUtils2.notifyExtendValueCallback(payInfo.channel_code,
					payInfo.product_id, payInfo.type);
		}
	}

	/**
	 * success casts its argument to String and continues to placeOrder; error ends the purchase
	 * with errorCodeExtendFail.
	 */
	private class ExtendValueCallback implements SdkCallback {
		@Override
		public void success(Object object) {
			placeOrder((String) object);
		}

		@Override
		public void error(String errorMsg) {
			SdkUtils.logError(TAG,
					"获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果：" + errorMsg);
			sendErrorCode(errorCodeExtendFail);
		}
	}

	/**
	 * Creates the server order for payInfo.amount_id with the game's extend value; a null or empty
	 * extValue is sent as an empty string.
	 */
	private void placeOrder(String extValue) {

		AccountApi.getInstance().createOrder(payInfo.amount_id,
				TextUtils.isEmpty(extValue) ? "" : extValue,
				new ResultCallback() {

					@Override
					public void success(Object modelResult, String errorCode,
							String errorMsg) {
						// An order counts as placed only when the result is non-null and carries
						// an sdk_order_id; a missing result or empty id falls through to
						// errorCodeOrderFail.
						if (modelResult != null) {
							PlacedOrderInfo orderInfo = (PlacedOrderInfo) modelResult;
							if (!TextUtils.isEmpty(orderInfo.sdk_order_id)) {
								checkPayResult(orderInfo);
								return;
							}
						}
						SdkUtils.logError(TAG, "下单失败"+"."+"服务端返回结果异常");
						sendErrorCode(errorCodeOrderFail);
					}

					@Override
					public void oAuthFail() {
						authFailHandler();
					}

					@Override
					public void exception(Exception e) {
						SdkUtils.logError(TAG,"下单失败"+"."+"可能因为网络原因");
						sendErrorCode(errorCodeOrderFail);
					}

					@Override
					public void fail(String errCode, String errorMsg) {
						SdkUtils.logError(TAG, errCode + "下单失败" + "." + errorMsg);
						// An empty server code becomes errorCodeOrderFail so the handler still
						// gets a value; code 1100004 instead shows the refund dialog, which makes
						// its own payCallback and finish.
						if (TextUtils.isEmpty(errCode)) {
							errCode = errorCodeOrderFail;
						}
						if ("1100004".equals(errCode)) {
							showRefundDialog();
						} else {
							sendErrorCode(errCode);
						}
					}
				});
	}

	/**
	 * Fetches the order detail before billing starts, but every outcome posts message 100: success
	 * passes the fetched model, while a success without one, auth failure, exception and fail fall
	 * back to the orderInfo from placeOrder, so billing proceeds however the lookup ends.
	 */
	private void checkPayResult(final PlacedOrderInfo orderInfo) {
		AccountApi.getInstance().getOrderDetail(orderInfo.sdk_order_id,
				new ResultCallback() {
					@Override
					public void success(Object modelResult, String errorCode,
							String errorMsg) {

						Message msg = new Message();
						msg.what = 100;
						msg.obj = modelResult != null ? modelResult : orderInfo;
						handler.sendMessage(msg);
					}

					@Override
					public void oAuthFail() {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = orderInfo;
						handler.sendMessage(msg);
					}

					@Override
					public void exception(Exception e) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = orderInfo;
						handler.sendMessage(msg);
					}

					@Override
					public void fail(String errCode, String errorMsg) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = orderInfo;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Routes an error code to handler case 110, which maps it to a toast, reports cancellation and
	 * finishes the activity.
	 */
	private void sendErrorCode(String errorCode) {
		Message msg = new Message();
		msg.what = 110;// error code
		msg.obj = errorCode;
		handler.sendMessage(msg);
	}

	/**
	 * Asks the server whether the paid order's goods were delivered. resultCode and resultMsg are
	 * the billing outcome from onActivityResult and are carried unchanged through every retry, so
	 * the final payCallback reports them.
	 */
	private void queryDeliveryStatus(final int resultCode, final String resultMsg) {
		// The cap keeps index at max once reached; later calls, such as from the dialog's retry
		// button, leave it at 4.
		if (index < max) {
			index++;
		}
		AccountApi.getInstance().queryDeliveryStatus(payInfo.orderId, new ResultCallback() {
			@Override
			public void success(Object obj, String errCode, String errMSG) {
				Message msg = new Message();
				msg.what = 121;
				msg.arg1 = resultCode;
				msg.obj = resultMsg;
				handler.sendMessage(msg);
			}

			@Override
			public void oAuthFail() {
				retryOrShowDialog(resultCode, resultMsg);
			}

			@Override
			public void fail(String errCode, String errMSG) {
				retryOrShowDialog(resultCode, resultMsg);
			}

			@Override
			public void exception(Exception e) {
				retryOrShowDialog(resultCode, resultMsg);
			}
		});
	}

	/**
	 * Trace with max 4: the first query sets index to 1 and a failure retries after 3000 ms; the
	 * next queries set index to 2, 3 and 4, the first two retrying after 6000 and 9000 ms, and the
	 * fourth failure reaches the else branches. A retry from the dialog runs one query with index
	 * still 4, so another failure shows the dialog again at once.
	 */
	private void retryOrShowDialog(final int resultCode,
			final String resultMsg) {

		if (index < max) {
			Message msg = new Message();
			msg.what = 120;
			msg.arg1 = resultCode;
			msg.obj = resultMsg;
			handler.sendMessageDelayed(msg, 3000 * index);// retry after 3, 6, 9s
		} else if (isPageClose()) {
			SdkUtils.payCallback(payInfo, resultCode,
					"支付成功，游戏币发送状态未知，玩家不再尝试获取发钻状态");
			finish();
		} else {
			// Hides the wait indicator so the non-cancelable dialog is visible; retry turns it
			// back on before querying again.
			setWaitScreen(false);
			final AlertDialog alertDialog = new AlertDialog.Builder(SdkPayOrder.this).create();
			alertDialog.show();
			alertDialog.setContentView(R.layout.sdk_common_dialog_notitle);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			TextView btnRetry = (TextView) alertDialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
			btnRetry.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_retry));
			btnRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					setWaitScreen(true);
					queryDeliveryStatus(resultCode, resultMsg);
				}
			});
			TextView btnClose = (TextView) alertDialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
			btnClose.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_close));
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					SdkUtils.payCallback(payInfo, resultCode, "支付成功，游戏币发送状态未知，玩家不再尝试获取发钻状态");
					finish();
				}
			});
			TextView tvContent = (TextView) alertDialog.findViewById(R.id.sdk_common_dialog_notitle_content);
			tvContent.setText(getResources().getString(R.string.sdk_pay_google_notice_alert_content));
		}
	}

	/**
	 * Receives the billing activity's outcome for request code 1000 started in handler case 100;
	 * an intent "message" extra replaces the default text unless it is empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			String msg = "用户取消操作";
			if (data != null && data.hasExtra("message")) {
				msg = data.getStringExtra("message");
				if (TextUtils.isEmpty(msg)) {
					msg = "用户取消操作";
				}
			}
			// Only a RESULT_OK with an orderId goes on to delivery checks; type "rss" is reported
			// at once, while other types post 120 to start polling. Any other outcome is reported
			// straight to the game with the message.
			if (!TextUtils.isEmpty(payInfo.orderId)
					&& RESULT_OK == resultCode) {
				if ("rss".equalsIgnoreCase(payInfo.type)) {
					SdkUtils.payCallback(payInfo, resultCode, msg);
					finish();
				} else {
					Message m = new Message();
					m.what = 120;
					m.arg1 = resultCode;
					m.obj = msg;
					handler.sendMessage(m);
				}
			} else {
				SdkUtils.payCallback(payInfo, resultCode, msg);
				finish();
			}

		} else {
			// An unrelated request code is reported as status 4 with a cancel message.
			SdkUtils
					.payCallback(payInfo, SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消支付操作");
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the flow with status 4 and a null pay info, whatever stage the order has
		// reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SdkUtils.payCallback(null, SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消支付操作");
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static with a weak reference so queued or delayed messages, such as the retries from
	 * retryOrShowDialog, do not keep a destroyed activity alive; messages arriving after the
	 * activity is collected are dropped.
	 */
	public static class SdkPayOrderHandler extends Handler {
		private WeakReference<SdkPayOrder> mOuter;

		public SdkPayOrderHandler(SdkPayOrder activity) {
			mOuter = new WeakReference<SdkPayOrder>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SdkPayOrder outer = mOuter.get();
			if (outer == null) {
				return;
			}

			switch (msg.what) {
			case 100: {
				// msg.obj is either the order-detail model or the placeOrder result, both treated
				// as PlacedOrderInfo. The report sits in a try so a failure building or sending
				// the sdk_order event, for example a statistics_amount that Float.valueOf cannot
				// parse, is only logged and billing still starts.
				PlacedOrderInfo orderInfo = (PlacedOrderInfo) msg.obj;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("servertype",
							GlobalState.currentUser.serverType);
					params.put("product_id", outer.payInfo.amount_id);
					params.put("payment_channal", outer.payInfo.channel_code);
					params.put("cost", Float.valueOf(outer.payInfo.price));
					params.put("currency", outer.payInfo.price_currency);
					params.put("value", outer.payInfo.virtual_goods);
					params.put("pay_order_id", orderInfo.sdk_order_id);
					params.put("third_party_orderid", "");
					params.put("result_code", "");

					params.put("!level", GlobalState.currentUser.level);
					params.put("!vip_level", GlobalState.currentUser.vipLevel);

					if (!TextUtils.isEmpty(orderInfo.statistics_amount)) {
						params.put(
								"!pay_amount",
								Float.valueOf(
										orderInfo.statistics_amount)
										.floatValue());
					}

					EventReportManager.reportData("sdk_order",
							params, null);
				} catch (Exception e) {
					e.printStackTrace();

					Log.e(TAG, outer.payInfo.channel_code
							+ "sdk_order-> send mdata fail.");
				}

				// The sdk order id is stored on payInfo before launch, since the billing
				// activities and the later queryDeliveryStatus read it from there.
				outer.payInfo.orderId = orderInfo.sdk_order_id;
				Intent intent = new Intent();
				intent.putExtra("payInfo", outer.payInfo);
				intent.putExtra("sdkOrderInfo", orderInfo);
				// Channels "google" and "samsung" get their own billing activities plus the
				// sdkOrderId extra; any other channel uses SdkPayCommonActivity.
				if (googleChannel.equals(outer.payInfo.channel_code)) {
					intent.putExtra("sdkOrderId", outer.payInfo.orderId);
					intent.setClass(outer, GoogleBillingActivity.class);
				} else if (samsungChannel.equalsIgnoreCase(outer.payInfo.channel_code)) {
					intent.putExtra("payInfo", outer.payInfo);
					intent.putExtra("sdkOrderId", outer.payInfo.orderId);
					intent.setClass(outer, SamsungBillingActivity.class);
				} else {
					intent.putExtra("payInfo", outer.payInfo);
					intent.setClass(outer, SdkPayCommonActivity.class);
				}
				outer.startActivityForResult(intent, 1000);

				break;
			}
			case 110: {
				// Skips everything, including payCallback, when the page is already closing.
				if (outer.isPageClose()) {
					return;
				}
				// map server error codes onto the groups that have a message resource
				String code = (String) msg.obj;
				// Example: code "1100006" maps to group "1100001" and shows the resource named
				// sdk_pay_place_order_error_1100001; an unlisted code such as "1003" stays "1004"
				// and shows the generic sdk_pay_btn_error1 text. The game always receives
				// RESULT_CANCELED with the original code.
				String error = "1004";
				if ("100000".equals(code) || "100001".equals(code)
						|| "100002".equals(code) || "100003".equals(code)) {
					error = "100000";
				} else if ("1100001".equals(code) || "1100006".equals(code)
						|| "1100007".equals(code)) {
					error = "1100001";
				} else if ("1100003".equals(code) || "1100005".equals(code)||"1100008".equals(code)) {
					error = "1100003";
				}else if("1100004".equals(code)){
					error="1100004";
				}else if("4000013".equals(code)){
					error="4000013";
				}
				if (error.equals("1004")) {
					SdkUtils.showToast(outer, outer.getResources()
							.getString(R.string.sdk_pay_btn_error1));
				} else {
					SdkUtils.showToastByName(outer, "sdk_pay_place_order_error_" + error);
				}
				SdkUtils.payCallback(null, RESULT_CANCELED,
						" ErrorCode:" + msg.obj);
				outer.finish();
				break;
			}
			// Posted by onActivityResult for the first query and by retryOrShowDialog after a
			// delay.
			case 120: {
				outer.queryDeliveryStatus(msg.arg1,
						(String) msg.obj);
				break;
			}
			// Delivery confirmed: reports the billing result code from msg.arg1 as a success with
			// goods delivered, then finishes.
			case 121: {
				SdkUtils.showToast(outer,
						outer.getResources()
								.getString(R.string.sdk_pay_error_success));
				SdkUtils.payCallback(outer.payInfo, msg.arg1,
						"支付成功，且游戏币发送成功");
				outer.finish();
				break;
			}
			}
		}
	}

	/**
	 * Shown when order creation fails with 1100004. Both buttons end the purchase with
	 * RESULT_CANCELED and finish; the positive one first opens SdkWebActivity with type "5". The
	 * dialog is non-cancelable, so one of the buttons must be chosen.
	 */
	private void showRefundDialog() {
		if (isPageClose()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder
				.setTitle(R.string.sdk_common_notice)
				.setMessage(R.string.sdk_common_pay_block_refund_notice)
				.setPositiveButton(R.string.sdk_common_refund_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialogInterface.dismiss();

								Intent intent = new Intent();
								intent.setClass(SdkPayOrder.this,
										SdkWebActivity.class);
								intent.putExtra("type", "5");
								startActivity(intent);
								SdkUtils.payCallback(null, RESULT_CANCELED,
										"存在退款行为,需要还款之后才能继续购买");
								finish();
							}
						})
				.setNegativeButton(R.string.sdk_common_btn_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialogInterface.dismiss();
								SdkUtils.payCallback(null, RESULT_CANCELED,
										"存在退款行为,需要还款之后才能继续购买");
								finish();
							}
						}).setCancelable(false);
		// Kept in the field so onDestroy can dismiss it; button colors are set after show()
		// because getButton returns the buttons only once the dialog has been shown.
		dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				getResources().getColor(R.color.sdk_color_font_text_accent));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				getResources()
						.getColor(R.color.sdk_color_font_text_primary));
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
