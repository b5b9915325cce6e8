/*
 * Each instance gets its key from one of two constructors: the Context one draws random bytes, and
 * the Session one reuses the session's key. encrypt and decrypt work on message bodies. getCookie
 * and getCookieSuffix wrap the key, or its first 16 bytes, under Session.masterKey(). unwrap
 * reverses that wrapping for a Session, expanding a 16-byte key to 24 bytes. seal writes the IV as
 * the first 8 bytes of its output, and open reads it back from there.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES cipher of message bodies. A request cipher draws a fresh 24-byte body key and hands it
 * to the server in the X-Cookie header, wrapped with the session's master key (getCookie: all three
 * DES keys; getCookieSuffix: the first two, for two-key encryption). A response cipher uses the key
 * its Session unwrapped from the response. Bodies are DESede/CBC/PKCS5Padding with the 8-byte IV in
 * front.
 */
public class Cipher {

	/**
	 * One SecureRandom shared by all instances supplies both the body keys and the IVs.
	 */
	private static final SecureRandom random = new SecureRandom();

	private final byte[] key;

	public Cipher(Context context) {
		key = new byte[24];
		random.nextBytes(key);
	}

	public Cipher(Session session) {
		key = session.key;
	}

	/**
	 * With fullKey false only the first two DES keys are used (K1 K2 K1).
	 */
	public byte[] encrypt(byte[] data, boolean fullKey) {
		try {
			// With fullKey false, key bytes K1 K2 K3 become K1 K2 K1, so the receiver needs only
			// the first 16 bytes, which is what getCookieSuffix sends.
			return seal(fullKey ? key : expand(Arrays.copyOf(key, 16)), data);
		} catch (GeneralSecurityException e) {
			// Checked crypto errors are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when the body does not decrypt with this key.
	 */
	public byte[] decrypt(byte[] data) {
		try {
			return open(key, data);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public String getCookie() {
		return wrap(key);
	}

	public String getCookieSuffix() {
		return wrap(Arrays.copyOf(key, 16));
	}

	private static String wrap(byte[] bodyKey) {
		try {
			// URL-safe, unpadded, single-line Base64 keeps the cookie as one token with no line
			// breaks.
			return Base64.encodeToString(seal(Session.masterKey(), bodyKey),
					Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The 24-byte body key in a cookie made by wrap; null when it does not unwrap.
	 */
	static byte[] unwrap(String cookie) {
		try {
			byte[] bodyKey = open(Session.masterKey(), Base64.decode(cookie, Base64.URL_SAFE));
			// A 16-byte result comes from the suffix form and is expanded to K1 K2 K1, so both
			// cookie forms yield a 24-byte key.
			return bodyKey.length == 16 ? expand(bodyKey) : bodyKey;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A two-key (16-byte) Triple-DES key as three DES keys: K1 K2 K1.
	 */
	static byte[] expand(byte[] key16) {
		byte[] key24 = Arrays.copyOf(key16, 24);
		// Copies K1 into bytes 16 to 23: for key16 = K1 K2, the result is K1 K2 K1.
		System.arraycopy(key16, 0, key24, 16, 8);
		return key24;
	}

	private static byte[] seal(byte[] key24, byte[] data) throws GeneralSecurityException {
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// Passing the random source lets the cipher choose a fresh IV on each call; getIV then
		// reads that IV back.
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"), random);
		byte[] iv = c.getIV();
		byte[] body = c.doFinal(data);
		byte[] out = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	private static byte[] open(byte[] key24, byte[] data) throws GeneralSecurityException {
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(data, 0, 8));
		// The first 8 bytes are the IV and the rest is the ciphertext, the same layout seal
		// produces.
		return c.doFinal(data, 8, data.length - 8);
	}
}
