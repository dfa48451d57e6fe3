package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a form screen. With fitsSystemWindows set (the recharge screen does so on the
 * translucent-status-bar versions) it pads itself clear of the status bar and of the soft keyboard,
 * so the input and its button stay in view while typing.
 */
public class KeyboardLayout extends LinearLayout {

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
