/*
 * Runs the top-up screen: it fetches the country catalog, builds tabbed product lists for one
 * country and hands the chosen product to SdkPayOrder. startLoad posts message 103 to
 * PayActivityHandler, which calls loadCountries; a good reply stores countryMap and goes through
 * onCountriesLoaded to init and setupPagers, while an empty or failed reply posts message 3, which
 * shows the reload layout. selectedCountry, selectedCountryIndex and selectedPayInfo are shared
 * state between the dialogs, the adapters and the order step. Each country change re-inflates the
 * whole layout and rebuilds the lists from countryMap. When a product has exactly one channel,
 * showPayChannels opens the order screen directly; otherwise it lists the channels in a dialog.
 */
package com.games.sdk.activity;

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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.bumptech.glide.Glide;
import com.games.sdk.base.adapter.ChannelPayAdapter;
import com.games.sdk.base.adapter.CountryAdapter;
import com.games.sdk.base.adapter.NormalPayAdapter;
import com.games.sdk.base.adapter.PropPayAdapter;
import com.games.sdk.base.adapter.ViewPagerAdapter;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchScreenType;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 充值
 *
 * Top-up screen: loads countries, shows package and prop tabs for the chosen country, and
 * opens SdkPayOrder for the chosen product.
 */
public class SdkPayActivity extends SdkBaseActivity {

	public static final String TAG = SdkPayActivity.class.getName();

	/**
	 * Used as a key into countryMap; it stays empty until onCountriesLoaded picks a default or the
	 * user picks a country.
	 */
	public String selectedCountry = ""; // 选择地区id
	/**
	 * Position in countryList, not in countryMap; -1 means no position has been found yet.
	 */
	public int selectedCountryIndex = -1; // 选择地区的index
	/**
	 * onClickToPay reads this; null there means no product has been chosen and produces a toast.
	 */
	public PayInfoDetail selectedPayInfo = null; // 选择的产品

	TextView reloadButton;

	TabLayout tabLayout;
	ViewPager viewPager;
	RecyclerView packageRecyclerView;
	RecyclerView propRecyclerView;

	AlertDialog localeDialog;
	AlertDialog channelDialog;

	List<PayCountryInfo> countryList;
	CountryAdapter countryAdapter;
	/**
	 *  普通充值适配器
	 */
	NormalPayAdapter packageAdapter;
	/**
	 * 道具适配器
	 */
	PropPayAdapter propAdapter;
	/**
	 * Read by the tab listener to restore the list position when a tab is selected.
	 */
	public int packageScrollPosition = 0;
	public int propScrollPosition = 0;

	Map<String, PayCountryInfo> countryMap;
	/**
	 * Rebuilt from countryMap on every setupPagers call and nulled in onDestroy.
	 */
	List<PayInfoDetail> packageList = new ArrayList<>(); // 普通充值列表
	List<PayInfoDetail> propList = new ArrayList<>(); // 道具充值列表
	List<PayInfoDetail> pendingList = new ArrayList<>();
	List<PayInfoDetail> extraList = new ArrayList<>();

	/**
	 * Set when the channel list starts moving, so Glide requests are resumed only after they were
	 * paused.
	 */
	boolean glideWasPaused; // 滚动时标识

