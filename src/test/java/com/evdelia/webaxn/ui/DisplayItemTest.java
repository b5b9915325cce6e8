/*
 * Checks which value a DisplayItem starts with for a field, going by values in the shared
 * CacheStore instance, and that secret input types always start empty.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CacheStore;
import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class DisplayItemTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String prefill(UiNode field) {
		LayoutBounds bounds = new LayoutBounds();
		bounds.rect = new Rect(0, 0, 480, 800);
		// Builds a fresh DisplayItem on a 480×800 area each time and returns only its value.
		return new DisplayItem(context, field, bounds, null).getValue();
	}

	private UiNode field(String name, int inputType) {
		UiNode field = new UiNode(1.0f);
		field.depth = 3;
		field.name = name;
		// columns carries the input type; the last test uses 3 and 6 as the secret types.
		field.columns = inputType;
		field.showing = true;
		// scheme holds the server text that is shown when nothing is stored.
		field.scheme = "server";
		return field;
	}

	@Test
	public void aFieldShowsTheValueStoredByNameThenByAliasThenTheDefaultThenTheServerText() {
		CacheStore store = CacheStore.getInstance(context);
		UiNode user = field("user", 1);
		assertEquals("server", prefill(user));

		store.setProperty("user", "guest");
		assertEquals("guest", prefill(user));

		// A value put in getValues() outranks one set with setProperty.
		store.getValues().put("user", "Bob");
		assertEquals("Bob", prefill(user));

		// Once an alias is set and has a stored value, that value is shown instead of the one
		// stored under the name.
		user.alias = "login";
		store.getValues().put("login", "Ann");
		assertEquals("Ann", prefill(user));
	}

	@Test
	public void secretFieldsStartEmpty() {
		CacheStore.getInstance(context).getValues().put("pin", "1234");
		assertEquals("", prefill(field("pin", 3)));
		assertEquals("", prefill(field("pin", 6)));
	}
}
