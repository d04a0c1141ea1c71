package com.common.utils;

public class Base64 {

	/**
	 * @return the standard Base64 encoding of data
	 */
	public static byte[] encodeBase64(byte[] data) {
		// Uses the standard alphabet with '=' padding and no line breaks.
		return java.util.Base64.getEncoder().encode(data);
	}
}
