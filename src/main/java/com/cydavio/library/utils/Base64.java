/*
 * Base64-encodes bytes with Android's encoder on one line, with no line breaks (NO_WRAP).
 */
package com.cydavio.library.utils;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
