package com.android.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the question text and registration keys kept in the local database: the UTF-8
 * bytes are XORed with a fixed key and written as Base64, so the result has no quotes.
 */
public class EncryptUtil {

	private static final byte[] KEY = "TTExam@2012#key".getBytes(StandardCharsets.US_ASCII);

	public static String Encrypt(String value) {
		if (value == null || value.length() == 0)
			return "";
		byte[] data = xor(value.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String Decrypt(String value) {
		if (value == null || value.length() == 0)
			return "";
		byte[] data;
		try {
			data = Base64.decode(value, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// Not encoded by Encrypt: give the text back as it is.
			return value;
		}
		return new String(xor(data), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		return result;
	}
}
