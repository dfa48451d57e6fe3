package com.cydavio.library.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/** The bitmap as JPEG of the given quality (0-100). */
	public static ByteArrayOutputStream compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out;
	}
}
