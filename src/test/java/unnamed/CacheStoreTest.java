/*
 * Checks that CacheStore keeps a value, an option type and a property stored under the same key
 * apart, each read back only through its own getter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

	@Test
	public void valueDefaultAndOptionTypeAreKeptApart() {
		CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
		// The value is written straight into the map getValues returns, so getValue is expected to
		// read that same map.
		store.getValues().put("size", "large");
		store.setOptionType("size", "2");
		store.setProperty("size", "small");

		assertEquals("large", store.getValue("size"));
		assertEquals("2", store.getOptionType("size"));
		assertEquals("small", store.getProperty("size"));
	}
}
