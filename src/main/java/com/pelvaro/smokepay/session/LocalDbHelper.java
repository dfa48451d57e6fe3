/*
 * SQLiteOpenHelper for the SmokePay_v1.db file at version 1. It creates no tables and has no
 * per-version upgrade steps.
 */
package com.pelvaro.smokepay.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LocalDbHelper extends SQLiteOpenHelper {

	private boolean needsUpgrade = true;

	public LocalDbHelper(Context ctx) {
		super(ctx, "SmokePay_v1.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades one version at a time: the finally block calls onUpgrade again with
		// oldVersion+1 until it reaches newVersion, even if a step throws.
		if (newVersion > oldVersion) {
			try {
				if (needsUpgrade) {
					needsUpgrade = false;
				}
				switch (oldVersion) {
				}
			} catch (RuntimeException ex) {
				// Ignore
				Log.i("SmokePay_v1.db", ex.getMessage());
			} finally {
				onUpgrade(db, oldVersion+1, newVersion);
			}
		}
	}
}
