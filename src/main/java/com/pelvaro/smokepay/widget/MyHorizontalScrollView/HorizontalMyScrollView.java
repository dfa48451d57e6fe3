/*
 * Holds one horizontal row of views built from an adapter. setAdapter refills the row and makes
 * each item's click report its index. onScrollChanged reports the first child whose right edge
 * lies past the scroll offset, whenever that child changes. currentIndex is shared between the
 * two, and setAdapter resets it so the next scroll reports afresh.
 */
package com.pelvaro.smokepay.widget.MyHorizontalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A sideways strip of the adapter's item views. A tap reports the item, and scrolling reports the
 * item that becomes the first one in view.
 */
public class HorizontalMyScrollView extends HorizontalScrollView {

    private OnItemClickListener onItemClickListener;
    private CurrentImageChangeListener currentImageChangeListener;
    private ViewGroup container;
    /**
     * Index last reported to the image-change listener; -1 means none yet.
     */
    private int currentIndex = -1;

    public HorizontalMyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener currentImageChangeListener) {
        this.currentImageChangeListener = currentImageChangeListener;
    }

    public void setAdapter(Adapter adapter) {
        // The row is found or made once, then reused by later calls.
        if (container == null) {
            // A row given by the layout is used as it is; otherwise one is made.
            if (getChildCount() > 0) {
                // The cast expects the scroll view's single child from the layout to be a
                // ViewGroup.
                container = (ViewGroup) getChildAt(0);
            } else {
                container = new LinearLayout(getContext());
                addView(container);
            }
        }
        // Clears the old items so that repeated calls replace the row instead of appending to it.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener reports its own index.
            final int position = i;
            // Passing null as convertView asks the adapter for a new view each time.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(item);
        }
        // Reset so the first scroll after a refill reports an item, even one with the same index
        // as before.
        currentIndex = -1;
        scrollTo(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no row yet or no listener, scrolling reports nothing and leaves currentIndex
        // untouched.
        if (container == null || currentImageChangeListener == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Child edges and l share the row's coordinates. With 100px items and l = 150, item 0
            // ends at 100 and is skipped; item 1 ends at 200 > 150, so it is current.
            if (child.getRight() > l) {
                // Reports only on a change, so scrolling within one item sends nothing.
                if (i != currentIndex) {
                    currentIndex = i;
                    currentImageChangeListener.onCurrentImageChanged(i, child);
                }
                return;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface CurrentImageChangeListener {
        void onCurrentImageChanged(int position, View view);
    }
}
