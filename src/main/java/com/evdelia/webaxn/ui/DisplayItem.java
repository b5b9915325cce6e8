/*
 * Builds a text input from a UiNode and keeps the model and the EditText in step. The full
 * constructor picks a keyboard from the node's type code, then applies style, hint, line limits
 * and the read-only state. It then fills the value from CacheStore unless the type is secret, and
 * last records the model, which dims a hidden node. enable and disable change model.showing and
 * model.disabled together, so the dimmed look is undone exactly once. addToContainer must run
 * after callback and page are set, because it passes both to the field's bind before adding the
 * field to a linear layout.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.util.Locale;

import unnamed.CacheStore;
import unnamed.UiNode;

/**
 * A text input field (depth 3) in a linear layout: a CustomEditText whose text is the field's
 * value. EditElement is the same field on a row's absolute canvas. The input type code (the node's
 * columns) is 1 text, 2 number, 3 password, 4 phone, 5 e-mail, 6 numeric PIN, 7 date; 3 and 6 are
 * secret and never prefilled.
 */
public class DisplayItem extends BaseWidget {

	/**
	 * This is the widget's only view. It is made in the short constructor, so every setter here
	 * can use it before a model exists.
	 */
	protected CustomEditText editText;
	protected UiNode model;
	/** The page whose fields a linked input (scrollPos 8) is looked up in. */
	protected unnamed.LayoutNode page;
	/**
	 * It is passed to addLinear. It stays null when the short constructor is used, as EditElement
	 * does, since that class places its field itself.
	 */
	private LayoutBounds bounds;

	protected DisplayItem(Context context) {
		super(context);
		editText = new CustomEditText(context);
	}

	/**
	 * Builds the field from its node, as ElementContainer.addEditElement builds an EditElement. The
	 * value is the one stored under the field's name, or under its alias when it has one, then the
	 * default under its name, then the server text.
	 */
	public DisplayItem(Context context, UiNode model, LayoutBounds bounds, unnamed.LayoutNode page) {
		this(context);
		this.bounds = bounds;
		this.page = page;
		// configure runs first, so a type-7 field is already read-only and has its click listener
		// before the rest of the setup.
		int inputType = configure(model.columns, model.strikethrough, model.lang);
		if (model.textStyle != null) {
			if (model.textStyle.hasTextColor())
				setTextColor(model.textStyle.getTextColor());
			setTextSize(model.textStyle.getTextSize());
			setFontStyle(model.textStyle.getFontStyle());
		}
		// Any nonzero scrollPos makes the field read-only, not only the linked case 8.
		if (model.scrollPos != 0) {
			setEditable(false);
		}
		if (model.host != null)
			setHost(model.host);
		if (model.isSizeSet()) {
			setMaxLines(model.getSize());
		}
		// Codes 3 and 6 skip the whole lookup, so these fields start empty.
		if (inputType != 3 && inputType != 6) {
			String value = CacheStore.getInstance(context).getValue(model.name);
			// A non-empty alias replaces the name's value even when nothing is stored under the
			// alias. For example, a name holding "a" with an empty alias lookup falls through to
			// the default under the name.
			if (!TextUtils.isEmpty(model.alias))
				value = CacheStore.getInstance(context).getValue(model.alias);
			if (TextUtils.isEmpty(value))
				value = CacheStore.getInstance(context).getProperty(model.name);
			// The server text in scheme is used only when both lookups come back empty. A null
			// scheme leaves the empty or null value as it is.
			setValue(TextUtils.isEmpty(value) && model.scheme != null ? model.scheme : value);
		}
		setLabel(model.target);
		// setModel comes after setValue, so a hidden field is still filled, only disabled and
		// dimmed.
		setModel(model);
		// A rows value of 0 or less keeps the line setup from setMaxLines or the field's default.
		if (model.rows > 0)
			setRows(model.rows);
	}

