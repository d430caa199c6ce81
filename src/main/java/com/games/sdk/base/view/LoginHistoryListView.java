package com.games.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.games.sdk.activity.R;

public class LoginHistoryListView extends ListView {

    /**
     * Once true, no more loads are requested until setAllLoaded(false).
     */
    private boolean resultFull = false;    // 数据是否已全部加载
    /**
     * Set before onLoadMore and cleared by setAllLoaded, which the listener calls once the page
     * has loaded.
     */
    private boolean loading = false;    // 防止用户滑动至底，重复载入数据
    private boolean loadEnabled = true; // 是否允许载入更多

    private int pageSize = 10;

    //底部视图
    private ProgressBar progressBar;
    private ImageView fullImageView;

    private LinearLayout footerView;

    private LoadMoreListener loadListener;

    public LoginHistoryListView(Context context) {
        super(context);
        initView(context);
    }

    public LoginHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginHistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnLoadListener(LoadMoreListener listener){
        this.loadListener = listener;
    }

    public int getPageSize(){
        return pageSize;
    }

    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Added as the list's footer below. The empty click listener swallows clicks on it.
        footerView = (LinearLayout) inflater.inflate(R.layout.sdk_login_history_footer, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.sdk_login_history_loading);
        fullImageView = (ImageView) footerView.findViewById(R.id.sdk_login_history_loadfull);
        footerView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });
        addFooterView(footerView, null, false);

        LoginHistoryListView.this.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                checkLoadMore(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 触发载入更多
    public void loadMore() {
        if(loadListener != null)
            loadListener.onLoadMore();
    }

    // 滚动停止且已到最后一项时载入更多
    private void checkLoadMore(AbsListView view, int scrollState) {
        if(!loadEnabled) return;
        try{
            // Loads only when scrolling comes to rest with the last adapter item visible. A null
            // adapter throws and is silently ignored by the catch.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == (view.getAdapter()
                    .getCount() - 1) && !resultFull && !loading) {
                // Sets loading before the callback, so a synchronous callback that ends the load
                // through setAllLoaded clears it again.
                loading = true;
                loadMore();
            }
        }catch(Exception e){}

    }

    // 设置是否已没有更多内容
    public void setAllLoaded(boolean full) {
        // full=true means everything is loaded: it shows the end image instead of the spinner and
        // stops checkLoadMore. Either way the load in progress has ended.
        loading = false;
        if (!full) {
            resultFull = false;
            progressBar.setVisibility(View.VISIBLE);
            fullImageView.setVisibility(View.GONE);
        } else {
            resultFull = true;
            progressBar.setVisibility(View.GONE);
            fullImageView.setVisibility(View.VISIBLE);
        }
    }

    public interface LoadMoreListener{
        public void onLoadMore();
    }
}
