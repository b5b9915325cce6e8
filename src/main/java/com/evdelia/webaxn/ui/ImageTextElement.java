/*
 * Shows text beside an optional image as one row, with its own background and click handling,
 * reusing the text setup and styling of the widget it extends. bind calls loadImage when the model
 * carries image bytes, then sizes the image and the narrowed text and measures rootLayout to fix
 * the height. render then sets the text and either nests image and text in a RelativeLayout inside
 * rootLayout or places the text alone in a fresh rootLayout, and adds rootLayout to container with
 * margins and gravity. render only takes the image branch if loadImage has already created
 * imageView, and it reads imageWidth and imageHeight from that call.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.UiNode;

/**
 * Text with an optional image, laid out in rootLayout, which getView returns instead of the
 * inherited wrapper. Background and click handling are applied to rootLayout.
 */
public class ImageTextElement extends TextElement {

	static long timestamp = 0L;
	/**
	 * Stays null until loadImage runs; render tests it to choose between the image-and-text layout
	 * and the text-only layout.
	 */
	private ImageView imageView = null;
	LinearLayout rootLayout;
	private boolean clickable;
	/**
	 * Context kept here and used for every view, resource lookup and cache access in this class.
	 */
	private Context context2;

	public ImageTextElement(Context context, String text) {

		super(context, text);
		this.context2 = context;
		clickable = false;

		rootLayout = new LinearLayout(context);
		// The pressed colour comes from the stored preferences and is passed through opaqueColor
		// before use.
		pressedColor = PreferenceStore.getInstance(context2).getPressedColor();
		pressedColor = opaqueColor(pressedColor);
		setDefaultColor(backgroundColor);
	}

