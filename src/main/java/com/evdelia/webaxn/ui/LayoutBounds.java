/*
 * Plain public fields with no logic. The layout code advances them in place while placing one
 * parent's children.
 */
package com.evdelia.webaxn.ui;

import android.graphics.Rect;

/**
 * Area a layout node places its children in: the parent rectangle, the row cursor and the
 * largest child footprint of the current row.
 */
public class LayoutBounds {

	public Rect rect;
	public int left;
	public int top;
	public int maxWidth;
	public int maxHeight;
	public int minLeft;
	public int offsetX;
	public int offsetY;
	public int baseline;
	public LayoutNode current;
	public LayoutNode lastChild;
}
