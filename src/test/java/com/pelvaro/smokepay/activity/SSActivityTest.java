/*
 * Checks the pull-to-refresh list on SSActivity. After setup it shows 20 rows, and a downward drag
 * from the top adds 20 more. Scrolling the page down shows a top bar whose click scrolls back and
 * hides it, and reaching the end then loads 26 more rows. The layout helper gives the window a
 * fixed 480 by 800 frame so the list creates child views, and waitBeyond idles the looper because
 * rows are added by a background task.
 */
package com.pelvaro.smokepay.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.widget.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pull-to-refresh list: 20 test rows at start, more after a pull or at the end. */
@RunWith(RobolectricTestRunner.class)
public class SSActivityTest {
    private SSActivity activity;
    private ListView list;
    private PullToRefreshView page;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SSActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lv);
        page = (PullToRefreshView) activity.findViewById(R.id.pullToRefreshView);
        layout();
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Robolectric lays out nothing by itself, and the list's child count depends on this
        // measure and layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Idles the main looper until the list holds more than rows (the task sleeps two seconds). */
    private void waitBeyond(int rows) throws InterruptedException {
        // At most 50 rounds of 100 ms, about five seconds, which covers the two-second task.
        for (int i = 0; i < 50 && list.getAdapter().getCount() <= rows; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        layout();
    }

    @Test
    public void pullFromTopShowsTwentyMoreRows() throws Exception {
        assertEquals(20, list.getChildCount());
        assertEquals("测试数据1", list.getAdapter().getItem(0));

        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A drag from y 10 to y 700 in 100 ms pulls the list down from its top far enough to
        // trigger a refresh.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
        waitBeyond(20);
        assertEquals(40, list.getAdapter().getCount());
        assertEquals(40, list.getChildCount());
    }

    @Test
    public void scrollingDownShowsTopBarAndLoadsMoreAtTheEnd() throws Exception {
        View topBar = activity.findViewById(R.id.llTop);
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight());
        assertEquals(View.VISIBLE, topBar.getVisibility());

        topBar.performClick();
        assertEquals(0, page.getScrollY());
        assertEquals(View.GONE, topBar.getVisibility());

        waitBeyond(20);
        // 20 starting rows plus 26 loaded ones, the first new row sitting at position 20.
        assertEquals(46, list.getAdapter().getCount());
        assertEquals("sssssssssss", list.getAdapter().getItem(20));
        assertEquals(46, list.getChildCount());
    }
}
