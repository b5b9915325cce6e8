/*
 * Places a DisplayItem field on an absolute-layout canvas instead of a linear layout. It uses the
 * short constructor, so the builder sets model, value and style one call at a time. Position and
 * size go through the field's AbsoluteLayout.LayoutParams. The page is read from the renderer's
 * form state only when the field is added.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * A text input field (depth 3) on a row's absolute canvas, built step by step by
 * ElementContainer.addEditElement. Its value API is DisplayItem's, so a page reads both alike.
 */
public class EditElement extends DisplayItem {

	private ActionContext layoutManager;

	public EditElement(Context context, LayoutNode node, ActionContext layoutManager) {
		super(context);
		// The manager is kept only for addToContainer, which reads the current page from it.
		this.layoutManager = layoutManager;
	}

	/**
	 * Measures the field: a positive width or height is kept, any other is the field's own.
	 */
	@Override
	public void finalizeLayoutParams(AbsoluteLayout.LayoutParams lp) {
		placeView(editText, lp);
	}

	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {
		((AbsoluteLayout.LayoutParams) editText.getLayoutParams()).x = lp.x;
		((AbsoluteLayout.LayoutParams) editText.getLayoutParams()).y = lp.y;
	}

	/**
	 * The field joins the page being built, which is the renderer's current page.
	 */
	@Override
	public void addToContainer() {
		page = layoutManager.formState.getPage();
		editText.bind(callback, model, page);
		container.addView(editText);
		container.invalidate();
	}

	@Override
	public void setPadding(Margins margins) {
		padView(editText, margins);
	}

	/**
	 * The field grows to the rows; its height is measured again at its width.
	 */
	@Override
	public void setRows(int rows) {
		super.setRows(rows);
		// The field must already carry AbsoluteLayout params from its placement. Width, x and y
		// are kept, and the height becomes WRAP_CONTENT.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) editText.getLayoutParams();
		placeView(editText, new AbsoluteLayout.LayoutParams(lp.width, AbsoluteLayout.LayoutParams.WRAP_CONTENT, lp.x, lp.y));
	}
}
