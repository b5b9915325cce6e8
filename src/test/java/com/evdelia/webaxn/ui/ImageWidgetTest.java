/*
 * Builds an ImageWidget for one node, then binds a second node whose rawBody holds a 4×4 red PNG,
 * and checks that the image view now shows that bitmap.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class ImageWidgetTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewModelShowsItsOwnImage() {
		Context context = RuntimeEnvironment.getApplication();
		LayoutNode host = new LayoutNode(context);
		// The host area is set before the widget is built, which is when the widget receives the
		// host.
		host.bounds.rect.set(0, 0, 480, 800);
		ImageWidget widget = new ImageWidget(context, new UiNode(1.0f), host);
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		UiNode next = new UiNode(1.0f);
		next.rawBody = png.toByteArray();
		widget.bindModel(next);
		// Only pixel (0, 0) is read; red there shows the drawable came from next.rawBody rather
		// than from the first node.
		assertEquals(Color.RED, ((BitmapDrawable) widget.getImageView().getDrawable()).getBitmap().getPixel(0, 0));
	}
}
