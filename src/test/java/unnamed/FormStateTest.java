/*
 * Checks that FormState lists a page's child nodes as pending fields when the page is set, even
 * after persistFields ran on an earlier page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormStateTest {

	@Test
	public void aPageSetAfterTheFieldsWereStoredHasItsFieldsPending() {
		FormState form = new FormState(RuntimeEnvironment.getApplication());
		form.setPage(new LayoutNode(RuntimeEnvironment.getApplication()));
		form.persistFields(RuntimeEnvironment.getApplication());

		LayoutNode next = new LayoutNode(RuntimeEnvironment.getApplication());
		UiNode field = new UiNode(1);
		next.addChild(field);
		// The first page was already persisted, yet this second page's one child must still come
		// out as the single pending field.
		form.setPage(next);
		assertEquals(1, form.pendingFields.size());
	}
}
