/*
 * Checks launch and session behaviour, each test building its own Phone, sometimes after changing
 * system settings, the portal's pages or the activity class. The tests cover the start page and
 * device token, a refused start page, and connection failures with stored or bundled messages.
 * They also cover a wrong push port, package checks, failed push registration, exit, and a launch
 * by another app. stop clears the portal.pages property and ends the Phone when one was made, so a
 * page set chosen by one test does not reach the next.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.evdelia.webaxn.ui.ExitActivity;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.mtnstoresa.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import unnamed.AppConfig;

/** Jobs 1-6: start, settings check, server check, push token and session, exit, started by another app. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private Phone phone;

	@After
	public void stop() {
		System.clearProperty("portal.pages");
		// Null when a test failed before creating its Phone.
		if (phone != null) {
			phone.stop();
		}
	}

	/**
	 * Taps and waits a second for the answer.
	 */
	private void tap(String text) throws Exception {
		phone.command("tap", text);
		phone.settle(1000);
	}

	@Test
	public void launchShowsTheStartPageAndSendsTheDeviceToken() throws Exception {
		phone = new Phone();
		assertTrue(phone.screen(), phone.screen().contains("Welcome to the store"));
		// After launch the main progress is gone and a progress value above zero was recorded.
		assertNull(WebAxnActivity.mainProgress);
		assertTrue(WebAxnActivity.progressValue > 0);
		String token = PreferenceStore.getInstance(phone.current()).getDeviceToken();
		assertEquals("5143|" + PreferenceStore.getInstance(phone.current()).getPushToken(), token);
		// The first request is for the start page and carries that token; | is escaped because it
		// means "or" in a regex.
		assertTrue(phone.portal.received.get(0), phone.portal.received.get(0).matches(
				"portal: GET /portal .* x-device-token=" + token.replace("|", "\\|") + " X-Unique-ID=.*"));
	}

	@Test
	public void aStartPageWhoseStatusIsNot200ShowsItsMessage() throws Exception {
		Path pages = Files.createTempDirectory("pages");
		// The refused page is copied as start.xml into a fresh directory, and setting portal.pages
		// before the Phone is made points the portal at that directory.
		Files.copy(Paths.get("stubs/portal/pages/session-refused.xml"), pages.resolve("start.xml"));
		System.setProperty("portal.pages", pages.toString());
		phone = new Phone();
		assertTrue(phone.screen(), phone.screen().startsWith("[dialog]") && phone.screen().contains("Your account is barred"));
		// The message shows in a dialog under the app's dialog title, and the text Not for you
		// does not show.
		assertFalse(phone.screen().contains("Not for you"));
		assertTrue(phone.screen(), phone.screen().contains(phone.current().getString(R.string.dialog_title)));
		tap(phone.current().getString(android.R.string.ok));
		assertFalse(phone.screen(), phone.screen().contains("Your account is barred"));
	}

	@Test
	public void aFailedSecureConnectionWithNoStoredMessageShowsTheBundledOne() throws Exception {
		phone = new Phone();
		// Port 0 picks a free port, on loopback only, with a backlog of one.
		try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// a server that answers the secure request in plain text
			new Thread(() -> {
				try (Socket client = plain.accept()) {
					// A plain HTTP reply to a TLS handshake makes the secure connection fail.
					client.getOutputStream().write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			PreferenceStore settings = PreferenceStore.getInstance(phone.current());
			// serverurl is pointed at that port over https and committed, so the Session tap fails
			// its handshake and the bundled message shows.
			settings.putString("serverurl", "https://127.0.0.1:" + plain.getLocalPort() + "/portal");
			settings.commit(1);
			phone.tap("Session", phone.current().getString(R.string.default_connect_err));
		}
	}

	/** The app as built with an app_push_port that differs from the port configured for its package. */
	public static class OtherPortActivity extends WebAxnActivity {
		/**
		 * Built on first use and reused after that.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources own = super.getResources();
				// Wraps the activity's own assets, metrics and configuration so only getString
				// changes: app_push_port reads 5144, and every other id reads as before.
				resources = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.app_push_port ? "5144" : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void aPushPortOtherThanTheAppsWarnsAndNothingIsRequested() throws Exception {
		phone = new Phone();
		// The second activity launches with the other port while the Phone's own app is running.
		Robolectric.buildActivity(OtherPortActivity.class).setup();
		phone.settle(1000);
		assertTrue(phone.screen(), phone.screen().contains("push port configured for this package is wrong"));
		// Only the Phone's own launch request is logged; the second activity requests nothing.
		assertEquals(1, phone.portal.received.size());
	}

	@Test
	public void anUnreachableServerShowsTheStoredConnectionMessage() throws Exception {
		phone = new Phone();
		tap("Session");
		// The Session page loads first and then the portal stops, so Send's failure shows the
		// message the app has stored.
		phone.portal.stop();
		tap("Send");
		assertTrue(phone.screen(), phone.screen().contains("The store can't be reached just now."));
	}

	@Test
	public void withNoStoredConnectionMessageTheBundledOneShows() throws Exception {
		phone = new Phone();
		// Stopping before the Session page means no message was stored, so the bundled
		// default_connect_err string shows.
		phone.portal.stop();
		tap("Session");
		assertTrue(phone.screen(), phone.screen().contains(phone.current().getString(R.string.default_connect_err)));
	}

	@Test
	public void withNoStoredDomainTheBuiltInOneIsStored() throws Exception {
		phone = new Phone();
		// With domainurl cleared, validatePackage stores AppConfig.serverUrl under it.
		PreferenceStore.getInstance(phone.current()).clearKey("domainurl");
		AppConfig.validatePackage(phone.current(), "com.mtnstoresa");
		assertEquals(AppConfig.serverUrl, PreferenceStore.getInstance(phone.current()).getString("domainurl"));
	}

	@Test
	public void anotherPackageIsNotValidWhileTheScreenCloses() throws Exception {
		phone = new Phone();
		// finish is called before the check, so the screen is closing when the package is checked.
		phone.current().finish();
		assertFalse(AppConfig.validatePackage(phone.current(), "com.other"));
	}

	@Test
	public void whenPushRegistrationFailsFiveTimesTheSessionStillStarts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Airplane mode is on before launch, so push registration fails; the start page still
		// shows and no device token is stored.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		phone = new Phone();
		assertTrue(phone.screen(), phone.screen().contains("Welcome to the store"));
		assertNull(PreferenceStore.getInstance(app).getDeviceToken());
	}

	@Test
	public void exitShowsTheThanksScreenWhichClosesAfterTwoSeconds() throws Exception {
		phone = new Phone();
		Activity start = phone.current();
		tap("Session");
		phone.command("tap", "Exit");
		phone.settle(500);
		Activity thanks = phone.current();
		assertTrue(thanks instanceof ExitActivity);
		assertTrue(phone.screen(), phone.screen().contains("Thank you for using the app."));
		assertTrue(start.isFinishing());
		assertFalse(thanks.isFinishing());
		// 500 ms after Exit the thanks screen is current and the start screen is closing; 1700 ms
		// more, 2200 ms in all, passes the two seconds after which the thanks screen closes too.
		phone.settle(1700);
		assertTrue(thanks.isFinishing());
	}

	@Test
	public void startedByAnotherAppExitReturnsCancelledAndItsDataGoesOnce() throws Exception {
		// The launchMode and interAppData extras make this a launch by another app.
		phone = new Phone(new Intent().putExtra("launchMode", "MAKE_PAYMENT").putExtra("interAppData", "x"));
		tap("Session");
		tap("Send");
		tap("Exit");
		// The Session request carries the data as interapp, and the next one, for session-sent,
		// has no items, so the data goes only once.
		assertTrue(phone.portal.received.get(1), phone.portal.received.get(1).contains("page=session items={interapp=78}"));
		assertTrue(phone.portal.received.get(2), phone.portal.received.get(2).contains("page=session-sent items={}"));
		assertTrue(phone.current().isFinishing());
		// Exit ends with RESULT_CANCELED for the calling app and closes without the thanks screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(phone.current()).getResultCode());
		assertFalse(phone.current() instanceof ExitActivity);
	}
}
