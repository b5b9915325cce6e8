/*
 * Builds a vertical stack of child views on its own AbsoluteLayout, placing each child below the
 * previous one, then sizes and aligns the column. addToContainer adds the canvas, resets the
 * bounds and runs a first pass that builds every child through the layout manager. bind repeats
 * the pass on the existing children after the parent resizes. Both passes end in placeColumn,
 * which sets the column's height and width, shifts centred and right-aligned children and pushes
 * the final positions to their views. Children are read back through layoutNodes.get(0), so each
 * must have been processed before a re-bind.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

/**
 * Lays out the model's children in one vertical column on an AbsoluteLayout canvas, the
 * counterpart of ElementContainer's horizontal row, whose node, sizing and bounds it uses. Each
 * child is built into the canvas by ActionContext.processNode and read back from its first
 * layoutNodes entry; only bounds.top moves as children are placed.
 */
public class LayoutContainer extends ElementContainer {

	/** The column's own canvas; the row's views that ElementContainer makes go unused. */
	private AbsoluteLayout canvas;

	public LayoutContainer(Context context, UiNode model, ActionContext layoutManager,
			LayoutNode parentNode, LayoutBounds bounds) {
		super(context, model, layoutManager, parentNode, bounds);
		canvas = new AbsoluteLayout(context);
	}

	/**
	 * Attached as a row, then sized as on a bind: without a fixed height the column leaves out
	 * its vertical margins.
	 */
	@Override
	public void attachToParent(LayoutNode node, LayoutBounds bounds) {
		super.attachToParent(node, bounds);
		resizeToBounds(node, bounds);
	}

	@Override
	public void addToContainer() {
		// The canvas starts at the root node's size and position, and placeColumn replaces them
		// later.
		container.addView(canvas, new AbsoluteLayout.LayoutParams(rootNode.viewWidth, rootNode.viewHeight,
				rootNode.x, rootNode.y));
		// A fresh bounds object is used, so the column's cursor is not shared with the bounds the
		// container was attached with.
		bounds = new LayoutBounds();
		resetBounds();
		layoutChildren(true);
		// A hidden model is built first and then disabled, so its children exist and are switched
		// off too.
		if (!model.showing) {
			disable();
		}
	}

	@Override
	public void bind(LayoutNode node, LayoutBounds parentBounds) {
		// Unlike addToContainer, this reuses the bounds object, and resetBounds puts its cursor
		// back at the start.
		resizeToBounds(rootNode, parentBounds);
		resetBounds();
		layoutChildren(false);
	}

	/**
	 * Stacks the children from the top. On the first pass every child is built; on a re-bind
	 * containers lay themselves out again and leaves keep their size and only move.
	 */
	private void layoutChildren(boolean build) {
		// A null children list skips straight to placeColumn.
		for (int i = 0; model.children != null && i < model.children.size(); i++) {
			UiNode currentNode = model.children.elementAt(i);
			// These types have no view.
			if (currentNode.depth == 7 || currentNode.depth == 23 || currentNode.depth == 24
					|| currentNode.depth == 28)
				continue;
			// span is the column width taken from the bounds, and every margin below is resolved
			// against it.
			int span = bounds.rect.width();
			LayoutNode childNode;
			if (build) {
				layoutManager.processNode(currentNode, canvas, rootNode, bounds);
				// processNode must add a layout node to currentNode.layoutNodes, and the first one
				// is the node this column positions.
				childNode = currentNode.layoutNodes.get(0);
			} else {
				childNode = currentNode.layoutNodes.get(0);
				// Nested containers reposition and resize themselves against these bounds, while
				// leaves only get a new x and y.
				if (childNode.view instanceof ElementContainer) {
					childNode.view.bind(rootNode, bounds);
				} else {
					// x uses resolveWidth and y uses resolveLeft, the same two values that the
					// footprint and totalHeight below add in.
					childNode.x = bounds.left + currentNode.resolveWidth(span);
					childNode.y = bounds.top + currentNode.resolveLeft(span);
				}
			}
			// Hidden children are collapsed and take no room in the column.
			try {
				// An exception here, for example from a child without a widget, is swallowed, and
				// the child is laid out as shown.
				if (!currentNode.scrollable) {
					currentNode.view.getView().setVisibility(View.GONE);
					childNode.viewHeight = 0;
					childNode.viewWidth = 0;
					childNode.totalHeight = 0;
					// continue skips the cursor update, so the next child takes the hidden child's
					// place.
					continue;
				}
				currentNode.view.getView().setVisibility(View.VISIBLE);
			} catch (Exception ex) {
			}
			childNode.totalHeight = childNode.viewHeight + currentNode.resolveLeft(span)
					+ currentNode.resolveTop(span);
			// The cursor moves below the child and its bottom margin. A child at y 10, height 100
			// and margin 5 moves it to 115.
			bounds.top = childNode.y + childNode.viewHeight + currentNode.resolveTop(span);
			// The footprint is the view width plus resolveWidth and resolveHeight. For example,
			// width 200 with 10 and 10 gives 220, which becomes maxWidth if it was smaller.
			int footprint = childNode.viewWidth + currentNode.resolveWidth(span)
					+ currentNode.resolveHeight(span);
			if (bounds.maxWidth < footprint)
				bounds.maxWidth = footprint;
		}
		// This runs on both passes, also when no child was placed.
		placeColumn();
	}

