package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Shopping cart list. Each row is a horizontal scroller that its adapter slides open to show the
 * delete button; the list leaves horizontal drags to the rows and scrolls only vertically.
 */
public class HorizontalSlideDeleteListView extends ListView {

    public HorizontalSlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
