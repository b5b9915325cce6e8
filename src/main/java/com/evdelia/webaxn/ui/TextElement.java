/*
 * Shows one TextView inside a LinearLayout wrapper and adds that wrapper to the parent container.
 * setModel must come first, because bind, render, the styling setters and enable/disable all read
 * model. applyStyle pushes colours, size, font and spacing from the textStyle; bind sizes the
 * TextView and measures wrapper; render sets text, click or dimmed state, padding and gravity,
 * then attaches wrapper. disable and enable toggle the TextView's listeners and use model.disabled
 * to decide whether the wrapper's alpha is changed.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

/**
 * Text widget whose TextView sits alone inside wrapper. getView returns wrapper, and render
 * adds it to the parent container, so background, opacity and margins are applied to wrapper
 * rather than to the TextView.
 */
public class TextElement extends BaseWidget {

	/**
	 * Null until setModel; nearly every method dereferences it.
	 */
	public UiNode model;
	private boolean clickable;
	protected String text;
	protected TextView textView;
	public boolean hasBackgroundColor = false;
	/**
	 * Set by applyTextColor; the image-and-text subclass checks it before reapplying
	 * appliedTextColor in render.
	 */
	public boolean hasTextColor = false;
	/**
	 * Starts as white, but is only drawn once applyTextColor or the subclass applies it.
	 */
	public int appliedTextColor;
	/**
	 * -1 marks that no size was given through setTextSize.
	 */
	public float textSize;
	private LinearLayout wrapper = new LinearLayout(context);

	public TextElement(Context context) {

		super(context);
		textView = new TextView(context);
		appliedTextColor = Color.WHITE;
		textSize = -1f;
		clickable = false;
	}

	public TextElement(Context context, String text) {

		super(context);
		this.text = text;
		textSize = -1f;
		textView = new TextView(context);
		appliedTextColor = Color.WHITE;
		clickable = false;
	}

	public void setTextSize(float textSize) {

		this.textSize = textSize;
		textView.setTextSize(this.textSize);
	}

	public void setTextStyle(int style) {

		// Needs model.textStyle to be non-null. The style goes through normalizeStyle before it is
		// applied with the model's typeface.
		Typeface customFont = model.textStyle.getTypeface();
		style = normalizeStyle(style);

		textView.setTypeface(customFont, style);
	}

	public void setText(Spanned text) {

		// Only the plain string is kept, so a later render resets the TextView to text without
		// spans, except for the underline case.
		this.text = text.toString();
		textView.setText(text);
	}

	@Override
	public void bind(LayoutNode parent, LayoutBounds parentAvailableArea) {
		int width;
		int height;

		width = model.resolveMinWidth(parentAvailableArea.rect.width());

		if (width < 0) {
			int left = model.resolveWidth(parentAvailableArea.rect.width());
			int right = model.resolveHeight(parentAvailableArea.rect.width());
			width = parentAvailableArea.rect.width() - (left + right);
		}

		height = model.resolveMinHeight(parentAvailableArea.rect.height());
		((LinearLayout.LayoutParams) textView.getLayoutParams()).width = width;
		((LinearLayout.LayoutParams) textView.getLayoutParams()).height = height;

		// UNSPECIFIED lets wrapper report its natural size, which becomes this widget's width
		// and height.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		wrapper.measure(unspecified, unspecified);
		// These assign the widget's fields; the local width and height above shadow them.
		this.width = wrapper.getMeasuredWidth();
		this.height = wrapper.getMeasuredHeight();
	}


