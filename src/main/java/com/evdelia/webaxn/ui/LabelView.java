/*
 * Shows a tappable label for a choice field and keeps the chosen value apart from the shown text.
 * A click only reports to callback.onWidgetClicked, and opening the list is the job of showPopup.
 * A pick in the dialog updates the text and value, then reports onItemSelected. setModel, disable
 * and enable switch the listeners and the dimmed look, and model.disabled records that the alpha
 * was lowered.
 */
package com.evdelia.webaxn.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import unnamed.DataRecord;
import unnamed.UiNode;

/**
 * A select field (depth 6) in a linear layout: a label showing the server text whose click opens
 * a popup list of the node's entries. Picking one shows its title; the field's value is the
 * entry's subtitle, else its title. SelectElement is the same field on a row's absolute canvas.
 */
public class LabelView extends SingleViewWidget {

	protected TextView textView;
	protected UiNode model;
	private String value;
	private LayoutBounds bounds;

	/**
	 * A single listener instance is used, so enable reattaches the same one that disable removed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callback.onWidgetClicked(LabelView.this);
		}
	};

	/** The model comes with setModel. */
	protected LabelView(Context context) {
		super(context);
		textView = new TextView(context);
	}

	public LabelView(Context context, UiNode model, LayoutBounds bounds) {
		this(context);
		this.bounds = bounds;
		setModel(model);
	}

	/**
	 * Shows the server text in the page style. The value starts as the node's value, "" without
	 * one. A node that is not showing takes no clicks and is dimmed.
	 */
	public void setModel(UiNode model) {
		this.model = model;
		// The label shows scheme, not value, so until a pick the label text and getValue can
		// differ.
		value = (model.value != null) ? model.value : "";
		textView.setText(model.scheme);
		textView.setTag(model);
		styleText(textView, model);
		if (model.showing) {
			textView.setOnClickListener(clickListener);
			// touchListener is inherited from the base class.
			textView.setOnTouchListener(touchListener);
		} else {
			textView.setClickable(false);
			setViewAlpha(textView, model.opacity);
			model.disabled = true;
		}
	}

	public boolean hasPopup() {
		// This is true for one entry or more.
		return model.entries.size() > 0;
	}

	/**
	 * Lists the entries' titles; a pick becomes the value and is reported like a selection.
	 */
	public void showPopup() {
		String[] titles = new String[model.entries.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = model.entries.elementAt(i).title;
		}
		new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataRecord entry = model.entries.elementAt(which);
				// For example, an entry titled "Blue" with subtitle "B" shows Blue and makes the
				// value B. Without a subtitle, both are Blue.
				value = (entry.subtitle != null) ? entry.subtitle : entry.title;
				textView.setText(entry.title);
				callback.onItemSelected(LabelView.this, value, model);
			}
		}).show();
	}

	public String getValue() {
		return value;
	}

	public void setBackgroundImage(byte[] image) {
		paintBackground(textView, model, image);
	}

	@Override
	public void addToContainer() {
		addLinear(textView, model, bounds);
	}

	@Override
	public void bindModel(UiNode model) {
		setBackgroundImage(model.imageData);
	}

	@Override
	public View getView() {
		return textView;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void disable() {
		model.showing = false;
		textView.setOnClickListener(null);
		textView.setOnTouchListener(null);
		textView.setClickable(false);
		// As in DisplayItem, disable dims only when disabled is already recorded.
		if (model.disabled) {
			setViewAlpha(textView, model.opacity);
		}
	}

	@Override
	public void enable() {
		model.showing = true;
		textView.setOnClickListener(clickListener);
		textView.setOnTouchListener(touchListener);
		if (model.disabled) {
			setViewAlpha(textView, fullAlpha);
			model.disabled = false;
		}
	}
}
