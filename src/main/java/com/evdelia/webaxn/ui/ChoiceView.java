/*
 * Lays out an autocomplete box beside a progress bar; ListLoadTask fills entries and
 * FilterableListAdapter filters them, and a pick counts only while the box text still equals its
 * label.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import unnamed.UiNode;

/**
 * A choice from a list loaded from the node's url (depth 35): a text box that offers the entries
 * whose name contains the typed text, with a progress spinner while the list loads. The value is
 * the id of the entry picked last while the box shows its name, else "".
 */
public class ChoiceView extends BaseWidget {

	/**
	 * The same list object is handed to the adapter, so both see what is loaded into it.
	 */
	ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
	View progressView;
	FilterableListAdapter adapter;
	private UiNode model;
	private LayoutBounds bounds;
	private LinearLayout layout;
	private AutoCompleteTextView input;
	private ListEntry picked;

	public ChoiceView(Context context, UiNode model, LayoutBounds bounds) {
		super(context);
		this.model = model;
		this.bounds = bounds;
		layout = new LinearLayout(context);
		input = new AutoCompleteTextView(context);
		// Suggestions start from the first typed character.
		input.setThreshold(1);
		adapter = new FilterableListAdapter(context, model, entries);
		input.setAdapter(adapter);
		input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked = (ListEntry) adapter.getItem(position);
				// Passing false sets the label without filtering, so the drop-down doesn't reopen
				// on it.
				input.setText(picked.label, false);
			}
		});
		// Width 0 with weight 1 lets the box take the space the progress bar leaves.
		layout.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		progressView = new ProgressBar(context);
		layout.addView(progressView);
	}

	public String getValue() {
		// Example: picking label Paris with key 7 gives 7; editing the text to Pari then gives "".
		return (picked != null && picked.label.equals(input.getText().toString())) ? picked.key : "";
	}

	/**
	 * Loads the list again; the spinner shows until it is in.
	 */
	@Override
	public void bindModel(UiNode model) {
		progressView.setVisibility(View.VISIBLE);
		// Uses the url of the model passed in, not the stored one.
		new ListLoadTask(this).execute((Object[]) new String[] { model.url });
	}

	@Override
	public void addToContainer() {
		addLinear(layout, model, bounds);
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void disable() {
		model.showing = false;
		input.setEnabled(false);
	}

	@Override
	public void enable() {
		model.showing = true;
		input.setEnabled(true);
	}
}
