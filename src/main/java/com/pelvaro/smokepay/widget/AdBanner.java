/*
 * Builds a full-size ViewPager with a row of page dots pinned to its bottom centre.
 * setViewPagerViews fills both the pager and the dots, then posts a repeating runnable that
 * advances the pager. The pager's page-selected callback repaints the dots, whether the page
 * changed by a swipe or by the runnable. Nothing pages until setViewPagerViews has been called,
 * because the pager has no adapter before then.
 */
package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavio.library.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * Advertisement banner: pages through the views it is given, with a dot per page, and turns to the
 * next page by itself every four seconds. Each view keeps its own click listener.
 */
public class AdBanner extends FrameLayout {

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;

    private final ViewPager viewPager;
    /**
     * 页码圆点
     */
    private final LinearLayout dotLayout;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps from the last page to the first: with 3 pages, index 2 goes to (2 + 1) % 3
                // = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            // Reposts itself every time, even when the count check fails. The cycle therefore
            // keeps going until setViewPagerViews removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        // 8dp converted to pixels; on a density-2 screen the dots sit 16px above the bottom edge.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = margin;
        addView(dotLayout, dotParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured without bounds (as the home screen does before layout), the banner still takes
        // the height its layout gives it.
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only an UNSPECIFIED height combined with a positive fixed layout height is replaced.
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so they fall through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && params != null && params.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPagerViews(List<View> views) {
        // Drops any pending turn, so repeated calls never leave two runnables posting side by
        // side.
        removeCallbacks(turnRunnable);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        dotLayout.removeAllViews();
        // Each dot is a 6dp square with 3dp margins on either side, which puts the dots 12dp apart
        // centre to centre.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < views.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dotLayout.addView(new View(getContext()), params);
        }
        // Lights the first dot to match the new adapter, which starts on page 0.
        markDot(0);
        // A single view or an empty list gets no automatic turning.
        if (views.size() > 1) {
            postDelayed(turnRunnable, INTERVAL);
        }
    }

    private void markDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // The current dot is opaque white; the others are white with alpha 0x80 out of 0xff,
            // about half transparent.
            dotLayout.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : 0x80ffffff);
        }
    }
}
