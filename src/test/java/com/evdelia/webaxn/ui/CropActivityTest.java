/*
 * Runs CropActivity on a 200×200 red capture served through the shadow ContentResolver, presses
 * its OK button and checks the image written back to the same Uri. The result must be square, a
 * little smaller than the overlay view's shorter side, transparent at its corner and red at its
 * centre. okButton finds the button by its label because the test holds no reference to it.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

	@Test
	public void okReturnsTheCircleInsideTheRingOverTheCapture() throws Exception {
		Uri capture = Uri.parse("content://test/capture.png");
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The same Uri is both readable and writable: the PNG is read from it and the result is
		// written into saved.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(capture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(capture, saved);
		Intent intent = new Intent().setData(capture).putExtra(CropActivity.EXTRA_FROM_CAMERA, true);
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

		okButton(activity.getWindow().getDecorView()).performClick();
		// The crop finishes asynchronously, so the loop sleeps and idles the main looper up to 100
		// times, about five seconds, until the activity is finishing.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap circle = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
		int size = Math.min(activity.overlayView.getWidth(), activity.overlayView.getHeight());
		// The width must fall strictly between size − 20 and size; for example, a 480 px overlay
		// allows 461 to 479.
		assertTrue(circle.getWidth() > size - 20 && circle.getWidth() < size);
		assertEquals(circle.getWidth(), circle.getHeight());
		assertEquals(0, circle.getPixel(0, 0));
		assertEquals(Color.RED, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
	}

	/**
	 * A depth-first search of the view tree for the first Button whose text is exactly "OK"; it
	 * returns null if there is none.
	 */
	private static Button okButton(View view) {
		if (view instanceof Button && "OK".equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = okButton(((ViewGroup) view).getChildAt(i));
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
