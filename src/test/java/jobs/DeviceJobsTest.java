/*
 * Drives the device pages end to end through a Phone: each test opens Device from the start page,
 * lets it settle, and reaches one page by its label. Besides reading the screen text, the tests
 * work on views directly. They draw a bar into a bitmap, send raw touch events, resize the page as
 * a keyboard would and call the web clients' callbacks by hand. Robolectric shadows serve as the
 * notification, alarm and service managers. The analytics test shortens a static interval by
 * reflection and puts it back afterwards. Native graphics mode, set on the class, lets the drawing
 * test read real pixels.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdelia.webaxn.ui.PageLayout;
import com.evdelia.webaxn.ui.ProgressIndicatorView;
import com.evdelia.webaxn.ui.WebAxnActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import device.Phone;
import unnamed.AnalyticsManager;
import unnamed.AnalyticsReceiver;
import unnamed.AnalyticsService;

/** Jobs 40-47 (the "device" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {
	/**
	 * Created anew for each test in start and shut down in stop.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.see("Device");
		phone.settle(1500);
		phone.tap("Device", "Remember");
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void gaugeAnimatesAndItsLabelCountsUpToTheMaximum() throws Exception {
		phone.tap("Gauge", "Half way");
		phone.settle(500);
		// the label is written as the gauge draws: look at the screen
		phone.shot(File.createTempFile("gauge", ".png").getPath());
		// The label must have counted up to 100, the maximum, once the animation has run.
		assertTrue(phone.screen(), phone.screen().contains("TextView: 100"));
		// the bar's track, a third of its fill's height, is centred on it
		View bar = phone.find(ProgressIndicatorView.class, "#2");
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		// If the fill spans the bar's full height, a track a third of that height and centred on
		// it runs from 1/3 to 2/3 of the height. The point 3/8 down lies inside the track and
		// reads opaque light grey 0xFFDDDDDD. The point 3/4 down lies below it and reads
		// transparent 0.
		assertEquals(0xFFDDDDDD, drawn.getPixel(bar.getWidth() * 3 / 4, bar.getHeight() * 3 / 8));
		assertEquals(0, drawn.getPixel(bar.getWidth() * 3 / 4, bar.getHeight() * 3 / 4));
	}

	@Test
	public void tableShowsItsRowsAndCellsWithTheirStyles() throws Exception {
		String screen = phone.tap("Table", "Expires");
		// The four cell texts must appear consecutively, in this order and with this indentation.
		assertTrue(screen, screen.contains("TextView: Bundle\n  TextView: Left\n  TextView: Expires\n  TextView: Data"));
		TextView date = (TextView) phone.find(TextView.class, "31 Dec");
		// Only the horizontal gravity bits are compared, so any vertical setting on the cell does
		// not matter.
		assertEquals(Gravity.RIGHT, date.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The Data cell is drawn in its style's colour, 0xFF0000AA.
		assertEquals(0xFF0000AA, ((TextView) phone.find(TextView.class, "Data")).getCurrentTextColor());
		// a finger on a row shows the highlight, green when none is set
		View row = (View) phone.find(TextView.class, "Data").getParent();
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The background is read as a ColorDrawable, so the highlight has to be a plain colour.
		assertEquals(0xFF00FF00, ((ColorDrawable) row.getBackground()).getColor());
	}

	/** Job 42: a swipe, a long press and a tap on a picture with gesture handlers run its handlers and tap action. */
	@Test
	public void gesturesOnAWidgetRunItsGestureActions() throws Exception {
		phone.tap("Gestures", "Swipe, double tap");
		// Tapping the picture runs its tap action. back returns to the gestures page before each
		// next gesture.
		phone.tap("#1", "Tapped");
		phone.back();
		phone.command("swipe", "#1 left");
		phone.see("Swiped left");
		phone.back();
		phone.command("longpress", "#1");
		phone.see("Held");
	}

	@Test
	public void theSlideInPanelIsDismissedByDraggingIt() throws Exception {
		phone.tap("Gestures", "Slide-in panel");
		phone.tap("Slide-in panel", "Drag me away");
		View panel = phone.find(TextView.class, "Drag me away");
		// Walks up from the text to the enclosing ScrollView, which is the view that moves.
		while (!(panel instanceof ScrollView)) {
			panel = (View) panel.getParent();
		}
		// the panel follows the finger: two moves of 20 px take it 40 px to the left
		int left = ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin;
		// DOWN at x 300, then MOVEs to 280 and 260: each move is 20 px to the left, so leftMargin
		// falls by 40.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 20, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 280, 20, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 20, 0));
		assertEquals(left - 40, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
		// A longer drag carries the panel away. After settling, its text is gone while the page
		// beneath it remains.
		phone.drag(panel, 300, 0, 20);
		phone.settle(300);
		assertFalse(phone.screen(), phone.screen().contains("Drag me away"));
		assertTrue(phone.screen().contains("Slide-in panel"));
	}

	@Test
	public void theKeyboardHidesTheTableMenuWhileItIsUp() throws Exception {
		phone.tap("Table", "Expires");
		// The page's current size is kept so it can be restored after the keyboard goes.
		View page = phone.find(PageLayout.class, "#1");
		int width = page.getWidth();
		int height = page.getHeight();
		// the keyboard takes the lower 300 px of the window, then goes
		resize(page, width, height - 300);
		// At the shorter height the table menu holding Expires is hidden; at full height it shows
		// again.
		assertFalse(phone.screen(), phone.screen().contains("Expires"));
		resize(page, width, height);
		assertTrue(phone.screen(), phone.screen().contains("Expires"));
	}

	/**
	 * Measures with exact specs and lays the view out at the origin, as a window resize would, so
	 * the page's layout code sees the new size at once.
	 */
	private static void resize(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void theWebWidgetAsksBeforeSharingLocationAndShowsScriptAlerts() throws Exception {
		phone.tap("Web", "Open browser");
		WebView web = (WebView) phone.find(WebView.class, "#1");
		// The widget loads the portal's /device-map page.
		assertEquals(phone.portal.url() + "/device-map", shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		boolean[] allowed = new boolean[1];
		// The callback records the allow flag. The prompt shows the origin in a dialog, and
		// tapping Allow must pass true.
		chrome.onGeolocationPermissionsShowPrompt("http://maps", (origin, allow, retain) -> allowed[0] = allow);
		phone.see("http://maps wants to use your device's location.");
		phone.command("tap", "Allow");
		phone.settle(200);
		assertTrue(allowed[0]);
		// A script alert must appear as a toast; the JsResult's callback does nothing.
		chrome.onJsAlert(web, "http://maps", "Hello from the page", new JsResult(result -> { }));
		phone.see("[toast] Hello from the page");
	}

	@Test
	public void theBrowserShowsProgressAsksForCredentialsAndOpensOtherLinksInOtherApps() throws Exception {
		phone.tap("Web", "Open browser");
		// Open browser moves on to a WebViewActivity that loads /device-help.
		phone.tap("Open browser", "WebViewActivity");
		WebView web = (WebView) phone.find(WebView.class, "#1");
		assertEquals(phone.portal.url() + "/device-help", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A progress bar must show between the page's start and its finish.
		client.onPageStarted(web, "http://x", null);
		assertTrue(phone.screen().contains("ProgressBar"));
		client.onPageFinished(web, "http://x");
		assertFalse(phone.screen().contains("ProgressBar"));
		String[] answer = new String[1];
		// The handler records the credentials passed to proceed; the dialog's Ok must call it with
		// the typed user and password.
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				answer[0] = user + ":" + password;
			}
		}, "x", "shop");
		phone.see("HTTP Authentication Request");
		phone.command("type", "User ann");
		phone.command("type", "Password pw");
		phone.command("tap", "Ok");
		phone.settle(200);
		assertEquals("ann:pw", answer[0]);
		// A tel: link is taken over by the client, which returns true, and is sent out as an
		// intent; the last entry in phone.outside carries it.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
		phone.settle(200);
		assertEquals("tel:123", phone.outside.get(phone.outside.size() - 1).getDataString());
	}

	@Test
	public void aPushMessageIsShownAsANotificationThatOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A message push must post exactly one notification with that text, whose content intent
		// opens WebAxnActivity.
		phone.command("push", "message=Your bundle is ready");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Your bundle is ready", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(WebAxnActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// a typed push: its title and description, in the message's place
		phone.command("push", "type=offer title=Offer description=Half price lsk=Buy lskaction=device-bought");
		assertTrue(phone.screen(), phone.screen().contains("[notification] Offer: Half price"));
	}

	@Test
	public void aDialogPushShowsOverThePageAndItsSoftKeysRunTheirActions() throws Exception {
		// A dlg push opens over the page with both soft keys; Buy runs its lskaction and leads to
		// Thank you.
		phone.command("push", "type=dlg title=Offer description=Half price lsk=Buy lskaction=device-bought rsk=Later");
		assertTrue(phone.see("Half price").contains("Later"));
		phone.tap("Buy", "Thank you");
	}

	@Test
	public void aPushWithNeitherMessageNorTypeIsDropped() throws Exception {
		// A push with only a title has neither message nor type, so no notification is posted.
		phone.command("push", "title=T");
		assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void aTrackedTapIsRecordedAndTheServiceDispatchesItAfterItsInterval() throws Exception {
		phone.tap("Analytics", "Buy");
		phone.tap("Buy", "Thank you");
		AnalyticsManager analytics = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication());
		List<Map<String, String>> hits = analytics.getStore().hits;
		// The last two hits are the tap and then the screen view of the page it opened.
		Map<String, String> tap = hits.get(hits.size() - 2), view = hits.get(hits.size() - 1);
		// The three values are joined into one string so a single compare checks action, label and
		// screen name.
		assertEquals("UserAction buy on device-analytics", tap.get("action") + " " + tap.get("label") + " on " + tap.get("screenName"));
		// each page shown sends its screen view
		assertEquals("screenview device-bought", view.get("hitType") + " " + view.get("screenName"));
		// the alarm wakes the receiver every half hour, which starts the service; the service's clock is
		// the real one, so its interval is made a second here instead of waiting half an hour
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 30 * 60 * 1000 ms is half an hour.
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
		// The field is static, so setInt takes null for the instance; 1800 restores 30 * 60
		// seconds at the end.
		Field interval = AnalyticsService.class.getDeclaredField("intervalSeconds");
		interval.setAccessible(true);
		interval.setInt(null, 1);
		// Sleeping a second lets the one-second interval pass on the real clock.
		Thread.sleep(1000);
		// The receiver runs by hand with the alarm's saved intent. The service it starts is then
		// taken from the application shadow and run.
		new AnalyticsReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AnalyticsService.class, service).create().startCommand(0, 1);
		// Polls up to 50 times, settling 100 each time, until the last dispatch records a nonzero
		// count.
		for (int i = 0; i < 50 && analytics.getStore().getLastDispatch().second == 0; i++) {
			phone.settle(100);
		}
		interval.setInt(null, 1800);
		// The dispatch's second value must equal the number of hits held.
		assertEquals(hits.size(), (long) analytics.getStore().getLastDispatch().second);
	}

	@Test
	public void aTimerActionIsRecordedToo() throws Exception {
		phone.tap("Analytics", "Time is up");
		List<Map<String, String>> hits = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).getStore().hits;
		// As with the tap, the timer's hit comes second to last, before the screen view.
		assertEquals("timeout", hits.get(hits.size() - 2).get("label"));
	}

	@Test
	public void valuesEnteredOnAPageAreThereWhenTheUserComesBack() throws Exception {
		phone.tap("Remember", "Page A");
		phone.command("type", "Number 42");
		phone.tap("Next", "Page B");
		phone.tap("Back to A", "Page A");
		// The first edit field on Page A holds 42 again after the trip to Page B and back.
		assertEquals("42", ((TextView) phone.find(EditText.class, "#1")).getText().toString());
	}

	/** Job 44: without a finger the password page; Cancel stays; a recognised finger goes on to the item's link. */
	@Test
	public void aRecognisedFingerSignsInAndAPhoneWithoutOneAsksForThePassword() throws Exception {
		phone.tap("Sign in", "Sign in with fingerprint");
		// Without an enrolled finger, the fingerprint item goes straight to the password field.
		phone.tap("Sign in with fingerprint", "(Password)");
		phone.back();
		// Once a finger is enrolled, the dialog offering Use password appears, and Cancel must
		// close it without leaving the page.
		phone.command("finger", "enrol");
		phone.tap("Sign in with fingerprint", "Use password");
		phone.command("tap", "Cancel");
		phone.settle(200);
		assertFalse(phone.screen(), phone.screen().contains("[dialog]"));
		phone.tap("Sign in with fingerprint", "Use password");
		// A recognised finger completes the sign-in and goes on to the item's link.
		phone.command("finger", "right");
		phone.see("Signed in");
	}
}
