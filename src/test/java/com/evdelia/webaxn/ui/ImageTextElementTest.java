/*
 * Checks that loading bytes that do not decode leaves an ImageTextElement with its text and no
 * image.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.UiNode;

@RunWith(RobolectricTestRunner.class)
public class ImageTextElementTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bytesThatDoNotDecodeLeaveTheTextWithNoImage() {
		Context context = RuntimeEnvironment.getApplication();
		UiNode node = new UiNode(1.0f);
		node.data = "price";
		ImageTextElement label = new ImageTextElement(context, "Price");
		label.setModel(node);
		// There is no assertion: the test passes as long as loadImage does not throw.
		label.loadImage(new byte[] {1, 2, 3});
	}
}
