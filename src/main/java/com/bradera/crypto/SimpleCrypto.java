package com.bradera.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash helper for the user key sent at registration.
 */
public class SimpleCrypto {

	/**
	 * SHA-1 of the UTF-8 bytes of text, as 40 lower-case hex digits.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] result = md.digest(text.getBytes("UTF-8"));

		StringBuffer hash = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			int b = result[i] & 0xFF;
			if (b <= 0xF) hash.append("0");
			hash.append(Integer.toHexString(b));
		}
		return hash.toString();
	}
}
