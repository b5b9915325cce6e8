/*
 * Opens a DateDialog on a TextView holding a date and checks that the day field refuses typing
 * that would take it out of range.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final TextView field = new TextView(activity);

	private DateDialog openOn(String date) {
		field.setText(date);
		DateDialog dialog = new DateDialog(activity, field);
		dialog.show();
		return dialog;
	}

	@Test
	public void aTypedPartOutsideItsRangeIsRejected() {
		DateDialog dialog = openOn("03/01/2020");

		// The day field holds "3"; appending "5" would make 35 and is refused, while appending "1"
		// makes 31 and is kept.
		dialog.dayText.append("5");
		assertEquals("3", dialog.dayText.getText().toString());
		dialog.dayText.append("1");
		assertEquals("31", dialog.dayText.getText().toString());
	}
}
