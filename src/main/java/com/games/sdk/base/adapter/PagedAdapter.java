/*
 * A base list adapter that renders rows from a list and manages a footer for paged loading.
 * Subclasses supply each row through getItemView. Whenever the last row is bound, getView compares
 * pages with lastPage. If they are equal, it shows the empty view in the footer. Otherwise it
 * calls onPageChanged and shows the loading view.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.games.sdk.base.util.SdkUtils;

import java.util.List;

/**
 * 分页加载基类
 */
public abstract class PagedAdapter<T> extends BaseAdapter {
    public List<T> data;
    protected Activity activity;
    /**
     * Both counters start at 1. The constructor sets pages, but lastPage changes only if a caller
     * assigns it.
     */
    public int pages = 1;
    public int lastPage = 1;
    protected LinearLayout footerLayout;
    /**
     * A zero layout id means the footer is only cleared, with no view added. Both ids stay zero
     * unless a subclass sets them.
     */
    protected int loadingLayoutId;
    protected int emptyLayoutId;

    public PagedAdapter(Activity activity, List<T> data, int pages, LinearLayout footerLayout) {
        this.activity = activity;
        this.data = data;
        this.pages = pages;
        this.footerLayout = footerLayout;
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 当位于结尾时
        if (data.size() - 1 == position) {
            // 判断是否为最后一页
            if (pages == lastPage) {

                // 添加空白footer
                if (footerLayout != null) {
                    // The footer is emptied first, so binding the last row again replaces its view
                    // instead of stacking a second one.
                    footerLayout.removeAllViews();
                    if (emptyLayoutId != 0) {
                        View emptyView = SdkUtils.createEmptyView(activity, emptyLayoutId);
                        footerLayout.addView(emptyView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            } else {
                // 下拉加载操作
                onPageChanged();

                // 添加加载中footer
                if (footerLayout != null) {
                    // onPageChanged runs every time the last row is bound while more pages remain,
                    // including rebinds after scrolling back, so subclasses may see repeated calls
                    // for the same page.
                    footerLayout.removeAllViews();
                    if (loadingLayoutId != 0) {
                        View loadingView = SdkUtils.createLoadingView(activity, loadingLayoutId);
                        footerLayout.addView(loadingView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        }
        // Footer handling runs before the row itself is built.
        return getItemView(position, convertView, parent);
    }

    /**
     * 分页监听
     */
    public abstract void onPageChanged();

    /**
     * 获取item view
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

}
