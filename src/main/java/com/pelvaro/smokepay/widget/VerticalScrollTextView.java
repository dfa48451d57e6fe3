package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Ticker line: shows the items of setScrollText one at a time, each rolling up into place after
 * the one before has shown for three seconds. Items are separated by "k#".
 */
public class VerticalScrollTextView extends TextView {

    private static final long INTERVAL = 3000;

    private String[] lines = new String[0];
    private int index;

    private final Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % lines.length;
            setText(lines[index]);
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(500);
            startAnimation(animation);
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollText(String text) {
        removeCallbacks(rollRunnable);
        lines = text.split("k#");
        index = 0;
        setText(lines[0]);
        if (lines.length > 1) {
            postDelayed(rollRunnable, INTERVAL);
        }
    }
}
