/*
 * Every tap goes first to ClickActionHandler.record, which decides whether the callback hears it,
 * and the button's selected state then mirrors ClickActionHandler.isRecording. Whether the button
 * listens is set at construction from model.showing. enable and disable then switch showing and
 * the listener, and restore or dim the alpha when model.disabled is set, so the three must be kept
 * in step.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.evdelia.webaxn.utils.ClickActionHandler;

import unnamed.UiNode;

/**
 * A capture button (depth 9) in a linear layout, labelled with the server text. The first tap
 * starts recording from the microphone; the next one stops it, keeps the recording in
 * ClickActionHandler.capturedData for the next submit (ClickActionHandler.record) and reports the
 * click, so the node's action runs. AudioCaptureView is the same button on a row's absolute canvas.
 */
public class MediaCaptureView extends BaseWidget {

	protected Button button;
	protected UiNode model;
	private LayoutBounds bounds;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The callback hears the tap only when record returns true, which is the stopping tap
			// once the recording is kept; the starting tap goes no further.
			if (ClickActionHandler.record(MediaCaptureView.this, context)) {
				callback.onWidgetClicked(MediaCaptureView.this);
			}
			// This runs after every tap, whatever record returned, so the button shows as selected
			// exactly while a recording is running.
			button.setSelected(ClickActionHandler.isRecording());
		}
	};

	protected MediaCaptureView(Context context, UiNode model) {
		super(context);
		this.model = model;
		button = new Button(context);
		button.setText(model.scheme);
		button.setTag(model);
		// A hidden node still gets its button, but it is dimmed to model.opacity, cannot be
		// clicked and is marked disabled, so a later enable restores full alpha.
		if (model.showing) {
			button.setOnClickListener(clickListener);
		} else {
			button.setClickable(false);
			setViewAlpha(button, model.opacity);
			model.disabled = true;
		}
	}

	public MediaCaptureView(Context context, UiNode model, LayoutBounds bounds) {
		this(context, model);
		this.bounds = bounds;
	}

	@Override
	public void addToContainer() {
		addLinear(button, model, bounds);
	}

	@Override
	public void bindModel(UiNode model) {
		paintBackground(button, model, model.imageData);
	}

	@Override
	public View getView() {
		return button;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void disable() {
		model.showing = false;
		button.setOnClickListener(null);
		button.setClickable(false);
		if (model.disabled) {
			setViewAlpha(button, model.opacity);
		}
	}

	@Override
	public void enable() {
		model.showing = true;
		button.setOnClickListener(clickListener);
		if (model.disabled) {
			setViewAlpha(button, fullAlpha);
			model.disabled = false;
		}
	}
}
