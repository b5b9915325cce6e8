package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import com.evdelia.webaxn.ui.WebAxnActivity;

import portal.PortalServer;

/**
 * The phone's part, for the start command and the tests: starts the portal stand-in, points the app's settings
 * at it, launches WebAxnActivity under Robolectric, and does what a finger and a screen do (tap, type, pick,
 * back, read the screen). No app logic: everything else is the app's own.
 */
public class Phone {
	public final PortalServer portal;
	/** The intents the app started for other apps (a browser, the SMS app ...), in order. */
	public final List<Intent> outside = new ArrayList<>();
	private final List<Activity> activities = new ArrayList<>();
	private int toastsSeen;

	public Phone() throws Exception {
		this(null);
	}

	/** The app started by another app with this intent (its extras), as WebAxnActivity is. */
	public Phone(Intent launch) throws Exception {
		freshProcess();
		installOtherApps();
		portal = PortalServer.start(0);
		portal.pointAppAt(RuntimeEnvironment.getApplication());
		activities.add(Robolectric.buildActivity(WebAxnActivity.class, launch).setup().get());
		settle(1500);
	}

	/**
	 * A new phone runs the app in a new process: the app's singletons (a static field of a class's own type) and
	 * the file provider's folders start empty, as they would, instead of keeping an earlier test's Application.
	 */
	private static void freshProcess() throws Exception {
		Field providerPaths = FileProvider.class.getDeclaredField("sCache");
		providerPaths.setAccessible(true);
		((Map<?, ?>) providerPaths.get(null)).clear();
		Path classes = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString();
				if (name.endsWith(".class") && (name.startsWith("unnamed") || name.startsWith("com/evdelia"))) {
					Class<?> type = Class.forName(name.replaceAll("\\.class$", "").replace('/', '.'), false, Phone.class.getClassLoader());
					for (Field field : type.getDeclaredFields()) {
						if (field.getType() == type && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				}
			}
		}
	}

	/**
	 * The other apps on this phone: a browser, dialler, SMS app, media player, camera, gallery, the settings and
	 * the app a hidden page pays with (myapp://). A link no app takes (noapp://) finds none, as on a phone.
	 */
	private static void installOtherApps() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName apps = new ComponentName("other.apps", "other.apps.Handler");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(apps);
		IntentFilter links = filter(Intent.ACTION_VIEW, Intent.ACTION_SENDTO), media = filter(Intent.ACTION_VIEW);
		IntentFilter gallery = filter(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK);
		for (String scheme : new String[] {"http", "https", "tel", "sms", "myapp", "file", "content"}) {
			links.addDataScheme(scheme);
			media.addDataScheme(scheme);
		}
		try {
			media.addDataType("*/*");
			gallery.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		for (IntentFilter filter : new IntentFilter[] {links, media, gallery, filter(MediaStore.ACTION_IMAGE_CAPTURE, Settings.ACTION_LOCATION_SOURCE_SETTINGS)}) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(apps, filter);
		}
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	public void stop() {
		portal.stop();
	}

	/** Runs one of the start command's commands (all but quit). */
	public void command(String verb, String rest) throws Exception {
		switch (verb) {
			case "dump":
				System.out.print(screen());
				break;
			case "tap":
				tap(widget(rest));
				break;
			case "swipe": {
				String[] parts = rest.split("\\s+(?=\\S+$)");
				swipe(widget(parts[0]), parts.length > 1 ? parts[1] : "");
				break;
			}
			case "doubletap":
				doubleTap(widget(rest));
				break;
			case "longpress":
				longPress(widget(rest));
				break;
			case "pinch":
				pinch(find(ImageView.class, "#1"), rest.equals("out"));
				break;
			case "answer":
				answer(rest);
				break;
			case "push":
				push(rest);
				break;
			case "finger":
				finger(rest);
				break;
			case "type": {
				String[] parts = rest.split("\\s+", 2);
				EditText field = (EditText) find(EditText.class, parts[0]);
				field.requestFocus();
				field.setText(parts.length > 1 ? parts[1] : "");
				break;
			}
			case "pick": {
				String[] parts = rest.split("\\s+", 2);
				String option = parts.length > 1 ? parts[1] : "";
				AdapterView<?> list;
				try {
					list = (AdapterView<?>) find(AdapterView.class, parts[0]);
				} catch (IllegalArgumentException none) {
					// no list matches: the suggestions under a text box
					pick((AutoCompleteTextView) find(AutoCompleteTextView.class, parts[0]), option);
					break;
				}
				pick(list, option);
				break;
			}
			case "back":
				back();
				break;
			case "wait":
				settle(Long.parseLong(rest));
				break;
			case "shot":
				shot(rest);
				break;
			default:
				System.out.println("! unknown command " + verb);
		}
	}

