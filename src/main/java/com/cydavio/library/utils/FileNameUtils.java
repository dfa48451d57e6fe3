package com.cydavio.library.utils;

public class FileNameUtils {

	/** A new unique file name, without extension. */
	public static String newFileName() {
		return UniqueIdUtils.generate();
	}
}
