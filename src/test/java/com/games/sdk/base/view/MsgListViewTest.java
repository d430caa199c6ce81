/*
 * Feeds raw touch events straight to onTouchEvent and counts the listener's calls in refreshes.
 * Every event uses x = 10. pull presses at y = 10, moves a little, moves far down to y = 1000,
 * then ends with the action it is given.
 */
package com.games.sdk.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pull-to-refresh message list: a pull past the header refreshes it once, until the refresh
 * is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgListViewTest {
    private MsgListView list;
    private int refreshes;

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private void pull(int endAction) {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_MOVE, 1000);
        touch(endAction, 1000);
    }

    @Test
    public void onlyAReleasedPullRefreshesAndOnlyOnceUntilTheRefreshIsComplete() {
        list = new MsgListView(Robolectric.setupActivity(Activity.class));
        list.setOnRefreshListener(() -> refreshes++);

        touch(MotionEvent.ACTION_DOWN, 10);
        // A press and release with no movement gives no refresh.
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals(0, refreshes);

        // A pull ended by CANCEL rather than a release gives no refresh, and neither does the tap
        // at y = 500 that follows it.
        pull(MotionEvent.ACTION_CANCEL);
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        assertEquals(0, refreshes);

        // A released pull refreshes once. After onRefreshComplete, the next released pull raises
        // the count to 2.
        pull(MotionEvent.ACTION_UP);
        assertEquals(1, refreshes);
        list.onRefreshComplete();
        pull(MotionEvent.ACTION_UP);
        assertEquals(2, refreshes);
    }
}
