package com.cydavio.library.utils;

import android.util.Log;

/**
 * Log lines under the application's tag, each led by the class that writes it. Only errors are
 * written unless the application runs in debug mode.
 */
public class LogUtils {
	private static boolean debug;
	private static String tag = "LogUtils";

	public static void init(boolean debugMode, String logTag) {
		debug = debugMode;
		tag = logTag;
	}

	public static void log(Class<?> cls, String msg) {
		if (debug) Log.v(tag, cls.getSimpleName() + ": " + msg);
	}

	public static void debug(Class<?> cls, String msg) {
		if (debug) Log.d(tag, cls.getSimpleName() + ": " + msg);
	}

	public static void info(Class<?> cls, String msg) {
		if (debug) Log.i(tag, cls.getSimpleName() + ": " + msg);
	}

	public static void error(Class<?> cls, String msg) {
		Log.e(tag, cls.getSimpleName() + ": " + msg);
	}
}
