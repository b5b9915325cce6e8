/*
 * Writes two strings through the shared preference store, commits them with commit(1), then sets a
 * domain URL, and reads each value back under its own key. The third assert shows that
 * setDomainUrl stores its value under "domainurl".
 */
package com.evdelia.webaxn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

	@Test
	public void settingsReadBackUnderTheNameTheyWereWrittenUnder() {
		PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		store.putString("serverurl", "http://127.0.0.1:9/portal");
		store.putString("msg.thanks", "Bye");
		store.commit(1);
		store.setDomainUrl("http://example.test/start", false);

		assertEquals("http://127.0.0.1:9/portal", store.getString("serverurl"));
		assertEquals("Bye", store.getString("msg.thanks"));
		assertEquals("http://example.test/start", store.getString("domainurl"));
	}
}
