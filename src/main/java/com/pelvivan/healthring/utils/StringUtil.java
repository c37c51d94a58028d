/*
 * Checks text for emptiness and against the mobile-number and password patterns; null never
 * matches either pattern.
 */
package com.pelvivan.healthring.utils;

import java.util.regex.Pattern;

public class StringUtil {

	// A mainland mobile number: 11 digits starting with 13 to 19.
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 6 to 16 letters or digits.
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean isNullOrEmpty(String str) {
		// Only null or length 0 counts as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static boolean isMobileNO(String str) {
		// Example: "13912345678" matches; "12345678901" fails on its second digit.
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isPasswordVerify(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}
}
