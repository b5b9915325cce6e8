package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evdelia.webaxn.utils.LocationHelper;

import device.Phone;
import unnamed.AppConfig;

/** Jobs 25-32 (the "choices" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChoicesJobsTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		see("Choices");
		tap("Choices", "Radio groups");
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** Lets time pass until the screen shows text (a slow machine takes a while), and returns the screen. */
	private String see(String text) throws Exception {
		String screen = phone.screen();
		for (int i = 0; i < 100 && !screen.contains(text); i++) {
			phone.settle(200);
			screen = phone.screen();
		}
		assertTrue(screen, screen.contains(text));
		return screen;
	}

	/** Scrolls the button into view, as a user would, and taps it. */
	private void tap(String button) throws Exception {
		phone.settle(300);
		View view = phone.find(TextView.class, button);
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		phone.settle(100);
		phone.command("tap", button);
	}

	private String tap(String button, String then) throws Exception {
		tap(button);
		return see(then);
	}

	@Test
	public void aRadioGroupKeepsOneChoiceAcrossItsWidgetsAndAnEmptyMandatoryOneIsMarked() throws Exception {
		tap("Radio groups", "Huge");
		String screen = tap("Send", "[toast] Please choose one.");
		assertFalse(screen, screen.contains("Received"));
		assertNotNull(((RadioButton) phone.find(RadioButton.class, "Small")).getCompoundDrawables()[2]);
		tap("Large");
		screen = tap("Huge", "RadioButton [x]: Huge");
		assertTrue(screen, screen.contains("RadioButton [ ]: Large"));
		tap("Send", "size=h\n");
	}

	@Test
	public void selectAllTicksTheWholeGroupStaysInSyncAndTheValuesAreJoined() throws Exception {
		tap("Check boxes", "Cherry");
		String screen = tap("All fruit", "CheckBox [x]: Cherry");
		assertTrue(screen, screen.contains("CheckBox [x]: Apple"));
		screen = tap("Apple", "CheckBox [ ]: Apple");
		assertTrue(screen, screen.contains("CheckBox [ ]: All fruit"));
		tap("SMS");
		tap("Send", "fruit=b&#x3b;c alerts=s");
	}

	@Test
	public void theNumberPagerSubmitsItsPageAndRunsItsSwipeAction() throws Exception {
		tap("Number pager", "Swipe to a number");
		((ViewPager) phone.find(ViewPager.class, "#1")).setCurrentItem(3, false);
		tap("3", "num=3\n");
		phone.back();
		see("Swipe to a number");
		View pager = phone.find(ViewPager.class, "#1");
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		for (int step = 1; step <= 4; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200 - 35 * step, 50, 0));
			phone.settle(50);
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 50, 0));
		see("Received");
	}

	@Test
	public void aStepperAddsItsStepUpToTheLimitThenSubmits() throws Exception {
		tap("Stepper", "Add 3");
		tap("Add 3", "qty=10\n");
	}

	@Test
	public void theCalculatorKeysBuildAndEvaluateTheExpression() throws Exception {
		tap("Calculator", "Sum");
		for (String key : new String[] { "5", "+", "3", "=" })
			tap(key);
		see("CustomEditText: 8");
		for (String key : new String[] { "/", "0", "=" })
			tap(key);
		see("CustomEditText: Division by zero.");
	}

	@Test
	public void fillInPutsTheDeviceNumberAndAccountMailIntoTheFields() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+27831234567");
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		tap("Fill in", "Fill mine");
		tap("Fill mine", "phone=+27831234567 mail=me@example.com");
	}

	@Test
	public void aSubmitSendsEveryItemTheHiddenValueOnceAndStopsOnAnEmptyMandatoryField() throws Exception {
		tap("Submit form", "Send again");
		phone.command("type", "Name Ann");
		tap("Send");
		phone.settle(1000);
		assertFalse(phone.screen().contains("Received"));
		phone.command("type", "E-mail a@b.c");
		tap("Send", "name=Ann email=a@b.c token=once");
		phone.back();
		tap("Send again", "name=Ann email=a@b.c token=\n");
	}

	@Test
	public void locationItemsCarryTheBestFixAndNoLocationShowsTheAlert() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tap("Location", "Send my position");
		String screen = tap("Send", "Turn on location to send your position.");
		assertFalse(screen, screen.contains("Received"));
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		phone.back();
		tap("Send", "lat=1.5 lon=2.5");
	}

	/**
	 * Nothing in the app asks for location updates or sets offlineMode: done here as the job says, to reach the
	 * dialog (shown only while the server's msg.LocNULL is set, as the location page sets it).
	 */
	@Test
	public void aProviderSwitchedOffWhileUpdatingShowsTheSettingsOrExitDialog() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		tap("Location", "Send my position");
		AppConfig.offlineMode = true;
		try {
			LocationHelper.getInstance(phone.current()).requestUpdates(LocationHelper.BOTH_PROVIDERS);
			shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			String screen = see("Location services are off. Enable them in Settings.");
			assertTrue(screen, screen.contains("Button: Settings") && screen.contains("Button: Exit"));
		} finally {
			AppConfig.offlineMode = false;
		}
	}
}
