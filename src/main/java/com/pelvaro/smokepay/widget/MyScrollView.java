package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A scroll view that reports its vertical scroll offset whenever it changes: ObservableScrollView
 * under the listener its callers use.
 */
public class MyScrollView extends ObservableScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        setScrollViewListener(onScrollListener == null ? null : new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                onScrollListener.onScroll(y);
            }
        });
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