	/**
	 * Both stay 0 until a bitmap loads, so without an image the text width is not reduced.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;


	/**
	 * Maps model.hAlign onto the TextView, mirroring left and right under rtl: "L" with rtl gives
	 * RIGHT|CENTER_VERTICAL. A null or unrecognised value leaves the gravity unchanged. render
	 * calls this only in the text-only branch.
	 */
	public void setTextGravity(TextView textView) {

		if (model.hAlign != null) {
			if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
				textView.setGravity(Gravity.CENTER);
			} else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {
				if (rtl) {
					textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else {
					textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			} else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
				if (rtl) {
					textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else {
					textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
			}
		}
	}

	@Override
	public void bind(LayoutNode parent, LayoutBounds parentAvailableArea) {
		int fixedHeight;
		width = model.resolveMinWidth(parentAvailableArea.rect.width());

		// A negative minimum width means none is set, so the width becomes the parent width minus
		// the resolveWidth and resolveHeight values: parent 320 with 10 and 10 gives 300.
		if (width < 0) {
			int leftMargin = model.resolveWidth(parentAvailableArea.rect.width());
			int rightMargin = model.resolveHeight(parentAvailableArea.rect.width());
			width = parentAvailableArea.rect.width() - (leftMargin + rightMargin);
		}

		// The text width also drops the resolveRight and resolveBottom values: 300 - (8 + 8) =
		// 284.
		int leftPadding = model.resolveRight(width);
		int rightPadding = model.resolveBottom(width);
		fixedHeight = model.resolveMinHeight(parentAvailableArea.rect.height());
		int textWidth = width - (leftPadding + rightPadding);

		if (model.rawBody != null) {
			// loadImage records the bitmap size, which sizes imageView and comes off the text
			// width: a 48-pixel image leaves 284 - 48 = 236.
			loadImage(model.rawBody);
			imageView.getLayoutParams().width = imageWidth;
			imageView.getLayoutParams().height = imageHeight;
			textWidth = textWidth - imageWidth;
		}

		if (text != null) {

			textView.getLayoutParams().width = textWidth;
		}

		// UNSPECIFIED lets rootLayout report its natural height. A positive fixed height from the
		// model overrides it.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rootLayout.measure(unspecified, unspecified);

		height = (fixedHeight > 0) ? fixedHeight : rootLayout.getMeasuredHeight();

		rootLayout.getLayoutParams().height = height;
		rootLayout.getLayoutParams().width = width;

	}


	@Override
	public void render(LayoutBounds parentAvailableArea) {

		if (container != null) {
			if (text != null) {
				// collapse escaped dollar signs
				if (text.contains("$$")) {
					text = text.replace("$$", "$");
				}

				// Only one trailing newline is dropped, so the last line does not add an empty
				// row.
				if (text.endsWith("\n")) {
					text = text.substring(0, text.length() - 1);
				}
				if (model != null && model.textStyle != null) {
	
					// style 4 means underlined text
					if (model.textStyle.getFontStyle() == 4) {
						String u = "<u>";
						String eu = "</u>";
						String data = u.concat(text).concat(eu);
						textView.setText(Html.fromHtml(data));
					} else {
						textView.setText(text);
					}
	
				} else {
	
					textView.setText(text);
				}
				if (hasTextColor) {
					textView.setTextColor(appliedTextColor);
				}
			}
			setDefaultColor(backgroundColor);
			// Only exactly -1 selects the parent-minus-margins width here; bind accepts any
			// negative value.
			width = model.resolveMinWidth(parentAvailableArea.rect.width());
			if (-1 == width) {
				int leftMargin = model.resolveWidth(parentAvailableArea.rect.width());
				int rightMargin = model.resolveHeight(parentAvailableArea.rect.width());
				width = parentAvailableArea.rect.width() - (leftMargin + rightMargin);
			}

			int leftPadding = model.resolveRight(width);
			int rightPadding = model.resolveBottom(width);
			int textWidth = width - (leftPadding + rightPadding);
			int fixedHeight = model.resolveMinHeight(parentAvailableArea.rect.height());
			if (imageView != null) {
				// The id gives the text's LEFT_OF and RIGHT_OF rules an anchor to refer to.
				imageView.setId(1);
				rootLayout.setOrientation(LinearLayout.HORIZONTAL);
				RelativeLayout relativeLayout = new RelativeLayout(context2);
				rootLayout.addView(relativeLayout);

				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Under rtl the image sits at the right edge and the text is placed to its left;
				// otherwise the text goes to the image's right.
				if (rtl) {
					imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				relativeLayout.addView(imageView, imageParams);

				// The same narrowing as in bind, so textParams.width is 236 in the example there.
				textWidth = textWidth - imageWidth;
				if (text != null) {
					if (rtl) {
						textParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
					} else {
						textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
					}
					textParams.addRule(RelativeLayout.CENTER_VERTICAL);
					textParams.width = textWidth;
					relativeLayout.addView(textView, textParams);
	
				}

				// A corners drawable takes precedence over a plain colour, and the background goes
				// on the whole row.
				if (model.backgroundCorners != null) {
					backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
					rootLayout.setBackgroundDrawable(backgroundDrawable);
				} else if (hasBackgroundColor) {
					rootLayout.setBackgroundColor(backgroundColor);
				}

				// Clickable rows report the widget and get touch feedback and a minimum touch
				// height. A non-empty model backgroundColor reports the node instead. Otherwise
				// the row is dimmed to model.opacity and marked disabled so enable can restore it.
				if (clickable) {
					rootLayout.setClickable(true);
					rootLayout.setFocusable(true);
					rootLayout.setOnClickListener(containerClickListener);
					rootLayout.setOnTouchListener(touchListener);
					rootLayout.setMinimumHeight(minTouchSize);
				} else if (!TextUtils.isEmpty(model.backgroundColor)) {
					rootLayout.setOnClickListener(textClickListener);
				} else {
					setViewAlpha(rootLayout, model.opacity);
					model.disabled = true;
				}

				if (padding != null) {
					textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}

				int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				rootLayout.measure(unspecified, unspecified);

				// rootLayout is measured only after padding is applied, so the measured height
				// includes it.
				height = (fixedHeight > 0) ? fixedHeight : rootLayout.getMeasuredHeight();

				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);

				// Margin slots take, in order, the resolveWidth, resolveLeft, resolveHeight and
				// resolveTop values of the parent width.
				containerParams.setMargins(model.resolveWidth(parentAvailableArea.rect.width()), model.resolveLeft(parentAvailableArea.rect.width()), model.resolveHeight(parentAvailableArea.rect.width()), model.resolveTop(parentAvailableArea.rect.width()));
				containerParams.gravity = getGravity();

				container.addView(rootLayout, containerParams);

			} else {

				if (text != null) {
					// A new rootLayout replaces the one built in the constructor, and getView
					// returns this one from now on.
					rootLayout = new LinearLayout(context2);
					rootLayout.setOrientation(LinearLayout.HORIZONTAL);

					if (clickable) {
						rootLayout.setOnClickListener(containerClickListener);
						rootLayout.setOnTouchListener(touchListener);
						rootLayout.setTag(model);

						// In this branch the background is applied only when the row is clickable.
						if (model.backgroundCorners != null) {
							backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
							rootLayout.setBackgroundDrawable(backgroundDrawable);
						} else if (hasBackgroundColor) {
							rootLayout.setBackgroundColor(backgroundColor);
						}
					}

					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					textView.setFocusable(true);
					// The text gets the full text width, since there is no image to subtract.
					param.width = textWidth;
					rootLayout.addView(textView, param);

					if (padding != null) {
						textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
					}

					setTextGravity(textView);

					int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					rootLayout.measure(unspecified, unspecified);

					height = (fixedHeight > 0) ? fixedHeight : rootLayout.getMeasuredHeight();

					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);
					containerParams.gravity = getGravity();

					containerParams.setMargins(model.resolveWidth(parentAvailableArea.rect.width()), model.resolveLeft(parentAvailableArea.rect.width()), model.resolveHeight(parentAvailableArea.rect.width()), model.resolveTop(parentAvailableArea.rect.width()));

					container.addView(rootLayout, containerParams);
				}
			}

		}

	}


	@Override
	public void bindModel(UiNode node) {

		// The row background comes from the node's image bytes, or from a drawable named by
		// model.cssId when one exists.
		setBackgroundImage(node.imageData);
	}

	/**
	 * Reports the model node to the callback rather than this widget.
	 */
	private View.OnClickListener textClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			callback.onNodeClick(model);
		}
	};

	/**
	 * Reports this widget itself, used when the row is clickable.
	 */
	public View.OnClickListener containerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			callback.onWidgetClicked(ImageTextElement.this);
		}
	};

	@Override
	public void setClickable(boolean clicked) {

		// Read only by render, so it must be set before render to take effect.
		clickable = clicked;
	}

	@Override
	public void setBackgroundImage(byte[] backgroundImage) {

		Bitmap bgImage;
		int bgResId = 0;
		// A drawable named by model.cssId wins over the passed bytes, and its bitmap is cached
		// under cssId.
		if (!TextUtils.isEmpty(model.cssId)) {
			bgResId = context2.getResources().getIdentifier(model.cssId, "drawable", context2.getPackageName());
		}

		if (bgResId > 0) {
			try {
				bgImage = ImageCache.getInstance(context2).getBitmapFromMemCache(model.cssId);
				if (bgImage == null) {
					bgImage = BitmapFactory.decodeResource(context2.getResources(), bgResId);
					if (bgImage != null) {
						ImageCache.getInstance(context2).addBitmapToCache(model.cssId, bgImage);
					}
				}
				// A null bitmap makes this call throw, and the catch below swallows it, so no
				// background is set.
				if (NinePatch.isNinePatchChunk(bgImage.getNinePatchChunk())) {
					backgroundDrawable = new NinePatchDrawable(bgImage, bgImage.getNinePatchChunk(), new Rect(), null);
				} else {
					backgroundDrawable = new BitmapDrawable(bgImage);
				}
				rootLayout.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without a named drawable, null bytes leave the background untouched. Decoded bytes
			// are cached under the string in model.data.
			if (backgroundImage != null) {
				try {
					bgImage = ImageCache.getInstance(context2).getBitmapFromMemCache((String) model.data);
					if (bgImage == null) {
						bgImage = BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length);
						if (bgImage != null) {
							ImageCache.getInstance(context2).addBitmapToCache((String) model.data, bgImage);
						}
					}
					if (NinePatch.isNinePatchChunk(bgImage.getNinePatchChunk())) {
						backgroundDrawable = new NinePatchDrawable(bgImage, bgImage.getNinePatchChunk(), new Rect(), null);
					} else {
						backgroundDrawable = new BitmapDrawable(bgImage);
					}
					rootLayout.setBackgroundDrawable(backgroundDrawable);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void updateText(String data) {

		// The string is kept in model.scheme as well as shown.
		model.scheme = data;
		setText(data);
	}

	/**
	 * The image source is a drawable named by model.maxHeight, else the bytes cached under
	 * model.data, else the bundled alttext placeholder. The bitmap's size is kept to size
	 * imageView and to shrink the text width.
	 */
	public void loadImage(byte[] imageData) {

		Bitmap bitmap;

		int resId = 0;
		// An existing imageView is reused, so repeated calls replace its drawable rather than
		// adding views.
		if (imageView == null) {
			imageView = new ImageView(context2);
		}
		
		// A zIndex of -1 stretches the image to its bounds; any other value is mapped by
		// ViewUtils.toScaleType.
		if (model.zIndex == -1) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			ImageView.ScaleType scaleType = ViewUtils.toScaleType(model.zIndex);
			imageView.setScaleType(scaleType);
		}

		if (!TextUtils.isEmpty(model.maxHeight)) {
			resId = context2.getResources().getIdentifier(model.maxHeight, "drawable", context2.getPackageName());
		}
		if (resId > 0) {
			bitmap = null;
			try {
				bitmap = ImageCache.getInstance(context2).getBitmapFromMemCache(model.maxHeight);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context2.getResources(), resId);
					if (bitmap != null) {
						ImageCache.getInstance(context2).addBitmapToCache(model.maxHeight, bitmap);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (imageData != null) {
				bitmap = null;
				try {
					bitmap = ImageCache.getInstance(context2).getBitmapFromMemCache((String) model.data);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
						if (bitmap != null) {
							ImageCache.getInstance(context2).addBitmapToCache((String) model.data, bitmap);
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without a named drawable or bytes, the placeholder is decoded once and cached
				// under "alttext".
				bitmap = ImageCache.getInstance(context2).getBitmapFromMemCache("alttext");
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context2.getResources(), R.drawable.alttext);
					if (bitmap != null) {
						ImageCache.getInstance(context2).addBitmapToCache("alttext", bitmap);
					}
				}
			}
		}
		// When no bitmap is obtained, imageWidth and imageHeight keep their previous values, 0 on
		// a first call.
		if (bitmap == null)
			return;
		Drawable drawable;
		// Bitmaps with a nine-patch chunk keep their stretchable regions; the others are drawn as
		// plain bitmaps.
		if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
		} else {
			drawable = new BitmapDrawable(bitmap);
		}

		imageView.setImageDrawable(drawable);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
	}

	@Override
	public View getView() {
		// Returns whichever rootLayout render last assigned, not the wrapper of the widget it
		// extends.
		return rootLayout;
	}

	public int getGravity() {

		// LEFT is kept when hAlign is null or unrecognised. The mapping matches setTextGravity,
		// but this value positions rootLayout inside container.
		int gravity = Gravity.LEFT;
		if (model.hAlign != null) {
			if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
				gravity = Gravity.CENTER;
			} else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {
				if (rtl) {
					gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				} else {
					gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				}
			} else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
				if (rtl) {
					gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

				} else {
					gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				}
			}
		}
		return gravity;
	}
}