	/**
	 * Lets time pass until the screen shows text (a loaded machine takes a while) and returns the screen then,
	 * with a toast seen on the way; fails when it doesn't show within 20 s.
	 */
	public String see(String text) throws Exception {
		String screen = screen();
		for (int i = 0; i < 100 && !screen.contains(text); i++) {
			settle(200);
			screen = screen() + (screen.contains("[toast]") ? screen.substring(screen.indexOf("[toast]")) : "");
		}
		Assert.assertTrue(screen, screen.contains(text));
		return screen;
	}

	/** Taps the text, then sees what it brings. */
	public String tap(String text, String then) throws Exception {
		command("tap", text);
		return see(then);
	}

	/** The windows on screen, topmost first: shown dialogs, then the current activity. */
	private List<View> windows() {
		List<View> roots = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		roots.add(current().getWindow().getDecorView());
		return roots;
	}

	public Activity current() {
		return activities.get(activities.size() - 1);
	}

	/**
	 * What the screen shows: each visible widget's kind and text, the topmost window first, then each posted
	 * notification (as the status bar would), then a new toast.
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			out.append(root == current().getWindow().getDecorView()
					? "[screen " + current().getClass().getSimpleName() + (current().isFinishing() ? ", closed" : "") + "]" : "[dialog]").append('\n');
			dump(root, "  ", out);
		}
		for (Notification posted : shadowOf((NotificationManager) current().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			out.append("[notification] ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private void dump(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String kind = view.getClass().getSimpleName();
		if (view instanceof AdapterView && ((AdapterView<?>) view).getSelectedView() instanceof TextView) {
			out.append(indent + kind + ": " + label(view)).append('\n');
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			CharSequence hint = text.getText().length() == 0 ? text.getHint() : null;
			out.append(indent + kind + state + ": " + text.getText() + (hint != null ? " (" + hint + ")" : "")).append('\n');
		} else if (view instanceof ImageView || view instanceof ProgressBar || !(view instanceof ViewGroup)) {
			String extra = view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "%" : "";
			out.append(indent + kind + extra).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent, out);
			}
		}
	}

	/** A widget as the commands name it: "#N" the Nth picture, else the text or hint it shows. */
	public View widget(String key) {
		return find(key.matches("#\\d+") ? ImageView.class : TextView.class, key);
	}

	/** The first visible view of the kind whose text, hint or position ("#2") matches, topmost window first. */
	public View find(Class<?> kind, String key) {
		List<View> matches = new ArrayList<>();
		for (View root : windows()) {
			collect(root, kind, matches);
		}
		if (key.matches("#\\d+") && Integer.parseInt(key.substring(1)) <= matches.size()) {
			return matches.get(Integer.parseInt(key.substring(1)) - 1);
		}
		for (boolean exact : new boolean[] {true, false}) {
			for (View view : matches) {
				String text = label(view);
				if (exact ? text.equals(key) : text.contains(key)) {
					return view;
				}
			}
		}
		throw new IllegalArgumentException("no " + kind.getSimpleName() + " showing \"" + key + "\"");
	}

