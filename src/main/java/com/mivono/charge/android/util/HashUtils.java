/*
 * Hashes and encrypts strings. getMD5 turns the 16-byte digest into 32 hex characters.
 * encrypt_base64 builds a cipher from the given algorithm name, the key text and the iv.
 */
package com.mivono.charge.android.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from being sign-extended: byte -1
				// formats as ff instead of ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encrypts data in CBC mode with PKCS5 padding and returns it as Base64. The callers pass
	 * "DESede", a 24-character key and its first 8 bytes as iv.
	 */
	public static String encrypt_base64(String algorithm, String data, String key, byte[] iv) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		// Base64.DEFAULT adds line breaks to long output and ends it with a newline.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
}
