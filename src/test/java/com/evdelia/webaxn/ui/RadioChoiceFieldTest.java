/*
 * Builds a radio field from three entries whose url fields hold their values, clicks two buttons
 * in turn and expects only the second to stay checked. A dynamic proxy implements AppContext and
 * records the second argument of every onItemSelected call. The last recorded value must match the
 * field's own selected value.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;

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
public class RadioChoiceFieldTest {

	@Test
	public void tappingAButtonChecksOnlyItAndReportsItsEntrysValue() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode model = new UiNode(1.0f);
		model.depth = 4;
		model.columns = 3;
		model.showing = true;
		for (String option : new String[] {"a", "b", "c"}) {
			DataRecord entry = new DataRecord(model);
			entry.title = option;
			entry.url = "u" + option;
			model.entries.add(entry);
		}
		// Filled by the proxy below. Every other AppContext method is ignored and answered with
		// null.
		final List<Object> selected = new ArrayList<Object>();
		RadioChoiceField field = new RadioChoiceField(context, null, model, new LayoutNode(context));
		field.setCallback((AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
				new Class<?>[] {AppContext.class}, (proxy, method, args) -> {
					if (method.getName().equals("onItemSelected")) {
						selected.add(args[1]);
					}
					return null;
				}));

		// The first click checks button 0; the second click must clear it again, which the first
		// assert checks.
		field.getChildView(0).performClick();
		field.getChildView(1).performClick();

		assertFalse(((RadioButton) field.getChildView(0)).isChecked());
		assertTrue(((RadioButton) field.getChildView(1)).isChecked());
		// Entry b's url is "ub", so both the field and the last callback report the url rather
		// than the title.
		assertEquals("ub", field.getSelectedValue());
		assertEquals("ub", selected.get(selected.size() - 1));
	}
}
