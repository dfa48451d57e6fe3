package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that shows all its cells at full height, for use inside a scrolling page or a list row.
 */
public class UnScrollGridView extends GridView {

    /**
     * 1: the grid only shows its cells and leaves taps to the row around it.
     */
    private int type;

    public UnScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return type != 1 && super.onTouchEvent(ev);
    }
}
