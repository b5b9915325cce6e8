/*
 * Watches its own height while measuring to tell when the soft keyboard opens or closes, and
 * reports this to the ActionContext renderer with the current menu. It can also make visible again
 * the views listed in the renderer's view-to-menu map. The caller must supply the menu, the page
 * orientation and the renderer through the setters, because no callback is made while the renderer
 * is null.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.UiNode;

public class PageLayout extends FrameLayout {

	UiNode menu;	
	Context context;
	ActionContext renderer;
	final int keyboardThreshold = 150;// the threshold after which the menu will either show or hide
	HashMap<View, UiNode> viewMenus = new HashMap<View, UiNode>();
	private int pageOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;

	public PageLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Walks the renderer's map rather than this layout's own viewMenus, and only when a menu is
	 * set. Views whose menu is scrollable, or that have no menu, are shown again; non-scrollable
	 * entries are left as they are. Any exception, including one from a null renderer, is
	 * swallowed.
	 */
	public void refreshVisibility() {

		try {
			if (menu != null) {
				Iterator<Entry<View, UiNode>> entries = renderer.viewMenus.entrySet().iterator();
				while (entries.hasNext()) {
					final Map.Entry<View, UiNode> entry = entries.next();
					View innerView = entry.getKey();
					UiNode formerMenu = entry.getValue();
					if (formerMenu != null) {
						if (formerMenu.scrollable) {
							showView(innerView, formerMenu);
						}
					} else {
						if (innerView != null) {
							showView(innerView, null);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Prefers the view of the menu's own widget when it exists and falls back to the inner view
	 * otherwise.
	 */
	public void showView(View inner, UiNode formerMenu) {
		if ((formerMenu != null) && (formerMenu.view != null) && (formerMenu.view.getView() != null)) {
			formerMenu.view.getView().setVisibility(View.VISIBLE);
		} else {
			if (inner != null) {
				inner.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// On the first pass getHeight() is still 0, so a spec of at least 150 px takes the growing
		// branch and reports the keyboard as hidden.
		final int realHeight = MeasureSpec.getSize(heightMeasureSpec);
		final int currentHeight = getHeight();

		if(currentHeight > realHeight){
			// After setPageOrientation changes the orientation, the first height change only
			// records it and reports nothing, so a rotation is not taken for the keyboard; with no
			// rotation, going from 1200 to 900 px is a 300 px drop and reports it shown.
			if(lastOrientation == pageOrientation){
				if((currentHeight-realHeight) >= keyboardThreshold && renderer != null){
					renderer.onKeyboardVisibilityChanged(menu, true);
				}
			}else {
				lastOrientation = pageOrientation;
			}
		}
		else if(currentHeight < realHeight) {
			if(lastOrientation == pageOrientation ){
				if((realHeight - currentHeight) >= keyboardThreshold && renderer != null){
					renderer.onKeyboardVisibilityChanged(menu, false);
				}
			}else {
				lastOrientation = pageOrientation;
			}
		}

		// The normal measure pass always follows, whatever the check decided.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public void setMenu(UiNode menu) {
		this.menu = menu;
	}
	public void setPageOrientation(int orientation){
		pageOrientation = orientation;
	}
	public void setRenderingInstance(ActionContext renderer) {
		this.renderer = renderer;
	}
	private boolean pending;
}
