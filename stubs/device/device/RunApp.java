package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evdelia.webaxn.ui.WebAxnActivity;

import portal.PortalServer;

/**
 * Stand-in for the phone: starts the portal stand-in, points the app's settings at it, launches WebAxnActivity
 * under Robolectric and plays the user's commands (from the file named by the first argument, else standard
 * input): dump, tap TEXT, type FIELD TEXT, pick FIELD OPTION, back, wait MS, shot FILE.png, quit.
 * It only does what a finger and a screen do; all app logic stays in the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) {
			System.setProperty("runapp.commands", args[0]);
		}
		Result result = new JUnitCore().run(RunApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<Activity> activities = new ArrayList<>();
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		PortalServer portal = PortalServer.start(0);
		portal.pointAppAt(RuntimeEnvironment.getApplication());
		activities.add(Robolectric.buildActivity(WebAxnActivity.class).setup().get());
		settle(1500);
		String file = System.getProperty("runapp.commands");
		BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
		try {
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				String[] words = line.split("\\s+", 2);
				String rest = words.length > 1 ? words[1] : "";
				if (words[0].equals("quit")) {
					break;
				}
				try {
					command(words[0], rest);
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				settle(1500);
			}
		} finally {
			portal.stop();
		}
	}

	private void command(String verb, String rest) throws Exception {
		switch (verb) {
			case "dump":
				dump();
				break;
			case "tap":
				tap(find(TextView.class, rest));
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
				pick((AdapterView<?>) find(AdapterView.class, parts[0]), parts.length > 1 ? parts[1] : "");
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

	private Activity current() {
		return activities.get(activities.size() - 1);
	}

	private void dump() {
		List<View> roots = windows();
		for (View root : roots) {
			System.out.println(root == current().getWindow().getDecorView()
					? "[screen " + current().getClass().getSimpleName() + "]" : "[dialog]");
			dump(root, "  ");
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String kind = view.getClass().getSimpleName();
		if (view instanceof AdapterView && ((AdapterView<?>) view).getSelectedView() instanceof TextView) {
			System.out.println(indent + kind + ": " + ((TextView) ((AdapterView<?>) view).getSelectedView()).getText());
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			CharSequence hint = text.getText().length() == 0 ? text.getHint() : null;
			System.out.println(indent + kind + state + ": " + text.getText() + (hint != null ? " (" + hint + ")" : ""));
		} else if (view instanceof ImageView || view instanceof ProgressBar || !(view instanceof ViewGroup)) {
			String extra = view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "%" : "";
			System.out.println(indent + kind + extra);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent);
			}
		}
	}

	/** The first visible view of the kind whose text, hint or position ("#2") matches, topmost window first. */
	private View find(Class<?> kind, String key) {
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
	private void tap(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
			return;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void pick(AdapterView<?> list, String option) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String text = row instanceof TextView ? ((TextView) row).getText().toString() : String.valueOf(adapter.getItem(i));
			if (text.equals(option)) {
				list.setSelection(i);
				return;
			}
		}
		throw new IllegalArgumentException("no option \"" + option + "\"");
	}

	private void back() {
		View top = windows().get(0);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void shot(String file) throws Exception {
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
	private void settle(long millis) throws Exception {
		for (long spent = 0; spent < millis; spent += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
					activities.add((Activity) Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				} else {
					System.out.println("[started] " + next);
				}
			}
			while (activities.size() > 1 && current().isFinishing()) {
				activities.remove(activities.size() - 1);
			}
		}
	}
}