	PayActivityHandler messageHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_pay_exception);
		// 标题
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_head_title_charge);
		// 开始加载
		startLoad();
	}

	/**
	 * 展示国家地区信息
	 */
	private void showLocaleDialog() {
		View customView = buildLocaleView();
		localeDialog = new AlertDialog.Builder(this).setTitle(R.string.sdk_pay_notice5).setView(customView).show();
	}

	/**
	 * 创建国家地区view
	 */
	private View buildLocaleView() {
		View view = LayoutInflater.from(this).inflate(R.layout.sdk_pay_changelocale_dialog, null);
		RecyclerView listView = (RecyclerView) view.findViewById(R.id.sdk_pay_chagelocale_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(SdkPayActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		// A new adapter is built each time the dialog opens, over the current countryList.
		countryAdapter = new CountryAdapter(this, countryList);
		countryAdapter.setOnCountrySelectedListener(new CountryAdapter.OnCountrySelectedListener() {
			@Override
			public void onCountrySelected(String countryCode, int countryIdx) {
				selectedCountryIndex = countryIdx;
				SdkPayActivity.this.selectCountry(countryCode);
			}
		});
		listView.setAdapter(countryAdapter);
		// Opens the list at the selected country; this depends on selectedCountryIndex having been
		// set by onCountriesLoaded or by an earlier selection.
		listView.scrollToPosition(selectedCountryIndex); // 手动滑动
		countryAdapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * 选中国家地区
	 */
	public void selectCountry(String countryCode) {
		if (localeDialog != null) {
			localeDialog.dismiss();
		}
		selectedCountry = countryCode;
		// A country change rebuilds the layout, toolbar, tabs and lists from countryMap for the
		// new code.
		init();
	}

	/**
	 * 通道选择对话框
	 */
	public void showPayChannels(PayInfoDetail infoDetail) {
		// Duplicates are kept here (uniqueType false), so two entries with the same code and
		// sub-code are both listed and both flagged to show their type.
		List<PayChannelInfo> channelList = collectChannels(infoDetail, false);
		if (channelList != null && channelList.size() == 1) {
			// 只有一个通道时直接调转到下单界面
			Intent orderIntent = new Intent();
			orderIntent.setClass(this, SdkPayOrder.class);
			// The order screen needs product_id; when it is empty, amount_product_id is used in
			// its place, and the same fallback appears in onClickToPay.
			if (TextUtils.isEmpty(infoDetail.product_id)) {
				infoDetail.product_id = infoDetail.amount_product_id;
			}
			infoDetail.channel_code = channelList.get(0).channel_code;
			infoDetail.channel_sub_code = channelList.get(0).channel_sub_code;
			orderIntent.putExtra("payInfo", infoDetail);
			startActivity(orderIntent);
			return;
		}
		PayChannelInfo first = channelList.isEmpty() ? null : channelList.get(0);
		// The dialog is shown before its content is set, and the subtitle, list and empty-text
		// lookups below read views from that content.
		channelDialog = new AlertDialog.Builder(this).create();
		channelDialog.show();
		channelDialog.setContentView(R.layout.sdk_pay_channel);
		TextView channelTitle = (TextView) channelDialog.findViewById(R.id.sdk_pay_channel_subtitle);
		RecyclerView channelListView = (RecyclerView) channelDialog.findViewById(R.id.sdk_pay_channel_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(SdkPayActivity.this);
		channelListView.setLayoutManager(layoutManager);
		channelListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				//滚动停止状态
				case RecyclerView.SCROLL_STATE_IDLE:
					// Resume only if this listener paused Glide earlier; an idle state without a
					// previous drag leaves requests untouched.
					if (glideWasPaused) {
						Glide.with(SdkPayActivity.this).resumeRequests();
					}
					glideWasPaused = false;
					break;
				//触摸拖动状态
				case RecyclerView.SCROLL_STATE_DRAGGING:
				//手指离开后的惯性滚动状态
				case RecyclerView.SCROLL_STATE_SETTLING:
					// Image loading is paused while the list is dragged or settling, which keeps
					// scrolling free of image work.
					glideWasPaused=true;
					Glide.with(SdkPayActivity.this).pauseRequests();
					break;
				}
			}
		});
		// Channel type "package" shows the goods amount plus any reward, for example 100 + 20;
		// other types, or no channel at all, show the package description.
		if (first != null && "package".equalsIgnoreCase(first.type)) {
			channelTitle.setText(infoDetail.virtual_goods
					+ (infoDetail.virtual_goods_reward > 0 ? " + " + infoDetail.virtual_goods_reward : ""));
		} else {
			channelTitle.setText(infoDetail.package_description);
		}
		ChannelPayAdapter channelAdapter = new ChannelPayAdapter(this, channelList, infoDetail);
		channelListView.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();
		TextView emptyText = (TextView) channelDialog.findViewById(R.id.sdk_pay_channel_list_empty);
		// The empty text appears only when the product has no channels at all.
		emptyText.setVisibility(channelList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 展示加载失败界面
	 */
	private void showLoadError() {
		// Replaces whatever layout is showing with the error layout and rebinds the toolbar,
		// because init may have replaced the content view.
		setContentView(R.layout.sdk_pay_exception);
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_head_title_charge);
		reloadButton = (TextView) findViewById(R.id.sdk_pay_reload);
		View logoView = findViewById(R.id.sdk_pay_reloadlv);
		logoView.setVisibility(View.VISIBLE);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkPayActivity.this.findViewById(R.id.sdk_pay_reloadlv).setVisibility(View.INVISIBLE);
				// The reload button calls loadCountries directly instead of going through message
				// 103.
				SdkPayActivity.this.resetWaitScreen();
				// 开始加载国家列表信息
				SdkPayActivity.this.loadCountries();
			}
		});
	}

	private void init() {
		setContentView(R.layout.sdk_pay);
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null); // 标题
		setTitle(R.string.sdk_head_title_charge);

		ImageView localChange = (ImageView) findViewById(R.id.sdk_common_head_function_icon2);
		localChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocaleDialog();
			}
		});
		// The country-switch icon appears only when there are at least two countries to choose
		// from.
		if (countryList != null && countryList.size() > 1) {
			localChange.setVisibility(View.VISIBLE);
		} else {
			localChange.setVisibility(View.GONE);
		}

		setupPagers();

		// 缺口屏适配
		List<View> fitViewList = new ArrayList<>();
		fitViewList.add(findViewById(R.id.sdk_pay_list_func_tab));
		fitViewList.add(findViewById(R.id.sdk_pay_list_pager));
		fitViewList.add(findViewById(R.id.sdk_pay_notice));
		// The tab bar, the pager and the notice are passed for notch fitting together with the
		// toolbar, after setupPagers has filled the layout.
		NotchFitHelper.fitNotch(this, fitViewList, mToolbar, NotchScreenType.FULL_SCREEN, null);
	}

	/**
	 * 设置pager
	 */
	private void setupPagers() {
		tabLayout = (TabLayout) findViewById(R.id.sdk_pay_list_func_tab);
		viewPager = (ViewPager) findViewById(R.id.sdk_pay_list_pager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 0 is the package tab when packages exist; when none exist, only the
				// prop tab is added and it takes position 0, so the branch falls back to the prop
				// list.
				if (tab.getPosition() == 0) {
					if (packageRecyclerView != null) {
						packageRecyclerView.scrollToPosition(SdkPayActivity.this.packageScrollPosition); // 手动滑动
					}
					else if (propRecyclerView != null) {
						propRecyclerView.scrollToPosition(SdkPayActivity.this.propScrollPosition); // 手动滑动
					}
				} else {
					if (propRecyclerView != null) {
						propRecyclerView.scrollToPosition(SdkPayActivity.this.propScrollPosition); // 手动滑动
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

		// Every rebuild starts from empty lists, so switching country never mixes products from
		// two countries.
		packageList.clear();
		propList.clear();
		extraList.clear();
		pendingList.clear();

		// An unknown country code or a country without product maps leaves both lists empty, and
		// the pager then gets no pages.
		PayCountryInfo countryInfo = countryMap.get(selectedCountry);
		if (countryInfo != null && countryInfo.product_package != null) {
			Iterator<Map.Entry<String, PayInfoDetail>> iterator = countryInfo.product_package.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, PayInfoDetail> item = iterator.next();
				packageList.add(item.getValue());
			}
		}

		if (countryInfo != null && countryInfo.product_prop != null) {
			Iterator<Map.Entry<String, PayInfoDetail>> iterator = countryInfo.product_prop.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, PayInfoDetail> item = iterator.next();
				propList.add(item.getValue());
			}
		}

		// Both lists are put in ascending virtual_goods order, so a 100-unit package comes before
		// a 500-unit one.
		sortPackagesByGoods(packageList);
		sortPackagesByGoods(propList);

		List<View> viewList = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		if (packageList != null && packageList.size() > 0) { // 普通展示
			View defaultsView = getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview, null);
			RecyclerView packageListView = (RecyclerView) defaultsView.findViewById(R.id.sdk_pay_pager_recyclerview);
			DisplayMetrics dm = SdkUtils.getDisplayMetrics(this);
			// 改变布局
			LinearLayoutManager layoutManage;
			// 竖屏一列，横屏两列
			if (dm.widthPixels < dm.heightPixels) {
				layoutManage = new GridLayoutManager(SdkPayActivity.this, 1);
			} else {
				layoutManage = new GridLayoutManager(SdkPayActivity.this, 2);
			}
			// 设置布局管理器
			packageListView.setLayoutManager(layoutManage);

			packageAdapter = new NormalPayAdapter(this, packageList);
			packageListView.setAdapter(packageAdapter);
			packageAdapter.notifyDataSetChanged();

			// The package page always goes first and the prop page is appended after it, so the
			// titles and pages stay in matching order.
			viewList.add(0, defaultsView);
			titleList.add(0, getString(R.string.sdk_pay_package_type_normal));
		}
		if (propList != null && propList.size() > 0) { // 道具
			View timeBuyView = getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview, null);
			RecyclerView propListView = (RecyclerView) timeBuyView.findViewById(R.id.sdk_pay_pager_recyclerview);

			int spanCount = 2;
			// Props default to two columns and drop to one only when the control setting is "1"
			// and the screen is in portrait.
			if (GlobalState.controlInfo != null && "1".equals(GlobalState.controlInfo.getCharge_display_type())) { // 充值标签排版
				if (SdkUtils.getDisplayMetrics(this).widthPixels < SdkUtils.getDisplayMetrics(this).heightPixels) { // 排一列
					spanCount = 1;
				}
			}
			// The item width is the column width minus 48 dp; for example, 1080 px across two
			// columns with 48 dp = 144 px gives 540 - 144 = 396 px.
			int itemWidth = SdkUtils.getDisplayMetrics(this).widthPixels / spanCount - ImageHelper.dip2px(48.0F, SdkUtils.getAppContext());
			propListView.setLayoutManager(new GridLayoutManager(SdkPayActivity.this, spanCount));

			propAdapter = new PropPayAdapter(this, propList, itemWidth, null);
			propListView.setAdapter(propAdapter);

			viewList.add(viewList.size(), timeBuyView);
			titleList.add(titleList.size(), getString(R.string.sdk_pay_package_type_prop));
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(viewList, titleList);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * 根据虚拟货币数量从低到高排序
	 */
	private void sortPackagesByGoods(List<PayInfoDetail> packages) {
		if (packages != null && packages.size() > 1) {
			Collections.sort(packages, new Comparator<PayInfoDetail>() {
				@Override
				public int compare(PayInfoDetail info1, PayInfoDetail info2) {
					// Equal amounts compare as 0, and Collections.sort is stable, so ties keep
					// their order from the map.
					if (info1.virtual_goods > info2.virtual_goods) {
						return 1;
					}
					return info1.virtual_goods == info2.virtual_goods ? 0 : -1;
				}
			});
		}
	}

	/**
	 * 对通道进行排序
	 */
	public void sortChannels(List<PayChannelInfo> channels) {
		if (channels != null && channels.size() > 1) {
			Collections.sort(channels, new Comparator<PayChannelInfo>() {
				@Override
				public int compare(PayChannelInfo info1, PayChannelInfo info2) {
					// Channels are ordered by code followed by sub-code, compared without regard
					// to case, so "GP"+"1" and "gp"+"1" compare equal.
					int result = (info1.channel_code + info1.channel_sub_code)
							.compareToIgnoreCase(info2.channel_code + info2.channel_sub_code);
					if (result > 0) {
						return 1;
					}
					return result == 0 ? 0 : -1;
				}
			});
		}
	}

	/**
	 * 对国家地区进行排序
	 */
	private void sortCountries(List<PayCountryInfo> countries) {
		if (countries != null && countries.size() > 1) {
			Collections.sort(countries, new Comparator<PayCountryInfo>() {
				@Override
				public int compare(PayCountryInfo info1, PayCountryInfo info2) {
					if (info1.sort > info2.sort) {
						return 1;
					}
					return info1.sort == info2.sort ? 0 : -1;
				}
			});
		}
	}

	/**
	 * 检查是否存在相同code，相同code需特殊处理，支持切换支付方式
	 */
	public List<PayChannelInfo> collectChannels(PayInfoDetail payInfo, boolean uniqueType) {
		List<PayChannelInfo> temp = new ArrayList<PayChannelInfo>();
		List<PayChannelInfo> realList = new ArrayList<PayChannelInfo>();
		Map<String, Integer> checkMap = new HashMap<>();

		// Counts how many channels share each code+sub-code key; with uniqueType true, only the
		// first channel for a key is kept, so its count stays at 1.
		for (Map.Entry<String, PayChannelInfo> item : payInfo.chanelInfo.entrySet()) {
			PayChannelInfo channel = item.getValue();
			Integer count = null;
			if (checkMap.containsKey(channel.channel_code + channel.channel_sub_code)) {
				count = checkMap.get(channel.channel_code + channel.channel_sub_code);
			}
			if (count == null) {
				count = 0;
			}
			if (uniqueType && count > 0) {
				continue;
			}
			checkMap.put(channel.channel_code + channel.channel_sub_code, count.intValue() + 1);
			temp.add(channel);
		}
		// 相同code标识
		for (PayChannelInfo channel : temp) {
			// A key seen more than once flags every channel that has it, for example two channels
			// with code "gp" and sub-code "1". With uniqueType true, no channel is flagged,
			// because no count goes above 1.
			if (checkMap.containsKey(channel.channel_code + channel.channel_sub_code)
					&& checkMap.get(channel.channel_code + channel.channel_sub_code).intValue() > 1) {
				channel.isShowChannelType = true;
			}
			realList.add(channel);
		}

		sortChannels(realList);
		return realList;
	}

	/**
	 * 加载国家列表信息
	 */
	private void loadCountries() {
		AccountApi.getInstance().loadPayCountries(new ResultCallback() {

			@Override
			public void exception(Exception e) {
				messageHandler.sendEmptyMessage(3);
			}

			@Override
			public void success(Object obj, String code, String msg) {
				// A reply that arrives after the screen was destroyed has no screen left to fill.
				if (isPageClose()) {
					return;
				}
				// An empty or missing catalog is handled like a failed request and shows the
				// reload layout through message 3.
				if (obj == null || ((Map<?, ?>) obj).isEmpty()) {
					messageHandler.sendEmptyMessage(3);
				} else {
					// countryMap must be stored before onCountriesLoaded, which reads it to build
					// the list and choose the default country.
					countryMap = (Map<String, PayCountryInfo>) obj;
					onCountriesLoaded();

				}
			}

			@Override
			public void fail(String code, String msg) {
				messageHandler.sendEmptyMessage(3);
			}

			@Override
			public void oAuthFail() {
				authFailHandler();
			}
		});
	}

	/**
	 * 购买
	 *
	 */
	public void onClickToPay(View clickView) {
		if (selectedPayInfo == null) {
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_pay_notice_null));
			return;
		}

		// Paying requires a user with both an id and a token; either one missing asks the user to
		// sign in again.
		if (GlobalState.currentUser == null //
				|| TextUtils.isEmpty(GlobalState.currentUser.userId) //
				|| TextUtils.isEmpty(GlobalState.currentUser.token)) {
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_menu_notice_relogin));
			return;
		}
		// Any non-zero account status blocks payment: status 1 shows one notice and every other
		// value shows a second one.
		if (GlobalState.currentUser != null && GlobalState.currentUser.status != 0) {
			String tipStr = "sdk_login_notice_12";
			if (GlobalState.currentUser.status == 1)
				tipStr = "sdk_login_notice_11";
			SdkUtils.showToastByName(getApplicationContext(), tipStr);
			return;
		}

		// The channel dialog is closed before the order screen opens.
		if (this.channelDialog != null) {
			this.channelDialog.cancel();
		}
		// 跳转到下单界面
		Intent intent = new Intent(this, SdkPayOrder.class);
		if (TextUtils.isEmpty(selectedPayInfo.product_id)) {
			selectedPayInfo.product_id = selectedPayInfo.amount_product_id;
		}
		intent.putExtra("payInfo", selectedPayInfo);
		this.startActivity(intent);
	}

	// 国家信息加载完毕时
	private void onCountriesLoaded() {
		// 停止等待
		setWaitScreen(false);
		// countryList is built only once, in ascending sort order; later loads reuse it as long as
		// it is non-empty.
		if (countryList == null || countryList.size() == 0) {
			countryList = new ArrayList<>();
			Iterator<Map.Entry<String, PayCountryInfo>> iter = countryMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, PayCountryInfo> entry = iter.next();
				countryList.add(entry.getValue());
			}
			sortCountries(countryList);
		}
		if (TextUtils.isEmpty(selectedCountry)) {
			// The default comes from the device region; when the catalog lacks it, "US" is used,
			// and failing that, the first key the map yields. The map is non-empty at this point,
			// so next() has an entry to return.
			selectedCountry = SdkUtils2.getRegion();
			// 判断默认地区是否支持
			if (!countryMap.containsKey(selectedCountry)) {
				if (countryMap.containsKey("US")) {
					selectedCountry = "US";
				} else {
					selectedCountry = countryMap.keySet().iterator().next();
				}
			}
		}
		if (selectedCountryIndex < 0) {
			// The loop does not stop at the first match, so the index of the last country matching
			// the code, ignoring case, is the one kept.
			for (int i = 0; i < countryList.size(); i++) {
				PayCountryInfo country = countryList.get(i);
				if (country.country.equalsIgnoreCase(selectedCountry)) {
					selectedCountryIndex = i;
				}
			}
		}

		SdkUtils.log(TAG, " : defaultCountry : " + selectedCountry);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1001 is forwarded, and the result is passed up as this activity's own
		// result without closing it.
		if (requestCode == 1001) { // 返回
			setResult(resultCode, data); // 转发充值界面返回码
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent replaces the current one and restarts the loading sequence with a new
		// handler.
		this.setIntent(intent);
		startLoad();
	}

	/**
	 *	开始加载
	 */
	private void startLoad() {
		// The handler is created on the calling thread, and posting 103 defers loadCountries to a
		// later message pass on that thread's looper.
		messageHandler = new PayActivityHandler(this);
		setWaitScreen(true);
		messageHandler.sendEmptyMessage(103);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The collections are emptied and nulled so that nothing here keeps the catalog after the
		// screen is gone.
		if (countryMap != null) {
			countryMap.clear();
			countryMap = null;
		}
		if (countryList != null) {
			countryList.clear();
			countryList = null;
		}
		if (packageList != null) {
			packageList.clear();
			packageList = null;
		}
		if (propList != null) {
			propList.clear();
			propList = null;
		}
		if (pendingList != null) {
			pendingList.clear();
			pendingList = null;
		}
		if (extraList != null) {
			extraList.clear();
			extraList = null;
		}
	}

	/**
	 * Holds the activity weakly; messages that arrive after it has been collected do nothing.
	 */
	public static class PayActivityHandler extends Handler {

		private WeakReference<SdkPayActivity> mOuter; // 持有的弱引用
		public PayActivityHandler(SdkPayActivity outerActivity) {
			mOuter = new WeakReference<SdkPayActivity>(outerActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SdkPayActivity outerSdkPayActivity = mOuter.get();
			if(outerSdkPayActivity!=null){
				switch (msg.what) {
					case 1:
						// Message 1 returns RESULT_OK to the caller and closes the top-up screen.
						outerSdkPayActivity.setResult(RESULT_OK, null);
						outerSdkPayActivity.finish();
						break;
					case 3:
						// Message 3 swaps in the reload layout and then hides the wait screen.
						outerSdkPayActivity.showLoadError();
						outerSdkPayActivity.setWaitScreen(false);
						break;
					case 103:
						// 开始加载国家列表信息
						outerSdkPayActivity.loadCountries();
						break;
					default:
						break;
				}
			}

		}
	}
}
