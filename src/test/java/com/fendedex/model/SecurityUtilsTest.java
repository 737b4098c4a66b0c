/*
 * Checks the format of SecurityUtils' MD5 hex output, and that rsaDecrypt undoes RSA encryption
 * done with a private key even when the data spans more than one cipher block.
 */
package com.fendedex.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class SecurityUtilsTest {

	@Test
	public void md5HexIsLowercaseHex() {
		// The expected digest is 32 lowercase hex digits, two per digest byte.
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				SecurityUtils.md5Hex("abc".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void rsaDecryptReadsEveryBlockSignedByThePrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		byte[] plain = new byte[200];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) i;
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		// With a 1024-bit key and PKCS#1 padding, a block holds at most 117 bytes. The 200 bytes
		// are therefore sent as 117 and 83, giving two 128-byte blocks (256 bytes), and rsaDecrypt
		// must return all 200 bytes from them.
		encrypted.write(cipher.doFinal(plain, 0, 117));
		encrypted.write(cipher.doFinal(plain, 117, plain.length - 117));
		// The MIME Base64 encoder breaks lines every 76 characters, so the key string handed to
		// rsaDecrypt contains line breaks.
		String key = Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded());

		assertArrayEquals(plain, SecurityUtils.rsaDecrypt(encrypted.toByteArray(), key));
	}
}
