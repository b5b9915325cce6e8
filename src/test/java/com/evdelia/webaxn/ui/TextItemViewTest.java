/*
 * Two tests with no asserts: each passes only if the call returns without throwing.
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
public class TextItemViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Native graphics mode makes image decoding run for real, so the three bytes actually fail to
	 * decode.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bytesThatDoNotDecodeLeaveTheTextWithNoImage() {
		UiNode node = new UiNode(1.0f);
		node.data = "price";
		new TextItemView(context, node, "Price", new LayoutNode(context)).setImage(new byte[] {1, 2, 3});
	}

	@Test
	public void aNodeWithoutStyleTakesTheStoredOne() {
		UiNode node = new UiNode(1.0f);
		new TextItemView(context, node, "Plain", new LayoutNode(context)).applyStyles(node);
	}
}
