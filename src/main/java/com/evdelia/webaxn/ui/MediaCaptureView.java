package com.evdelia.webaxn.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;

import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import unnamed.UiNode;

/**
 * A capture button (depth 9) in a linear layout, labelled with the server text. The first tap
 * starts recording from the microphone; the next one stops it, keeps the recording in
 * ClickActionHandler.capturedData for the next submit and reports the click, so the node's action
 * runs. AudioCaptureView is the same button on a row's absolute canvas.
 */
public class MediaCaptureView extends BaseWidget {

	protected Button button;
	protected UiNode model;
	private LayoutBounds bounds;
	private MediaRecorder recorder;
	private File file;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recorder == null) {
				startCapture();
			} else {
				stopCapture();
				callback.onWidgetClicked(MediaCaptureView.this);
			}
		}
	};

	protected MediaCaptureView(Context context, UiNode model) {
		super(context);
		this.model = model;
		button = new Button(context);
		button.setText(model.scheme);
		button.setTag(model);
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

	private void startCapture() {
		file = new File(context.getCacheDir(), "capture.3gp");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			button.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	private void stopCapture() {
		try {
			recorder.stop();
			InputStream in = new FileInputStream(file);
			ClickActionHandler.capturedData = ViewUtils.readBytes(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		file.delete();
		button.setSelected(false);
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
