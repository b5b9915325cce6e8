/*
 * Splits into static state shared by the whole session and per-response instances made by
 * fromCookie. Each instance holds the key that Cipher.unwrap gives for one X-Cookie value.
 * masterKey reads the two static strings each time it is called, so a new session changes its
 * result.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import unnamed.AppConfig;

/**
 * The session's shared key and secret, which make the master key that wraps every body key (see
 * Cipher), and the app name and version sent to the server. An instance holds the body key of one
 * response, taken from its X-Cookie header.
 */
public class Session {

	/** Set when a session starts; response bodies are decrypted only when both are set. */
	public static String sessionKey = null;
	public static String sessionSecret = null;

	/**
	 * Package-private, so only code in this package reads the unwrapped body key.
	 */
	final byte[] key;

	private Session(byte[] key) {
		this.key = key;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static String getSessionSecret() {
		return sessionSecret;
	}

	/**
	 * The key may be null when the cookie does not unwrap; decrypting with it then fails.
	 */
	public static Session fromCookie(Context context, String xCookie) {
		return new Session(Cipher.unwrap(xCookie));
	}

	public static String getAppName() {
		return AppConfig.appName;
	}

	public static String getAppVersion() {
		return AppConfig.version;
	}

	/**
	 * The first 24 bytes of SHA-256 over "key:secret".
	 */
	static byte[] masterKey() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((sessionKey + ":" + sessionSecret).getBytes(StandardCharsets.UTF_8));
			// The 32-byte digest is cut to its first 24 bytes by Arrays.copyOf.
			return Arrays.copyOf(digest, 24);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
