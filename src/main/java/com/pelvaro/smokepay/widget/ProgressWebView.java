/*
 * Adds a horizontal ProgressBar as a child of the WebView. It also installs a WebChromeClient that
 * drives the bar from load progress and passes page titles to an optional listener. Because this
 * client is set in the constructor, a later setWebChromeClient call replaces it, and both the bar
 * updates and the title reports stop.
 */
package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A web view with a thin loading bar along its top edge, gone once the page has loaded. The page's
 * title is handed to the title listener.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private TitleListener titleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView extends AbsoluteLayout, so the bar uses AbsoluteLayout params at x 0, y 0: full
        // width and 3dp tall along the top.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value, as when a new page starts, shows it again
                // with that percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress arrives as 0 to 100, which fits the bar's default maximum of 100.
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that arrive before a listener is set are dropped.
                if (titleListener != null) {
                    titleListener.onTitleReceived(title);
                }
            }
        });
    }

    /**
     * A new listener replaces the old one; null stops the title reports.
     */
    public void setWebViewTitlListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface TitleListener {
        void onTitleReceived(String title);
    }
}