	/**
	 * Sets the keyboard for the input type code, a strike-through style and the keyboard
	 * language; returns the code.
	 */
	public int configure(int columns, boolean strikethrough, String lang) {
		switch (columns) {
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 5:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 6:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		// Case 7 sets no input type, so the field keeps whatever type the EditText already had.
		case 7:
			// A date is not typed: a tap opens the date dialog at the field's date.
			setEditable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new DateDialog(context, editText).show();
				}
			});
			break;
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		// The flag is ORed into the existing paint flags, so the other flags stay set.
		if (strikethrough) {
			editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// Keyboard language hints exist from API 24.
		if (!TextUtils.isEmpty(lang) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			editText.setImeHintLocales(new LocaleList(Locale.forLanguageTag(lang)));
		}
		// The code is returned unchanged, also for values outside 1 to 7, which got a plain text
		// keyboard.
		return columns;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// The field gets the opaqueColor result, while the base widget receives the colour as
		// given.
		editText.setTextColor(opaqueColor(color));
	}

	/**
	 * A size of 0 or less (the style's "not set") keeps the field's own.
	 */
	public void setTextSize(float size) {
		if (size > 0)
			editText.setTextSize(size);
	}

	public void setFontStyle(int style) {
		editText.setTypeface(getTypefaceStyle(style));
	}

	/**
	 * A read-only field keeps its text but takes no focus, so it cannot be typed in.
	 */
	public void setEditable(boolean editable) {
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
	}

	/**
	 * The hint shown while the field is empty.
	 */
	public void setHost(String host) {
		editText.setHint(host);
	}

	public void setMaxLines(int lines) {
		editText.setMaxLines(lines);
	}

	public void setRows(int rows) {
		editText.setLines(rows);
	}

	public void setLabel(String label) {
		editText.setContentDescription(label);
	}

	public void setValue(String value) {
		editText.setText(value);
	}

	public String getValue() {
		return editText.getText().toString();
	}

	/**
	 * The position must lie within the current text, since EditText.setSelection throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public void setCursorPosition(int position) {
		editText.setSelection(position);
	}

	public void selectText() {
		editText.requestFocus();
		editText.selectAll();
	}

	/**
	 * A node that is not showing gets a dimmed field that takes no input; disabled records it so
	 * enable() restores it.
	 */
	public void setModel(UiNode model) {
		this.model = model;
		// The tag lets code that holds only the view find its node.
		editText.setTag(model);
		if (!model.showing) {
			editText.setEnabled(false);
			setViewAlpha(editText, model.opacity);
			model.disabled = true;
		}
	}

	public void setBackgroundImage(byte[] image) {
		paintBackground(editText, model, image);
	}

	/**
	 * The field is bound to the callback and page here, after both are set, so backspace at its
	 * start and Back for a linked number reach them.
	 */
	@Override
	public void addToContainer() {
		editText.bind(callback, model, page);
		addLinear(editText, model, bounds);
	}

	@Override
	public void bindModel(UiNode model) {
		setBackgroundImage(model.imageData);
	}

	@Override
	public View getView() {
		return editText;
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void disable() {
		// This dims the field only when model.disabled is already true. A field that was showing
		// loses input here but keeps its alpha.
		model.showing = false;
		editText.setEnabled(false);
		if (model.disabled) {
			setViewAlpha(editText, model.opacity);
		}
	}

	@Override
	public void enable() {
		model.showing = true;
		editText.setEnabled(true);
		// Full alpha is restored and disabled is cleared together, so a second enable call changes
		// nothing more.
		if (model.disabled) {
			setViewAlpha(editText, fullAlpha);
			model.disabled = false;
		}
	}

	/**
	 * Marks the field empty, shows "msg.empty" and returns false.
	 */
	@Override
	public boolean isInteractive() {
		// The same drawable is shown at the field's end and as the error icon. The error text is
		// null, so only the icon appears.
		Drawable empty = context.getResources().getDrawable(R.drawable.empty);
		editText.setCompoundDrawablesWithIntrinsicBounds(null, null, empty, null);
		editText.setError(null, empty);
		ViewUtils.showMessage(context, "msg.empty");
		// The result is false in every case, whatever the field holds.
		return false;
	}
}