	/**
	 * Sizes the column to its content, unless minWidth or minHeight keep it larger, then aligns
	 * each child by its hAlign inside the inner width.
	 */
	private void placeColumn() {
		// contentBottom is the cursor after the last child plus the top padding resolved at the
		// current width.
		rootNode.contentBottom = bounds.top + model.resolvePaddingTop(rootNode.viewWidth);
		// The width shrinks to the widest footprint plus resolveRight and resolveBottom only when
		// minWidth is absent or "equal" and rootNode.visible is false.
		if ((model.minWidth == null || model.minWidth.equals("equal")) && !rootNode.visible) {
			rootNode.viewWidth = bounds.maxWidth + model.resolveRight(rootNode.viewWidth)
					+ model.resolveBottom(rootNode.viewWidth);
		}
		// Without minHeight the height is the content height. With one, the height grows to
		// contentBottom when it is smaller, so the column is never shorter than its content.
		if (model.minHeight == null || rootNode.viewHeight < rootNode.contentBottom) {
			rootNode.viewHeight = rootNode.contentBottom;
		}
		// innerWidth subtracts the same two resolved values that were added to the width above.
		int innerWidth = rootNode.viewWidth
				- (model.resolveRight(rootNode.viewWidth) + model.resolveBottom(rootNode.viewWidth));
		for (int c = 0; c < rootNode.children.size(); c++) {
			LayoutNode child = rootNode.children.elementAt(c);
			// Hidden children and nodes without a model keep their x.
			if (child.model == null || !child.model.scrollable)
				continue;
			int span = bounds.rect.width();
			int free = innerWidth - (child.viewWidth + child.model.resolveWidth(span)
					+ child.model.resolveHeight(span));
			// For example, an inner width of 300 and a footprint of 220 leave 80: a centred child
			// moves 40 and a right-aligned one moves 80. A child as wide as the inner width or
			// wider stays put, and any other hAlign means left.
			if (free > 0) {
				if (child.model.hAlign.equalsIgnoreCase("C") || child.model.hAlign.equalsIgnoreCase("Center")) {
					child.x += free / 2;
				} else if (child.model.hAlign.equalsIgnoreCase("R") || child.model.hAlign.equalsIgnoreCase("Right")) {
					child.x += free;
				}
			}
			if (child.view != null)
				child.view.updateLayoutParams(new AbsoluteLayout.LayoutParams(child.viewWidth, child.viewHeight,
						child.x, child.y));
		}
		// This class's updateLayoutParams ignores sizes below 1, so a zero height keeps the
		// canvas's previous height.
		updateLayoutParams(new AbsoluteLayout.LayoutParams(rootNode.viewWidth, rootNode.viewHeight,
				rootNode.x, rootNode.y));
		// The background is applied again after each pass.
		bindModel(model);
	}

	/**
	 * Position is always copied, size only when positive.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
		// The canvas has no layout params before it is added, so a call made then does nothing.
		if (canvas.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) canvas.getLayoutParams();
			params.x = layoutParams.x;
			params.y = layoutParams.y;
			if (layoutParams.width > 0)
				params.width = layoutParams.width;
			if (layoutParams.height > 0)
				params.height = layoutParams.height;
			canvas.setLayoutParams(params);
		}
	}

	/**
	 * The model's own padding is already in the bounds the children are placed in; padding set
	 * here (the parent's share of spare width) moves them further in.
	 */
	@Override
	public void setPadding(Margins padding) {
		super.setPadding(padding);
		canvas.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	/**
	 * A backgroundCorners background wins over the style's background colour.
	 */
	@Override
	public void bindModel(UiNode currentNode) {
		if (currentNode.backgroundCorners != null) {
			// The drawable is stored in the inherited field as well as set on the canvas.
			backgroundDrawable = ViewUtils.createBackgroundDrawable(currentNode.backgroundCorners, backgroundColor);
			canvas.setBackgroundDrawable(backgroundDrawable);
		} else if (currentNode.textStyle.hasBackgroundColor()) {
			canvas.setBackgroundColor(opaqueColor(currentNode.textStyle.getBackgroundColor()));
		}
	}

	@Override
	public View getView() {
		return canvas;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void enable() {
		model.showing = true;
		// The children are switched first, and the canvas alpha is restored only if disabled was
		// recorded.
		ElementContainer.setChildrenEnabled(model, true);
		if (model.disabled) {
			setViewAlpha(canvas, fullAlpha);
			model.disabled = false;
		}
	}

	@Override
	public void disable() {
		model.showing = false;
		ElementContainer.setChildrenEnabled(model, false);
		// Unlike the leaf widgets, this always dims and records disabled, so the next enable
		// restores full alpha.
		setViewAlpha(canvas, model.opacity);
		model.disabled = true;
	}
}
