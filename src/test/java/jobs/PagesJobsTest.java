/*
 * Drives the Pages group through a Phone and checks layout, links, dialog pages, in-place updates,
 * other-app links, bundled modules and closing. Each test begins on the Pages and links page,
 * reached in start, and stop ends the Phone. Most checks go by screen text and the portal's
 * request log. screenContext reads the screen's private controller by reflection, so a test can
 * dispatch actions with a chosen page. Some tests change ViewUtils.pendingQuery or the serverurl
 * setting for the rest of their run.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import device.Phone;
import unnamed.ItemCallback;
import unnamed.LayoutNode;

/** Jobs 7-13 (the "pages" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.see("Pages");
		phone.tap("Pages", "Pages and links");
	}

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Reads the current activity's private controller field by reflection and returns its action
	 * context, which holds the form state, dispatcher and app state.
	 */
	private ActionContext screenContext() throws Exception {
		Field controller = phone.current().getClass().getDeclaredField("controller");
		controller.setAccessible(true);
		return ((ItemCallback) controller.get(phone.current())).getActionContext();
	}

	@Test
	public void job7_aPageShowsItsRowsWithEqualCellsAlignmentAndColours() throws Exception {
		phone.tap("Rows", "Far right");
		View left = phone.find(TextView.class, "Left"), middle = phone.find(TextView.class, "Middle");
		View right = phone.find(TextView.class, "Right"), far = phone.find(TextView.class, "Far right");
		// Cells in a row of equal cells have equal widths.
		assertEquals(middle.getWidth(), left.getWidth());
		assertEquals(middle.getWidth(), right.getWidth());
		int[] at = new int[2];
		far.getLocationInWindow(at);
		// The cell's left position in the window plus its width equals the screen width, so the
		// cell ends at the right edge.
		assertEquals(far.getRootView().getWidth(), at[0] + far.getWidth());
		// 0xFF0000FF is opaque blue in ARGB.
		assertEquals(0xFF0000FF, ((TextView) middle).getCurrentTextColor());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((TextView) phone.find(TextView.class, "Low right")).getGravity());
		// a cell's top margin moves it down in its row; rows with a choice of no kind, of equal cells or
		// spread, show their other cells, and a spread row with every cell hidden shows none
		assertEquals((int) (6 * far.getResources().getDisplayMetrics().density), ((View) far.getParent()).getTop());
		phone.see("Beside a choice of no kind");
		phone.see("Spread beside a choice of no kind");
		assertFalse(phone.screen().contains("Hidden cell"));
	}

	@Test
	public void job7_anEmptyPageShowsUnableToProcess() throws Exception {
		phone.tap("Empty", "[dialog]");
		phone.see("Unable to process the request.");
	}

	@Test
	public void job7_aPageTheAppCannotReadShowsUnableToProcess() throws Exception {
		phone.tap("Unreadable", "[dialog]");
		phone.see("Unable to process the request.");
	}

	@Test
	public void job8_aLabelAButtonAndAListItemOpenTheirTarget() throws Exception {
		phone.tap("Links", "List item");
		// a button in a row is as wide as its page says
		View rowButton = phone.find(Button.class, "Row button");
		// 150 dp converted to pixels, for example 300 at density 2.
		assertEquals((int) (150 * rowButton.getResources().getDisplayMetrics().density), rowButton.getWidth());
		for (String link : new String[] { "Label link", "Button link", "List item", "Row button" }) {
			// Clearing the log makes each count see only this link's request; the trailing space
			// in the pattern stops longer page names from matching.
			phone.portal.received.clear();
			phone.tap(link, "Page B");
			assertTrue(phone.portal.count("page=pages-b ") > 0);
			phone.back();
			phone.see(link);
		}
	}

	@Test
	public void job8_aDeferredActionOfAPageNoLongerShownIsDropped() throws Exception {
		phone.tap("Links", "List item");
		ActionContext screen = screenContext();
		// The page shown now, kept before leaving it.
		LayoutNode links = screen.formState.getPage();
		phone.tap("Button link", "Page B");
		PageAction action = new PageAction();
		action.target = "pages-yes";
		// Dispatching with a page that is no longer shown sends nothing within 1000 ms; the same
		// action with the current page opens its target.
		screen.dispatcher.processAction(action, screen.getAppState(), links);
		phone.settle(1000);
		assertEquals(0, phone.portal.count("page=pages-yes "));
		screen.dispatcher.processAction(action, screen.getAppState(), screen.formState.getPage());
		phone.see("You said yes");
	}

	@Test
	public void job9_aConfirmPageShowsOverThePageAndItsButtonsAndBackRunTheirActions() throws Exception {
		phone.tap("Dialogs", "Toast");
		phone.tap("Confirm", "Are you sure?");
		assertTrue(phone.screen().contains("Dialog pages"));
		phone.tap("No", "You said no");
		phone.back();
		phone.tap("Confirm", "Are you sure?");
		phone.portal.received.clear();
		// Back on the open confirm runs No's action: exactly one request goes and its answer
		// shows.
		phone.back();
		phone.see("You said no");
		assertEquals(1, phone.portal.received.size());
		phone.back();
		phone.tap("Error", "A error page");
		phone.tap("OK", "You said yes");
	}

	@Test
	public void job9_popupToastAndInfoPagesShowOverThePage() throws Exception {
		phone.tap("Dialogs", "Toast");
		// tap returns the screen text, which must still show the page under the toast.
		String screen = phone.tap("Toast", "[toast] A toast page");
		assertTrue(screen.contains("Dialog pages"));
		screen = phone.tap("Info", "A info page");
		assertTrue(screen.startsWith("[dialog]") && screen.contains("Dialog pages"));
		phone.back();
		screen = phone.tap("Popup", "A popup page");
		assertTrue(screen.contains("Confirm"));
		phone.tap("OK", "You said yes");
	}

	@Test
	public void job9_refreshInMode0PutsStoredValuesBackIntoTheFields() throws Exception {
		phone.tap("Dialogs", "Toast");
		// Bob is typed and sent with the toast, then Al is typed over it; refresh must put the
		// sent Bob back.
		phone.command("type", "#1 Bob");
		phone.tap("Toast", "[toast]");
		phone.command("type", "#1 Al");
		phone.tap("Refresh", "Refresh");
		phone.settle(300);
		assertEquals("Bob", ((EditText) phone.find(EditText.class, "#1")).getText().toString());
	}

	@Test
	public void job10_anAjaxPageUpdatesTheScreenInPlaceAndAPendingQueryGoesOnce() throws Exception {
		phone.tap("Ajax", "Old time");
		View screen = phone.find(TextView.class, "Update").getRootView();
		// pendingQuery is static and read by the next request: the first Update's address carries
		// ?x=1 and the second no longer has it.
		ViewUtils.pendingQuery = "x=1";
		phone.tap("Update", "New time");
		// The same root view before and after shows the page was updated in place, not replaced.
		assertEquals(screen, phone.find(TextView.class, "Update").getRootView());
		assertTrue(phone.portal.received.get(phone.portal.received.size() - 1).contains("?x=1"));
		phone.tap("Update", "New time");
		phone.settle(1000);
		assertFalse(phone.portal.received.get(phone.portal.received.size() - 1).contains("x=1"));
		// a server URL with a query of its own, as the default one has, takes the pending query after an "&"
		PreferenceStore.getInstance(phone.current()).putString("serverurl", phone.portal.url() + "?group=store");
		PreferenceStore.getInstance(phone.current()).commit(1);
		ViewUtils.pendingQuery = "x=1";
		phone.tap("Update", "New time");
		phone.settle(1000);
		assertTrue(phone.portal.received.get(phone.portal.received.size() - 1).contains("?group=store&x=1"));
	}

	@Test
	public void job11_aHiddenPageStartsTheOtherAppWithTheEncodedRest() throws Exception {
		phone.tap("Other app", "Pages and links");
		// Polls up to 50 times at 200 ms, about 10 seconds in all, until an outside app is
		// started.
		for (int i = 0; i < 50 && phone.outside.isEmpty(); i++) {
			phone.settle(200);
		}
		// The scheme stays as it is while the rest arrives percent-encoded, and no progress bar
		// remains afterwards.
		assertEquals("myapp://pay%3Famt%3D5", phone.outside.get(0).getDataString());
		assertFalse(phone.screen(), phone.screen().contains("ProgressBar"));
	}

	@Test
	public void job11_noAppForTheSchemeShowsAppNotFound() throws Exception {
		phone.tap("No such app", "[toast] No application found to open this link.");
		// With no app for the scheme, the toast shows and no intent is recorded.
		assertTrue(phone.outside.isEmpty());
	}

	@Test
	public void job12_aModuleItemLoadsItsBundledPageWithNoRequestThenShowsThePostActionsAnswer() throws Exception {
		phone.portal.received.clear();
		phone.tap("Module", "Bundled module");
		phone.see("Post action ran");
		// The bundled page needs no request of its own: no logged request names pages-module,
		// though the post action's answer shows.
		assertEquals(0, phone.portal.count("page=pages-module "));
	}

	@Test
	public void job13_aCloseActionShowsThePageUnderIt() throws Exception {
		phone.tap("Links", "List item");
		phone.tap("Label link", "Page B");
		// Close drops Page B and shows the links page under it.
		phone.tap("Close", "Links page");
		assertFalse(phone.screen().contains("Page B"));
	}
}
