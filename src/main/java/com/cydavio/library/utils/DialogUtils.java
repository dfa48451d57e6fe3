package com.cydavio.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogUtils {

	/** A dialog without title that shows the given view. */
	public static Dialog createDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
