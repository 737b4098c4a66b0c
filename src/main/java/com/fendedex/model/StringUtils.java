package com.fendedex.model;

class StringUtils {
	/**
	 * False for null and for the empty string; whitespace counts as content.
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() != 0;
	}
}
