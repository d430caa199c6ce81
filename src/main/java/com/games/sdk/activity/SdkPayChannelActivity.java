/*
 * Shows the recharge screen by loading the pay countries from the account API, choosing one
 * country, and building a tab page of package products and a tab page of prop products, each with
 * a channel list above a product grid. Control starts in startLoad, which posts message 103 so
 * that ActivityHandler runs loadPayCountries from the message queue. A good reply goes through
 * onCountriesLoaded and initCountries into init and setupTabs. A failed or empty reply posts
 * message 3, which swaps in the reload screen. Choosing a country in the dialog rebuilds the whole
 * layout through init, and onClickToPay hands the chosen product to SdkPayOrder.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.bumptech.glide.Glide;
import com.games.sdk.base.adapter.ChannelAdapter;
import com.games.sdk.base.adapter.CountryAdapter;
import com.games.sdk.base.adapter.NormalPayAdapter;
import com.games.sdk.base.adapter.PropPayAdapter;
import com.games.sdk.base.adapter.ViewPagerAdapter;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPayChannelActivity extends SdkBaseActivity {
	public static final String TAG = SdkPayChannelActivity.class.getName();

	/**
	 * -1 means no country has been matched yet. initCountries only searches while this is
	 * negative, so a position written by the dialog listener survives later loads. It is also the
	 * first visible row of the country dialog.
	 */
	public int selectedCountryIndex = -1; // 当前选中的国家
	/**
	 * onClickToPay stops with a toast while this is null.
	 */
	public PayInfoDetail selectedPayInfo = null; // 当前选中的支付第一步中用户选择的product。

	/**
	 * Index into packageChannels (and propPosition into propChannels) of the channel whose
	 * products fill the grid. setupTabs resets both to 0, and the tab listener scrolls the channel
	 * list back to them.
	 */
	public int packagePosition = 0;
	public int propPosition = 0;
	ActivityHandler handler;
	/**
	 * setupTabs clears and refills these four lists on every layout build. onDestroy sets them to
	 * null.
	 */
	List<PayInfoDetail> packageInfos = new ArrayList<>();
	List<PayInfoDetail> propInfos = new ArrayList<>();
	List<PayChannelInfo> packageChannels = new ArrayList<>();
	List<PayChannelInfo> propChannels = new ArrayList<>();
	RecyclerView channelRecycler;
	RecyclerView propRecycler;
	TabLayout tabLayout;
	ViewPager viewPager;
	/**
	 * Set while this list's scroll has paused Glide, so that only the list that paused image
	 * loading resumes it.
	 */
	boolean channelGlidePaused;
	boolean propGlidePaused;
	NormalPayAdapter packageAdapter;
	PropPayAdapter propAdapter;
	ChannelAdapter channelAdapter;
	ChannelAdapter propChannelAdapter;
	TextView reloadButton;

	/**
	 * Empty means initCountries picks the code from the device region, then "US", then the first
	 * key of the reply.
	 */
	public String countryCode = ""; // 默认选中
	/**
	 * Holds the activity weakly so that queued messages do not keep a destroyed screen alive, and
	 * drops them once it is gone. Message 103 loads the countries, 3 shows the reload screen, and
	 * 1 finishes with RESULT_OK.
	 */
	public static class ActivityHandler extends Handler {
		private WeakReference<SdkPayChannelActivity> mOuter;

		public ActivityHandler(SdkPayChannelActivity activity) {
			mOuter = new WeakReference<SdkPayChannelActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SdkPayChannelActivity activity = mOuter.get();
			if (activity != null) {
				switch (msg.what) {
				case 103:
					activity.loadPayCountries();
					break;
				case 3:
					activity.showReloadScreen();
					activity.setWaitScreen(false);
					break;
				case 1:
					activity.setResult(Activity.RESULT_OK, null);
					activity.finish();
					break;

				}
			}
		}
	}

	/**
	 * countryList is built from the first reply's values and sorted by sort. countryMap is keyed
	 * by country code and replaced on each load, and setupTabs reads it.
	 */
	List<PayCountryInfo> countryList;
	Map<String, PayCountryInfo> countryMap;
	CountryAdapter localeAdapter;
	AlertDialog localeDialog;
	AlertDialog payDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exception layout stays up behind the wait screen until init replaces it with the pay
		// layout.
		setContentView(R.layout.sdk_pay_exception);
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_head_title_charge);
		startLoad();


	}

	private void showLocaleDialog() {
		View v = createLocaleDialogView();
		localeDialog = new AlertDialog.Builder(SdkPayChannelActivity.this).setTitle(R.string.sdk_pay_notice5).setView(v)
				.show();
	}

	private View createLocaleDialogView() {
		View v = LayoutInflater.from(SdkPayChannelActivity.this).inflate(R.layout.sdk_pay_changelocale_dialog, null);

		RecyclerView listView = (RecyclerView) v.findViewById(R.id.sdk_pay_chagelocale_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(linearLayoutManager);
		localeAdapter = new CountryAdapter(this, countryList);
		localeAdapter.setOnCountrySelectedListener(new CountryAdapter.OnCountrySelectedListener() {
			@Override
			public void onCountrySelected(String country, int position) {
				selectedCountryIndex = position;
				selectLocale(country);
			}
		});
		listView.setAdapter(localeAdapter);
		listView.scrollToPosition(selectedCountryIndex);
		localeAdapter.notifyDataSetChanged();

		return v;
	}

	/**
	 * Closes the dialog and rebuilds the layout. init then reads countryMap again under the new
	 * code, so no network call is made.
	 */
	public void selectLocale(String region) {
		if (localeDialog != null) {
			localeDialog.dismiss();
		}
		this.countryCode = region;
		init();
	}

	/** 显示重新加载界面 */
	private void showReloadScreen() {
		// The reload button hides its area, resets the wait screen and calls loadPayCountries
		// directly, without going through the handler.
		setContentView(R.layout.sdk_pay_exception);
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_head_title_charge);

		reloadButton = (TextView) findViewById(R.id.sdk_pay_reload);
		findViewById(R.id.sdk_pay_reloadlv).setVisibility(View.VISIBLE);

		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				findViewById(R.id.sdk_pay_reloadlv).setVisibility(View.INVISIBLE);
				resetWaitScreen();
				loadPayCountries();
			}
		});
	}

	/**
	 * Replaces the whole content view on each call, so every view and adapter field is recreated
	 * by setupTabs.
	 */
	private void init() {
		setContentView(R.layout.sdk_pay);
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_head_title_charge);
		ImageView localeSwitch = (ImageView) findViewById(R.id.sdk_common_head_function_icon2);
		localeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLocaleDialog();
			}
		});
		// Switching country only makes sense with at least two countries, so the icon is hidden
		// otherwise.
		if (countryList != null && countryList.size() > 1) {
			localeSwitch.setVisibility(View.VISIBLE);
		} else {
			localeSwitch.setVisibility(View.GONE);
		}

		setupTabs();

		List<View> childViews = new ArrayList<>();
		childViews.add(findViewById(R.id.sdk_pay_list_func_tab));
		childViews.add(findViewById(R.id.sdk_pay_list_pager));
		childViews.add(findViewById(R.id.sdk_pay_notice));
		// Shifts the tab strip, the pager and the notice clear of a display notch in full-screen
		// mode.
		NotchFitHelper.fitNotch(this,childViews,mToolbar, NotchScreenType.FULL_SCREEN,null);
	}

	/**
	 * Builds up to two pager pages from the selected country: package channels first and prop
	 * channels second. A country with neither list gives an empty pager.
	 */
	private void setupTabs() {

		tabLayout = (TabLayout) findViewById(R.id.sdk_pay_list_func_tab);
		viewPager = (ViewPager) findViewById(R.id.sdk_pay_list_pager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int index = tab.getPosition();
				// Tab 0 is the prop page when the country has no package channels, so the prop
				// list is scrolled in that case.
				if (index == 0) {
					if (channelRecycler != null) {
						channelRecycler.scrollToPosition(packagePosition);
					} else if (propRecycler != null) {
						propRecycler.scrollToPosition(propPosition);
					}
				} else {
					if (propRecycler != null) {
						propRecycler.scrollToPosition(propPosition);
					}
				}

				SdkUtils.log(TAG, "tabLayout - onTabSelected ");
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				SdkUtils.log(TAG, "tabLayout - onTabUnSelected");
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				SdkUtils.log(TAG, "tabLayout - onTabReselected");
			}
		});

		// Clearing first keeps a country switch from appending the new channels to the old ones.
		packageInfos.clear();
		propInfos.clear();
		propChannels.clear();
		packageChannels.clear();

		List<View> pageViews = new ArrayList<>();
		List<String> pageTitles = new ArrayList<>();
		// Only the pages built below have channel lists, so the tab listener scrolls no list left
		// from the last country.
		channelRecycler = null;
		propRecycler = null;

		// A code missing from the map gives null here, and then no page is built.
		PayCountryInfo info = countryMap.get(countryCode);
		if (info != null && info.chanel_package != null && info.chanel_package.size() > 0) {
			View packagePage = getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview, null);
			RelativeLayout channelLayout = (RelativeLayout) packagePage.findViewById(R.id.sdk_pay_pager_recyclerview_channel_layout);
			channelLayout.setVisibility(View.VISIBLE);
			channelRecycler = (RecyclerView) packagePage.findViewById(R.id.sdk_pay_pager_recyclerview_channel);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
			channelRecycler.setLayoutManager(gridLayoutManager);
			// Counts channels per channel_code+channel_sub_code key, then flags every channel
			// whose key occurs more than once. For example, two channels with code "card" and
			// sub-code "x" both map to "cardx" with count 2, so both get isShowChannelType. This
			// code only ever sets the flag to true.
			Map<String, Integer> statisMap = new HashMap<>();
			for (Map.Entry<String, PayChannelInfo> entry : info.chanel_package.entrySet()) {
				PayChannelInfo chanelInfo = entry.getValue();
				Integer count = statisMap.containsKey(chanelInfo.channel_code + chanelInfo.channel_sub_code)
						? statisMap.get(chanelInfo.channel_code + chanelInfo.channel_sub_code)
						: null;
				if (count == null) {
					count = 0;
				}
				statisMap.put(chanelInfo.channel_code + chanelInfo.channel_sub_code, count + 1);
			}

			for (Map.Entry<String, PayChannelInfo> entry : info.chanel_package.entrySet()) {
				PayChannelInfo chanelInfo = entry.getValue();
				if (statisMap.containsKey(chanelInfo.channel_code + chanelInfo.channel_sub_code)) {
					if (statisMap.get(chanelInfo.channel_code + chanelInfo.channel_sub_code) > 1) {
						chanelInfo.isShowChannelType = true;
					}
				}

				packageChannels.add(chanelInfo);
			}
			sortChannels(packageChannels);
			channelAdapter = new ChannelAdapter(this, packageChannels);
			channelRecycler.setAdapter(channelAdapter);
			// Pauses Glide requests while the list is dragged or settling and resumes them on
			// idle, so images are not loaded for rows flying past.
			channelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
						channelGlidePaused = true;
						Glide.with(SdkPayChannelActivity.this).pauseRequests();
					} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						if (channelGlidePaused) {
							Glide.with(SdkPayChannelActivity.this).resumeRequests();
						}
						channelGlidePaused = false;
					}

				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
			channelAdapter.notifyDataSetChanged();
			RecyclerView recyclerView = (RecyclerView) packagePage.findViewById(R.id.sdk_pay_pager_recyclerview);
			// One column when the screen is taller than it is wide, two columns otherwise.
			int spanCount = SdkUtils.getDisplayMetrics(this).widthPixels < SdkUtils.getDisplayMetrics(this).heightPixels ? 1:2;
			GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
			recyclerView.setLayoutManager(layoutManager);
			// The first channel after sorting is preselected. Its products are shown in the
			// channel's own order here, while updateChannelInfo shows them sorted.
			packagePosition = 0; // 默认选中
			PayChannelInfo selectedChannel = packageChannels.get(packagePosition);
			packageInfos.addAll(selectedChannel.info_package);
			packageAdapter = new NormalPayAdapter(this, packageInfos);
			recyclerView.setAdapter(packageAdapter);
			packageAdapter.notifyDataSetChanged();
			// The package page always takes index 0 and its tab title.
			pageViews.add(0, packagePage);
			pageTitles.add(0, getString(R.string.sdk_pay_package_type_normal));
		}

		// 添加道具的列表
		if (info != null && info.chanel_prop != null && info.chanel_prop.size() > 0) {
			View propPage = getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview, null);
			RelativeLayout channelLayout = (RelativeLayout) propPage.findViewById(R.id.sdk_pay_pager_recyclerview_channel_layout);
			channelLayout.setVisibility(View.VISIBLE);
			propRecycler = (RecyclerView) propPage.findViewById(R.id.sdk_pay_pager_recyclerview_channel);

			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
			propRecycler.setLayoutManager(gridLayoutManager);
			propRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
						propGlidePaused = true;
						Glide.with(SdkPayChannelActivity.this).pauseRequests();
					} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						if (propGlidePaused) {
							Glide.with(SdkPayChannelActivity.this).resumeRequests();
						}
						propGlidePaused = false;
					}

				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
			Map<String, Integer> statisMap = new HashMap<>();
			for (Map.Entry<String, PayChannelInfo> entry : info.chanel_prop.entrySet()) {
				PayChannelInfo chanelInfo = entry.getValue();
				Integer count = statisMap.containsKey(chanelInfo.channel_code + chanelInfo.channel_sub_code)
						? statisMap.get(chanelInfo.channel_code + chanelInfo.channel_sub_code)
						: null;
				if (count == null) {
					count = 0;
				}
				statisMap.put(chanelInfo.channel_code + chanelInfo.channel_sub_code, count + 1);
			}

			for (Map.Entry<String, PayChannelInfo> entry : info.chanel_prop.entrySet()) {
				PayChannelInfo chanelInfo = entry.getValue();
				if (statisMap.containsKey(chanelInfo.channel_code + chanelInfo.channel_sub_code)) {
					if (statisMap.get(chanelInfo.channel_code + chanelInfo.channel_sub_code) > 1) {
						chanelInfo.isShowChannelType = true;
					}
				}

				propChannels.add(chanelInfo);
			}
			sortChannels(propChannels);
			propChannelAdapter = new ChannelAdapter(this, propChannels);
			propRecycler.setAdapter(propChannelAdapter);
			propChannelAdapter.notifyDataSetChanged();
			RecyclerView recyclerView = (RecyclerView) propPage.findViewById(R.id.sdk_pay_pager_recyclerview);
			// Prop grids use two columns unless charge_display_type is "1". In that case they
			// follow the same portrait or landscape rule as the package grid.
			int spanCount = 2;
			if (GlobalState.sdkConfig != null) {
				String chargeDisplayType = GlobalState.sdkConfig.getCharge_display_type();
				if ("1".equals(chargeDisplayType)) {
					spanCount = SdkUtils.getDisplayMetrics(this).widthPixels < SdkUtils.getDisplayMetrics(this).heightPixels ? 1:2;
				}
			}
			/**
			 * 计算itemview宽度
			 */
			int itemWidth = SdkUtils.getDisplayMetrics(this).widthPixels / spanCount - ImageHelper.dip2px(48.0f, SdkUtils.getAppContext());

			GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
			recyclerView.setLayoutManager(layoutManager);
			propPosition = 0;
			PayChannelInfo selectedChannel = propChannels.get(propPosition);
			propInfos.addAll(selectedChannel.info_prop);
			propAdapter = new PropPayAdapter(this, propInfos, itemWidth, null);
			recyclerView.setAdapter(propAdapter);
			propAdapter.notifyDataSetChanged();

			// The prop page is appended last, so it sits at index 1 after a package page or at
			// index 0 on its own.
			pageViews.add(pageViews.size(), propPage);
			pageTitles.add(pageTitles.size(), getString(R.string.sdk_pay_package_type_prop));
		}

		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews, pageTitles);

		viewPager.setAdapter(pagerAdapter);
		// The tabs are created from the page titles, so the tab count always equals the number of
		// pages built above.
		tabLayout.setupWithViewPager(viewPager);

	}

	/**
	 * Orders products ascending by virtual_goods; equal values keep their order.
	 */
	private void sortPackageInfos(List<PayInfoDetail> packageInfos) {

		if (packageInfos != null && packageInfos.size() > 1) {
			Collections.sort(packageInfos, new Comparator<PayInfoDetail>() {
				@Override
				public int compare(PayInfoDetail a, PayInfoDetail b) {

					if (a.virtual_goods> b.virtual_goods) {
						return 1;
					}
					return a.virtual_goods == b.virtual_goods ? 0 : -1;
				}
			});

		}

	}

	/**
	 * Orders channels by channel_code+channel_sub_code, ignoring case; ties keep their order.
	 */
	public void sortChannels(List<PayChannelInfo> channels) {
		// For example, "PayB" sorts after "paya" because case is ignored.
		if (channels != null && channels.size() > 1) {
			Collections.sort(channels, new Comparator<PayChannelInfo>() {
				@Override
				public int compare(PayChannelInfo a, PayChannelInfo b) {
					int result = (a.channel_code + a.channel_sub_code).compareToIgnoreCase(b.channel_code + b.channel_sub_code);
					if (result > 0) {
						return 1;
					}
					return result == 0 ? 0 : -1;
				}
			});

		}

	}

	/**
	 * Orders countries ascending by sort; equal values keep their order.
	 */
	private void sortCountries(List<PayCountryInfo> countries) {
		if (countries != null && countries.size() > 1) {
			Collections.sort(countries, new Comparator<PayCountryInfo>() {
				@Override
				public int compare(PayCountryInfo a, PayCountryInfo b) {
					if (a.sort > b.sort) {
						return 1;
					}
					return a.sort == b.sort ? 0 : -1;
				}
			});

		}
	}

	/** 选择支付渠道后刷新对应的商品列表 */
	public void updateChannelInfo(PayChannelInfo channel) {
		// A "package" type refreshes the package grid, and every other type refreshes the prop
		// grid. A copy of the channel's own list is sorted and shown, so clearing the grid's list
		// when the tabs are built again leaves the channel's products in place.
		if ("package".equalsIgnoreCase(channel.type)) {
			packageInfos = new ArrayList<>(channel.info_package);
			sortPackageInfos(packageInfos);
			// The adapters are kept and only their data reference is swapped. So the matching
			// adapter must already have been created by setupTabs.
			packageAdapter.data = packageInfos;
			packageAdapter.notifyDataSetChanged();

		} else {
			propInfos = new ArrayList<>(channel.info_prop);
			sortPackageInfos(propInfos);
			propAdapter.data = propInfos;
			propAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * fail and exception both post message 3 to the handler made in startLoad, and the reload
	 * screen is drawn from there. A rejected login goes to authFailHandler instead.
	 */
	private void loadPayCountries() {
		AccountApi.getInstance().getPayCountries(new ResultCallback() {
			@Override
			public void success(Object result, String responseGameServerJson, String responseSdkServerJson) {
				// A reply that arrives after the screen was destroyed has no screen left to fill.
				if (isPageClose()) {
					return;
				}
				onCountriesLoaded((Map<String, PayCountryInfo>) result);
				setWaitScreen(false);
			}

			@Override
			public void fail(String failMsg, String responseJson) {

				handler.sendEmptyMessage(3);
			}

			@Override
			public void exception(Exception exception) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void oAuthFail() {
				authFailHandler();
			}
		});
	}

	/**
	 * A null or empty map counts as a failed load.
	 */
	private void onCountriesLoaded(Map<String, PayCountryInfo> map) {
		if (map == null || map.isEmpty()) {
			setWaitScreen(false);
			handler.sendEmptyMessage(3);
			return;
		}
		initCountries(map);
	}

	/**
	 * The checks run in order: a product must be chosen, the user must have both userId and token,
	 * and refundState must be 0. Refund state 1 shows one notice and any other non-zero state
	 * shows the other.
	 */
	public void onClickToPay(View v) {

		if (selectedPayInfo == null) {
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_pay_notice_null));
			return;
		}
		if (GlobalState.userInfo != null && !TextUtils.isEmpty(GlobalState.userInfo.userId)
				&& !TextUtils.isEmpty(GlobalState.userInfo.token)) {

			if (GlobalState.userInfo != null && GlobalState.userInfo.refundState != 0) {
				String message;
				if (GlobalState.userInfo.refundState == 1) {
					message = "sdk_login_notice_11";
				} else {
					message = "sdk_login_notice_12";
				}
				SdkUtils.showToastByResName(getApplicationContext(), message);
				return;
			}
			if (payDialog != null) {
				payDialog.cancel();
			}

			Intent intent = new Intent(this, SdkPayOrder.class);
			/**
			 * 在付款之前把selectedPayInfo的产品id 赋值给 product_id
			 */
			selectedPayInfo.product_id = selectedPayInfo.amount_product_id;
			intent.putExtra("payInfo", selectedPayInfo);
			startActivity(intent);


			return;
		}

		SdkUtils.showToast(this, getResources().getString(R.string.sdk_menu_notice_relogin));
		return;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			setResult(resultCode, data);
			break;

		default:
			break;
		}
	}

	/**
	 * Later loads keep the first list and its order, because countryList is only built when it is
	 * empty.
	 */
	private void initCountries(Map<String, PayCountryInfo> map) {
		setWaitScreen(false);
		String localeCountry = "";
		if (countryList == null || countryList.size() == 0) {
			countryList = new ArrayList<PayCountryInfo>();
			for (Map.Entry<String, PayCountryInfo> entry : map.entrySet()) {
				SdkUtils.log(TAG, entry.getKey() + "");
				countryList.add(entry.getValue());
			}
			sortCountries(countryList);
		}

		/** 获取当前国的情况，美国什么的。 */

		if (TextUtils.isEmpty(countryCode)) {
			// For example, if the region is "DE" and the reply has no "DE" but has "US", then "US"
			// is chosen. With neither, the first key the map yields is chosen.
			String country = SdkUtils2.getRegion();
			if (map.containsKey(country)) {
				localeCountry = country;
			} else {
				if (map.containsKey("US")) {
					localeCountry = "US";
				} else {
					localeCountry =  new ArrayList<String>(map.keySet()).get(0);
				}
			}
			countryCode = localeCountry;

		}

		if (selectedCountryIndex < 0) {
			// The search does not stop at a match, so with repeated codes the last match, compared
			// case-insensitively, wins.
			for (int i = 0; i < countryList.size(); i++) {
				PayCountryInfo countryInfo = countryList.get(i);
				if (countryInfo.country.equalsIgnoreCase(countryCode)) {
					selectedCountryIndex = i;
				}
			}
		}
		// Must be stored before init, because setupTabs looks the country up in this map.
		this.countryMap = map;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// 重新设置意图
		setIntent(newIntent);
		startLoad();

	}

	private void startLoad() {
		// A fresh handler is created on every load. Posting 103 instead of calling directly lets
		// the load start only after the current lifecycle callback returns.
		handler = new ActivityHandler(this);
		setWaitScreen(true);
		// 异步加载：
		handler.sendEmptyMessage(103);
	}

	/**
	 * Sets the lists to null; a country reply that arrives after destruction is dropped before it
	 * reaches them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (countryMap != null) {
			countryMap.clear();
			countryMap = null;
		}

		if (countryList != null) {
			countryList.clear();
			countryList = null;
		}

		if (packageInfos != null) {
			packageInfos.clear();
			packageInfos = null;
		}

		if (propInfos != null) {
			propInfos.clear();
			propInfos = null;
		}

		if (packageChannels != null) {
			packageChannels.clear();
			packageChannels = null;
		}

		if (propChannels != null) {
			propChannels.clear();
			propChannels = null;
		}

	}
}
