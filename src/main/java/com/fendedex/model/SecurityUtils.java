/*
 * Stateless helpers: an MD5 hex digest, a blank-string test and block-wise RSA decryption with a
 * Base64 X.509 public key; the activity lifecycle methods are empty instance hooks.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class SecurityUtils {
	public static String md5Hex(byte[] srcBytes) {
		String en;
		try {
			final char[] HEX = "0123456789abcdef".toCharArray();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(srcBytes);
			byte[] digestBytes = md5.digest();
			char[] hexChars = new char[32];
			int i = 0;
			int j;
			for (j = 0; j < 16; j++) {
				int k = digestBytes[j];
				// High nibble first, then low: byte 0xA5 is int -91, 15 & (k >>> 4) gives 0xA and
				// 0xF & k gives 0x5, so it writes "a5"; a successful result is 32 lowercase hex
				// characters.
				int l = 15 & k >>> 4;
				hexChars[(i++)] = HEX[l];
				l = 0xF & k;
				hexChars[(i++)] = HEX[l];
			}
			en = new String(hexChars);
		} catch (Exception e) {
			// Any exception yields null, so callers must handle a null digest.
			en = null;
			e.printStackTrace();
		}
		return en;
	}

	public void onActivityStart(Activity activity) {

	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	public void onActivityStop(Activity activity) {

	}

	public void onActivityPause(Activity activity) {

	}

	public void onActivityResume(Activity activity) {

	}

	public static boolean isNotBlank(String str) {
		// Null, empty and whitespace-only strings are all blank.
		return null != str && 0 != str.trim().length();
	}

	public static byte[] rsaDecrypt(byte[] plainText, String keyText)
			throws Exception {

		byte[] keyBytes = Base64Codec.decode(keyText);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicK = keyFactory.generatePublic(keySpec);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicK);

		int inputLen = plainText.length;
		int offSet = 0;
		byte[] cache;
		int i = 0;

		// decrypt block by block, at most 128 bytes per block
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each chunk is a separate doFinal and the outputs are joined: 300 input bytes are
		// decrypted as chunks of 128, 128 and 44 bytes.
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > 128) {
				cache = cipher.doFinal(plainText, offSet, 128);
			} else {
				cache = cipher.doFinal(plainText, offSet, inputLen - offSet);
			}

			out.write(cache, 0, cache.length);
			i++;
			offSet = i * 128;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();

		return decryptedData;
	}
}
