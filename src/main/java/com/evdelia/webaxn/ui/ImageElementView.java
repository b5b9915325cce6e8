/*
 * Shows one bitmap inside a vertical LinearLayout wrapper, sized from a UiNode model and the
 * parent's LayoutBounds. setModel has to come first: it stores the model and adds the ImageView to
 * the wrapper, which gives the ImageView the layout params that setImageSize and loadImage edit.
 * loadImage takes a drawable resource named by cssId, else decoded bytes, else a placeholder, and
 * caches each in ImageCache. It then scales the bitmap to the imageWidth and imageHeight kept by
 * setImageSize. Clicks run a primary or secondary action chosen by model.depth.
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.UiNode;

public class ImageElementView extends BaseWidget {

    private ImageView imageView;

    private byte[] imageBytes;

    UiNode model;

    private LinearLayout linearLayout;

    private LayoutBounds bounds;

    /**
     * Target width in pixels from setImageSize. Zero or below means no target, and loadImage then
     * keeps the bitmap's own width.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Height divided by width of the last loaded bitmap, and 1 until an image loads; a 300x150
     * bitmap gives 0.5.
     */
    private double aspectRatio = 1;

    public ImageElementView(Context context, LayoutBounds bounds) {
        super(context);
        this.bounds = bounds;
        imageView = new ImageView(context);
        pressedColor = PreferenceStore.getInstance(this.context).getPressedColor();
        pressedColor = opaqueColor(pressedColor);
        linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Caps the width at the display width but not the height. A value of 0 or below is stored but
     * leaves that layout dimension unchanged; a width of 1500 on a 1080-pixel display stores 1080.
     */
    public void setImageSize(int width, int height) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int deviceWidth = display.getWidth();
        width = width < deviceWidth ? width : deviceWidth;
        imageWidth = width;
        imageHeight = height;

        if (width > 0) {
            imageView.getLayoutParams().width = width;
        }
        if (height > 0) {
            imageView.getLayoutParams().height = height;
        }
    }

    /**
     * Uses the model's minimum width resolved against the bounds width, and its minimum height
     * resolved against the screen height. It then measures the wrapper unconstrained and pins the
     * wrapper's params and the stored width and height to that size.
     */
    @Override
    public void bind(LayoutNode node, LayoutBounds bounds) {
        int containerHeight = ServiceManager.getInstance(context).getService().getScreenHeight();
        setImageSize(model.resolveMinWidth(bounds.rect.width()), model.resolveMinHeight(containerHeight));
        int padSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        linearLayout.measure(padSpec, padSpec);
        height = linearLayout.getMeasuredHeight();
        width = linearLayout.getMeasuredWidth();
        linearLayout.getLayoutParams().height = height;
        linearLayout.getLayoutParams().width = width;
    }

    @Override
    public void bindModel(UiNode uiNode) {
        // Skipped while imageRequest is set. Otherwise loadImage runs only when there are bytes or
        // a cssId.
        if (uiNode.imageRequest == null && (uiNode.imageData != null || uiNode.cssId != null)) {
            loadImage(uiNode.imageData);
        }
    }

    /**
     * Finds a bitmap and derives aspectRatio from it. It scales the bitmap only when imageWidth is
     * positive and no wider than the bitmap, then narrows the view to fit the bounds. It returns
     * early without touching the view only if even the placeholder fails to load.
     */
    public void loadImage(byte[] imageBytes) {
        Bitmap bitmap = null;

        int resId = !TextUtils.isEmpty(model.cssId) ? context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName()) : 0;
        if (resId > 0) {
            try {
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache(model.cssId, bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageBytes != null) {
            try {
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache((String) model.data, bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            // Nothing loaded (no resource or data, or it failed to decode): fall back to the
            // placeholder image
            try {
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache("alttext");
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alttext);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache("alttext", bitmap);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            aspectRatio = (double) bitmap.getHeight() / bitmap.getWidth();
        } else {
            return;
        }

        // Kept only once some bitmap exists; addToContainer checks it to decide whether to show
        // the placeholder.
        this.imageBytes = imageBytes;

        Bitmap scaledBitmap;
        if (imageWidth > bitmap.getWidth() || imageWidth <= 0) {
            scaledBitmap = bitmap;
        } else {
            // A missing height comes from the ratio: imageWidth 200 with aspectRatio 0.5 gives
            // 100. Passing filter false to createScaledBitmap resamples without smoothing.
            imageHeight = imageHeight > 0 ? imageHeight : (int) (aspectRatio * imageWidth);
            imageView.getLayoutParams().height = imageHeight;
            imageView.getLayoutParams().width = imageWidth;
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
        }

        Drawable drawable = NinePatch.isNinePatchChunk(scaledBitmap.getNinePatchChunk()) ? new NinePatchDrawable(
                scaledBitmap, scaledBitmap.getNinePatchChunk(), new Rect(), null)
                : new BitmapDrawable(scaledBitmap);
        // A zIndex of -1 selects FIT_CENTER; ViewUtils.toScaleType maps any other value.
        if (model.zIndex == -1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ViewUtils.toScaleType(model.zIndex));
        }
        imageView.setImageDrawable(drawable);
        final int bitmapWidth = scaledBitmap.getWidth();
        // Shrink to the space left inside the horizontal margins
        if (bitmapWidth > bounds.rect.width() - (model.resolveHeight(bounds.rect.width()) + model.resolveWidth(bounds.rect.width()))) {
            // resolveHeight and resolveWidth are the right and left margins that addToContainer
            // applies. For example, bounds 360 wide with margins of 10 each cap the width at 340,
            // and with aspectRatio 0.5 the height becomes 170.
            imageWidth = bounds.rect.width() - (model.resolveHeight(bounds.rect.width()) + model.resolveWidth(bounds.rect.width()));
            imageHeight = (int) (aspectRatio * imageWidth);
            imageView.getLayoutParams().width = imageWidth;
            imageView.getLayoutParams().height = imageHeight;
        }

    }

    /**
     * Tags the wrapper with the model. A hidden model leaves the wrapper unclickable and
     * unfocusable, fades it to model.opacity and flags it disabled.
     */
    public void setModel(UiNode uiNode) {
        this.model = uiNode;
        linearLayout.setTag(uiNode);
        if (model.showing) {
            linearLayout.setOnClickListener(clickListener);
            linearLayout.setOnTouchListener(touchListener);
        } else {
            linearLayout.setClickable(false);
            linearLayout.setFocusable(false);
            setViewAlpha(linearLayout, model.opacity);
            uiNode.disabled = true;
        }

        linearLayout.addView(imageView);

        // A style background colour is passed, made opaque, to setDefaultColor instead of being
        // set on a view directly.
        if (model.textStyle.hasBackgroundColor()) {
            setDefaultColor(opaqueColor(model.textStyle.getBackgroundColor()));
        }
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    public void addToContainer() {

        // When loadImage kept no bytes and there is no cssId, the placeholder is decoded directly,
        // without going through ImageCache.
        if (imageBytes == null) {
            if (model.cssId == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alttext);
                imageView.setImageBitmap(bitmap);
            }
        }

        LinearLayout.LayoutParams lp = createLayoutParams();
        // All four margins are resolved against the bounds width, in the order left, top, right,
        // bottom: resolveWidth, resolveLeft, resolveHeight, resolveTop.
        lp.setMargins(model.resolveWidth(bounds.rect.width()), model.resolveLeft(bounds.rect.width()), model.resolveHeight(bounds.rect.width()), model.resolveTop(bounds.rect.width()));

        container.addView(linearLayout, lp);
    }

    /**
     * Maps hAlign codes C/Center, L/Left and R/Right, ignoring case, to a gravity, and swaps left
     * and right when rtl is set. Any other value, or a null model or hAlign, keeps wrap-content
     * params with no gravity.
     */
    public android.widget.LinearLayout.LayoutParams createLayoutParams() {
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        if (model == null || model.hAlign == null) {
            return lp;
        }
        if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {
            lp.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
            if (rtl) {
                lp.gravity = Gravity.RIGHT;
            } else {
                lp.gravity = Gravity.LEFT;
            }
        } else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
            lp.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
            if (rtl) {
                lp.gravity = Gravity.LEFT;
            } else {
                lp.gravity = Gravity.RIGHT;
            }
        }
        return lp;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // depth 10 goes to handlePrimaryAction and 11 to handleSecondaryAction. Any other value does
            // nothing on click.
            if (model.depth == 10) {
                ClickActionHandler.handlePrimaryAction(context, model);
            } else if (model.depth == 11) {
                ClickActionHandler.handleSecondaryAction(context, model);
            }
        }
    };

    @Override
    public UiNode getModel() {
        return model;
    }

    @Override
    public void disable() {
        // Same steps as the button's disable, applied to the wrapper. Alpha changes only for a
        // model already flagged disabled.
        model.showing = false;
        linearLayout.setOnClickListener(null);
        linearLayout.setOnTouchListener(null);
        linearLayout.setClickable(false);
        linearLayout.setFocusable(false);
        if (model.disabled) {
            setViewAlpha(linearLayout, model.opacity);
        }
    }

    @Override
    public void enable() {
        // Listeners, clickability and focus are reattached every time, whatever the current state.
        // Full alpha is restored only when the model was flagged disabled.
        model.showing = true;
        linearLayout.setOnClickListener(clickListener);
        linearLayout.setOnTouchListener(touchListener);
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        if (model.disabled) {
            setViewAlpha(linearLayout, fullAlpha);
            model.disabled = false;
        }
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }
}
