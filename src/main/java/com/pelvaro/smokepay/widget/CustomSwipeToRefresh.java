/*
 * Overrides interception so that a gesture moving sideways past the touch slop is never claimed by
 * the refresh layout. The down position and the horizontal flag carry state across the events of
 * one gesture.
 */
package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh that takes only vertical drags, so a banner or a horizontal strip inside the page
 * can still be swiped sideways.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    /**
     * 本次手势已判定为横向滑动
     */
    private boolean horizontal;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance in pixels, scaled for the screen, below which movement still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Each new gesture starts out undecided.
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is horizontal it stays so, even if it later turns vertical. With
                // a 16px slop, a move 20px sideways from the down point locks it.
                if (horizontal || Math.abs(ev.getX() - downX) > touchSlop) {
                    horizontal = true;
                    return false;
                }
                break;
            default:
                break;
        }
        // Down events still reach the parent, so it can track the gesture for a vertical pull.
        return super.onInterceptTouchEvent(ev);
    }
}
