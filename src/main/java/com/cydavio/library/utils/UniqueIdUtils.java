package com.cydavio.library.utils;

import java.util.UUID;

public class UniqueIdUtils {

	/** A new random id of 32 hex digits. */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
