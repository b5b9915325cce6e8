/*
 * One placed element in the layout tree: its model, its widget, its position and measured size,
 * and links to its parent and children. Width and height start as the ViewGroup WRAP_CONTENT and
 * MATCH_PARENT markers. bounds comes with its own empty Rect, so callers can read bounds.rect
 * straight away.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Vector;

import unnamed.UiNode;

/**
 * Layout node whose width starts as WRAP_CONTENT and height as MATCH_PARENT.
 */
public class LayoutNode {

	public LayoutBounds bounds;
	public int top;
	public int left;
	public int y;
	public int x;
	public int width;
	public int height;
	public int viewWidth;
	public int viewHeight;
	public boolean visible;
	public Context context;
	/**
	 * This can be null, and both countVisibleChildren and LayoutContainer's alignment skip such
	 * nodes.
	 */
	public UiNode model;
	public BaseWidget view;
	public int row, column, count;
	public int maxRight, fixedHeight, baseline, contentBottom, totalHeight;
	public LayoutNode parent;
	public Vector<LayoutNode>  children;
	
	public boolean selected;
	public LayoutNode(Context context) {

		this.context = context;
		
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		selected = false;
		children = new Vector<LayoutNode>();
		bounds = new LayoutBounds();
		bounds.rect = new Rect();
	}
	/**
	 * Counts children whose model has scrollable set. Null children and null models are skipped,
	 * and an empty list gives 0.
	 */
	public int countVisibleChildren(){
		int count=0;
		
		if(children!=null&&children.size()>0)
		{
			for(int i=0;i<children.size();i++)
			{
				LayoutNode child = children.elementAt(i);
				// The flag counted is scrollable, not visible, the same one LayoutContainer uses
				// to hide a child.
				if(child!=null&&child.model!=null&&child.model.scrollable) count++;			
			}
		}
		return count; 
	}

}
