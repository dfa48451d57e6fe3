package com.cydavio.library.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage (SD card) state. The image cache's folders are Universal Image Loader's
 * StorageUtils.
 */
public class StorageUtils {

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on the SD card, in MB. */
	public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
	}
}
