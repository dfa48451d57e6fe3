/*
 * Lays out a horizontal row of two equal-width vertical columns inside the scrolling base. Every
 * change reported by the adapter clears both columns and rebuilds them from position 0, with no
 * reuse of views. Each item joins the column with the smaller running height, and that height then
 * grows by the item's measured height. Taps go through the base class's performItemClick with the
 * item's adapter position and id.
 */
package com.pelvaro.smokepay.widget.pla;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Items of differing heights in two columns, as in a photo wall: each item goes to the column that
 * is shorter so far.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    /**
     * Exactly two: fillColumns chooses by comparing only heights[0] and heights[1].
     */
    private final LinearLayout[] columns = new LinearLayout[2];
    private ListAdapter adapter;
    private Drawable selector;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives each column half the row.
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    /**
     * The drawable behind each item, which shows its pressed state.
     */
    public void setSelector(Drawable selector) {
        this.selector = selector;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops changes in the old adapter from rebuilding the columns.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // The adapter must not be null; it is used unchecked here and in fillColumns.
        adapter.registerDataSetObserver(dataSetObserver);
        fillColumns();
    }

    private void fillColumns() {
        // Running heights start at zero on every rebuild.
        int[] heights = new int[columns.length];
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Ties go to the left column: with heights 300 and 300 the item goes to column 0.
            int shortest = heights[0] <= heights[1] ? 0 : 1;
            final int position = i;
            // A null convertView means each item view is created anew on every rebuild.
            View item = adapter.getView(i, null, columns[shortest]);
            if (selector != null) {
                // Each item gets its own drawable from the constant state, so one item's pressed
                // state does not show on the others.
                item.setBackgroundDrawable(selector.getConstantState().newDrawable());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            columns[shortest].addView(item);
            // Measured with no size limit, only to find a height for balancing; the column lays
            // the item out again later.
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            heights[shortest] += item.getMeasuredHeight();
        }
    }
}
