package com.fendedex.model;

import java.util.Base64;

/**
 * Base64 text to bytes, as keys and server data are sent. Line breaks in the text are ignored.
 */
class Base64Codec {
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
