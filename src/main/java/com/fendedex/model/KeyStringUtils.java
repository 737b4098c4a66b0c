package com.fendedex.model;

/** Bytes as a string of lowercase hex digits, two a byte, and back. */
public class KeyStringUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encode(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
			chars[2 * i + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/** Throws IllegalArgumentException on an odd length or a non-hex digit. */
	public static byte[] decode(String text) {
		if (text.length() % 2 != 0)
			throw new IllegalArgumentException("odd length");
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not hex: " + text);
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}
}
