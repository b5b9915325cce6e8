/*
 * A caller turns a value into block-aligned bytes with encode and passes them, with the hex key,
 * to encrypt. encrypt parses the key, expands a two-key key through Cipher.expand, and returns the
 * result as uppercase hex. ECB without padding needs an input length that is a multiple of 8, and
 * encode guarantees that.
 */
package com.evdelia.webaxn.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a form value (a PIN) with a Triple-DES key the server names in the form, as hex. The
 * value is zero-padded to whole 8-byte blocks, so its plain length is sent beside it.
 */
public class CryptoUtil {

	public byte[] toBytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The value's bytes zero-padded to a multiple of 8.
	 */
	public byte[] encode(String value) {
		byte[] bytes = toBytes(value);
		// Rounds up to the next multiple of 8: 5 bytes become 8, 8 stay 8 and 9 become 16; an
		// empty value stays at 0 bytes.
		return Arrays.copyOf(bytes, (bytes.length + 7) / 8 * 8);
	}

	/**
	 * DESede/ECB without padding under the hex key (16 or 24 bytes); the result is hex.
	 */
	public String encrypt(String key, byte[] data) throws Exception {
		byte[] keyBytes = fromHex(key);
		if (keyBytes.length == 16) {
			keyBytes = Cipher.expand(keyBytes);
		}
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		StringBuilder hex = new StringBuilder();
		for (byte b : c.doFinal(data)) {
			// Masking gives a value from 0 to 255, so each byte becomes exactly two uppercase hex
			// digits.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] fromHex(String hex) {
		// For a string of odd length, the last digit is dropped; a non-hex character throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