	private void collect(View view, Class<?> kind, List<View> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (kind.isInstance(view)) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), kind, into);
			}
		}
	}

	private static String label(View view) {
		if (view instanceof AdapterView) {
			View selected = ((AdapterView<?>) view).getSelectedView();
			return selected instanceof TextView ? ((TextView) selected).getText().toString() : "";
		}
		TextView text = (TextView) view;
		return text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : text.getHint().toString();
	}

	/** A finger's tap: down and up at the middle of the view, sent through its window; a click if it has no size. */
	public void tap(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
			return;
		}
		// a finger scrolls a view that is off the screen into sight first
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's drag on the view: down at x0, moves to x1, then up there. */
	public void drag(View view, float x0, float x1, float y) throws Exception {
		stroke(view, x0, y, x1, y);
	}

	/** A finger's stroke on the view: down at (x0, y0), four moves to (x1, y1) over 200 ms, then up there. */
	private void stroke(View view, float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
			settle(50);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A swipe across the middle of the view, over half its size, towards left, right, up or down. */
	public void swipe(View view, String direction) throws Exception {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dx = Math.max(x / 2, 60), dy = Math.max(y / 2, 60);
		switch (direction) {
			case "left": stroke(view, x + dx, y, x - dx, y); break;
			case "right": stroke(view, x - dx, y, x + dx, y); break;
			case "up": stroke(view, x, y + dy, x, y - dy); break;
			case "down": stroke(view, x, y - dy, x, y + dy); break;
			default: throw new IllegalArgumentException("swipe left, right, up or down");
		}
	}

	/** Two quick taps at the middle of the view. */
	public void doubleTap(View view) throws Exception {
		for (int i = 0; i < 2; i++) {
			press(view, 50);
			settle(50);
		}
	}

	/** A finger held on the middle of the view for a second. */
	public void longPress(View view) throws Exception {
		press(view, 1000);
	}

	/** A finger down on the middle of the view, held there for the time given, then lifted. */
	private void press(View view, long millis) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		settle(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	/** Two fingers on the view, moving apart (out) or together (in) across its middle. */
	public void pinch(View view, boolean out) throws Exception {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, near = 20, far = Math.max(x - 10, 150);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, fingers, 1, x, y, out ? near : far));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2, x, y, out ? near : far));
		for (int step = 1; step <= 4; step++) {
			settle(50);
			float apart = out ? near + (far - near) * step / 4 : far - (far - near) * step / 4;
			view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, fingers, 2, x, y, apart));
		}
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2, x, y, out ? far : near));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, fingers, 1, x, y, out ? far : near));
	}

	/** An event of the first `count` fingers, placed `apart` on each side of (x, y). */
	private static MotionEvent fingers(long down, int action, MotionEvent.PointerProperties[] fingers, int count, float x, float y, float apart) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x - apart : x + apart;
			at[i].y = y;
			at[i].pressure = 1;
			at[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The camera's or the gallery's answer to the last picture the app asked for: the camera writes the picture
	 * where the app asked (else hands back a small copy), the gallery hands back its Uri; "cancel" comes back empty.
	 */
	public void answer(String file) throws Exception {
		Intent asked = null;
		for (Intent intent : outside) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())
					|| Intent.ACTION_PICK.equals(intent.getAction())) {
				asked = intent;
			}
		}
		if (asked == null) {
			throw new IllegalArgumentException("the app asked for no picture");
		}
		if (file.equals("cancel")) {
			shadowOf(current()).receiveResult(asked, Activity.RESULT_CANCELED, null);
			return;
		}
		File picture = new File(file).getAbsoluteFile();
		Intent result = new Intent();
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			result.setData(Uri.fromFile(picture));
		} else if (output != null) {
			try (OutputStream out = current().getContentResolver().openOutputStream(output)) {
				out.write(Files.readAllBytes(picture.toPath()));
			}
		} else {
			byte[] bytes = Files.readAllBytes(picture.toPath());
			result.putExtra("data", BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, result);
	}

	/**
	 * The fingerprint sensor: "enrol" gives the phone its sensor and one finger, "right" and "wrong" touch it with a
	 * finger it knows or not.
	 */
	public void finger(String what) {
		ShadowFingerprintManager sensor = Shadow.extract(current().getSystemService(FingerprintManager.class));
		if (what.equals("enrol")) {
			sensor.setIsHardwareDetected(true);
			sensor.setDefaultFingerprints(1);
		} else if (what.equals("right")) {
			sensor.authenticationSucceeds();
		} else if (what.equals("wrong")) {
			sensor.authenticationFails();
		} else {
			throw new IllegalArgumentException("finger enrol, right or wrong");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A push message as the push service delivers it to the app: "key=value ..." as the intent's extras, handed to
	 * each receiver the package manager names (Robolectric registers none from the manifest for a broadcast).
	 */
	public void push(String pairs) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(current().getPackageName())
				.setPackage(current().getPackageName());
		for (String pair : pairs.split("\\s+(?=\\w+=)")) {
			String[] kv = pair.split("=", 2);
			intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
		}
		for (ResolveInfo receiver : current().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(RuntimeEnvironment.getApplication(), intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void pick(AdapterView<?> list, String option) {
		list.setSelection(row(list, option));
	}

	/** A finger's tap on one of the suggestions a text box shows under what was typed into it. */
	public void pick(AutoCompleteTextView box, String option) {
		box.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> lists = new ArrayList<>();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			collect(window, ListView.class, lists);
		}
		for (View list : lists) {
			if (((ListView) list).getAdapter() == box.getAdapter()) {
				int i = row((ListView) list, option);
				((ListView) list).performItemClick(box.getAdapter().getView(i, null, (ListView) list), i, box.getAdapter().getItemId(i));
				return;
			}
		}
		throw new IllegalArgumentException("no suggestions under the box");
	}

	/** The position of the row that shows the option. */
	private static int row(AdapterView<?> list, String option) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String text = text(adapter.getView(i, null, list));
			if ((text != null ? text : String.valueOf(adapter.getItem(i))).equals(option)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no option \"" + option + "\"");
	}

	/** The first text a row shows. */
	private static String text(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			String text = text(((ViewGroup) row).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	public void back() {
		// each event goes to the window on top when it is sent: a dialog the press closed gets no release
		windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public void shot(String file) throws Exception {
		View root = windows().get(0).getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	/**
	 * Lets time pass on both clocks (the app's background work runs on real threads, its posted work on the main
	 * looper), then brings up the activities the app started and drops the ones that finished.
	 */
	public void settle(long millis) throws Exception {
		for (long spent = 0; spent < millis; spent += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
					activities.add((Activity) Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				} else {
					outside.add(next);
					System.out.println("[started] " + next);
				}
			}
			while (activities.size() > 1 && current().isFinishing()) {
				Activity done = activities.remove(activities.size() - 1);
				try {
					// the OS hands a finished activity's result to the one that started it for a result
					shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without asking for a result: nothing goes back
				}
			}
		}
	}
}
