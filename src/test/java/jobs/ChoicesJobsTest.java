/*
 * Drives the choices pages end to end through a Phone. Each test starts on the start page, opens
 * Choices, taps through one page and checks what the screen shows or what a submission carries.
 * tap is given a label and the text expected after it, and returns the screen as one string. In
 * that string widgets appear as their type and text, with check state as [x] or [ ]. command taps
 * or types without an expected text. Many tests go back after a submission to check the page
 * again.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;
import unnamed.AppConfig;

/** Jobs 25-32 (the "choices" group), run as a user runs them: from the start page, through the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChoicesJobsTest {
	/**
	 * Created anew for each test in start and shut down in stop.
	 */
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.see("Choices");
		phone.tap("Choices", "Radio groups");
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void aRadioGroupKeepsOneChoiceAcrossItsWidgetsAndAnEmptyMandatoryOneIsMarked() throws Exception {
		phone.tap("Radio groups", "Huge");
		// Sending with no choice must stop at the toast, and the assert confirms that no Received
		// text appears.
		String screen = phone.tap("Send", "[toast] Please choose one.");
		assertFalse(screen, screen.contains("Received"));
		// Index 2 of the compound drawables is the right-hand one: an empty mandatory group is
		// marked there, while its buttons' text stays black.
		assertNotNull(((RadioButton) phone.find(RadioButton.class, "Small")).getCompoundDrawables()[2]);
		assertEquals(Color.BLACK, ((RadioButton) phone.find(RadioButton.class, "Small")).getCurrentTextColor());
		assertEquals(Color.BLACK, ((RadioButton) phone.find(RadioButton.class, "Huge")).getCurrentTextColor());
		// Large is tapped first and Huge after, so Huge must show checked and Large cleared: one
		// choice across the group's widgets.
		phone.command("tap", "Large");
		screen = phone.tap("Huge", "RadioButton [x]: Huge");
		assertTrue(screen, screen.contains("RadioButton [ ]: Large"));
		// The submitted value is h, not the label Huge.
		phone.tap("Send", "size=h\n");
	}

	@Test
	public void selectAllTicksTheWholeGroupStaysInSyncAndTheValuesAreJoined() throws Exception {
		phone.tap("Check boxes", "Cherry");
		assertEquals(Color.BLACK, ((CheckBox) phone.find(CheckBox.class, "Apple")).getCurrentTextColor());
		// Tapping All fruit checks every box in its group, so Cherry and Apple both show [x].
		String screen = phone.tap("All fruit", "CheckBox [x]: Cherry");
		assertTrue(screen, screen.contains("CheckBox [x]: Apple"));
		// Clearing one member also clears All fruit.
		screen = phone.tap("Apple", "CheckBox [ ]: Apple");
		assertTrue(screen, screen.contains("CheckBox [ ]: All fruit"));
		phone.command("tap", "SMS");
		// With Apple cleared only b and c remain, joined by &#x3b;, the character-reference form
		// of a semicolon. Ticking SMS adds alerts=s.
		phone.tap("Send", "fruit=b&#x3b;c alerts=s");
	}

	@Test
	public void aSwitchPastTheTwentiethOfItsGroupToggles() throws Exception {
		phone.tap("Many switches", "Line 21");
		phone.command("tap", "Line 21");
		phone.command("tap", "Port 21");
		String screen = phone.see("Switch [x]: Port 21");
		assertTrue(screen, screen.contains("Switch [x]: Line 21"));
	}

	@Test
	public void theNumberPagerSubmitsItsPageAndRunsItsSwipeAction() throws Exception {
		phone.tap("Number pager", "Swipe to a number");
		((ViewPager) phone.find(ViewPager.class, "#1")).setCurrentItem(3, false);
		phone.tap("3", "num=3\n");
		phone.back();
		phone.see("Swipe to a number");
		View pager = phone.find(ViewPager.class, "#1");
		// The drag runs the pager's swipe action, which leads to a Received page; back returns to
		// the pager.
		phone.drag(pager, 200, 60, 50);
		phone.see("Received");
		phone.back();
		phone.see("Swipe to a number");
		phone.settle(300);
		// a tap on the picture runs the tap action
		phone.tap(phone.find(ViewPager.class, "#1"));
		phone.see("Received");
	}

	@Test
	public void aStepperAddsItsStepUpToTheLimitThenSubmits() throws Exception {
		phone.tap("Stepper", "Add 3");
		phone.tap("Add 3", "qty=10\n");
	}

	@Test
	public void theCalculatorKeysBuildAndEvaluateTheExpression() throws Exception {
		phone.tap("Calculator", "Sum");
		// an operator on the empty field is refused
		for (String key : new String[] { "+", "5", "+", "3", "=" })
			phone.command("tap", key);
		// The leading + was refused, so the keys build 5+3 and the field shows 8.
		phone.see("CustomEditText: 8");
		for (String key : new String[] { "/", "0", "=" })
			phone.command("tap", key);
		// The keys continue from the result 8, so 8/0 is evaluated and the division message is
		// shown.
		phone.see("CustomEditText: Division by zero.");
		// 7x3 typed straight into the field is not an expression the calculator accepts, so equals
		// shows Wrong Format.
		phone.command("type", "#1 7x3");
		phone.command("tap", "=");
		phone.see("CustomEditText: Wrong Format");
		// a dot on the empty field starts "0.", and a number takes one dot
		phone.command("type", "#1");
		// The keys build the text step by step: . gives 0., 5 gives 0.5, the second . is ignored,
		// and 3 gives 0.53.
		for (String key : new String[] { ".", "5", ".", "3" }) {
			phone.command("tap", key);
			phone.settle(500);
		}
		phone.see("CustomEditText: 0.53\n");
	}

	@Test
	public void fillInPutsTheDeviceNumberAndAccountMailIntoTheFields() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The shadow telephony and account managers supply a line number and an account, which
		// Fill mine copies into the form and sends.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+27831234567");
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		phone.tap("Fill in", "Fill mine");
		phone.tap("Fill mine", "phone=+27831234567 mail=me@example.com");
	}

	@Test
	public void aSubmitSendsEveryItemTheHiddenValueOnceAndStopsOnAnEmptyMandatoryField() throws Exception {
		phone.tap("Submit form", "Send again");
		phone.command("type", "Name Ann");
		phone.command("tap", "Send");
		// Only the name is filled, so Send must stop on the empty mandatory e-mail; the second of
		// settling gives a submission time to appear if one were sent.
		phone.settle(1000);
		assertFalse(phone.screen().contains("Received"));
		phone.command("type", "E-mail a@b.c");
		// The first send carries the hidden token.
		phone.tap("Send", "name=Ann email=a@b.c token=once");
		phone.back();
		// A second send from the same form keeps the typed fields, but the token is now empty.
		phone.tap("Send again", "name=Ann email=a@b.c token=\n");
	}

	@Test
	public void locationItemsCarryTheBestFixAndNoLocationShowsTheAlert() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off there is no fix, so Send shows the alert instead of submitting.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		phone.tap("Location", "Send my position");
		String screen = phone.tap("Send", "Turn on location to send your position.");
		assertFalse(screen, screen.contains("Received"));
		// GPS is turned on and a fix is simulated. After going back to the form, the items carry
		// its coordinates.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		phone.back();
		phone.tap("Send", "lat=1.5 lon=2.5");
	}

	/**
	 * The location page starts the updates; nothing in the app sets offlineMode (a build flag left false): set here
	 * as the job says, to reach the dialog (shown only while the server's msg.LocNULL is set, as the page sets it).
	 */
	@Test
	public void aProviderSwitchedOffWhileUpdatingShowsTheSettingsOrExitDialog() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		phone.tap("Location", "Send my position");
		// Set only after the page has started its updates. It is reset in finally because the
		// static flag would otherwise stay true for later tests.
		AppConfig.offlineMode = true;
		try {
			// Switching GPS off while updates run is what raises the dialog with its Settings and
			// Exit buttons.
			shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			String screen = phone.see("Location services are off. Enable them in Settings.");
			assertTrue(screen, screen.contains("Button: Settings") && screen.contains("Button: Exit"));
		} finally {
			AppConfig.offlineMode = false;
		}
	}
}
