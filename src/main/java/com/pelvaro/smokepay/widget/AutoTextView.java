/*
 * A TextSwitcher whose two text views come from makeView. next() installs vertical slide
 * animations, so the following setText switch moves the new text in from below and the old text
 * out above.
 */
package com.pelvaro.smokepay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Notice ticker. After next(), the following setText rolls the new notice up from below while
 * the old one leaves at the top.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory must be set before any setText, since the switcher needs both child views to
        // exist.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        // One line with an ellipsis keeps each notice to a single row, so a roll of one view
        // height moves it fully in or out.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    public void next() {
        // Offsets are fractions of the view's own height: the new text goes from 1 (one height
        // below) to 0, and the old from 0 to -1 (one height above).
        setInAnimation(roll(1, 0));
        setOutAnimation(roll(0, -1));
    }

    private Animation roll(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Each roll lasts 500 milliseconds.
        animation.setDuration(500);
        return animation;
    }
}
