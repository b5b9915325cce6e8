/*
 * Keeps the shown text, the item list and selectedIndex together: setSelectedIndex is the only
 * place they change, addItem(int) and setValue choose an item through it, and a tap advances it
 * after reporting. The node decides whether taps work, how the text is aligned and styled, and
 * what is reported for each entry.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.ViewUtils;

import java.util.ArrayList;

import unnamed.CacheStore;
import unnamed.DataRecord;
import unnamed.UiNode;

/**
 * A single choice (depth 4, columns 1) on a row's absolute canvas: it shows one of its items and
 * each tap moves on to the next, from the last back to the first. Item i stands for the node's
 * entry i. SpinnerField is the same choice as a drop-down in a linear layout.
 */
public class CounterView extends SingleViewWidget {

	private TextView textView;
	private UiNode model;
	public ArrayList<String> items = new ArrayList<String>();
	/**
	 * Index into items of the shown item; the text stays empty until setSelectedIndex first runs.
	 */
	int selectedIndex;

	public CounterView(Context context, UiNode model, LayoutNode node) {
		super(context);
		this.model = model;
		textView = new TextView(context);
		textView.setSingleLine(true);
		textView.setGravity(getGravity() | Gravity.CENTER_VERTICAL);
	}

	public void addItem(String item) {
		items.add(item);
	}

	/**
	 * A number the counter starts at: it is added as the last item and shown.
	 */
	public void addItem(int number) {
		items.add(String.valueOf(number));
		// Example: after two text items, addItem(5) adds "5" at index 2 and shows it.
		setSelectedIndex(items.size() - 1);
	}

	/**
	 * Shows item i without reporting it; also puts the old item back when a request it started
	 * is cancelled.
	 */
	public void setSelectedIndex(int i) {
		selectedIndex = i;
		// i must lie within items, or get throws; setValue checks this itself.
		textView.setText(items.get(i));
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Shows the item a stored value names. The value is read by the option type stored for the
	 * field: "0" or none an index, "1" an entry's subtitle, "2" its title. Anything else shows the
	 * first item.
	 */
	public void setValue(String value) {
		int index = 0;
		String type = CacheStore.getInstance(context).getOptionType(model.name);
		try {
			// Example: type "1" and value "B" search the entries' subtitles for B.
			int mode = (type == null) ? 0 : Integer.parseInt(type);
			if (mode == 0) {
				index = Integer.parseInt(value);
			}
			// Skipped for mode 0; any mode other than 1 or 2 compares against null, matches
			// nothing and keeps index 0.
			for (int i = 0; mode != 0 && i < model.entries.size(); i++) {
				DataRecord entry = model.entries.elementAt(i);
				if (value.equals(mode == 1 ? entry.subtitle : mode == 2 ? entry.title : null)) {
					index = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An index past the items, such as 7 with 3 items, falls back to the first.
		setSelectedIndex((index >= 0 && index < items.size()) ? index : 0);
	}

	/**
	 * A tap shows the next item and reports the entry's url (the node's src without one), when the
	 * entry has a subtitle. A node that is not showing takes no taps and is dimmed.
	 */
	public void attachListeners() {
		if (model.showing) {
			textView.setOnClickListener(clickListener);
		} else {
			textView.setClickable(false);
			setViewAlpha(textView, model.opacity);
			// Records that the dimming was applied, for enable and disable to read.
			model.disabled = true;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reported before selectedIndex moves on, as SpinnerField does.
			int next = (selectedIndex + 1) % items.size();
			// Items beyond the node's entries report nothing but still advance.
			if (callback != null && next < model.entries.size()) {
				DataRecord entry = model.entries.elementAt(next);
				if (!TextUtils.isEmpty(entry.subtitle)) {
					// An entry's own url wins; an empty one falls back to the node's src.
					callback.onItemSelected(CounterView.this, TextUtils.isEmpty(entry.url) ? model.src : entry.url, model);
				}
			}
			setSelectedIndex(next);
		}
	};

	public void setModel(UiNode model) {
		this.model = model;
		styleText(textView, model);
	}

	/**
	 * Gravity from hAlign (letter or word): C centre, R right, else left; rtl swaps left and right.
	 */
	private int getGravity() {
		if ("C".equalsIgnoreCase(model.hAlign) || "Center".equalsIgnoreCase(model.hAlign)) {
			return Gravity.CENTER_HORIZONTAL;
		}
		boolean right = "R".equalsIgnoreCase(model.hAlign) || "Right".equalsIgnoreCase(model.hAlign);
		// Example: hAlign R gives RIGHT, but LEFT when rtl; hAlign L or none gives RIGHT when rtl.
		return (right != rtl) ? Gravity.RIGHT : Gravity.LEFT;
	}

	/**
	 * Measures the counter: a positive width or height is kept; otherwise it is as wide as its
	 * widest item and as high as its text.
	 */
	@Override
	public void finalizeLayoutParams(AbsoluteLayout.LayoutParams lp) {
		int w = lp.width;
		if (w <= 0) {
			for (String item : items) {
				// The widest item sets the width, so the counter keeps one size as taps cycle;
				// ceil keeps a fractional width from clipping.
				w = Math.max(w, (int) Math.ceil(textView.getPaint().measureText(item)));
			}
			w += textView.getPaddingLeft() + textView.getPaddingRight();
		}
		placeView(textView, new AbsoluteLayout.LayoutParams(w, lp.height, lp.x, lp.y));
	}

	public void setBackgroundImage(byte[] image) {
		paintBackground(textView, model, image);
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
		textView.setClickable(false);
		// disable never sets model.disabled, so it only dims a counter attachListeners already
		// marked.
		if (model.disabled) {
			setViewAlpha(textView, model.opacity);
		}
	}

	@Override
	public void enable() {
		model.showing = true;
		textView.setOnClickListener(clickListener);
		if (model.disabled) {
			setViewAlpha(textView, fullAlpha);
			model.disabled = false;
		}
	}

	/**
	 * Shows "msg.empty" and reports the field as not filled.
	 */
	@Override
	public boolean isInteractive() {
		ViewUtils.showMessage(context, "msg.empty");
		return false;
	}
}
