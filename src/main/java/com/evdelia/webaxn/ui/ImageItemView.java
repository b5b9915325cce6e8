/*
 * Renders one UI node as an image inside a vertical LinearLayout that can also hold a two-line
 * caption below it. The constructor builds the image view, bindModel decodes the foreground bytes
 * through loadImage and the background through loadBackground, and addToContainer styles, sizes
 * and attaches the layout to the inherited container with margins and gravity. Sizing in bind
 * depends on layout params that exist only after addToContainer, so that call must come first.
 * updateModel, enable and disable share respondsToClicks to choose between the widget click
 * listener, a node-detail listener, or a dimmed, non-clickable state tracked through the node's
 * disabled flag.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.BitmapUtils;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.UiNode;

/**
 * Displays an image with an optional caption.
 */
public class ImageItemView extends BaseWidget {
	UiNode model;
	private ImageView imageView;
	private ImageView imageOverlay;
	private LinearLayout itemLayout;
	private TextView label;
	private boolean overlayMode;
	/**
	 * Bounds whose rect width and height resolve the node's sizes, margins and paddings, and fall
	 * back as decode limits.
	 */
	private LayoutBounds layoutContext;
	/**
	 * Last bytes passed to loadImage, kept even when decoding them fails.
	 */
	private byte[] imageData;
	/**
	 * Stays 0 until a bitmap decodes, so bind and addToContainer then size the height to 0 when no
	 * minimum height resolves.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Height over width of the last decoded bitmap; 1.0 until one decodes.
	 */
	private double aspectRatio = 1.0;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A record view (a named depth-13 field) records first, as a capture view does.
			if (model.depth != 13 || model.name == null || ClickActionHandler.record(ImageItemView.this, context))
				callback.onWidgetClicked(ImageItemView.this);
		}
	};

	private OnClickListener detailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reports the node itself rather than the widget, for nodes with a background color
			// that don't respond to clicks.
			callback.onNodeClick(model);
		}
	};

	public ImageItemView(Context context, UiNode modelRoot, LayoutBounds layoutContext) {
		super(context);
		this.layoutContext = layoutContext;
		this.model = modelRoot;
		if (this.model.backgroundCorners != null) {
			// The node's corners later feed the rounded background drawable built in
			// addToContainer.
			imageView = new ImageViewWrapper(context);
		} else {
			imageView = new ImageView(context);
		}

		// A zIndex of -1 selects CENTER_INSIDE; any other value is mapped through ViewUtils.
		if (this.model.zIndex == -1) {
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			imageView.setScaleType(ViewUtils.toScaleType(this.model.zIndex));
		}

		pressedColor = PreferenceStore.getInstance(this.context).getPressedColor();
		// The pressed color is forced opaque, as every other color applied by this widget is.
		pressedColor = opaqueColor(pressedColor);

		itemLayout = new LinearLayout(this.context);
		// Adding the image view here gives it layout params, which clampWidth relies on.
		itemLayout.addView(imageView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		overlayMode = false;
	}

	/**
	 * clamps image width to the width available inside the margins
	 */
	public void clampWidth(int width, int height) {
		// The subtracted values are the ones addToContainer passes as left and right margins, both
		// resolved against the rect width; for a 320 wide rect with margins of 10 each, maxWidth
		// is 300, so a width of 400 is clamped to 300.
		int maxWidth = layoutContext.rect.width() - (model.resolveHeight(layoutContext.rect.width()) + model.resolveWidth(layoutContext.rect.width()));
		if (width >= maxWidth) {
			width = maxWidth;
		}
		// A zero or negative result leaves the image width unchanged.
		if (width > 0)
			imageView.getLayoutParams().width = width;
	}

	/**
	 * Measures the container and applies the resolved size to it.
	 */
	@Override
	public void bind(LayoutNode screen, LayoutBounds layoutContext) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemLayout.measure(spec, spec);

		this.height = itemLayout.getMeasuredHeight();
		this.width = itemLayout.getMeasuredWidth();

		// These values come from the layoutContext argument, not the stored field.
		int rwidth = model.resolveMinWidth(layoutContext.rect.width());
		int rheight = model.resolveMinHeight(layoutContext.rect.height());
		// A positive minimum width fixes both the widget and caption width; otherwise the width
		// becomes MATCH_PARENT (-1).
		if (rwidth > 0) {
			this.width = rwidth;
			if (this.label != null) {
				this.label.setMaxWidth(width);
				this.label.setMinWidth(width);
			}
		} else {
			this.width = LayoutParams.MATCH_PARENT;
		}
		if (rheight > 0) {
			this.height = rheight;
		} else {
			// Example: a 200x150 decoded bitmap with no minimum height gives a height of 150.
			this.height = this.bitmapHeight;
		}
		// itemLayout has layout params only once addToContainer has added it to the container.
		itemLayout.getLayoutParams().height = height;
		itemLayout.getLayoutParams().width = width;
	}

	/**
	 * Loads the image and the background of the given node.
	 */
	@Override
	public void bindModel(UiNode modelRoot) {
		if (getModel().display != null) {
			// The display source is read from this widget's own model, while the loaded bytes are
			// written into the node passed in.
			ImageLoader loader = new ImageLoader(context);
			loader.load(getModel().display);
			// The result is read from a static field after load returns; when it stays null, the
			// node's existing rawBody is decoded instead.
			if (ImageLoader.responseBody != null) {
				modelRoot.rawBody = ImageLoader.responseBody;
				modelRoot.loaded = true;
			}
		}
		loadImage(modelRoot.rawBody);
		loadBackground(modelRoot.imageData);
	}

	/**
	 * sets caption to image
	 * 
	 * @param caption
	 */
	public void setCaption(String caption) {
		// A null caption changes nothing; the label is created once and later calls only replace
		// its text.
		if (caption != null) {
			if (label == null) {
				label = new TextView(context);
				label.setGravity(Gravity.CENTER);
				label.setMaxLines(2);
				label.setEllipsize(TextUtils.TruncateAt.END);
			}
			label.setText(caption);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The parent check keeps repeated calls from adding the label twice.
			if (label.getParent() == null)
				itemLayout.addView(label, params);
		}
	}

	/**
	 * Decodes the image from a named drawable, the given bytes or the placeholder drawable.
	 */
	public void loadImage(byte[] imageData) {
		Bitmap bitmap = null;
		int resId = 0;
		int maxWidth = model.resolveMinWidth(layoutContext.rect.width());
		int maxHeight = model.resolveMinHeight(layoutContext.rect.height());

		// Only negative resolved sizes fall back to the bounds; a zero stays zero.
		if (maxWidth < 0)
			maxWidth = layoutContext.rect.width();
		if (maxHeight < 0)
			maxHeight = layoutContext.rect.height();

		// Source order is a drawable named by model.maxHeight, then the given bytes, then the
		// alttext placeholder; getIdentifier returns 0 for an unknown name, which moves on to the
		// bytes.
		if (!TextUtils.isEmpty(model.maxHeight))
			resId = context.getResources().getIdentifier(model.maxHeight, "drawable", context.getPackageName());
		if (resId > 0) {
			try {
				bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), maxWidth, maxHeight, true, resId, null);
			} catch (OutOfMemoryError e) {
				// Any decode failure, including running out of memory, is printed and leaves
				// bitmap null, so the previous image, size and ratio stay in place.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imageData != null) {
			try {
				bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), maxWidth, maxHeight, false, -1, imageData);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {

				bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), maxWidth, maxHeight, true, R.drawable.alttext, null);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.imageData = imageData;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();

			// Example: a 200 wide, 150 high bitmap gives 0.75.
			aspectRatio = ((double) bitmapHeight) / ((double) bitmapWidth);
		}
		if (label != null && bitmap != null) {
			// The caption is 10 pixels wider than the bitmap, e.g. 210 for a 200 wide image, until
			// a minimum width overrides it.
			this.label.setMaxWidth(bitmap.getWidth() + 10);
			this.label.setMinWidth(bitmap.getWidth() + 10);
		}
	}

	public void updateModel(UiNode modelRoot) {
		this.model = modelRoot;
		// Clickable nodes get the widget listener; others with a background color get the detail
		// listener; the rest are dimmed and flagged disabled so enable can later restore full
		// alpha.
		if (respondsToClicks()) {
			itemLayout.setOnClickListener(clickListener);
			itemLayout.setOnTouchListener(touchListener);
		} else {
			if (!TextUtils.isEmpty(this.model.backgroundColor)) {
				itemLayout.setOnClickListener(detailClickListener);
			} else {
				BaseWidget.setViewAlpha(this.itemLayout, this.model.opacity);
				this.model.disabled = true;
			}
		}
		// textStyle is read here without a null check, unlike in addToContainer.
		if (this.model.textStyle.hasBackgroundColor()) {
			setDefaultColor(opaqueColor(this.model.textStyle.getBackgroundColor()));
		}
	}

	/**
	 * Loads the background image from a named drawable or from the given bytes, using the image cache.
	 */
	public void loadBackground(byte[] imageData) {
		int resId = 0;
		// A drawable named by cssId wins over the bytes; when neither is present the background is
		// left as it is.
		if (!TextUtils.isEmpty(model.cssId))
			resId = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
		if (resId > 0) {
			try {

				// Cached by cssId, so each widget naming the same drawable decodes it only once.
				Bitmap b = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
				if (b == null) {
					b = BitmapFactory.decodeResource(context.getResources(), resId);
					if (b != null) {
						ImageCache.getInstance(context).addBitmapToCache(model.cssId, b);
					}
				}

				// A bitmap carrying a nine-patch chunk becomes a stretchable NinePatchDrawable;
				// any other becomes a plain BitmapDrawable.
				if (NinePatch.isNinePatchChunk(b.getNinePatchChunk())) {
					this.backgroundDrawable = new NinePatchDrawable(b, b.getNinePatchChunk(), new Rect(), null);
				} else {
					this.backgroundDrawable = new BitmapDrawable(b);
				}
				this.itemLayout.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imageData != null) {
			try {

				// The cache key is model.data cast to String, so a cache hit skips decoding and
				// returns the bitmap stored under that key, whatever bytes are passed now.
				Bitmap b = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);

				if (b == null) {
					b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					if (b != null) {
						ImageCache.getInstance(context).addBitmapToCache((String) model.data, b);
					}
				}

				// If decoding returned null, this dereference throws and the catch below leaves
				// the background unchanged.
				if (NinePatch.isNinePatchChunk(b.getNinePatchChunk())) {
					this.backgroundDrawable = new NinePatchDrawable(b, b.getNinePatchChunk(), new Rect(), null);
				} else {
					this.backgroundDrawable = new BitmapDrawable(b);
				}

				this.itemLayout.setBackgroundDrawable(backgroundDrawable);
			}

			catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the root view of this widget.
	 */
	@Override
	public View getView() {
		return itemLayout;
	}

	@Override
	public void addToContainer() {
		if (overlayMode) {
			RelativeLayout layout = new RelativeLayout(context);
			RelativeLayout.LayoutParams big = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams compact = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// RelativeLayout.TRUE pins the overlay to the bottom.
			compact.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// The overlay is pinned to the bottom of a RelativeLayout that fills the container;
			// itemLayout itself is not added on this path.
			layout.addView(imageOverlay, compact);
			container.addView(layout, big);
		} else {

			if (model.textStyle != null) {

				if (label != null && model.textStyle.hasTextColor()) {
					label.setTextColor(opaqueColor(model.textStyle.getTextColor()));
				}

				if (model.backgroundCorners != null) {
					// The corner drawable uses the inherited backgroundColor and takes precedence
					// over the style's background color.
					this.backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
					this.itemLayout.setBackgroundDrawable(backgroundDrawable);
				} else if (model.textStyle.hasBackgroundColor()) {
					this.itemLayout.setBackgroundColor(opaqueColor(model.textStyle.getBackgroundColor()));
				}

				if (label != null) {
					this.label.setTextSize(getTextSize());
				}

			}

			// The inherited padding field only gates this; the four values come from the node and
			// are all resolved against the rect width.
			if (padding != null)
				itemLayout.setPadding(model.resolveRight(layoutContext.rect.width()), model.resolvePaddingLeft(layoutContext.rect.width()), model.resolveBottom(layoutContext.rect.width()),
						model.resolvePaddingTop(layoutContext.rect.width()));

			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			itemLayout.measure(spec, spec);

			this.height = itemLayout.getMeasuredHeight();
			this.width = itemLayout.getMeasuredWidth();

			// Sizing follows the same rules as bind, so bind later reproduces these values.
			int rwidth = model.resolveMinWidth(layoutContext.rect.width());
			int rheight = model.resolveMinHeight(layoutContext.rect.height());
			if (rwidth > 0) {
				this.width = rwidth;
				if (this.label != null) {
					this.label.setMaxWidth(width);
					this.label.setMinWidth(width);
				}
			} else {
				this.width = LayoutParams.MATCH_PARENT;
			}
			if (rheight > 0) {
				this.height = rheight;
			} else {
				this.height = this.bitmapHeight;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.width, this.height);
			params.gravity = getGravity();
			// setMargins takes left, top, right, bottom in that order; clampWidth subtracts the
			// left and right values.
			params.setMargins(model.resolveWidth(layoutContext.rect.width()), model.resolveLeft(layoutContext.rect.width()), model.resolveHeight(layoutContext.rect.width()),
					model.resolveTop(layoutContext.rect.width()));
			// This call gives itemLayout its layout params.
			container.addView(itemLayout, params);
		}
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void disable() {
		model.showing = false;
		itemLayout.setOnClickListener(null);
		itemLayout.setOnTouchListener(null);
		itemLayout.setClickable(false);
		itemLayout.setFocusable(false);
		// Dimming applies only to nodes that updateModel flagged as disabled.
		if (model.disabled) {
			BaseWidget.setViewAlpha(this.itemLayout, model.opacity);
		}

	}

	/**
	 * Clickable when the node is showing and has a src, a summary, or an encoding of "close" or
	 * "exit" (any case); updateModel and enable() share this rule.
	 */
	private boolean respondsToClicks() {
		// Example: a showing node with no src or summary and encoding "EXIT" is clickable, while
		// with encoding "open" it is not.
		return model.showing && !(model.src == null && model.summary == null && (model.encoding == null
				|| (!model.encoding.equalsIgnoreCase("close") && !model.encoding.equalsIgnoreCase("exit"))));
	}

	@Override
	public void enable() {
		model.showing = true;
		// Unlike updateModel, this path also restores clickable and focusable, which disable
		// cleared.
		if (respondsToClicks()) {
			itemLayout.setOnClickListener(clickListener);
			itemLayout.setOnTouchListener(touchListener);
			itemLayout.setClickable(true);
			itemLayout.setFocusable(true);
		} else if (!TextUtils.isEmpty(model.backgroundColor)) {
			itemLayout.setOnClickListener(detailClickListener);
		}
		// Undoes the dimming from updateModel and clears the flag, so a later disable no longer
		// dims.
		if (model.disabled) {
			BaseWidget.setViewAlpha(itemLayout, fullAlpha);
			model.disabled = false;
		}
	}

	@Override
	public boolean isInteractive() {
		// Shows the msg.ImgEmpty message on every call before reporting the widget as not
		// interactive.
		ViewUtils.showMessage(context, "msg.ImgEmpty");
		return false;
	}

	@Override
	public ImageView getImageView() {
		return imageView;
	}

	public int getGravity() {
		// Unrecognized or missing alignments keep LEFT; e.g. "right" gives RIGHT when rtl is false
		// and stays LEFT when rtl is true.
		int gravity = Gravity.LEFT;
		// left and right alignment are mirrored in right-to-left layouts
		if (model == null || model.hAlign == null) {
			return gravity;
		} else if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
			gravity = Gravity.CENTER_HORIZONTAL;
		} else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {
			if (rtl)
				gravity = Gravity.RIGHT;
		} else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
			if (!rtl)
				gravity = Gravity.RIGHT;
		}
		return gravity;
	}

	public float getTextSize() {
		// textStyle must not be null; addToContainer calls this only inside its textStyle check.
		return model.textStyle.getTextSize();
	}
}
