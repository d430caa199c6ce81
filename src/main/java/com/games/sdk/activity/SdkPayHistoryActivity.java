/*
 * Shows the user's payment history as a list that is loaded page by page through
 * AccountApi.fetchPayLogs. Each request stores its result in historyResult and posts to
 * PayHistoryHandler, which either builds the adapter from the first page or appends later pages to
 * it. A failed or empty response shows the empty view and sets noMoreData, which stops every later
 * loadHistoryPage call.
 */
package com.games.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.adapter.PayHistoryAdapter;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.PayHistory;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.callback.NotchCallback;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkPayHistoryActivity extends SdkBaseActivity {
	public static final String TAG = SdkPayHistoryActivity.class.getName();
	ListView historyList;
	private TextView emptyView;
	private PayHistoryAdapter historyAdapter = null;
	private PayHistory historyResult;
	PayHistoryHandler handler;
	/**
	 * Once set, loadHistoryPage returns at once; it is set by any failed or empty load, or by a
	 * later page with fewer than 10 records.
	 */
	AtomicBoolean noMoreData = new AtomicBoolean(false);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sdk_pay_history);
		handler = new PayHistoryHandler(this);
		this.initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		this.setTitle(R.string.sdk_pcenter_notice_4);
		init();
		this.setWaitScreen(true);
		loadHistoryPage();
		// On a notched screen the list is padded by the notch height on the side of the cutout,
		// either left or right.
		NotchFitHelper.fitNotchView(this, findViewById(R.id.sdk_pay_history_nodata), mToolbar, NotchScreenType.FULL_SCREEN, new NotchCallback() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				if (!notchProperty.isNotchScreen()) {
					return;
				}
				if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.LEFT) {
					historyList.setPadding(notchProperty.getNotchHeight(), historyList.getPaddingTop(),
							historyList.getPaddingRight(), historyList.getPaddingBottom());
				} else if (notchProperty.getCutOutLocation() == NotchProperty.CutOutLocation.RIGHT) {
					historyList.setPadding(historyList.getPaddingLeft(), historyList.getPaddingTop(),
							notchProperty.getNotchHeight(), historyList.getPaddingBottom());
				}
			}
		});
	}

	private void init() {
		emptyView = (TextView) this.findViewById(R.id.sdk_pay_history_nodata);
		historyList = (ListView) this.findViewById(R.id.sdk_pay_history_list);
		historyList.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * The first call passes page -1; each later call passes historyResult.total from the previous
	 * response, and a total of -100 stops paging.
	 */
	public void loadHistoryPage() {
		if(noMoreData.get()) return;
		int currentPage = -1;
		if (historyResult != null) {
			if(historyResult.total == -100) return;
			currentPage = historyResult.total;
		}
		// Pages are requested 10 records at a time; the check on 10 in the handler relies on this
		// size.
		AccountApi.getInstance().fetchPayLogs(currentPage, 10, new ResultCallback() {
			@Override
			public void success(Object result, String t, String msg) {
				// Each response replaces historyResult, so only the latest page's total and
				// records are kept here.
				historyResult = (PayHistory) result;
				handler.sendEmptyMessage(0);
			}

			@Override
			public void exception(Exception e) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void fail(String code, String msg) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void oAuthFail() {
				authFailHandler();
			}
		});
	}

	public static class PayHistoryHandler extends Handler {
		private WeakReference<SdkPayHistoryActivity> mOuter;

		public PayHistoryHandler(SdkPayHistoryActivity cActivity) {
			mOuter = new WeakReference<SdkPayHistoryActivity>(cActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SdkPayHistoryActivity activity = mOuter.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						// An empty or missing page is re-posted as message 3 on this same handler.
						if (activity.historyResult == null || activity.historyResult.records == null || activity.historyResult.records.size() <= 0) {
							sendEmptyMessage(3);
							return;
						}
						activity.setWaitScreen(false);
						if (activity.historyAdapter == null) {
							// The adapter receives the first page's records list itself and a page
							// count of total + 1.
							activity.historyAdapter = new PayHistoryAdapter(activity, activity.historyResult.records, activity.historyResult.total + 1, null);
							activity.historyList.setAdapter(activity.historyAdapter);
							activity.historyList.setEmptyView(activity.emptyView);
						} else {
							activity.historyAdapter.pages = activity.historyResult.total + 1;
							activity.historyAdapter.data.addAll(activity.historyResult.records);
							activity.historyAdapter.notifyDataSetChanged();
							// A page shorter than 10 records means no more data follows.
							if(activity.historyResult.records.size() < 10) {
								activity.noMoreData.set(true);
							}
						}
						break;
					case 3:
						activity.setWaitScreen(false);
						if (activity.historyAdapter == null) {
							// With no data at all, an empty adapter with a page count of 1 is
							// installed so the empty view appears.
							activity.historyAdapter = new PayHistoryAdapter(activity, new ArrayList<>(), 1, null);
							activity.historyList.setAdapter(activity.historyAdapter);
							activity.historyList.setEmptyView(activity.emptyView);
							activity.historyAdapter.notifyDataSetChanged();
						}
						activity.noMoreData.set(true);
						break;
					case 1:
						// Closes the screen with RESULT_OK.
						activity.setResult(Activity.RESULT_OK, null);
						activity.finish();
						break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored records list, which may be the list held by the adapter as well.
		if(historyResult != null && historyResult.records != null) {
			historyResult.records.clear();
			historyResult.records = null;
			historyResult = null;
		}
	}

}
