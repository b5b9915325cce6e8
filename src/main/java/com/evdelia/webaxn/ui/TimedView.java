/*
 * The constructor creates the TextView and then binds, so the text shows the construction time at
 * once. bindModel sets the tag and colour before calling refresh, and refresh formats the current
 * clock time with the model's pattern in the device's default locale. enable and disable only
 * change the alpha.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.UiNode;

/**
 * A timed text (depth 30, kept in the page's extraChildren): it shows the time of its last refresh
 * in the model's format (a date pattern, "HH:mm" when unset). FormState.updateTimedViews refreshes
 * it whenever a response for its form arrives. This is the linear twin, added to a LinearLayout.
 */
public class TimedView extends BaseWidget {

	UiNode model;
	TextView textView;

	public TimedView(Context context, UiNode model) {
		super(context);
		this.model = model;
		textView = new TextView(context);
		bindModel(model);
	}

	public void refresh() {
		// A new SimpleDateFormat is built on each call; with "HH:mm" at five past two in the
		// afternoon the text is "14:05". A pattern SimpleDateFormat cannot parse makes it throw.
		String pattern = TextUtils.isEmpty(model.format) ? "HH:mm" : model.format;
		textView.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()));
	}

	@Override
	public void bindModel(UiNode um) {
		model = um;
		textView.setTag(um);
		if (um.textStyle.hasTextColor())
			textView.setTextColor(opaqueColor(um.textStyle.getTextColor()));
		refresh();
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public View getView() {
		return textView;
	}

	@Override
	public void addToContainer() {
		container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void enable() {
		setViewAlpha(textView, fullAlpha);
	}

	@Override
	public void disable() {
		setViewAlpha(textView, model.opacity);
	}
}
