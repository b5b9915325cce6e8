package com.evdelia.webaxn.utils;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.ElementContainer;
import com.evdelia.webaxn.ui.OptionGroupView;
import com.evdelia.webaxn.ui.RadioChoiceField;
import com.evdelia.webaxn.ui.RadioGroupView;
import com.evdelia.webaxn.ui.SelectionField;
import com.evdelia.webaxn.ui.SpinnerField;
import com.evdelia.webaxn.ui.TextElement;

import unnamed.AppState;
import unnamed.LayoutNode;
import unnamed.UiNode;

/**
 * What a widget tells the page controller: clicks, selections, gestures, media to open and timed
 * actions. The controller's dispatcher implements it.
 */
public interface AppContext {

	void handleClick(ElementContainer container);

	void onWidgetClicked(BaseWidget widget);

	void onWidgetClick(BaseWidget widget);

	void onElementClick(TextElement element);

	void onItemClick(BaseWidget widget);

	void onNodeClick(UiNode model);

	void onDetailClick(UiNode model);

	void onAction(UiNode model);

	void onCheckedStateChanged(OptionGroupView group);

	void onOptionSelected(OptionGroupView group, String value, UiNode model);

	void onStateChanged(SelectionField field);

	void onItemSelected(BaseWidget widget, String value, UiNode model);

	void onTouched(SpinnerField field);

	void onOptionClick(RadioGroupView group, String value, UiNode model);

	void onSelectionChanged(RadioGroupView group);

	void onValueChanged(RadioChoiceField field);

	void onValueSelected(RadioChoiceField field, String value, UiNode model);

	/** A swipe on the model with the action and target its gesture names. */
	void onSwipe(UiNode model, String action, String target);

	void onTap(String action);

	void openMedia(String url, String title, UiNode model);

	/** A timed action that fired on its own. */
	void processAction(PageHolder action, AppState state, LayoutNode page);

	/** Moves input to the field named by target (backspace at the start of a box). */
	void bind(UiNode field, String target, LayoutNode page);
}
