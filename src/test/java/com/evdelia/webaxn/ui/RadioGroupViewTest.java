/*
 * Checks that a radio group built without a layout node reports a tap once enable has been called.
 * The proxied AppContext records the name of every method called on it. The string compare
 * therefore also proves that one click yields exactly one callback, onWidgetClicked, and nothing
 * else.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import com.evdelia.webaxn.utils.AppContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DataRecord;
import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class RadioGroupViewTest {

	@Test
	public void aGroupBuiltHiddenReportsAChoiceOnceEnabled() {
		UiNode model = new UiNode(1.0f);
		for (String option : new String[] {"a", "b"}) {
			DataRecord entry = new DataRecord(model);
			entry.title = option;
			model.entries.add(entry);
		}
		final List<String> reported = new ArrayList<String>();
		RadioGroupView group = new RadioGroupView(RuntimeEnvironment.getApplication(), model, null);
		group.setCallback((AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
				new Class<?>[] {AppContext.class}, (proxy, method, args) -> {
					// Calls made during enable are recorded as well, so any extra callback would
					// break the exact string match.
					reported.add(method.getName());
					return null;
				}));

		group.enable();
		group.getChildView(1).performClick();

		assertEquals("[onWidgetClicked]", reported.toString());
	}
}
