/*
 * Shows the payment channels for one in-app product and lets the user pick the country whose price
 * table is used. initProduct reads the product and amounts from the intent, then either fetches
 * the country table through AccountApi or reuses GlobalState.payCountryMap. Every result is routed
 * through GameShopHandler on the main thread: message 0 filters and sorts the countries and picks
 * a default, 103 resolves the product's PayInfoDetail for countries.get(selectedCountryIndex) and
 * builds the channel list, and 3 shows a retry screen. openOrder, or a lone Google channel, passes
 * the PayInfoDetail to SdkPayOrder and closes this screen; back and home report a user cancel.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.http.ResultCallback;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.adapter.CountryAdapter;
import com.games.sdk.base.adapter.PayGameShopAdapter;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPayGameShopActivity extends SdkBaseActivity {
	public static final String TAG = SdkPayGameShopActivity.class.getName();
	/**
	 * Created in initProduct, before any request or message is sent, so every callback below has a
	 * handler to post to.
	 */
	GameShopHandler handler;
	private LinearLayout noticeLayout;
	private LinearLayout channelListLayout;
	TextView reloadButton;
	/**
	 * coins, currency and revenue come from the intent extras in initProduct; they stay 0, empty
	 * or 0f when the extra is missing or empty.
	 */
	public int coins = 0;
	public String currency = "";
	/**
	 * Countries that offer productId, sorted by their sort field; selectedCountryIndex indexes
	 * into this list.
	 */
	List<PayCountryInfo> countries;
	/**
	 * Set by message 0; initProduct skips filtering again and goes straight to message 103 while
	 * this map is non-empty.
	 */
	Map<String, PayCountryInfo> countryMap;
	public String countryCode = "";
	public CountryAdapter countryAdapter;
	/**
	 * -1 means nothing is chosen yet. Message 0 only picks a default while this is negative, so a
	 * country the user chose survives a reload.
	 */
	public int selectedCountryIndex = -1;
	AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countries = new ArrayList<PayCountryInfo>();
		countryCode = SdkUtils2.getRegion();
		initProduct();
	}

	/**
	 * The dialog is kept in alertDialog so selectCountry can dismiss it after a pick.
	 */
	private void setSelectCountryDialog() {
		View dialogView = createLocaleView();

		alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.sdk_pay_notice5)
				.setView(dialogView)
				.show();
	}

	private View createLocaleView() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.sdk_pay_changelocale_dialog, null);
		RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.sdk_pay_chagelocale_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// A new adapter is built each time the dialog opens, over the same countries list.
		countryAdapter = new CountryAdapter(this, countries);
		countryAdapter.setOnCountrySelectedListener(new CountryAdapter.OnCountrySelectedListener() {
			@Override
			public void onCountrySelected(String countryCode, int countryIndex) {
				// The index must be stored before selectCountry runs, because message 103 looks up
				// the country by selectedCountryIndex and not by countryCode.
				selectedCountryIndex = countryIndex;
				selectCountry(countryCode);
			}
		});
		recyclerView.setAdapter(countryAdapter);
		recyclerView.scrollToPosition(selectedCountryIndex);
		countryAdapter.notifyDataSetChanged();
		return dialogView;
	}

	public void selectCountry(String countryCode) {
		if(alertDialog != null) alertDialog.dismiss();
		this.countryCode = countryCode;
		handler.sendEmptyMessage(103);
	}

	/**
	 * Stores the chosen PayInfoDetail, stamps it with productId, passes it to SdkPayOrder under
	 * the "payInfo" extra and closes the shop.
	 */
	public void openOrder(View view, PayInfoDetail payInfo) {
		this.payInfo = payInfo;
		this.payInfo.product_id = productId;
		Intent it = new Intent(this, SdkPayOrder.class);
		it.putExtra("payInfo", this.payInfo);
		startActivity(it);
		finish();
	}

	/**
	 * Pauses Glide image requests while the channel list is dragged or settling and resumes them
	 * once it is idle.
	 */
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					// The flag makes sure requests are resumed only after this listener paused
					// them.
					if (glideRequestsPaused) {
						Glide.with(SdkPayGameShopActivity.this).resumeRequests();
					}
					glideRequestsPaused = false;
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					glideRequestsPaused = true;
					Glide.with(SdkPayGameShopActivity.this).pauseRequests();
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	boolean glideRequestsPaused;

	/**
	 * Set by openOrder just before this activity finishes.
	 */
	public PayInfoDetail payInfo = null;
	/**
	 * Handles messages on the main thread through a weak reference, so a network callback that
	 * arrives after the activity is gone is dropped instead of keeping it alive; one that arrives
	 * after onDestroy, while the activity is still reachable, is dropped too. 0 filters the
	 * loaded countries, 3 shows the load error, 103 shows the channels of the selected country.
	 */
	public static class GameShopHandler extends Handler {
		private WeakReference<SdkPayGameShopActivity> mOuter;

		public GameShopHandler(SdkPayGameShopActivity cActivity) {
			mOuter = new WeakReference<SdkPayGameShopActivity>(cActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SdkPayGameShopActivity activity = mOuter.get();
			if (activity != null && !activity.isPageClose()) {
				PayInfoDetail value = null;
				switch (msg.what) {
					case 0:
						// countryMap becomes the same map object as GlobalState.payCountryMap, not
						// a copy, and countryCode is reset to the device region.
						activity.countryMap = GlobalState.payCountryMap;
						activity.countryCode = SdkUtils2.getRegion();
						// Keep only the countries that offer the requested product
						for(Map.Entry<String, PayCountryInfo> entry : activity.countryMap.entrySet()) {
							PayCountryInfo countryInfo = entry.getValue();
							value = null;
							// A product is looked up in product_package first, then product_prop,
							// then product_rss; the first table that holds it wins.
							if (countryInfo.product_package != null && countryInfo.product_package.containsKey(activity.productId)) {
								value = countryInfo.product_package.get(activity.productId);
							} else if (countryInfo.product_prop != null && countryInfo.product_prop.containsKey(activity.productId)) {
								value = countryInfo.product_prop.get(activity.productId);
							} else if (countryInfo.product_rss != null && countryInfo.product_rss.containsKey(activity.productId)) {
								value = countryInfo.product_rss.get(activity.productId);
							}
							if(value != null) {
								// Countries are appended in the map's iteration order; sort below
								// then orders them.
								activity.countries.add(countryInfo);
							}
						}
						// An empty result reports an exception to the caller and closes the
						// screen.
						if(activity.countries == null || activity.countries.size() <= 0) {
							activity.onNoPackageInfo();
							return;
						}
						activity.sort(activity.countries);
						if(activity.selectedCountryIndex < 0) {
							if(TextUtils.isEmpty(activity.countryCode)) {
								activity.countryCode = "US";
							}
							// Prefer the current region, then US, then the first country
							int regionIndex = -1;
							int usIndex = -1;
							// When several countries match, the last match in the sorted list
							// wins. Example: region "FR" absent, "US" at index 2 →
							// selectedCountryIndex 2; neither present → 0.
							for (int i = 0; i < activity.countries.size(); i++) {
								PayCountryInfo countryInfo = activity.countries.get(i);
								if (activity.countryCode.equalsIgnoreCase(countryInfo.country)) {
									regionIndex = i;
								}
								if ("US".equalsIgnoreCase(countryInfo.country)) {
									usIndex = i;
								}
							}
							if(regionIndex >= 0) {
								activity.selectedCountryIndex = regionIndex;
							} else if(usIndex >= 0) {
								activity.selectedCountryIndex = usIndex;
							} else {
								activity.selectedCountryIndex = 0;
							}
							// countryCode is normalised to the exact country string of the chosen
							// entry.
							activity.countryCode = activity.countries.get(activity.selectedCountryIndex).country;
						}
						activity.handler.sendEmptyMessage(103);
						break;
					case 3:
						activity.showLoadError();
						activity.setWaitScreen(false);
						break;
					case 103:
						activity.setWaitScreen(false);
						// The same three-table lookup as in message 0, applied only to the
						// selected country.
						PayCountryInfo selectedCountry = activity.countries.get(activity.selectedCountryIndex);
						if (selectedCountry.product_package != null && selectedCountry.product_package.containsKey(activity.productId)) {
							value = selectedCountry.product_package.get(activity.productId);
						} else if (selectedCountry.product_prop != null && selectedCountry.product_prop.containsKey(activity.productId)) {
							value = selectedCountry.product_prop.get(activity.productId);
						} else if (selectedCountry.product_rss != null && selectedCountry.product_rss.containsKey(activity.productId)) {
							value = selectedCountry.product_rss.get(activity.productId);
						}
						if(value == null) {
							activity.onNoPackageInfo();
						} else {
							activity.showPayChannels(value);
						}
						break;
				}
			}
		}
	}

	/**
	 * Sorts ascending by the sort field; equal values keep their order.
	 */
	private void sort(List<PayCountryInfo> countryInfos) {
		if(countryInfos == null || countryInfos.size() <= 1) return;
		Collections.sort(countryInfos, new Comparator<PayCountryInfo>() {
			@Override
			public int compare(PayCountryInfo lhs, PayCountryInfo rhs) {
				if (lhs.sort > rhs.sort) {
					return 1;
				} else {
					return lhs.sort == rhs.sort ? 0 : -1;
				}
			}
		});
	}

	/**
	 * Product id from the "inAppProductID" extra; the key for every product table lookup.
	 */
	String productId;
	private void initProduct() {
		Intent it = this.getIntent();
		this.productId = it.getStringExtra("inAppProductID");
		String revenue = getIntent().getStringExtra("revenue");
		if(!TextUtils.isEmpty(revenue)) {
			// Float.valueOf and Integer.valueOf throw NumberFormatException on text that is not a
			// number.
			this.revenue = Float.valueOf(revenue);
		}
		String coins = getIntent().getStringExtra("coins");
		if(!TextUtils.isEmpty(coins)) {
			this.coins = Integer.valueOf(coins);
		}
		this.currency = getIntent().getStringExtra("currency");
		// A new handler is made on each call; messages already queued on an older handler still
		// reach this activity through that handler's own weak reference.
		handler = new GameShopHandler(this);
		this.setWaitScreen(true);
		// The country table is fetched only when the shared map is null or empty; otherwise the
		// cached table is reused.
		if(GlobalState.payCountryMap == null || GlobalState.payCountryMap.size() <= 0) {
			loadPayCountries();
		} else {
			// With countryMap already filled (reload, or a new intent for the same product), the
			// stored countries and selection are shown again without filtering.
			if (countryMap != null && countryMap.size() > 0)
				handler.sendEmptyMessage(103);
			else
				handler.sendEmptyMessage(0);
		}
	}

	private void loadPayCountries() {
		AccountApi.getInstance().fetchPayCountries(new ResultCallback() {
			@Override
			public void success(Object payCountries, String t, String msg) {
				// A success with no payload is treated like a failure and shows the retry screen.
				if(payCountries == null) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void fail(String code, String msg) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void exception(Exception e) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void oAuthFail() {
				// On an auth failure no handler message is sent, so the wait screen is left to
				// authFailHandler.
				authFailHandler();
			}
		});
	}

	public float revenue = 0f;
	/**
	 * Flags duplicate channel types, jumps straight to ordering for a single Google channel, and
	 * otherwise inflates the shop layout and lists the channels.
	 */
	public void showPayChannels(PayInfoDetail payInfo) {
		List<PayChannelInfo> channelList = new ArrayList<>();
		if(payInfo.chanelInfo != null) {
			List<PayChannelInfo> tempList = new ArrayList<>();
			Map<String, Integer> channelType = new HashMap<>();
			// Count channels per code/sub-code so duplicates can show their type
			for (Map.Entry<String, PayChannelInfo> info : payInfo.chanelInfo.entrySet()) {
				PayChannelInfo value = info.getValue();
				Integer typeNum = null;
				// The key is code and sub-code joined, e.g. "card"+"visa" gives "cardvisa"; two
				// entries with that key count 2, and both are flagged below.
				if(channelType.containsKey(value.channel_code + value.channel_sub_code)) {
					typeNum = channelType.get(value.channel_code + value.channel_sub_code);
				}
				if(typeNum == null) typeNum = 0;
				channelType.put(value.channel_code + value.channel_sub_code, typeNum + 1);
				tempList.add(value);
			}
			for(PayChannelInfo channelInfo : tempList) {
				if(channelType.containsKey(channelInfo.channel_code + channelInfo.channel_sub_code)
						&& channelType.get(channelInfo.channel_code + channelInfo.channel_sub_code) > 1) {
					channelInfo.isShowChannelType = true;
				}
				channelList.add(channelInfo);
			}
			tempList.clear();
		}
		// A lone Google channel skips the list: its codes are copied into payInfo and SdkPayOrder
		// opens at once, finishing this screen.
		if(channelList.size() == 1 && SdkPayOrder.googleChannel.equals(channelList.get(0).channel_code)) {
			Intent it = new Intent();
			it.setClass(this, SdkPayOrder.class);
			payInfo.product_id = this.productId;
			payInfo.channel_code = channelList.get(0).channel_code;
			payInfo.channel_sub_code = channelList.get(0).channel_sub_code;
			it.putExtra("payInfo", payInfo);
			startActivity(it);
			this.finish();
			return;
		}
		// The layout is set only here and in showLoadError, so the wait screen shown in
		// initProduct covers the time before either runs.
		this.setContentView(R.layout.sdk_pay_gameshop);
		this.initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		this.setTitle(R.string.sdk_head_title_charge);
		ImageView localeSwitch = (ImageView) this.findViewById(R.id.sdk_common_head_function_icon2);
		localeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCountryDialog();
			}
		});
		// The country switch is hidden when there is no other country to switch to.
		if (countries.size() <= 1) {
			localeSwitch.setVisibility(View.GONE);
		} else {
			localeSwitch.setVisibility(View.VISIBLE);
		}
		channelListLayout = (LinearLayout) findViewById(R.id.sdk_pay_channellist_lv);
		noticeLayout = (LinearLayout) findViewById(R.id.sdk_pay_notice);
		List<View> viewList = new ArrayList<>();
		viewList.add(findViewById(R.id.sdk_pay_channellist_lv));
		viewList.add(findViewById(R.id.sdk_pay_notice));
		// Shifts the channel list and notice areas clear of a screen notch.
		NotchFitHelper.fitNotchViews(this, viewList, mToolbar, NotchScreenType.FULL_SCREEN, null);
		TextView descriptionText = (TextView) findViewById(R.id.sdk_pay_channel_list_description);
		if(TextUtils.isEmpty(payInfo.package_description)) {
			// Example: virtual_goods 100, reward 20 → "100 + 20"; with reward 0 the text is "100".
			descriptionText.setText(payInfo.virtual_goods + (payInfo.virtual_goods_reward <= 0 ? "" : " + " + payInfo.virtual_goods_reward));
		} else {
			descriptionText.setText(payInfo.package_description);
		}
		RecyclerView channelListRecycler = (RecyclerView) findViewById(R.id.sdk_pay_channel_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		channelListRecycler.setLayoutManager(linearLayoutManager);
		// Hooks in the Glide pause/resume listener defined above.
		channelListRecycler.addOnScrollListener(mOnScrollListener);
		sortChannels(channelList);
		PayGameShopAdapter channelAdapter = new PayGameShopAdapter(this, channelList, payInfo);
		channelListRecycler.setAdapter(channelAdapter);
	}

	/**
	 * Orders channels by code plus sub-code, ignoring case; equal keys keep their order.
	 */
	public void sortChannels(List<PayChannelInfo> channelList) {
		if(channelList == null || channelList.size() <= 1) return;
		Collections.sort(channelList, new Comparator<PayChannelInfo>() {
			@Override
			public int compare(PayChannelInfo lhs, PayChannelInfo rhs) {
				int result = (lhs.channel_code+lhs.channel_sub_code)
						.compareToIgnoreCase(rhs.channel_code + rhs.channel_sub_code);
				if (result > 0) {
					return 1;
				} else {
					return result == 0 ? 0 : -1;
				}
			}
		});
	}

	/**
	 * Replaces the screen with the notice area and a reload button that reruns initProduct.
	 */
	private void showLoadError() {
		this.setContentView(R.layout.sdk_pay_gameshop);
		this.initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		this.setTitle(R.string.sdk_head_title_charge);
		this.channelListLayout = (LinearLayout) this.findViewById(R.id.sdk_pay_channellist_lv);
		this.noticeLayout = (LinearLayout) this.findViewById(R.id.sdk_pay_notice);
		this.noticeLayout.setVisibility(View.VISIBLE);
		this.channelListLayout.setVisibility(View.GONE);
		this.reloadButton = (TextView) findViewById(R.id.sdk_pay_reload);
		this.reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWaitScreen(true);
				noticeLayout.setVisibility(View.GONE);
				channelListLayout.setVisibility(View.VISIBLE);
				// initProduct either refetches the countries or, if the shared map is now filled,
				// goes on from the cached table.
				initProduct();
			}
		});
	}

	/**
	 * Reports an exception result naming productId to the caller, then closes.
	 */
	private void onNoPackageInfo() {
		setWaitScreen(false);
		SdkUtils.sendPayResult(null, SdkPlatformConstant.RESULT_EXCEPTION, "商品(" + productId + ")没有对应的套餐信息");
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initProduct reads getIntent(), so the new intent must be set before it runs.
		this.setIntent(intent);
		// The countries and the chosen one were filtered for the old product; another product is
		// filtered again from the first load's defaults.
		if (!TextUtils.equals(productId, intent.getStringExtra("inAppProductID"))) {
			countryMap = null;
			countries.clear();
			selectedCountryIndex = -1;
		}
		initProduct();
	}

	@Override
	public void onBackPressed() {
		SdkUtils.sendPayResult(null, SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消支付操作");
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up button is matched through the platform "home" id resolved by name; it
		// reports a cancel and then falls through to the default handling.
		if (item.getItemId() == SdkUtils.getResourceId("android", "id", "home")) {
			SdkUtils.sendPayResult(null, SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消支付操作");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// countryMap is the object read from GlobalState.payCountryMap, so clear() empties that
		// map for any other holder as well.
		if(this.countries != null) {
			this.countries.clear();
			this.countries = null;
		}
		if(this.countryMap != null) {
			countryMap.clear();
			countryMap = null;
		}
	}
}
