/*
 * Drives the field pages end to end through a Phone, starting each test from the Fields page.
 * Tests type into fields by label or by position (#1, #2), pick drop-down entries, send forms and
 * check the submitted text. They then go back to check that the page shows the entered values
 * again. Some tests also read widgets directly, such as a spinner's adapter or a field's focus.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

/** Jobs 19-24 (the "fields" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FieldsJobsTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.see("Fields");
		phone.tap("Fields", "JSON list");
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void labelsAndConvertedTextShowAsThePageSays() throws Exception {
		String screen = phone.tap("Text", "Plain label");
		// Price and 5$ must come out together as one label.
		assertTrue(screen, screen.contains("TextView: Price 5$\n"));
		// an underlined label with no text shows empty
		assertTrue(screen, screen.contains("TextView: Tap for colours\n  TextView: \n"));
		// The same text is shown three ways: plain, followed by the converted file's URL on its
		// own line, and with that URL in square brackets.
		assertTrue(screen, screen.contains("TextView: abc\n"));
		assertTrue(screen, screen.contains("TextView: abc\n" + phone.portal.url() + "/fields-converted.txt\n"));
		assertTrue(screen, screen.contains("TextView: abc [" + phone.portal.url() + "/fields-converted.txt]"));
		// The label One is limited to three lines.
		assertEquals(3, ((TextView) phone.find(TextView.class, "One")).getMaxLines());
		phone.tap("Tap for colours", "[dialog]");
		// Picking Blue in the dialog must show it on the page.
		phone.tap("Blue", "TextView: Blue");
	}

	@Test
	public void anEditFieldShowsTheServerTextSendsWhatIsTypedAndKeepsIt() throws Exception {
		phone.tap("Edit", "server text");
		phone.command("type", "#1 Ann");
		phone.tap("Send", "user=Ann ");
		phone.back();
		// After back, both edit fields show the typed Ann.
		phone.see("CustomEditText: Ann\n  CustomEditText: Ann\n");
	}

	@Test
	public void aSecureFieldIsEncryptedUnlessASecureServerIsSet() throws Exception {
		phone.tap("Secure", "Send PIN");
		phone.command("type", "PIN 1234");
		String screen = phone.tap("Send PIN", "pin=");
		// The sent pin must be neither the plain 1234 nor empty.
		assertFalse(screen, screen.contains("pin=1234"));
		assertFalse(screen, screen.contains("pin= "));
		phone.back();
		// After back, the PIN field is empty apart from its (PIN) hint.
		phone.see("CustomEditText:  (PIN)");
		phone.tap("Use secure server", "Secure server set");
		phone.command("type", "PIN 1234");
		// With a secure server set, the same PIN goes as plain text.
		phone.tap("Send PIN", "pin=1234 ");
	}

	@Test
	public void backspaceAtTheStartOfABoxMovesToThePreviousBox() throws Exception {
		phone.tap("Secure", "Send PIN");
		EditText second = (EditText) phone.find(EditText.class, "Box 2");
		second.requestFocus();
		// A delete key sent through box 2's input connection, with nothing in front of the cursor,
		// must move focus to box 1.
		second.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertTrue(phone.find(EditText.class, "Box 1").hasFocus());
	}

	@Test
	public void aDropDownSendsTheChosenValueReportsAChoiceAndShowsItAgain() throws Exception {
		phone.tap("Drop-down", "Apple");
		phone.command("pick", "#1 Banana");
		phone.settle(200);
		// Banana is sent as its value vb, and the spinner is back at position 1 when the page
		// shows again.
		phone.tap("Send fruit", "fruit=vb");
		phone.back();
		phone.see("Banana");
		assertEquals(1, ((Spinner) phone.find(Spinner.class, "#1")).getSelectedItemPosition());
		// the drink is reported at once; its value is found again though its first option has none
		phone.command("pick", "#2 Coffee");
		// Picking the drink reports fruit-free drink=coffee at once, without a Send tap.
		phone.see("drink=coffee");
		phone.back();
		phone.see("Coffee");
		assertEquals(2, ((Spinner) phone.find(Spinner.class, "#2")).getSelectedItemPosition());
	}

	@Test
	public void typedTextFiltersTheDropDownOptions() throws Exception {
		phone.tap("Drop-down", "Apple");
		Spinner spinner = (Spinner) phone.find(Spinner.class, "#1");
		((Filterable) spinner.getAdapter()).getFilter().filter("AN");
		phone.settle(300);
		assertEquals(1, spinner.getAdapter().getCount());
		assertEquals("Banana", spinner.getAdapter().getItem(0));
	}

	@Test
	public void aCounterAndASliderSendTheirChoice() throws Exception {
		phone.tap("Counter and slider", "Small");
		phone.tap("1", "TextView: 2");
		phone.command("pick", "#1 Large");
		phone.settle(200);
		phone.tap("Send choice", "count=1 size=2 ");
	}

	@Test
	public void aListLoadedFromJsonFiltersByTypedTextAndSendsTheChosenId() throws Exception {
		phone.tap("JSON list", "Send product");
		phone.settle(500);
		phone.command("type", "#1 an");
		phone.settle(300);
		AutoCompleteTextView input = (AutoCompleteTextView) phone.find(AutoCompleteTextView.class, "#1");
		// Typing an leaves two matching entries in the first list.
		assertEquals(2, input.getAdapter().getCount());
		phone.command("pick", "#1 Banana");
		assertEquals("Banana", input.getText().toString());
		AutoCompleteTextView missing = (AutoCompleteTextView) phone.find(AutoCompleteTextView.class, "#2");
		// The second list has no entries, so its adapter is empty.
		assertEquals(0, missing.getAdapter().getCount());
		// The picked Banana is sent as its id 7, not as its text.
		phone.tap("Send product", "product=7");
		// text retyped after the pick matches no entry: no id goes
		phone.back();
		phone.settle(500);
		phone.command("pick", "#1 Banana");
		phone.command("type", "#1 zz");
		// The date field is sent empty as well.
		phone.tap("Send product", "product= date=");
	}
}
