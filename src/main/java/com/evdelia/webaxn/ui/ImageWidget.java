/*
 * Builds one image item of a screen from a UiNode: an ImageView, or an ImageViewWrapper when
 * corners are set, inside a vertical LinearLayout with an optional TextView label under it, placed
 * in an AbsoluteLayout container. The constructor picks a bitmap from a named drawable, the node's
 * raw bytes or a fallback drawable, and records its size and aspect ratio. layoutAndMeasure then
 * fits the image to the given layout params and bounds and measures the layout, and
 * updateLayoutParams moves or resizes it afterwards. A non-empty verticalAlign switches the widget
 * to a looping frame animation, which addToContainer starts once the layout is attached. enable
 * and disable swap the click listeners, and onShow tears everything down.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.BitmapUtils;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.AppConfig;
import unnamed.UiNode;

public class ImageWidget extends BaseWidget {
	UiNode model;
	private ImageView imageView;
	private AnimationDrawable frameAnimation;
	private LinearLayout itemLayout;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Height divided by width of the decoded bitmap. It stays 1.0 when no bitmap is decoded, so
	 * sizes derived in layoutAndMeasure come out square.
	 */
	private double aspectRatio = 1.0f;
	private static float screenDensity;
	private TextView label;
	private static int labelPadding;
	/**
	 * Attached only when the node is showing and has a src, a summary, or an encoding of close or
	 * exit in any case.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A record view (a named depth-13 field) records first, as a capture view does.
			if (model.depth != 13 || model.name == null || ClickActionHandler.record(ImageWidget.this, context))
				callback.onWidgetClicked(ImageWidget.this);
		}

	};
	/**
	 * Used instead of clickListener when the node is not clickable but has a non-empty
	 * backgroundColor. It hands the node itself, not the widget, to the callback.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			callback.onDetailClick(model);
		}

	};
	private LayoutNode host;
	@Override
	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Steps run in a fixed order: density and padding, optional synchronous image load, target
	 * size, bitmap decode, layout and label, then listeners. The label width depends on imageWidth
	 * and labelPadding, so both must be set before setLabel runs.
	 */
	public ImageWidget(Context context, UiNode model, LayoutNode host) {
		super(context);
		Bitmap bitmap = null;
		this.model = model;
		// The wrapper class is chosen only when backgroundCorners is set. Otherwise a plain
		// ImageView is used.
		if (model.backgroundCorners != null) {
			imageView = new ImageViewWrapper(context);
		} else {
			this.imageView = new ImageView(context);
		}
		this.host = host;
		this.itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		this.model = model;
		screenDensity = ServiceManager.getInstance(context).getService().getDensity();
		// labelPadding and screenDensity are static, so the most recently built widget sets them for every
		// instance. The value is 40 or 10 scaled by density, so 40 at density 2.0 gives 80. A
		// non-positive density leaves the previous value in place.
		if (screenDensity > 0) {
			if (!isEmbedded()) {
				labelPadding = 40;
			} else {
				labelPadding = 10;
			}
			labelPadding *= screenDensity;
		}
		// Fetches the image for a depth-26 node during construction and reads the result from the
		// static ImageLoader.responseBody. Setting loaded makes loadImage skip this node later.
		// Clearing frameNames makes startFrameAnimation fall back to AppConfig.splashFrames.
		if (model.depth == 26 && model.display != null
				&& !model.loaded) {
			ImageLoader loader = new ImageLoader(context);
			loader.load(model.display);
			if (ImageLoader.responseBody != null) {
				model.rawBody = ImageLoader.responseBody;
				model.frameNames = null;
				model.loaded = true;
			}

		}
		// A negative result from either resolver means no minimum, and that side falls back to the
		// host's full bound.
		int wid = model.resolveMinWidth(host.bounds.rect.width());
		int ht = model.resolveMinHeight(host.bounds.rect.height());
		if (!(wid >= 0)) {
			wid = host.bounds.rect.width();
		}
		if (!(ht >= 0)) {
			ht = host.bounds.rect.height();
		}

		// maxHeight is used as a drawable resource name. getIdentifier returns 0 for an unknown
		// name, which sends the decode to rawBody instead.
		int resId = 0;
		if (!TextUtils.isEmpty(model.maxHeight))
			resId = context.getResources().getIdentifier(model.maxHeight,
					"drawable", context.getPackageName());

		if (resId > 0) {
			try {
				bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht, true,
						resId, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.model.rawBody != null) {
			try {
				bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht, false,
						-1, this.model.rawBody);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any OutOfMemoryError or exception above is only printed and leaves bitmap null. The
		// fallback is alttext for a still image and splashloader1 when an animation is set.
		if (bitmap == null)
			try {
				if (TextUtils.isEmpty(this.model.verticalAlign))
					bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht,
							true, R.drawable.alttext, null);
				else
					bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht,
							true, R.drawable.splashloader1, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			// The cast keeps the division in floating point, so a 200 by 100 bitmap gives 0.5
			// rather than 0.
			aspectRatio = imageHeight / (double) imageWidth;
			// In animation mode the bitmap is decoded only for its size. The frames are drawn
			// later as the image view's background.
			if (TextUtils.isEmpty(this.model.verticalAlign)) {
				imageView.setImageBitmap(bitmap);
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		params.gravity = Gravity.CENTER;

		imageView.setLayoutParams(params);
		LinearLayout inner = new LinearLayout(context);
		inner.addView(imageView);
		itemLayout.addView(inner, params);
		// scheme takes priority over host. setLabel ignores null, so no label is created when
		// scheme is empty and host is null.
		if (!TextUtils.isEmpty(model.scheme))
			setLabel(model.scheme);
		else
			setLabel(model.host);

		pressedColor = PreferenceStore.getInstance(context).getPressedColor();
		pressedColor = opaqueColor(pressedColor);

		// Nodes that are not showing and have no backgroundColor are dimmed to their opacity and
		// marked disabled, so a later enable restores full alpha.
		if (this.model.showing
				&& (model.src != null
						|| model.summary != null || (model.encoding != null && (model.encoding
						.equalsIgnoreCase("close") || model.encoding.equalsIgnoreCase("exit"))))) {
			itemLayout.setOnClickListener(clickListener);
			itemLayout.setOnTouchListener(touchListener);
		} else if (!TextUtils.isEmpty(model.backgroundColor)) {
			itemLayout.setOnClickListener(detailClickListener);

		} else {
			setViewAlpha(itemLayout, model.opacity);
			model.disabled = true;

		}
		// Both views carry the node, so code holding either view can reach the model.
		imageView.setTag(model);
		itemLayout.setTag(model);

	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the final height. Explicit sizes in layoutParams take priority, then the result is
	 * capped at the width left inside bounds, and the layout gets new AbsoluteLayout params at the
	 * caller's x and y.
	 */
	public int layoutAndMeasure(AbsoluteLayout.LayoutParams layoutParams,
			LayoutBounds bounds) {
		int wid = 0;
		if (bounds != null) {
			// Both resolvers are given the bounds width. wid is the bounds width minus their sum.
			int margin = model.resolveHeight(bounds.rect.width())
					+ model.resolveWidth(bounds.rect.width());
			wid = bounds.rect.width() - margin;

		}
		// Only the given side is taken, and the other comes from the aspect ratio. A width of 300
		// at ratio 0.5 gives height 150. A height of 150 alone gives width 150 / 0.5 = 300.
		if (layoutParams.width > 0) {
			imageWidth = layoutParams.width;
			if (layoutParams.height > 0)
				imageHeight = layoutParams.height;
			else
				imageHeight = (int) (imageWidth * aspectRatio);
		} else if (layoutParams.height > 0) {
			imageHeight = layoutParams.height;
			imageWidth = (int) (imageHeight / aspectRatio);
		}
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth,
				imageHeight);
		imageParams.gravity = Gravity.CENTER;
		// A zIndex of -1 means CENTER_CROP. Any other value is mapped through
		// ViewUtils.toScaleType.
		if (model.zIndex == -1)
			this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		else
			this.imageView.setScaleType(ViewUtils.toScaleType(model.zIndex));
		this.imageView.setLayoutParams(imageParams);
		this.imageView.setAdjustViewBounds(false);
		// Shrinks the image to the available width and keeps its ratio. With wid 240 and ratio 0.5
		// the image becomes 240 by 120.
		if (bounds != null && wid < imageWidth) {
			imageWidth = wid;
			imageHeight = (int) (imageWidth * aspectRatio);
			((LinearLayout.LayoutParams) imageView.getLayoutParams()).width = imageWidth;
			((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = imageHeight;
		}
		// An unstyled label tracks the new image width plus labelPadding, so its text wraps under
		// the image.
		if (label != null) {
			if (model.textStyle == null) {
				((LinearLayout.LayoutParams) label.getLayoutParams()).width = imageWidth
						+ labelPadding;
			}
		}
		// An UNSPECIFIED spec lets the container measure to its content with no limit.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		itemLayout.measure(spec, spec);
		width = itemLayout.getMeasuredWidth();

		// The measured width may exceed the explicit width, for example through a wide label. It
		// is then clamped, and an unstyled label is narrowed to match.
		if (layoutParams.width > 0 && width > layoutParams.width) {
			width = layoutParams.width;
			if (label != null) {
				if (model.textStyle == null) {
					((LinearLayout.LayoutParams) label.getLayoutParams()).width = width;
				}
			}
		}
		if (bounds != null && wid < width) {
			width = wid;
		}
		height = itemLayout.getMeasuredHeight();
		// The measured height is kept when a height was given or a label exists. Otherwise height
		// is width times the ratio, so 240 at 0.5 gives 120.
		if (layoutParams.height > 0 || label != null)
			;
		else
			height = (int) (width * aspectRatio);

		// A new params object is built, so the object passed in is only read and never changed.
		layoutParams = new AbsoluteLayout.LayoutParams(width, height,
				layoutParams.x, layoutParams.y);
		itemLayout.setLayoutParams(layoutParams);

		return height;
	}

	public void setLabelTextSize(float size) {
		if (label != null)
			label.setTextSize(size);
	}

	/**
	 * x and y are always copied, but width and height only when positive, so 0 keeps the measured
	 * size. itemLayout must already hold AbsoluteLayout params from layoutAndMeasure.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
		((AbsoluteLayout.LayoutParams) itemLayout.getLayoutParams()).x = layoutParams.x;
		((AbsoluteLayout.LayoutParams) itemLayout.getLayoutParams()).y = layoutParams.y;

		if (layoutParams.width > 0)
			((AbsoluteLayout.LayoutParams) itemLayout.getLayoutParams()).width = layoutParams.width;
		if (layoutParams.height > 0)
			((AbsoluteLayout.LayoutParams) itemLayout.getLayoutParams()).height = layoutParams.height;

	}

	@Override
	public void setPadding(Margins m) {

	}

	/**
	 * The mode check reads the current field's verticalAlign, while the image bytes and background
	 * bytes come from the node passed in.
	 */
	@Override
	public void bindModel(UiNode model) {
		if (TextUtils.isEmpty(this.model.verticalAlign)) {
			loadImage(model.rawBody);
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			itemLayout.measure(spec, spec);
			width = itemLayout.getMeasuredWidth();
			height = itemLayout.getMeasuredHeight();
			applyBackground(model.imageData);
		}
	}

	/**
	 * The label is created once and reused, and null text leaves it unchanged. Unstyled labels get
	 * two ellipsized lines at imageWidth plus labelPadding. Styled labels get one line at wrap size.
	 */
	public void setLabel(String str) {
		if (str != null) {
			if (label == null) {
				label = new TextView(context);
				label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams labelParams = null;
				if (model.textStyle == null) {
					label.setLines(2);
					label.setEllipsize(TextUtils.TruncateAt.END);
					labelParams = new LinearLayout.LayoutParams(imageWidth
							+ labelPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					label.setLines(1);
					labelParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				// The label is added after the image's container, so it sits below the image in
				// the vertical layout.
				labelParams.gravity = Gravity.CENTER;
				itemLayout.addView(label, labelParams);
			}
			label.setText(str);
		}
	}

	/**
	 * Sets a background only for still images. A drawable named by cssId is used first and cached
	 * under that name. Otherwise bgData is decoded and cached under model.data. A cache hit skips
	 * decoding.
	 */
	public void applyBackground(byte[] bgData) {

		if (TextUtils.isEmpty(model.verticalAlign)) {
			Bitmap bitmap = null;

			int resId = 0;
			if (!TextUtils.isEmpty(model.cssId))
				resId = context.getResources().getIdentifier(model.cssId,
						"drawable", context.getPackageName());
			if (resId > 0) {
				try {
					bitmap = ImageCache.getInstance(context)
							.getBitmapFromMemCache(model.cssId);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), resId);
						if (bitmap != null)
							ImageCache.getInstance(context).addBitmapToCache(
									model.cssId, bitmap);
					}

					// A bitmap carrying a valid nine-patch chunk becomes a stretchable
					// NinePatchDrawable. Any other bitmap becomes a plain BitmapDrawable.
					if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
						backgroundDrawable = new NinePatchDrawable(bitmap,bitmap.getNinePatchChunk(), new Rect(), null);
					} else {
						backgroundDrawable = new BitmapDrawable(bitmap);
					}
					itemLayout.setBackgroundDrawable(backgroundDrawable);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (bgData != null) {
				try {
					bitmap = ImageCache.getInstance(context)
							.getBitmapFromMemCache((String) model.data);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeByteArray(bgData, 0,
								bgData.length);
						if (bitmap != null)
							ImageCache.getInstance(context).addBitmapToCache(
									(String) model.data, bitmap);
					}
					if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
						backgroundDrawable = new NinePatchDrawable(bitmap,bitmap.getNinePatchChunk(), new Rect(), null);
					} else {
						backgroundDrawable = new BitmapDrawable(bitmap);
					}
					itemLayout.setBackgroundDrawable(backgroundDrawable);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * setLetterSpacing exists only from API 21, so on older devices the call does nothing.
	 */
	public void setLetterSpacing(float val) {
		if (label != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			label.setLetterSpacing(val);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		itemLayout.setBackgroundColor(color);
		setDefaultColor(backgroundColor);
	}

	public void setModel(UiNode model) {
		this.model = model;
	}

	/**
	 * Runs only for still images that were not already loaded. It decodes against the full screen
	 * size and tries the named drawable, then imgData, then alttext. The stored image size changes
	 * only when minWidth is null.
	 */
	public void loadImage(byte[] imgData) {
		Bitmap bitmap = null;
		int resId = 0;
		if (TextUtils.isEmpty(model.verticalAlign) && !model.loaded) {
			int wid = ServiceManager.getInstance(context).getService().getScreenWidth();
			int ht = ServiceManager.getInstance(context).getService().getScreenHeight();
			if (!TextUtils.isEmpty(model.maxHeight))
				resId = context.getResources().getIdentifier(model.maxHeight,
						"drawable", context.getPackageName());
			if (resId > 0) {
				try {
					bitmap = BitmapUtils
							.decodeScaledBitmap(context.getResources(), wid, ht, true,
									resId, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (imgData != null) {
				try {
					bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht,
							false, -1, imgData);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmap == null)
				try {
					bitmap = BitmapUtils.decodeScaledBitmap(context.getResources(), wid, ht,
							true, R.drawable.alttext, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				if (model.minWidth == null) {

					this.imageWidth = bitmap.getWidth();
					this.imageHeight = bitmap.getHeight();
					if (label != null) {

						if (model.textStyle == null) {
							((LinearLayout.LayoutParams) label
									.getLayoutParams()).width = imageWidth
									+ labelPadding;
						}
						// For embedded widgets this overrides the line above and sets the label to
						// the widget's measured width.
						if (isEmbedded()) {
							((LinearLayout.LayoutParams) label
									.getLayoutParams()).width = width;
						}
					}
				}
			}
		}
	}

	@Override
	public View getView() {
		return itemLayout;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		if (label != null)
			label.setTextColor(color);
	}

	@Override
	public void addToContainer() {
		if (container != null) {
			// Text and background colors from the style are forced opaque before the layout is
			// added.
			int qWidth = ServiceManager.getInstance(context).getService().getScreenWidth() / 3;
			if (model.textStyle != null) {
				if (model.textStyle.hasTextColor())
					setTextColor(opaqueColor(model.textStyle.getTextColor()));
				if (model.textStyle.hasBackgroundColor())
					setBackgroundColor(opaqueColor(model.textStyle.getBackgroundColor()));
			}
			container.addView(itemLayout);
			container.invalidate();
			// The animation starts only after itemLayout is attached to the container.
			startFrameAnimation();
		}
	}

	@Override
	public void onShow() {
		// This stops the animation, detaches the views and clears every reference. Afterwards
		// itemLayout, imageView and model are null, so no other method can be called.
		if (frameAnimation != null) {
			frameAnimation.stop();
			frameAnimation = null;
		}
		container.removeView(itemLayout);
		itemLayout.removeAllViews();
		itemLayout.setBackgroundDrawable(null);
		itemLayout.removeAllViewsInLayout();
		itemLayout = null;

		backgroundDrawable = null;
		imageView = null;
		model = null;
		label = null;
		host = null;
		
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	/**
	 * Stops the animation without clearing it, so enable can restart it. Alpha is lowered only
	 * when the node was already marked disabled.
	 */
	@Override
	public void disable() {
		model.showing = false;
		itemLayout.setOnTouchListener(null);
		itemLayout.setOnClickListener(null);
		itemLayout.setClickable(false);
		itemLayout.setFocusable(false);
		if (frameAnimation != null)
			frameAnimation.stop();
		if (model.disabled)
			setViewAlpha(itemLayout, model.opacity);

	}

	@Override
	public void enable() {
		// Because showing is set first, the branch depends only on src, summary, encoding and
		// backgroundColor. Only the first branch restores clickable and focusable.
		model.showing = true;
		if (model.showing
				&& (model.src != null
						|| model.summary != null || (model.encoding != null && (model.encoding
						.equalsIgnoreCase("close") || model.encoding.equalsIgnoreCase("exit"))))) {
			itemLayout.setOnClickListener(clickListener);
			itemLayout.setOnTouchListener(touchListener);
			itemLayout.setClickable(true);
			itemLayout.setFocusable(true);
		} else if (!TextUtils.isEmpty(model.backgroundColor)) {
			itemLayout.setOnClickListener(detailClickListener);
		}
		if (model.disabled) {
			setViewAlpha(itemLayout, fullAlpha);
			model.disabled = false;
		}
		if (frameAnimation != null)
			frameAnimation.start();
	}

	/**
	 * Always shows the msg.ImgEmpty message and reports false.
	 */
	@Override
	public boolean isInteractive() {
		ViewUtils.showMessage(context, "msg.ImgEmpty");
		return false;
	}

	/**
	 * An embedded widget is one whose parent has spanX 4. This selects labelPadding 10 instead of
	 * 40 and, in loadImage, a label as wide as the widget.
	 */
	public boolean isEmbedded() {
		UiNode parent = model.parent;
		return parent != null && parent.spanX == 4;
	}

	// verticalAlign holds the frame duration in ms; frames are drawable names separated by ';'
	public void startFrameAnimation() {
		try {
			if (!TextUtils.isEmpty(model.verticalAlign)) {
				// A non-numeric value throws NumberFormatException, which the empty catch absorbs,
				// so no animation runs. A value of 0 becomes 100 ms per frame.
				int frameDuration = Integer.parseInt(model.verticalAlign);
				if (frameDuration == 0)
					frameDuration = 100;
				String strFrames = model.frameNames;
				String[] frames = AppConfig.splashFrames;
				if(!TextUtils.isEmpty(strFrames))
					frames=strFrames.split(";");
				frameAnimation = new AnimationDrawable();
				frameAnimation.setOneShot(false);
				for (String str : frames) {
					// Names such as frame1.png are cut at the first dot to frame1, because
					// resource lookup uses bare names.
					if(str.indexOf(".")!=-1)
						str=str.substring(0,str.indexOf("."));
					int id = context.getResources().getIdentifier(str,
							"drawable", context.getPackageName());
					// An unknown name gives id 0, which makes getDrawable throw. The catch then
					// ends setup before start is called.
					frameAnimation.addFrame(context.getResources().getDrawable(id), frameDuration);
				}
				// The frames are drawn behind the view's content. In animation mode the
				// constructor sets no bitmap, so only the frames show.
				imageView.setBackgroundDrawable(frameAnimation);
				frameAnimation.start();
			}
		} catch (Exception ex) {}

	}
}
