/*
 * Drives a CounterView holding three entries by clicking its TextView, and checks that the
 * selection steps forward and wraps from the last item back to the first.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DataRecord;
import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class CounterViewTest {

	@Test
	public void eachTapShowsTheNextItemAndTheLastLeadsBackToTheFirst() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode model = new UiNode(1.0f);
		model.depth = 4;
		model.showing = true;
		CounterView counter = new CounterView(context, model, new LayoutNode(context));
		// Each title goes into both the model's entries and the view's items, so the two lists
		// stay aligned by index.
		for (String title : new String[] {"1", "2", "3"}) {
			DataRecord entry = new DataRecord(model);
			entry.title = title;
			model.entries.add(entry);
			counter.addItem(title);
		}
		counter.setModel(model);
		counter.setSelectedIndex(0);
		// Listeners are attached only after the model and the starting index are set, so the first
		// click moves from index 0 to 1.
		counter.attachListeners();
		TextView view = (TextView) counter.getView();

		view.performClick();
		assertEquals("2", view.getText().toString());
		view.performClick();
		assertEquals("3", view.getText().toString());
		// The third click, from index 2, wraps to 0, as both the text and getSelectedIndex show.
		view.performClick();
		assertEquals("1", view.getText().toString());
		assertEquals(0, counter.getSelectedIndex());
	}
}
