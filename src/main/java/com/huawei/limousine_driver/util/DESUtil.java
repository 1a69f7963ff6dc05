/*
 * Encrypts a text's UTF-8 bytes with a DES key built from the UTF-8 bytes of the key text and
 * returns the result as single-line Base64.
 */
package com.huawei.limousine_driver.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with an 8-byte key; the result is Base64 text.
 */
public class DESUtil {

	private String key;

	public DESUtil(String key) {
		this.key = key;
	}

	public String encryptStr(String str) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 bytes of the key; a shorter key throws, and that
			// surfaces as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
