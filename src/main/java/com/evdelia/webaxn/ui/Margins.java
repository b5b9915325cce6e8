/*
 * A plain holder of four pixel edge sizes. The constructor stores them as given and keeps no
 * density.
 */
package com.evdelia.webaxn.ui;

/**
 * Four edge sizes in pixels (left, top, right, bottom), already resolved at the given density.
 */
public class Margins {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Margins(int left, int top, int right, int bottom, float density) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
