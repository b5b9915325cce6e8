/*
 * Checks BitmapCropper.cropCircleBitmap, which takes a picture and an overlay marked with a ring
 * colour and returns a square cut-out sized to the ring. Both tests draw the ring by hand, so the
 * expected size follows from where its pixels sit.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCropperTest {

	@Test
	public void cropsACircleWhoseRadiusIsFoundOnTheOverlayRing() {
		Bitmap overlay = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.BLACK);
		// The only ring pixel lies 30 left of the centre column 50 on the centre row, and the
		// asserted width of 60 is twice that; the corners come out transparent and the middle
		// keeps the red.
		overlay.setPixel(20, 50, Color.rgb(152, 189, 31));
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);

		Bitmap circle = BitmapCropper.cropCircleBitmap(picture, overlay, 100, 100);

		assertEquals(60, circle.getWidth());
		assertEquals(60, circle.getHeight());
		assertEquals(0, circle.getPixel(0, 0));
		assertEquals(0, circle.getPixel(59, 59));
		assertEquals(Color.RED, circle.getPixel(30, 30));
	}

	@Test
	public void aRingSmallerThanTheOverlayIsMeasuredWhereItIsFirstFound() {
		Bitmap overlay = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 200; x++) {
				// Marks the pixels within 1 of radius 10 around (100, 50); the leftmost marked
				// column is x = 90, so the expected width is 2 × 10 = 20.
				if (Math.abs(Math.hypot(x - 100, y - 50) - 10) < 1) {
					overlay.setPixel(x, y, Color.rgb(152, 189, 31));
				}
			}
		}

		Bitmap circle = BitmapCropper.cropCircleBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), overlay, 200, 100);

		assertEquals(20, circle.getWidth());
	}
}
