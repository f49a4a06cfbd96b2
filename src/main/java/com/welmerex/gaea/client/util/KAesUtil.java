/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, under a key the
 * caller gives. Each call builds its own Cipher, so calls share no state.
 */
package com.welmerex.gaea.client.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES of the settings SMS (AES/ECB/PKCS5Padding with the key that the caller gives).
 */
public class KAesUtil {

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return aes(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * What the server does to a settings SMS before it is sent; decrypt undoes it.
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return aes(Cipher.ENCRYPT_MODE, key, data);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// init throws when the key is not a length AES accepts (16, 24 or 32 bytes). In decrypt
		// mode, doFinal throws when the data's padding does not check out.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
