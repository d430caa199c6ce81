/*
 * A ListView with a pull-to-refresh header. The header is measured once and hidden by a negative
 * top padding equal to its height. onScroll records the first visible position. When the list is
 * at the top, onTouchEvent measures the drag distance from startY and moves the state through
 * DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH while shifting the header's padding to follow the
 * finger. A release in RELEASE_TO_REFRESH enters REFRESHING and calls the RefreshListener. Drags
 * are then ignored until the owner calls onRefreshComplete. updateHeaderByState applies each state
 * to the arrow, spinner and texts, and every touch still reaches ListView.
 */
package com.games.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.games.sdk.activity.R;

/**
 * The view registers itself as its own scroll listener. ListView keeps a single scroll listener,
 * so setting another one from outside stops firstVisibleItem from updating.
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * States of the pull header. DONE is the hidden rest state, and the field starts there.
     */
    private final static int RELEASE_TO_REFRESH = 0;
    private final static int PULL_TO_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;

    private ProgressBar progressBar;
    private LayoutInflater inflater;

    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;

    private LinearLayout headView;
    private RotateAnimation rotateUpAnimation; //向上箭头
    private RotateAnimation rotateDownAnimation;   //向下箭头
    /**
     * Set on entering RELEASE_TO_REFRESH, so that a later drop back to PULL_TO_REFRESH plays the
     * arrow back down. It is reset on UP and CANCEL.
     */
    private boolean flipped; //是否旋转过
    /**
     * The Y position where tracking started; the drag distance is the current Y minus this value.
     */
    private int startY;  //起始坐标
    /**
     * Position 0 is the header, so 0 means the list is scrolled to the top and a pull may begin.
     */
    private int firstVisibleItem; //第一个可见的item
    /**
     * Used both as the hiding offset and as the pull distance that switches the state to
     * RELEASE_TO_REFRESH.
     */
    private int headHeight; //head的高度
    /**
     * True once startY has been taken for the current gesture, so later events do not reset it.
     */
    private boolean recordingTouch; //记录当前位置状态
    private int state = DONE;

    public RefreshListener refreshListener;
    private int headWidth;

    public interface RefreshListener {
        void onRefresh();
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public MsgListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // The header is inflated without a parent, so it has no layout params and measureView
        // substitutes defaults.
        headView = (LinearLayout) inflater.inflate(R.layout.sdk_common_listview_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.sdk_common_listview_head_arrowImageView);
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(R.id.sdk_common_listview_head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.sdk_common_listview_head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.sdk_common_listview_head_lastUpdatedTextView);
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();
        // A top padding of -headHeight moves the header fully out of sight; this is the DONE
        // position.
        headView.setPadding(0, -1 * headHeight, 0, 0);
        headView.invalidate();
        Log.v("size", "width:" + headWidth + " height:" + headHeight);
        // The header is added in the constructor, so it comes before any adapter set later and
        // sits at position 0.
        addHeaderView(headView);
        setOnScrollListener(this);

        // The arrow turns from 0 to -180 degrees around its center over 250 ms, and fillAfter
        // keeps the final angle.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        // The reverse turn, from -180 back to 0, used when a pull falls back below the threshold.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN only starts tracking when the list is at the top. Otherwise tracking can
                // begin on a later MOVE that reaches the top.
                if (firstVisibleItem == 0 && !recordingTouch) {
                    startY = (int) event.getY();
                    recordingTouch = true;
                    Log.v("abc", "在down时候记录当前位置‘");
                }
                break;

            case MotionEvent.ACTION_UP:

                // Release refreshes only from RELEASE_TO_REFRESH; a shorter pull snaps back to
                // DONE. Later pulls are ignored while REFRESHING, until onRefreshComplete.
                if (state != REFRESHING) {
                    // This branch is checked first and turns PULL into DONE, so the RELEASE branch
                    // below cannot also fire on the same UP.
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        updateHeaderByState();
                        Log.v("abc", "由下拉刷新状态，到done状态");
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        updateHeaderByState();
                        // The header switches to its refreshing look before the listener runs.
                        onRefresh();
                        Log.v("abc", "由松开刷新状态，到done状态");
                    }

                }
                recordingTouch = false;
                flipped = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull snaps back without refreshing.
                if (state != REFRESHING) {
                    state = DONE;
                    updateHeaderByState();
                }
                recordingTouch = false;
                flipped = false;
                break;

            case MotionEvent.ACTION_MOVE:

                // The drag distance d = tempY - startY drives every transition below.
                int tempY = (int) event.getY();
                if (!recordingTouch && firstVisibleItem == 0) {
                    Log.v("abc", "在move时候记录下位置");
                    recordingTouch = true;
                    startY = tempY;
                }
                if (state != REFRESHING && recordingTouch) {
                    if (state == RELEASE_TO_REFRESH) {
                        // With headHeight 150: a move to d = 200 sets RELEASE. Coming back to d =
                        // 100 sets PULL, and d ≤ 0 sets DONE.
                        if ((tempY - startY) < headHeight && (tempY - startY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeaderByState();
                            Log.v("abc", "由松开刷新状态转变到下拉刷新状态");
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeaderByState();
                            Log.v("abc", "由松开刷新状态转变到done状态");
                        }

                    }
                    // The checks run in sequence on the same event, so a state set above is
                    // checked again here. A single MOVE can go from DONE to PULL and also place
                    // the header.
                    if (state == PULL_TO_REFRESH) {
                        if ((tempY - startY) >= headHeight ) {
                            state = RELEASE_TO_REFRESH;
                            flipped = true;
                            updateHeaderByState();
                            Log.v("abc", "由done或者下拉刷新状态转变到松开刷新");
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeaderByState();
                            Log.v("abc", "由DOne或者下拉刷新状态转变到done状态");
                        }

                    }
                    if (state == DONE && (tempY - startY) > 0) {
                        state = PULL_TO_REFRESH;
                        updateHeaderByState();
                    }
                    if (state == PULL_TO_REFRESH) {
                        // With d = 60 and headHeight 150 the padding is -90, so 60px of the header
                        // show.
                        headView.setPadding(0, -1 * headHeight + (tempY - startY), 0, 0);
                        headView.invalidate();
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        // Same formula as the pull case. Past the threshold the padding turns
                        // positive, and the header is fully shown with space above it.
                        headView.setPadding(0, tempY - startY - headHeight, 0, 0);
                        headView.invalidate();
                    }
                }
                break;
        }
        // Always passes the event on, so the list still scrolls and handles clicks during a pull.
        return super.onTouchEvent(event);
    }

    private void updateHeaderByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                //松开刷新状态
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);
                tipsTextView.setText("松开刷新");
                Log.v("abc", "当前状态，松开刷新");
                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由松开刷新状态转变过来的
                if (flipped) {
                    flipped = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);
                    tipsTextView.setText("下拉刷新");
                } else {
                    tipsTextView.setText("下拉刷新");
                }
                Log.v("abc", "当前状态，下拉刷新");
                break;
            case REFRESHING:

                // REFRESHING uses a fixed 20px top and bottom padding, so the header stays visible
                // no matter where the drag ended.
                headView.setPadding(0, 20, 0, 20);
                headView.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText("正在刷新...");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                Log.v("abc", "当前状态,正在刷新...");
                break;
            case DONE:
                // Hides the header again with the same offset used at setup.
                headView.setPadding(0, -1 * headHeight, 0, 0);
                headView.invalidate();
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                tipsTextView.setText("下拉刷新");
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                Log.v("abc", "当前状态，done");
                break;
        }
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Ends a refresh started by a pull: the header hides and pulls are accepted again.
     */
    public void onRefreshComplete() {
        // The owner must call this when its refresh ends. Until then the REFRESHING state blocks
        // any new pull.
        state = DONE;
        updateHeaderByState();
    }

    /**
     * Measures the header before any layout pass, so its height is known for the hiding offset.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with no size, so the header's width is not bounded by
        // any parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly. MATCH_PARENT or WRAP_CONTENT is measured
        // unbounded, so the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
