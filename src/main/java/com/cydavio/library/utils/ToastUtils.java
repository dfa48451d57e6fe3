/*
 * Shows short toasts from text or a string resource; showToast is the same call under another
 * name.
 */
package com.cydavio.library.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The resource id is turned into text through the given context first.
	 */
	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}
}
