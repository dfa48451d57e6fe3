package com.cydavio.library.activity;

import android.content.Context;

import com.cydavio.library.app.BaseApplication;

/**
 * The open screens, as the application keeps them (BaseApplication.addActivity/removeActivity).
 */
public class ActivityStack {

	/** Finishes every open screen after the application's own exit step. */
	public static void exitApp(Context context) {
		((BaseApplication) context.getApplicationContext()).exit();
	}
}
