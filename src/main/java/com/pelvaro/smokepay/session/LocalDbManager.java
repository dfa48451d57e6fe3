/*
 * Opens SmokePay_v1.db for writing through LocalDbHelper as soon as it is constructed, and holds
 * that handle until close is called.
 */
package com.pelvaro.smokepay.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydavio.library.utils.LogUtils;

public class LocalDbManager {
	private SQLiteDatabase database;
	private LocalDbHelper helper;

	public LocalDbManager(Context ctx) {
		helper = new LocalDbHelper(ctx);
		open();
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private void open() {
		// Closes any earlier handle first. If opening fails, the error is only logged and database
		// stays null.
		close();
		try {
			database = helper.getWritableDatabase();
		} catch (Exception ex) {
			logError(ex);
		}
	}

	public static void logError(Exception ex) {
		LogUtils.error(LocalDbManager.class, ex.toString());
	}
}
