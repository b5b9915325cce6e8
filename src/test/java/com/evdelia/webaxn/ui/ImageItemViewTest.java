/*
 * Three checks on ImageItemView. The pressed background must go on both cancel and lift, and a
 * second caption must replace the first while undecodable bytes add no image. A view with a
 * background colour must also get its click listener back after disable then enable. The image
 * helper gives each view 480×800 bounds, a text style and a LinearLayout container.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class ImageItemViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ImageItemView image(UiNode node) {
		LayoutBounds bounds = new LayoutBounds();
		bounds.rect = new Rect(0, 0, 480, 800);
		node.textStyle = new TextStyle(context, 1.0f);
		ImageItemView view = new ImageItemView(context, node, bounds);
		view.setContainer(new LinearLayout(context));
		return view;
	}

	@Test
	public void thePressedColourGoesWhenATouchIsCancelledOrLifted() {
		UiNode model = new UiNode(1.0f);
		model.depth = 13;
		model.src = "media-sent";
		// This view is built with empty LayoutBounds and no container, unlike the ones from the
		// helper.
		ImageItemView image = new ImageItemView(context, model, new LayoutBounds());
		image.enable();
		View view = image.getView();

		// Each DOWN is followed by either CANCEL or UP, and the background must be null after
		// both.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertNull(view.getBackground());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertNull(view.getBackground());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSecondCaptionReplacesTheFirstAndBytesThatDoNotDecodeLeaveIt() {
		ImageItemView view = image(new UiNode(1.0f));
		view.setCaption("One");
		view.setCaption("Two");
		view.loadImage(new byte[] {1, 2, 3});
		// The count stays at 2: the second caption does not add a child, and the bytes {1, 2, 3}
		// do not either.
		assertEquals(2, ((ViewGroup) view.getView()).getChildCount());
	}

	@Test
	public void aColouredImageOpensItsDetailsAgainOnceEnabled() {
		UiNode node = new UiNode(1.0f);
		node.backgroundColor = "#FF0000";
		ImageItemView view = image(node);
		view.updateModel(node);
		// Disable then enable must leave the click listener that updateModel set up for the
		// coloured node.
		view.disable();
		view.enable();
		assertTrue(view.getView().hasOnClickListeners());
	}
}