	public void render(LayoutBounds parentAvailableArea) {

		int width;
		// Nothing is built without a parent container or text; width, height and wrapper are
		// left as they were.
		if (container != null) {
			if (text != null) {
				if (model != null && model.textStyle != null) {
					// style 4 means underlined text
					if (model.textStyle.getFontStyle() == 4) {
						String data = "<u>".concat(text).concat("</u>");
						textView.setText(Html.fromHtml(data));
					} else {
						textView.setText(text);
					}
				} else {
					textView.setText(text);
				}
	
				// Turning off horizontal scrolling lets long text wrap onto more lines.
				textView.setHorizontallyScrolling(false);
				// Clickable text reports this widget, carries the model as its tag and gets a
				// minimum touch height. Otherwise wrapper is dimmed to model.opacity and marked
				// disabled.
				if (clickable) {
					textView.setOnClickListener(clickListener);
					textView.setOnTouchListener(touchListener);
					textView.setTag(model);
					textView.setMinimumHeight(minTouchSize);
				} else {
					setViewAlpha(wrapper, model.opacity);
					model.disabled = true;
				}
	
				if (padding != null) {
					textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				} else {
					// With no padding set, one pixel is left on each side and none above or below.
					textView.setPadding(1, 0, 1, 0);
				}
	
				applyGravity();
				width = model.resolveMinWidth(parentAvailableArea.rect.width());
				int height;
				if (width < 0) {
					// height briefly holds the resolveWidth value: parent 320 with 12 and 12 gives
					// a width of 296.
					height = model.resolveWidth(parentAvailableArea.rect.width());
					int right = model.resolveHeight(parentAvailableArea.rect.width());
					width = parentAvailableArea.rect.width() - (height + right);
				}
	
				// The height is replaced by the model's minimum height before the TextView layout
				// params are built.
				height = model.resolveMinHeight(parentAvailableArea.rect.height());
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, height);
				wrapper.addView(textView, textParams);
				int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				wrapper.measure(unspecified, unspecified);
				this.width = wrapper.getMeasuredWidth();
				this.height = wrapper.getMeasuredHeight();
	
				// The wrapper spans the parent width, and its height is the measured height of
				// wrapper.
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.height);
				int left = model.resolveWidth(parentAvailableArea.rect.width());
				int top = model.resolveLeft(parentAvailableArea.rect.width());
				int right = model.resolveHeight(parentAvailableArea.rect.width());
				int bottom = model.resolveTop(parentAvailableArea.rect.width());
				// Margins fill the left, top, right and bottom slots from resolveWidth,
				// resolveLeft, resolveHeight and resolveTop.
				containerParams.setMargins(left, top, right, bottom);
				container.addView(wrapper, containerParams);
			}
		} 

	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void bindModel(UiNode node) {

		setBackgroundImage(node.imageData);
	}

	/**
	 * Reports this widget itself to the callback.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			callback.onWidgetClicked(TextElement.this);
		}
	};

	public void setModel(UiNode model) {

		this.model = model;

		// A positive row count fixes the number of lines and cuts overflow with an ellipsis at the
		// end. With 2, a long text shows two lines ending in an ellipsis.
		if (this.model.rows > 0) {
			textView.setLines(this.model.rows);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public void setText(String text) {

		this.text = text;
		textView.setText(this.text);
	}

	public void applyTextColor(int color) {

		// The flag lets later code tell an explicit colour from the white default.
		hasTextColor = true;
		this.appliedTextColor = color;
		textView.setTextColor(this.appliedTextColor);
	}

	public void applyBackgroundColor(int color) {

		// The flag and the stored colour are set even when nothing ends up drawn.
		hasBackgroundColor = true;
		this.backgroundColor = color;
		// A backgroundCorners drawable takes precedence over a plain color. The plain color is drawn
		// only when the page loader reports one set; otherwise the color is stored but not shown.
		if (model.backgroundCorners != null) {
			backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
			wrapper.setBackgroundDrawable(backgroundDrawable);
		} else if (model.textStyle.hasBackgroundColor()) {
			wrapper.setBackgroundColor(color);
		}
	}

	public void setClickable(boolean clicked) {

		// Read by render and enable to decide whether listeners are attached.
		clickable = clicked;

	}

	public void setBackgroundImage(byte[] backgroundImage) {

		Bitmap bgImage;
		int bgResId = 0;
		// Same lookup order as the subclass: a drawable named by model.cssId first, else the bytes
		// cached under model.data. The result goes on wrapper, and failures are printed and
		// swallowed.
		if (!TextUtils.isEmpty(model.cssId)) {
			bgResId = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
		}

		if (bgResId > 0) {
			try {
				bgImage = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
				if (bgImage == null) {
					bgImage = BitmapFactory.decodeResource(context.getResources(), bgResId);
					if (bgImage != null) {
						ImageCache.getInstance(context).addBitmapToCache(model.cssId, bgImage);
					}
				}
				if (NinePatch.isNinePatchChunk(bgImage.getNinePatchChunk())) {
					backgroundDrawable = new NinePatchDrawable(bgImage, bgImage.getNinePatchChunk(), new Rect(), null);
				} else {
					backgroundDrawable = new BitmapDrawable(bgImage);
				}
				wrapper.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (backgroundImage != null) {
				try {
					bgImage = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
					if (bgImage == null) {
						bgImage = BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length);
						if (bgImage != null) {
							ImageCache.getInstance(context).addBitmapToCache((String) model.data, bgImage);
						}
					}
					if (NinePatch.isNinePatchChunk(bgImage.getNinePatchChunk())) {
						backgroundDrawable = new NinePatchDrawable(bgImage, bgImage.getNinePatchChunk(), new Rect(), null);
					} else {
						backgroundDrawable = new BitmapDrawable(bgImage);
					}
					wrapper.setBackgroundDrawable(backgroundDrawable);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void disable() {

		// Listeners are removed unconditionally, but the dim is reapplied only when render or a
		// setter marked the model disabled.
		model.showing = false;
		textView.setOnClickListener(null);
		textView.setOnTouchListener(null);
		textView.setClickable(false);
		textView.setFocusable(false);

		if (model.disabled) {
			setViewAlpha(wrapper, model.opacity);
		}
	}

	@Override
	public void enable() {

		model.showing = true;
		// Listeners return only for clickable widgets. The alpha is restored and the flag cleared
		// only if the widget had been dimmed.
		if (clickable) {
			textView.setOnClickListener(clickListener);
			textView.setOnTouchListener(touchListener);
			textView.setClickable(true);
			textView.setFocusable(true);

		}
		if (model.disabled) {
			setViewAlpha(wrapper, fullAlpha);
			model.disabled = false;
		}
	}

	public void setLetterSpacing(float letterSpacing) {

		// Below API 21 the letter spacing is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			textView.setLetterSpacing(letterSpacing);
		}
	}

	public void setLineSpacing(float lineSpacing) {

		float multiplier;
		// The current multiplier is kept on API 16 and later, where it can be read; earlier
		// versions use 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			multiplier = textView.getLineSpacingMultiplier();
		} else {
			multiplier = 1f;
		}
		textView.setLineSpacing(lineSpacing, multiplier);
	}

	/**
	 * setModel must run first, because these setters read this.model and its textStyle rather
	 * than node.
	 */
	public void applyStyle(UiNode node) {

		// Nothing is applied when the node has no textStyle.
		if (node.textStyle != null) {
			applyTextColor(opaqueColor(node.textStyle.getTextColor()));
			applyBackgroundColor(opaqueColor(node.textStyle.getBackgroundColor()));
			setTextSize(node.textStyle.getTextSize());
			setTextStyle(node.textStyle.getFontStyle());
			setLetterSpacing(node.textStyle.getLetterSpacing());
			setLineSpacing(node.textStyle.getLineSpacing());
		}
	}

	@Override
	public View getView() {
		// Callers get wrapper, so positioning and background apply around the TextView.
		return wrapper;
	}

	public void applyGravity() {

		// Horizontal alignment here sets no vertical component, unlike the subclass mapping, and
		// under rtl left and right swap.
		if (model.hAlign != null) {
			if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
				textView.setGravity(Gravity.CENTER);
			} else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {
				if (rtl) {
					textView.setGravity(Gravity.RIGHT);
				} else {
					textView.setGravity(Gravity.LEFT);
				}
			} else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
				if (rtl) {
					textView.setGravity(Gravity.LEFT);
				} else {
					textView.setGravity(Gravity.RIGHT);
				}
			}
		}

		// The vertical alignment keeps the horizontal one set above.
		if (model.vAlign != null) {
			if (model.vAlign.equalsIgnoreCase("M") || model.vAlign.equalsIgnoreCase("Middle")) {
				// Only the vertical bits are replaced: hAlign "R" without rtl and vAlign "M" give
				// RIGHT|CENTER_VERTICAL.
				textView.setGravity(textView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL);
			} else if (model.vAlign.equalsIgnoreCase("B") || model.vAlign.equalsIgnoreCase("Bottom")) {
				textView.setGravity(textView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.BOTTOM);
			} else if (model.vAlign.equalsIgnoreCase("T") || model.vAlign.equalsIgnoreCase("Top")) {
				textView.setGravity(textView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.TOP);
			}
		}
	}
}
