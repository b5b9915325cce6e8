/*
 * A new Cipher per call gives each value its own body key.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts a secure field's text on the client, for servers without a secure URL: the text is
 * encrypted with a fresh body key (see Cipher) and sent as "cookie.body", the wrapped key, a dot
 * and the Base64 (URL-safe) ciphertext.
 */
public class ValueEncryptor {

	public static String encrypt(Context context, String plain) {
		Cipher cipher = new Cipher(context);
		byte[] body = cipher.encrypt(plain.getBytes(StandardCharsets.UTF_8), true);
		// URL-safe Base64 uses only letters, digits, '-' and '_', so the body part never contains
		// a dot, and the last dot marks the split.
		return cipher.getCookie() + "."
				+ Base64.encodeToString(body, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
