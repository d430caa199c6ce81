/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods build the key straight from the password bytes and the
 * IV from one cipher block's worth of bytes, so they must be changed together or round trips stop
 * working.
 */
package com.tencent.abase.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Desc AES加密工具类
 */

public class AESUtils {
	//算法/模式/补码方式
	private static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";

	/**
	 * 加密
	 *
	 * @param password 密钥
	 * @param content  明文
	 * @return Base64 编码的密文，失败时返回 null
	 */
	public static String encrypt(String password, String content) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_MODE);
			// The password's bytes are used as the raw key, so they must be 16, 24 or 32 bytes
			// long; any other length makes init throw, and the catch turns that into a null
			// return.
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
			//偏移量：使用全零向量
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] result = cipher.doFinal(content.getBytes());
			return Base64.encodeToString(result, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密
	 *
	 * @param password 密钥
	 * @param content  Base64 编码的密文
	 * @return 明文，失败时返回 null
	 */
	public static String decrypt(String password, String content) throws Exception {
		try {
			// Base64.DEFAULT output from encrypt contains line breaks, which this decode accepts.
			byte[] bytes = Base64.decode(content.getBytes(), Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(CIPHER_MODE);
			//CBC模式需要向量iv，这里使用全零向量
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] result = cipher.doFinal(bytes);
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
