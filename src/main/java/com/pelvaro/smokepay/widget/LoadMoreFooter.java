package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a paged list: a hint, and a spinner while the next page loads. hide() collapses
 * the content inside the row, because a list keeps the space of a footer that is itself gone.
 */
public class LoadMoreFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;

    public LoadMoreFooter(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        hintView.setPadding(padding, 0, 0, 0);
        content.addView(progressBar);
        content.addView(hintView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        hintView.setText(state == STATE_LOADING ? "正在加载..." : "加载更多");
    }

    public void reset() {
        setState(STATE_NORMAL);
    }

    public void startLoading() {
        setState(STATE_LOADING);
    }

    public void hide() {
        content.setVisibility(View.GONE);
    }

    public void show() {
        content.setVisibility(View.VISIBLE);
    }
}
