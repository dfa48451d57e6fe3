/*
 * Adds a header row with a hidden hint and a hidden footer at construction, then watches touches
 * and scrolling. A drag that begins while the first row is fully shown, and moves down more than a
 * sixth of the list's height, shows the hint; lifting the finger then sets refreshing and calls
 * onRefresh. The scroll callback calls onLoadMore once the last row is in view. The refreshing and
 * loading flags block each other and any repeat until the owner calls the matching stop method.
 */
package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down past its first row and, while load-more is enabled,
 * asks for the next page when its end comes into view. stopRefresh() and stopLoadMore() end each.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private final TextView headerHint;
    private final LoadMoreFooter footer;
    private XListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * 在首行按下时的位置，否则为 -1
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hint sits inside a wrapper row, which collapses when the hint is gone.
        LinearLayout header = new LinearLayout(context);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerHint.setPadding(0, padding, 0, padding);
        headerHint.setVisibility(View.GONE);
        header.addView(headerHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // false makes the header unselectable; it still counts in getHeaderViewsCount, which
        // onScroll subtracts.
        addHeaderView(header, null, false);
        footer = new LoadMoreFooter(context);
        footer.hide();
        addFooterView(footer, null, false);
        // The list is its own scroll listener, which is what drives load-more; an outside
        // setOnScrollListener call would replace it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footer.show();
        } else {
            footer.hide();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.reset();
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first row's top edge must not be above
        // the list's.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks a drag that did not start at the top, so the MOVE branch ignores it for
                // the whole gesture.
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing && atTop()) {
                    // For a list 1200 px high the threshold is 200 px, by integer division;
                    // dragging back up hides the hint again, so lifting then does not refresh.
                    boolean ready = ev.getY() - downY > getHeight() / 6;
                    headerHint.setVisibility(ready ? View.VISIBLE : View.GONE);
                    headerHint.setText("松开刷新");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    headerHint.setVisibility(View.GONE);
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_UP:
                // The hint's visibility is the decision made during the drag; it stays shown,
                // reading the refreshing text, until stopRefresh.
                if (!refreshing && headerHint.getVisibility() == View.VISIBLE) {
                    refreshing = true;
                    headerHint.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The list still gets every touch, so it scrolls normally while the hint is shown.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer rows are not data; the end shows when the footer does.
        if (pullLoadEnable && !loading && !refreshing && listener != null
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before calling the listener, so scroll callbacks during the load cannot trigger
            // it again.
            loading = true;
            footer.startLoading();
            listener.onLoadMore();
        }
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
