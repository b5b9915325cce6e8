package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class ImageItemViewTest {

	@Test
	public void thePressedColourGoesWhenATouchIsCancelledOrLifted() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode model = new UiNode(1.0f);
		model.depth = 13;
		model.src = "media-sent";
		ImageItemView image = new ImageItemView(context, model, new LayoutBounds());
		image.enable();
		View view = image.getView();

		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertNull(view.getBackground());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertNull(view.getBackground());
	}
}
