/*
 * Gives each screen one way to close the soft keyboard, whatever view holds focus.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens: an Activity that can close the soft keyboard before a click or a
 * navigation changes the screen.
 */
public abstract class BaseScreen extends Activity {

	/**
	 * Hides the input method from the focused view, or from the window when nothing has focus.
	 */
	public void hideSoftKeyboard() {
		View focused = getCurrentFocus();
		if (focused == null) {
			// With no focused view the decor view's token still names this window, so the call has
			// a target.
			focused = getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without the service nothing is hidden.
		if (imm != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
}
