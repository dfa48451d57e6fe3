package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scrolling page that refreshes when pulled down from its top and loads more when scrolled to
 * its end. A refresh or load is not started again until the listener's own onRefresh()/onLoad()
 * (the super call) has run.
 */
public class PullToRefreshView extends ScrollView {

    private ScrollViewListener scrollViewListener;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private boolean refreshing;
    private boolean loading;
    /**
     * 在顶部按下时的位置，不在顶部时为 -1
     */
    private float downY = -1;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the page afresh: back at the top, with nothing refreshing or loading.
     */
    public void prepare() {
        refreshing = false;
        loading = false;
        scrollTo(0, 0);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        onRefreshListener.view = this;
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListener.view = this;
        this.onLoadListener = onLoadListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pull = ev.getY() - downY;
                if (downY >= 0 && getScrollY() == 0 && pull > getHeight() / 6
                        && onRefreshListener != null && !refreshing) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
        View content = getChildAt(0);
        if (content != null && t + getHeight() >= content.getMeasuredHeight()
                && onLoadListener != null && !loading) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int l, int t, int oldL, int oldT);
    }

    public static class OnRefreshListener {
        PullToRefreshView view;

        /**
         * Marks the refresh as done.
         */
        public void onRefresh() {
            view.refreshing = false;
        }
    }

    public static class OnLoadListener {
        PullToRefreshView view;

        /**
         * Marks the load as done.
         */
        public void onLoad() {
            view.loading = false;
        }
    }
}
