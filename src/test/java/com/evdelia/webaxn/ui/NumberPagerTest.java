/*
 * Checks that moving the pager to another page writes the page index into the model's selection
 * and into the field's value handler. The pager is the first child of the field's view. The main
 * looper is idled so the page-change callback has run before the asserts.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class NumberPagerTest {

	@Test
	public void theSelectedPageIsStoredAndSubmittedAsTheNumber() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode model = new UiNode(1.0f);
		model.selectedIndex = 3;
		model.selection = new int[] {1};
		NumberPager field = new NumberPager(context, model, new LayoutNode(context));
		ViewPager pager = (ViewPager) ((ViewGroup) field.getView()).getChildAt(0);

		// Selection starts at 1, so reading 2 afterwards shows the non-animated jump to page 2
		// reached both places.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, model.selection[0]);
		assertEquals(2, field.getValueHandler().getValue());
	}
}
