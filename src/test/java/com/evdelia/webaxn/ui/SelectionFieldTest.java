/*
 * Checks that checkItem, asked for the value "b", passes over a first entry whose subtitle is null
 * and checks the second child of the field's view. The loop repeats the case for scrollPos 0 and
 * 1.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DataRecord;
import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class SelectionFieldTest {

	@Test
	public void checkingByValuePassesOverAnEntryWithNoValue() {
		// check boxes, then switches
		for (int scrollPos : new int[] {0, 1}) {
			UiNode model = new UiNode(1.0f);
			model.scrollPos = scrollPos;
			// The null-valued entry comes first, so a lookup that stopped at it or failed on it
			// would never reach "b".
			for (String value : new String[] {null, "b"}) {
				DataRecord entry = new DataRecord(model);
				entry.subtitle = value;
				model.entries.add(entry);
			}
			SelectionField field = new SelectionField(RuntimeEnvironment.getApplication(), model, null);

			assertTrue(field.checkItem("b", "1"));
			assertTrue(((CompoundButton) ((ViewGroup) field.getView()).getChildAt(1)).isChecked());
		}
	}
}
