/*
 * Checks whether a string, after trimming, parses as an int; null gives false.
 */
package com.common.utils;

public class FormatUtil {

	public static boolean isParsableInt(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
