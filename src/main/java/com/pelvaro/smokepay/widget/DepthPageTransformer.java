package com.pelvaro.smokepay.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect: the page moving left slides away as usual, while the page coming from the
 * right rises from behind it, fading in and growing from three quarters of its size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // off screen
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // position in (0, 1): hold the page in place against the pager's own slide
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
