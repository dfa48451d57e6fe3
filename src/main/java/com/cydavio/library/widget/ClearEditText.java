/*
 * Adds a clear button to an EditText as its right compound drawable. The constructor picks the
 * icon, sizes it to the text size and hides it; a text watcher then shows it exactly while the
 * text is non-empty. A touch released on the right padding strip while the icon shows empties the
 * text and consumes the event.
 */
package com.cydavio.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it holds text; a tap on the button
 * empties it.
 */
public class ClearEditText extends EditText {
	private Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 of getCompoundDrawables is the right drawable. One set in the layout becomes the
		// icon, otherwise a platform icon is used.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws with the bounds already set, so they are set here to a square
		// of the text size, e.g. 42px text gives a 42x42 icon.
		clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		showClearIcon(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearIcon(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClearIcon(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
