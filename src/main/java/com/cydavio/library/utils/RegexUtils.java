package com.cydavio.library.utils;

public class RegexUtils {

	/** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public static boolean isMobileNumber(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}
}
