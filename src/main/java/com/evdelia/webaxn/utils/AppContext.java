/*
 * Callback contract from widgets to the page controller. Widgets report user events (clicks, item
 * selections, touches, swipes and taps) and requests such as opening media or moving input to
 * another field. Each call carries the widget or its UiNode model, so the controller can find the
 * page element involved. processAction is the one entry that no user gesture triggers.
 */
package com.evdelia.webaxn.utils;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.SpinnerField;

import unnamed.AppState;
import unnamed.LayoutNode;
import unnamed.UiNode;

/**
 * What a widget tells the page controller: clicks, selections, gestures, media to open and timed
 * actions. The controller's dispatcher implements it.
 */
public interface AppContext {

	void onWidgetClicked(BaseWidget widget);

	void onNodeClick(UiNode model);

	void onDetailClick(UiNode model);

	void onItemSelected(BaseWidget widget, String value, UiNode model);

	void onTouched(SpinnerField field);

	/** A swipe on the model with the action and target its gesture names. */
	void onSwipe(UiNode model, String action, String target);

	void onTap(String action);

	void openMedia(String url, String title, UiNode model);

	/** A timed action that fired on its own. */
	void processAction(PageAction action, AppState state, LayoutNode page);

	/** Moves input to the field named by target (backspace at the start of a box). */
	void bind(UiNode field, String target, LayoutNode page);
}
