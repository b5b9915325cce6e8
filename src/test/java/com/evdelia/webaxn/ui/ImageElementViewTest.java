/*
 * Binds a UiNode carrying a 400×100 PNG and a minWidth of 100 to an ImageElementView inside a
 * 300×400 area. It then checks that the image view is laid out at that width, with the height
 * scaled to keep the picture's shape.
 */
package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.TextStyle;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageElementViewTest {

	@Test
	public void aWidthBelowThePicturesKeepsItsShape() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode model = new UiNode(1.0f);
		model.textStyle = new TextStyle(context, 1.0f);
		model.minWidth = "100";
		model.data = "wide";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		model.imageData = png.toByteArray();
		LayoutBounds bounds = new LayoutBounds();
		bounds.rect = new Rect(0, 0, 300, 400);
		// The view is given its model, container and bounds first; bindModel afterwards is the
		// call under test.
		ImageElementView image = new ImageElementView(context, bounds);
		image.setModel(model);
		image.setContainer(new LinearLayout(context));
		image.addToContainer();
		image.bind(null, bounds);

		image.bindModel(model);

		assertEquals(100, image.getImageView().getLayoutParams().width);
		// The height keeps the 4:1 shape: 100 × 100 / 400 = 25.
		assertEquals(25, image.getImageView().getLayoutParams().height);
	}
}
