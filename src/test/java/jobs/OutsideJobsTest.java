/*
 * Drives the start page's Outside group through a Phone and checks what leaves the app: intents in
 * outside, requests the portal logs, screens and stored settings. Each test begins on that page,
 * reached in start. The tap helper pairs every tap with a wait sized for the answer or timer it
 * expects. Waits fall either side of page timers and slow answers, so changing them changes what
 * is seen. One test reads the screen's private controller by reflection to submit directly.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.PreferenceStore;

import device.Phone;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.ItemCallback;

/** Jobs 14-18, from the start page's "Outside": outside links, timers, progress and cancel, server errors, cached pages. */
@RunWith(RobolectricTestRunner.class)
public class OutsideJobsTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.command("tap", "Outside");
		phone.settle(800);
	}

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Taps the element with this text, then lets the app run for wait milliseconds.
	 */
	private void tap(String text, long wait) throws Exception {
		phone.command("tap", text);
		phone.settle(wait);
	}

	/** Job 14. */
	@Test
	public void urlSmsAndContentStartTheAppsThatShowThem() throws Exception {
		tap("Help site", 200);
		tap("Text us", 200);
		tap("Watch clip", 200);
		// Each of the three taps starts one outside app, in tap order: a web address viewed, an
		// SMS to a number, and a clip by type with its title as an extra.
		assertEquals(3, phone.outside.size());
		assertEquals(Intent.ACTION_VIEW, phone.outside.get(0).getAction());
		assertEquals("https://example.org/help", phone.outside.get(0).getDataString());
		assertEquals(Intent.ACTION_SENDTO, phone.outside.get(1).getAction());
		assertEquals("sms:12345", phone.outside.get(1).getDataString());
		assertEquals("video/*", phone.outside.get(2).getType());
		assertEquals("Clip", phone.outside.get(2).getStringExtra(Intent.EXTRA_TITLE));
	}

	/** Job 15. */
	@Test
	public void aPageTimerAsksForItsTargetAfterItsDelay() throws Exception {
		tap("Timer", 800);
		// After 800 ms the timer's page has not been asked for; 3000 ms more passes its delay.
		assertEquals(0, phone.portal.count("page=outside-timed"));
		phone.settle(3000);
		assertTrue(phone.screen(), phone.screen().contains("The timer brought you here"));
	}

	/** Job 15: leaving the page (a new page) stops its timer. */
	@Test
	public void aTimerDoesNotFireAfterTheUserLeftItsPage() throws Exception {
		tap("Timer", 800);
		// Leaving at once and then waiting 4000 ms outlasts the timer, yet its page is never asked
		// for.
		tap("Leave", 4000);
		assertEquals(0, phone.portal.count("page=outside-timed"));
		assertTrue(phone.screen().contains("Outside the app"));
	}

	/** Job 16: cancelling also drops the request (its page never shows) and puts the spinner's old choice back. */
	@Test
	public void loadingShowsProgressAndCancellingDismissesIt() throws Exception {
		tap("Choose", 800);
		// Choosing Slow in the first spinner starts a slow request whose progress dialog shows
		// within 500 ms.
		phone.command("pick", "#1 Slow");
		phone.settle(500);
		assertTrue(phone.screen(), phone.screen().startsWith("[dialog]"));
		phone.back();
		// Back cancels; the 2500 ms wait outlasts the slow page, whose text still must not show,
		// and the spinner is back at its first item.
		phone.settle(2500);
		assertFalse(phone.screen().startsWith("[dialog]"));
		assertFalse(phone.screen(), phone.screen().contains("This page took two seconds"));
		assertEquals(0, ((Spinner) phone.find(Spinner.class, "#1")).getSelectedItemPosition());
	}

	/** Job 16: of six submits of one page five are in flight; the sixth waits and shares the first one's answer. */
	@Test
	public void aQueuedDuplicateRequestSharesTheAnswerOfTheFirst() throws Exception {
		// controller is a private field of the activity, read by reflection so the same page can
		// be submitted directly six times.
		Field field = WebAxnActivity.class.getDeclaredField("controller");
		field.setAccessible(true);
		ItemCallback controller = (ItemCallback) field.get(phone.current());
		for (int i = 0; i < 6; i++) {
			controller.submitAction("outside-slow", false, true, null, false, false, null, controller.getActionContext().formState);
		}
		phone.settle(3500);
		// Only five requests reach the portal within 3500 ms; the sixth gets no request of its
		// own.
		assertEquals(5, phone.portal.count("page=outside-slow"));
	}

	/** Job 17. */
	@Test
	public void serverErrorsShowTheirMessages() throws Exception {
		tap("Errors", 800);
		tap("Busy", 800);
		assertTrue(phone.screen(), phone.screen().contains("The store is busy. Try again later."));
		phone.back();
		tap("Too slow", 800);
		assertTrue(phone.screen(), phone.screen().contains("The store took too long to answer."));
	}

	/** Job 17: 302 opens the new location. */
	@Test
	public void aMovedPageOpensAtItsNewLocation() throws Exception {
		tap("Errors", 800);
		tap("Moved", 1000);
		assertTrue(phone.portal.count("GET /portal/outside-moved") > 0);
		assertTrue(phone.screen(), phone.screen().contains("The page has moved here"));
	}

	/** Job 17: 308 stores the new start address and starts again from it. */
	@Test
	public void aPermanentMoveBecomesTheStartAddress() throws Exception {
		tap("Errors", 800);
		tap("Moved for good", 1500);
		assertTrue(phone.screen(), phone.screen().contains("The store's new address"));
		// The stored domainurl now holds the moved address, with the moved query and a platform
		// value after it.
		assertTrue(PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getString("domainurl")
				.startsWith(phone.portal.url() + "/outside-home?moved=yes&platform="));
	}

	/** Job 17: 401 shows the session time-out. */
	@Test
	public void anUnauthorisedAnswerShowsTheSessionTimeOut() throws Exception {
		tap("Errors", 800);
		tap("Expired", 800);
		assertTrue(phone.screen(), phone.screen().contains("Your session has timed out."));
	}

	/**
	 * Jobs 17 and 18: a start address that times out is tried once on the alternate address (the ipurl setting,
	 * read at launch), whose page is cached; the next time out shows that cached copy without asking for it.
	 */
	@Test
	public void aTimedOutStartTriesTheAlternateAddressThenItsCachedCopy() throws Exception {
		// secondaryUrl is static, and pointing it at the portal's alt page gives the timed-out
		// start a working alternate.
		AppConfig.secondaryUrl = phone.portal.url() + "/outside-alt";
		tap("Errors", 800);
		tap("Server gone", 1500);
		assertTrue(phone.screen(), phone.screen().contains("Served from the alternate address"));
		tap("Try again", 1500);
		// Two requests reach the gone address but only one the alternate: the second time-out
		// showed the cached copy instead of asking again.
		assertEquals(2, phone.portal.count("GET /portal/outside-gone"));
		assertEquals(1, phone.portal.count("GET /portal/outside-alt"));
		assertTrue(phone.screen(), phone.screen().contains("Served from the alternate address"));
		assertFalse(phone.screen().startsWith("[dialog]"));
	}
}
