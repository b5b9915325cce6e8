/*
 * Sends a touch-down to a spinner field whose listeners are attached but whose callback was never
 * set. The test has no assert, so it passes as long as dispatching the event throws nothing.
 */
package com.evdelia.webaxn.ui;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class SpinnerFieldTest {

	@Test
	public void aTouchBeforeACallbackIsSetStillReachesTheSpinner() {
		UiNode model = new UiNode(1.0f);
		model.showing = true;
		SpinnerField field = new SpinnerField(RuntimeEnvironment.getApplication(), model, null);
		field.attachListeners();

		field.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
