/*
 * Encrypts a four-digit value and splits the result on dots. It rebuilds a session from the first
 * part and decrypts the second part as URL-safe Base64 with a Cipher over that session. The round
 * trip must give back the plain text, while the sent part must differ from it.
 */
package com.evdelia.webaxn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValueEncryptorTest {

	@Test
	public void anEncryptedValueDecryptsWithTheKeyItsCookieCarries() {
		Context context = RuntimeEnvironment.getApplication();
		String sent = ValueEncryptor.encrypt(context, "1234");
		String[] parts = sent.split("\\.");

		Cipher cipher = new Cipher(Session.fromCookie(context, parts[0]));
		byte[] plain = cipher.decrypt(Base64.decode(parts[1], Base64.URL_SAFE));

		assertNotEquals("1234", parts[1]);
		assertEquals("1234", new String(plain));
	}
}
