/*
 * Attaches a GestureDetector to a view it does not own and turns recognised gestures into callback
 * calls for the given model. The touch listener feeds every event to the detector, and its
 * GestureListener calls back into the package-private on methods. A swipe, double tap or long
 * press looks up a named gesture action on the node, while a single tap sends the node's tap
 * action. The widget shows nothing of its own, so bind, enable and disable do nothing.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.UiNode;

/**
 * Answers the gestures on the view of a node that has gesture handlers (ElementContainer makes
 * one for it; the node's own widget shows it). GestureListener reports each gesture with
 * the model; a swipe, double tap or long press runs the model's gesture action of that name
 * ("rightswipe", "leftswipe", "upswipe", "downswipe", "doubletap", "longpress") through the
 * callback, and a single tap sends the model's tapAction.
 */
public class GestureWidget extends BaseWidget {

	UiNode model;
	View view;
	private final GestureDetector detector;

	public GestureWidget(Context context, UiNode model, View view) {
		super(context);
		this.model = model;
		this.view = view;
		// GestureListener gets this widget so it can call the on methods below.
		detector = new GestureDetector(context, new GestureListener(this));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The parent may not take the touch until GestureListener lets it, on a show press
				// or a long press.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				// The detector's result is the listener's result, so events it does not consume go
				// on to the view's other handling.
				return detector.onTouchEvent(event);
			}
		});
	}

	void onSwipeRight(UiNode node) {
		runGestureAction(node, "rightswipe");
	}

	void onSwipeLeft(UiNode node) {
		runGestureAction(node, "leftswipe");
	}

	void onSwipeUp(UiNode node) {
		runGestureAction(node, "upswipe");
	}

	void onSwipeDown(UiNode node) {
		runGestureAction(node, "downswipe");
	}

	void onDoubleTap(UiNode node) {
		runGestureAction(node, "doubletap");
	}

	void onLongPress(UiNode node) {
		runGestureAction(node, "longpress");
	}

	void onSingleTap(UiNode node) {
		callback.onTap(node.tapAction);
	}

	private void runGestureAction(UiNode node, String gesture) {
		// A node without the map, or without an entry for this gesture, does nothing. A present
		// entry's action and target go to onSwipe whichever gesture fired.
		if (node.gestureActions != null && node.gestureActions.get(gesture) != null) {
			callback.onSwipe(node, node.gestureActions.get(gesture).action, node.gestureActions.get(gesture).target);
		}
	}

	@Override
	public void bindModel(UiNode model) {
	}

	@Override
	public void enable() {
	}

	@Override
	public void disable() {
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public View getView() {
		return view;
	}
}
