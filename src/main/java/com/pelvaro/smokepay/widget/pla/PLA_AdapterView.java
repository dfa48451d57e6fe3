/*
 * A scroll view base that leaves showing the adapter's items to subclasses and keeps one item-tap
 * listener, which subclasses reach through performItemClick.
 */
package com.pelvaro.smokepay.widget.pla;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * Base of the multi-column list: a scrolling view that shows an adapter's items and reports taps
 * on them.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

    private OnItemClickListener onItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * With no listener this returns false and plays no sound; otherwise it plays the click sound,
     * passes this view as the parent and returns true.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }
}
