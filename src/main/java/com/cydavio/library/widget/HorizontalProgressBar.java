package com.cydavio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A ProgressBar drawn as a horizontal bar (0-100 by default). */
public class HorizontalProgressBar extends ProgressBar {

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
