/*
 * Runs one in-app purchase through the Samsung IAP helper and reports it to the game's backend.
 * onCreate checks the intent extras and the current user, builds a pass-through payload, then
 * walks the purchases stored locally from earlier sessions, verifying each with the server and
 * consuming the ones it accepts. When that walk ends, message 101 queries the store's owned list.
 * An unconsumed copy of the same product is verified as an old order; otherwise payment starts. A
 * successful payment is saved, verified and consumed. Most steps hop through MessageHandler on the
 * main looper, and isOldOrder decides how verification and consumption end.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.order.PurchaseStore;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.entity.PlacedOrderInfo;
import com.games.sdk.base.entity.RevenueInfo;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.Hasher;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own payment, owned-list and consume listener, so the helper calls back into
 * onPayment, onGetOwnedProducts and onConsumePurchasedItems on this instance.
 */
public class SamsungBillingActivity extends SdkBaseActivity implements
		OnConsumePurchasedItemsListener, OnGetOwnedListListener,
		OnPaymentListener {
	private final static String TAG = "SamsungBillingActivity";

	// Test Mode
	private static HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
	// Iap Helper Instance
	private IapHelper mIapHelper = null;

	/**
	 * Store item id to buy, set from payInfo.amount_product_id in onCreate. It is matched
	 * case-insensitively against owned items and becomes the first part of purchase-info strings.
	 */
	String productId;
	PayInfoDetail payInfo;
	/**
	 * SDK order id from payInfo; it goes into the payload both as a field and inside the hash.
	 */
	String orderId = "";
	/**
	 * Optional caller extra from the intent, left as an empty string when absent, so the payload
	 * always keeps the field in place.
	 */
	String ext = "";
	PlacedOrderInfo orderInfo;
	/**
	 * Display price and currency joined by an underscore, for example 4.99 and USD give 4.99_USD.
	 * Later parsers split on '_' to rebuild cost and currency.
	 */
	String priceCurrency;
	/**
	 * Snapshot of the locally stored purchases, walked by index in reportOldPurchase.
	 */
	List<PurchaseVo> purchases = null;
	/**
	 * Pass-through string sent with the payment and read back from purchases. Fields are joined by
	 * spliter in the order uid, serverId, roleId, ext, priceCurrency, serverType, orderId, hash,
	 * so parsers read index 4 as the price, 5 as the server type and 6 as the order id.
	 */
	StringBuilder payload = new StringBuilder();
	MessageHandler handler;
	/**
	 * True while verifying an unconsumed item found in the owned list. It picks the report key and
	 * the failure handling, and decides whether a successful consume starts payment or finishes.
	 */
	Boolean isOldOrder = false;// 标示这个订单是不是旧订单
	/**
	 * Purchase ids already sent for verification by this activity, so the walk skips a stored
	 * purchase that comes up again.
	 */
	List<String> reportedPurchaseIds;

	/**
	 * Every validation failure ends through showError, which sets result 0 and closes; the return
	 * after it stops the rest of the setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler(this);
		payInfo = (PayInfoDetail) getIntent().getExtras().get("payInfo");
		orderInfo = (PlacedOrderInfo) getIntent().getExtras().get(
				"sdkOrderInfo");
		// Must run after payInfo is read, because it builds priceCurrency from it. The check below
		// treats an empty result as a missing parameter.
		initPriceCurrency();
		if (getIntent() != null && getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString("ext")))
			ext = getIntent().getExtras().getString("ext");
		if (payInfo == null || TextUtils.isEmpty(priceCurrency)) {
			SdkUtils.logInfo(TAG, "无法获取支付平台套餐.");
			showError("参数不对，无法获取支付平台套餐.");
			return;
		}

		orderId = payInfo.orderId;
		if (TextUtils.isEmpty(productId))
			if (payInfo != null)
				productId = payInfo.amount_product_id;
		if (TextUtils.isEmpty(productId)) {
			SdkUtils.logInfo(TAG, "Please put product id.");
			showError("Please put product id.");
			return;
		}

		if (GlobalState.currentUser == null) {
			SdkUtils.logInfo(TAG, "Don't find user info.");
			showError("Don't find user info. Restart app try again");
			return;
		}
		if (TextUtils.isEmpty(GlobalState.currentUser.serverId)
				|| TextUtils.isEmpty(GlobalState.currentUser.roleId)) {
			SdkUtils.logInfo(TAG, "Please put game serverid or roleid.");
			showError("Please put game server id.");
			return;
		}

		// The last field is a hash over the verification secret, game code, serverId, uid,
		// productId, ext and orderId, so the server can recompute it from the fields echoed back
		// with the purchase.
		payload.append(GlobalState.currentUser.uid).append("spliter")
				.append(GlobalState.currentUser.serverId)
				.append("spliter").append(GlobalState.currentUser.roleId)
				.append("spliter").append(ext).append("spliter")
				.append(priceCurrency).append("spliter")
				.append(GlobalState.currentUser.serverType).append("spliter")
				.append(orderId).append("spliter")
				.append(Hasher.hash(SdkInfo.getInstance().orderVerificationSecret + SdkInfo.getInstance().gameCode
						+ GlobalState.currentUser.serverId + GlobalState.currentUser.uid + productId
						+ (TextUtils.isEmpty(ext) ? "" : ext) + orderId));

		// The wait screen stays up through the whole flow; close() hides it again.
		setWaitScreen(true);
		// Select operation mode for your testing

		if (!SdkUtils.isTestMode()) {
			operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
		} else {
			operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
		}
		// Create IapHelper Instance
		SdkUtils.logInfo(TAG, "Creating IAP helper.");
		// Configured here, before reportOldPurchase and the later owned-list and payment calls use
		// the helper.
		mIapHelper = IapHelper.getInstance(getApplicationContext());
		// Set Operation Mode
		mIapHelper.setOperationMode(operationMode);
		// Get Purchases from Local Store
		purchases = PurchaseStore.queryAll();
		// Async to make recover
		reportOldPurchase(0);
	}

	/**
	 * Handles the stored purchase at index start, then moves on through the handler. Message 98
	 * with arg1 = start makes the handler call this again with start + 1. Once start passes the
	 * end, message 101 starts the owned-list query. For example, with two stored purchases the
	 * calls run 0, 1, 2, and the call with 2 sends 101.
	 */
	private void reportOldPurchase(final int start) {
		if (purchases != null && purchases.size() > 0
				&& start < purchases.size()) {
			if(reportedPurchaseIds == null) {
				reportedPurchaseIds = new ArrayList<String>();
			}
			final PurchaseVo purchase = purchases.get(start);
			// A purchase that was already sent is skipped by going straight to the next index.
			if(reportedPurchaseIds.contains(purchase.getPurchaseId())) {
				Message message = new Message();
				message.what = 98;
				message.arg1 = start;
				handler.sendMessage(message);
				return;	
			}
			// Recorded before the request, so a repeated entry is not verified twice.
			reportedPurchaseIds.add(purchase.getPurchaseId());
			// Message -2 shows the old-order notice as a toast on the main thread.
			Message message = new Message();
			message.what = -2;
			message.obj = getResources().getString(R.string.sdk_pay_order_notice_old);
			handler.sendMessage(message);
			// Verifies the purchase using its stored pass-through payload and the string "itemId
			// spliter purchaseId"; every callback reports that same string.
			AccountApi.getInstance().checkPurchaseForSamsung2(purchase.getPassThroughParam(),
					purchase.getItemId() + "spliter" + purchase.getPurchaseId(), "spliter",
							new ResultCallback() {
						@Override
						public void success(Object obj, String t_code,String orderId) {
							// obj is parsed as a numeric string. Only 1000000 leads to
							// consumption, through message 99 with the order id the server
							// returns. Any other code moves on to the next stored purchase.
							int code = Integer.valueOf((String) obj);
							sendPayReport(
									"sdk_pay_report_old_local",
									code,
									purchase.getPassThroughParam(),
									purchase.getItemId()
											+ "spliter"
											+ purchase.getPurchaseId());
							Message message = new Message();
							if (code != 1000000) {
								message.what = 98;
								message.arg1 = start;
								handler.sendMessage(message);
							} else {
								message.what = 99;
								message.obj = orderId;
								message.arg1 = code;
								handler.sendMessage(message);
							}
						}

						@Override
						public void fail(String code, String t_msg) {
							// Each failure path reports 1000100 under the old-local key and
							// advances the index, so one failed purchase does not stop the walk.
							sendPayReport(
									"sdk_pay_report_old_local",
									1000100,
									purchase.getPassThroughParam(),
									purchase.getItemId()
											+ "spliter"
											+ purchase.getPurchaseId());
							Message message = new Message();
							message.what = 98;
							message.arg1 = start;
							handler.sendMessage(message);
						}

						@Override
						public void oAuthFail() {
							sendPayReport(
									"sdk_pay_report_old_local",
									1000100,
									purchase.getPassThroughParam(),
									purchase.getItemId()
											+ "spliter"
											+ purchase.getPurchaseId());
							Message message = new Message();
							message.what = 98;
							message.arg1 = start;
							handler.sendMessage(message);
						}

						@Override
						public void exception(Exception e) {
							sendPayReport(
									"sdk_pay_report_old_local",
									1000100,
									purchase.getPassThroughParam(),
									purchase.getItemId()
											+ "spliter"
											+ purchase.getPurchaseId());
							Message message = new Message();
							message.what = 98;
							message.arg1 = start;
							handler.sendMessage(message);
						}
					});
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * Asks the store for all owned items; the answer arrives in onGetOwnedProducts.
	 */
	protected void queryOwnedProducts() {
		mIapHelper.getOwnedList("all", this);
	}

	/**
	 * Leaves priceCurrency null when payInfo is missing, and onCreate reports that as bad
	 * parameters.
	 */
	private void initPriceCurrency() {
		if (payInfo != null) {
			priceCurrency = payInfo.show_price + "_" + payInfo.show_currency;
		}
	}

	/**
	 * Consumes a stored purchase after the server accepts it. Each consumed id that is still in
	 * PurchaseStore and is deleted there triggers message 102, built from this activity's payload
	 * and productId. Message 98 is sent whether or not consumption succeeded, so the
	 * stored-purchase walk keeps going.
	 */
	private void consumePurchase(String orderId) {
		mIapHelper.consumePurchasedItems(orderId,
				new OnConsumePurchasedItemsListener() {

					@Override
					public void onConsumePurchasedItems(ErrorVo errorVo,
							ArrayList<ConsumeVo> consumeList) {
						if (errorVo != null && errorVo.getErrorCode() == 0) {
							if (!consumeList.isEmpty()) {
								for (ConsumeVo vo : consumeList) {
									String purchaseId = vo.getPurchaseId();
									// The hasOrder check keeps ids that were never stored locally
									// out of the revenue report.
									if (PurchaseStore.hasOrder(purchaseId)) {
										if (PurchaseStore.deleteOrder(purchaseId) > 0) {
											Message message = new Message();
											message.what = 102;
											Bundle b = new Bundle();
											b.putString("payload",
													payload.toString());
											b.putString("purchaseinfo",
													productId + "spliter"
															+ vo.getPurchaseId());
											message.setData(b);
											message.arg1 = 1000000;
											handler.sendMessage(message);
										} else {
											SdkUtils.logError(
															TAG,
															"delete by purchaseid="
																	+ vo.getPurchaseId());
										}
									}
								}
							}
						}
						handler.sendEmptyMessage(98);
					}
				});
	}

	/**
	 * Posted to the UI thread, because it is called from store callbacks and from the handler.
	 */
	private void postStartPayment() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startPayment();
			}
		});
	}

	// Start In-App Purchase
	private void startPayment() {

		// Passes the payload, which the store hands back as the purchase's pass-through parameter
		// for verifyOrder and the reports to parse. The result arrives in onPayment.
		mIapHelper.startPayment(productId, payload.toString(), false, this);
	}

	/**
	 * On success (both objects present and error code 0) the purchase is saved before
	 * verification, so a failed verification or an exit leaves it for the stored-purchase walk on
	 * the next launch. Error code 1 finishes with result 2 and the store's text. Other codes
	 * finish with 1 and "code:text". A missing object finishes with 1.
	 */
	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {

		if (errorVo != null && purchaseVo != null) {
			if (errorVo.getErrorCode() == 0) {
				savePurchase(purchaseVo);
				// Marks a new order, so a verification failure leads to the retry dialog and a
				// successful consume finishes the activity.
				isOldOrder = false;
				final String purchasedItem = purchaseVo.getItemId()
						+ "spliter" + purchaseVo.getPurchaseId();
				verifyOrder(purchaseVo.getPassThroughParam(), purchasedItem);
				String[] payload = purchaseVo.getPassThroughParam().split(
						"spliter");
				String[] extras = purchasedItem.split("spliter");
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					// The server type comes from the payload only when it is android, all or test
					// in any case; otherwise the current user's value is used.
					if (payload.length >= 6
							&& ("android".equalsIgnoreCase(payload[5])
									|| "all".equalsIgnoreCase(payload[5]) || "test"
									.equalsIgnoreCase(payload[5]))) {
						data.put("servertype", payload[5]);
					} else {
						data.put("servertype",
								GlobalState.currentUser.serverType);
					}
					data.put("product_id", extras[0]);
					data.put("payment_channal", "mob_samsung");
					// Index 4 holds priceCurrency, so 4.99_USD gives cost 4.99 and currency USD. A
					// shorter payload or a bad number throws here, and the catch only logs, so
					// nothing is reported.
					String show_price = payload[4];
					if (show_price == null
							|| TextUtils.isEmpty(show_price)) {
						data.put("cost", 0);
						data.put("currency", "");
					} else {
						String[] priceCurrency = show_price.split("_");
						double price = 0.0;
						String currency = "";
						price = priceCurrency.length > 0 ? Double
								.valueOf(priceCurrency[0]) : 0.0;
						currency = priceCurrency.length > 1 ? priceCurrency[1]
								: "";
						data.put("cost", price);
						data.put("currency", currency);
					}
					data.put("value", "");
					data.put("pay_order_id", payload.length >= 7 ? payload[6]
							: "");
					// 三星官网订单(purchaseId)
					data.put("third_party_orderid", extras[1]);
					data.put("result_code", errorVo.getErrorCode() + "");
					data.put("!level", GlobalState.currentUser.level);
					data.put("!vip_level", GlobalState.currentUser.vipLevel);
					// Uses an empty amount when no placed-order info came with the intent.
					data.put("!pay_amount", orderInfo == null? "" : orderInfo.statistics_amount);
					EventReportManager.reportData("sdk_paid_money", data, null);
				} catch (Exception e) {
					SdkUtils.logError(TAG,
							"Samsung billing send mdata fail.");
				}
			} else {
				if (errorVo.getErrorCode() == 1) {
					finishWithResult(2,
							errorVo.getErrorString());
				} else {
					finishWithResult(1, errorVo.getErrorCode() + ":"
							+ errorVo.getErrorString());
				}
			}
		} else {
			finishWithResult(1, getString(R.string.sdk_pay_error_fail));
		}
	}


	/**
	 * Stores each purchase id only once. Storage errors are printed and ignored, so payment
	 * handling goes on.
	 */
	public void savePurchase(PurchaseVo vo) {
		try {
			if (!PurchaseStore.hasOrder(vo.getPurchaseId())) {
				PurchaseStore.saveOrder(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first owned item whose id equals productId, ignoring case, is used. A consumable
	 * one is verified as an old order, which consumes it and then starts payment. A non-consumable
	 * one finishes with result 0. No match, an empty list or a failed query all start payment.
	 */
	@Override
	public void onGetOwnedProducts(ErrorVo errorVo,
			ArrayList<OwnedProductVo> ownedList) {

		if (errorVo != null && errorVo.getErrorCode() == 0) {
			if (ownedList != null && ownedList.size() > 0) {
				for (int i = 0; i < ownedList.size(); i++) {
					if (productId.equalsIgnoreCase(ownedList.get(i).getItemId())) {
						if (ownedList.get(i).getIsConsumable()) {
							isOldOrder = true;
							verifyOrder(ownedList.get(i).getPassThroughParam(),
									ownedList.get(i).getItemId() + "spliter"
											+ ownedList.get(i).getPurchaseId());// 支付时用户的信息。
						} else {
							finishWithResult(0, "不可消耗道具无法重复购买");
						}
						return;
					}
				}
			}
			postStartPayment();

		} else {
			// 未能获取用户未消耗商品信息
			postStartPayment();

		}
	}

	/**
	 * Splits the payload and "itemId spliter purchaseId" into a report under reportKey. Unlike
	 * onPayment, it reports an unrecognised server type as empty. Index errors or a bad price are
	 * caught and only logged, so a malformed payload drops the report without touching the flow.
	 */
	private void sendPayReport(String reportKey, int code ,String payload,
			String purchaseInfo) {
		try {
			String[] pays = payload.split("spliter");
			String[] purchasedItems = purchaseInfo.split("spliter");
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("uid", pays[0]);
			data.put("roleid", pays[2]);
			data.put("serverid", pays[1]);
			if (pays.length >= 6
					&& ("android".equalsIgnoreCase(pays[5])
							|| "all".equalsIgnoreCase(pays[5]) || "test"
								.equalsIgnoreCase(pays[5]))) {
				data.put("servertype", pays[5]);
			} else {
				data.put("servertype", "");
			}
			data.put("product_id", purchasedItems[0]);
			data.put("payment_channal", "mob_samsung");
			String show_price = pays[4];
			if (show_price == null
					|| TextUtils.isEmpty(show_price)) {
				data.put("cost", 0);
				data.put("currency", "");
			} else {
				String[] priceCurrency = show_price.split("_");
				data.put("cost", priceCurrency.length>0? Double
						.valueOf(priceCurrency[0]):0.0);
				data.put("currency", priceCurrency.length>1? priceCurrency[1]:"");
			}
			data.put("value", 0);
			data.put("pay_order_id",
					pays.length >= 7 ? pays[6] : "");
			data.put("third_party_orderid", purchasedItems[1]);
			data.put("result_code", code + "");
			EventReportManager.reportData(reportKey, data, null);
		} catch (Exception e) {
			SdkUtils.logError(TAG,
					"Samsung billing send mdata fail.");
		}

	}

	/**
	 * Asks the server to check a purchase. On success it consumes the order id the server returns,
	 * with this activity as listener, so onConsumePurchasedItems decides how things end. On any
	 * failure, a new order gets message 3 and the retry dialog, while an old order shows a toast
	 * and closes through showError.
	 */
	private void verifyOrder(final String payload, final String purchasedItem) {
		AccountApi.getInstance().checkPurchaseForSamsung2(payload, purchasedItem, "spliter",
			new ResultCallback() {
				@Override
				public void success(Object obj, String t_code ,String orderId) {
					int code = Integer.valueOf((String) obj);
					// Consumption starts before the report is sent; the report does not wait for
					// it.
					mIapHelper.consumePurchasedItems(orderId,
							SamsungBillingActivity.this);
					if (!isOldOrder) {
						sendPayReport("sdk_pay_report", code, payload,
								purchasedItem);
					} else {
						sendPayReport("sdk_pay_report_old_samsung", code,
								payload, purchasedItem);
					}
				}

				@Override
				public void fail(String code, String t_msg) {
					if (!isOldOrder) {
						sendPayReport("sdk_pay_report", 1000100, payload,
								purchasedItem);
						Message msg = new Message();
						msg.what = 3;
						Bundle data = new Bundle();
						data.putString("payload", payload);
						data.putString("purchaseinfo", purchasedItem);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						sendPayReport("sdk_pay_report_old_samsung", 1000100,
								payload, purchasedItem);
						SdkUtils.showToast(
								SamsungBillingActivity.this,
								getResources().getString(
										R.string.sdk_error_exception));
						showError("未完成订单处理异常");
					}
				}

				@Override
				public void oAuthFail() {
					if (!isOldOrder) {
						sendPayReport("sdk_pay_report", 1000100, payload,
								purchasedItem);
						Message message = new Message();
						message.what = 3;
						Bundle data = new Bundle();
						data.putString("payload", payload);
						data.putString("purchaseinfo", purchasedItem);
						message.setData(data);
						handler.sendMessage(message);
					} else {
						sendPayReport("sdk_pay_report_old_samsung", 1000100,
								payload, purchasedItem);
						SdkUtils.showToast(
								SamsungBillingActivity.this,
								getResources().getString(
										R.string.sdk_error_exception));
						showError("未完成订单处理异常");
					}
				}

				@Override
				public void exception(Exception e) {
					e.printStackTrace();
					if (!isOldOrder) {
						sendPayReport("sdk_pay_report", 1000100, payload,
								purchasedItem);
						Message msg = new Message();
						msg.what = 3;
						Bundle data = new Bundle();
						data.putString("payload", payload);
						data.putString("purchaseinfo", purchasedItem);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						sendPayReport("sdk_pay_report_old_samsung", 1000100,
								payload, purchasedItem);
						SdkUtils.showToast(SamsungBillingActivity.this,
								getResources().getString(R.string.sdk_error_exception));
						showError("未完成订单处理异常");
					}
				}
			});
	}

	/**
	 * Reached after verifyOrder succeeds. Each consumed id still stored locally is deleted, and if
	 * rows were removed, message 102 tracks revenue and reports sdk_paid.
	 */
	@Override
	public void onConsumePurchasedItems(ErrorVo errorVo,
			ArrayList<ConsumeVo> consumeList) {
		if (errorVo != null && errorVo.getErrorCode() == 0) {
			if (!consumeList.isEmpty()) {
				for (ConsumeVo vo : consumeList) {
					String purchaseId = vo.getPurchaseId();
					if (PurchaseStore.hasOrder(purchaseId)) {
						if (PurchaseStore.deleteOrder(purchaseId) > 0) {
							Message message = new Message();
							message = new Message();
							message.what = 102;
							Bundle b = new Bundle();
							b.putString("payload", payload.toString());
							b.putString("purchaseinfo", productId + "spliter"
									+ vo.getPurchaseId());
							message.setData(b);
							message.arg1 = 1000000;
							handler.sendMessage(message);
						} else {
							SdkUtils.logError(TAG,
											"delete by purchaseid="
													+ vo.getPurchaseId());
						}
					}
				}
			}

			// An old order was only cleared out of the way, so the purchase the user asked for
			// still has to start. A new order is complete and finishes with -1, the value of
			// Activity.RESULT_OK.
			if (isOldOrder) {
				// 接着支付
				postStartPayment();
			} else {
				finishWithResult(-1,"订单验证成功，正在发钻中。。。");
			}

		} else {
			// If consumption fails, an old order blocks buying the same productId again and ends
			// with result 0. A new order is already verified, so it still ends with -1.
			if(isOldOrder) {
				SdkUtils.showToast(SamsungBillingActivity.this,
						getString(R.string.sdk_error_exception));
				finishWithResult(0,"旧订单消耗失败，同一个productId不能再次支付");
			} else {
				finishWithResult(-1,"订单已验证，但是三星商店消耗失败，可以正常获取发钻状态");
			}
		}
	}

	/**
	 * Logs the error, sets result 0 with the message, then shows a toast and closes.
	 */
	void showError(String error) {
		SdkUtils.logError(TAG,
				"**** TrivialDrive Error: " + error);
		finishWithResult(0, error);
		finishWithToast(error);
	}

	void finishWithToast(String message) {
		SdkUtils.showToast(getApplicationContext(), message);
		close();
	}

	void close() {
		setWaitScreen(false);
		finish();
	}

	/**
	 * The caller reads the result code and the "message" extra. This class uses the codes -1, 0,
	 * 1, 2 and 11.
	 */
	private void finishWithResult(int resultCode, String message){
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(resultCode,intent);
		close();
	}

	/**
	 * Offered after verification of a new order fails. Retry clears isOldOrder and verifies the
	 * same payload and purchase info again. Close finishes with result 11. The dialog ignores back
	 * presses and outside touches, so one button must be chosen. Either way the purchase saved in
	 * onPayment stays in PurchaseStore for a later launch.
	 */
	void showRetryDialog(final String payload, final String purchaseinfo) {
		final AlertDialog dialog = new AlertDialog.Builder(
				SamsungBillingActivity.this).create();
		// Shown before setContentView, so the custom layout replaces the content the AlertDialog
		// installs when it is first shown.
		dialog.show();
		dialog.setContentView(R.layout.sdk_common_dialog_notitle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView retry = (TextView) dialog
				.findViewById(R.id.sdk_common_dialog_notitle_sure);
		retry.setText(getResources().getString(
				R.string.sdk_pay_google_notice_alert_retry));
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setWaitScreen(true);
				isOldOrder = false;
				verifyOrder(payload,purchaseinfo);
			}
		});
		TextView close = (TextView) dialog
				.findViewById(R.id.sdk_common_dialog_notitle_cancle);
		close.setText(getResources().getString(
				R.string.sdk_pay_google_notice_alert_close));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finishWithResult(11,"支付成功，但订单验证信息发送失败，玩家拒绝重试。");
				close();
			}
		});
		((TextView)dialog
				.findViewById(R.id.sdk_common_dialog_notitle_content)).setText(getResources().getString(R.string.sdk_pay_notice6));
	}

	/**
	 * Drops the purchase snapshot and the reported ids together with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(reportedPurchaseIds != null) {
			reportedPurchaseIds.clear();
			reportedPurchaseIds = null;
		}
		if(purchases != null) {
			purchases.clear();
			purchases = null;
		}
	}

	/**
	 * Consumes every key press, including back, so the user cannot leave while a payment is in
	 * progress.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Holds the activity only through a weak reference, so pending messages do not keep a
	 * destroyed activity alive; messages that arrive after it has been collected are ignored.
	 */
	public static class MessageHandler extends Handler {
		private WeakReference<SamsungBillingActivity> mOuter;
		
		public MessageHandler(SamsungBillingActivity context){
			mOuter = new WeakReference<SamsungBillingActivity>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SamsungBillingActivity activity = mOuter.get();
			if (activity == null) return;
			switch (msg.what) {
				case 101:
					// 去三星商店查询持有商品列表。
					activity.queryOwnedProducts();
					break;
				// Nothing is reported when the payload has fewer than five fields or an empty
				// price field. Revenue is tracked only for a positive price with a non-empty
				// currency. An unparseable price stays 0.0, which skips tracking but still reports
				// sdk_paid.
				case 102:
					// 报送新订单(本地自己查询报送模式)
					Bundle data = msg.getData();
					String payload = data.getString("payload");
					String purchasedItem = data.getString("purchaseinfo");
					String[] pays = payload.split("spliter");
	
					String[] purchasedItems = purchasedItem.split("spliter");
					if (pays != null && pays.length >= 5 && !TextUtils.isEmpty(pays[4])) {
						String show_price = pays[4];
						String[] priceCurrency = show_price.split("_");
						double price = 0.0;
						String currency = "";
						try{
							price = Double.parseDouble(priceCurrency[0]);
						}catch(Exception e) {
							
						}
						currency = priceCurrency.length > 1 ? priceCurrency[1] : "";
						if (price > 0 && !TextUtils.isEmpty(currency)) {
							SdkUtils.trackRevenue(activity, RevenueInfo.defaultEventName
									+ "_" +currency, price, currency,null);
						}
						try {
							Map<String, Object> paidMoneyMap = new HashMap<String, Object>();
							paidMoneyMap.put("uid", pays[0]);
							paidMoneyMap.put("roleid", pays[2]);
							paidMoneyMap.put("serverid", pays[1]);
							if (pays.length >= 6
									&& ("android".equalsIgnoreCase(pays[5])
									|| "all".equalsIgnoreCase(pays[5]) || "test"
									.equalsIgnoreCase(pays[5]))) {
								paidMoneyMap.put("servertype", pays[5]);
							} else {
								paidMoneyMap.put("servertype",
										GlobalState.currentUser.serverType);
							}
							paidMoneyMap.put("product_id", purchasedItems[0]);
							paidMoneyMap.put("payment_channal",
									"mob_samsung");
							paidMoneyMap.put("cost", price);
							paidMoneyMap.put("currency", currency);
							paidMoneyMap.put("value", 0);
							paidMoneyMap.put("pay_order_id",
									pays.length >= 7 ? pays[6] : "");
							// 三星官网订单(purchaseId)
							paidMoneyMap.put("third_party_orderid",
									purchasedItems[1]);
							paidMoneyMap.put("result_code", msg.arg1 + "");
							EventReportManager.reportData(
									"sdk_paid", paidMoneyMap, null);
						} catch (Exception e) {
							SdkUtils.logError("SamsungBillingActivity",
									"Samsung billing send mdata fail.");
						}
					}
					break;
				// Advances the stored-purchase walk to the index after arg1.
				case 98:
					activity.reportOldPurchase(msg.arg1 + 1);
					break;
				// Consumes the stored purchase the server accepted, using the order id it
				// returned.
				case 99:
					String orderId = (String) msg.obj;
					activity.consumePurchase(orderId);
					break;
				case -2:
					SdkUtils.showToast(activity, (String) msg.obj);
					break;
				case 65000:
					break;
				case 6:
					activity.close();
					break;
				// Hides the wait screen before showing the retry dialog with the failed payload
				// and purchase info.
				case 3:
					activity.setWaitScreen(false);
					final Bundle retryData = msg.getData();
					activity.showRetryDialog(retryData.getString("payload"),retryData.getString("purchaseinfo"));
					break;
				default:
					break;
			}
		}
	}

}
