/*
 * Shows one image for a UiNode in an ImageView and places it in an absolute layout while keeping
 * the bitmap's height-to-width ratio. The constructor and loadImage find a bitmap in the same
 * order: a drawable resource named by cssId, then the node's raw image bytes, then the shared
 * alttext placeholder. Each step checks the ImageCache singleton first and adds newly decoded
 * bitmaps to it. The bitmap's size seeds imageWidth, imageHeight and aspectRatio, which the layout
 * methods later rescale. The node's showing flag decides whether click and touch listeners are
 * attached, and enable and disable switch them later.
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
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.UiNode;

public class ImageComponent extends BaseWidget {
    UiNode model;
    private ImageView imageView;
    /**
     * Bitmap height divided by width. It starts at 1 and is set only in the constructor, so
     * loadImage never changes it.
     */
    private float aspectRatio = 1;
    /**
     * Target size in pixels. It comes from the bitmap size and is replaced by the layout methods.
     */
    private int imageHeight;
    private int imageWidth;

    public ImageComponent(Context context, UiNode model, LayoutNode node) {
        super(context);
        this.model = model;
        imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.CENTER;
        // A zIndex of -1 selects FIT_CENTER; any other value is turned into a scale type by
        // ViewUtils.toScaleType.
        if (this.model.zIndex == -1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ViewUtils.toScaleType(this.model.zIndex));
        }
        imageView.setLayoutParams(layoutParams);
        this.model = model;
        int resId = 0;
        // getIdentifier returns 0 when this package has no drawable with that name, which sends
        // the lookup to the raw bytes branch.
        if (!TextUtils.isEmpty(this.model.cssId)) {
            resId = this.context.getResources().getIdentifier(this.model.cssId, "drawable", this.context.getPackageName());
        }
        Bitmap bitmap = null;
        if (resId > 0) {
        	try {
	            // Resource bitmaps are cached under cssId, so widgets showing the same drawable
	            // can reuse one decoded bitmap.
	            bitmap =  ImageCache.getInstance(this.context).getBitmapFromMemCache(this.model.cssId);
	            if (bitmap == null) {
	                bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
	                if (bitmap != null) {
	                    ImageCache.getInstance(this.context).addBitmapToCache(this.model.cssId, bitmap);
	                }
	            }
        	} catch (OutOfMemoryError e) {
                // Errors are only logged, which leaves bitmap null so the placeholder below is
                // used.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.model.imageData != null) {
            try {
                // Byte images are cached under model.data cast to String, so nodes with equal data
                // strings share a bitmap.
                bitmap =  ImageCache.getInstance(this.context).getBitmapFromMemCache((String) model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(this.model.imageData, 0, this.model.imageData.length);
                    if (bitmap != null) {
                        ImageCache.getInstance(this.context).addBitmapToCache((String) model.data, bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fall back to the placeholder image when nothing could be loaded
        if (bitmap == null) {
            // The placeholder uses the fixed cache key alttext, which loadImage shares.
            bitmap =  ImageCache.getInstance(this.context).getBitmapFromMemCache("alttext");
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.context.getResources(),  R.drawable.alttext);
                if (bitmap != null) {
                    ImageCache.getInstance(this.context).addBitmapToCache("alttext", bitmap);
                }
            }
        }
        Drawable drawable;
        // getNinePatchChunk gives null for ordinary bitmaps and isNinePatchChunk rejects null, so
        // only nine-patch bitmaps become stretchable drawables, with empty padding.
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(),
                    new Rect(), null);
        } else {
            drawable = new BitmapDrawable(bitmap);
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Float division keeps the fraction; for example, a 200 by 100 bitmap gives 0.5.
        aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        imageView.setImageDrawable(drawable);
        pressedColor = PreferenceStore.getInstance(this.context).getPressedColor();
        // The pressed color from preferences is made opaque before it is stored.
        pressedColor = opaqueColor(pressedColor);
        // A node that is not showing gets no listeners, is dimmed to its opacity and is marked
        // disabled, so a later enable knows to restore full alpha.
        if (this.model.showing) {
            imageView.setOnClickListener(clickListener);
            imageView.setOnTouchListener(touchListener);
        } else {
            imageView.setClickable(false);
            imageView.setFocusable(false);
            setViewAlpha(imageView, this.model.opacity);
            model.disabled = true;
        }
        // The node is stored as the view tag so code holding only the View can reach it.
        imageView.setTag(this.model);
    }



    /**
     * Returns the height cached by the last applyLayout, bindModel or finalizeLayoutParams call.
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Scales the image to the bounds in params while keeping aspectRatio, installs new params at
     * params.x and params.y, and returns the height; pos is not read. With aspectRatio 0.5: width
     * 300 gives height 150; width -1 with height 80 gives width 160; width 300 with height 80
     * keeps width 300 and height 80. If neither value is positive, the current size stays.
     */
    public int applyLayout(AbsoluteLayout.LayoutParams params, LayoutBounds pos) {
        if (params.width > 0) {
            imageWidth = params.width;
            imageHeight  = (int) (aspectRatio * imageWidth);
        }
        if (params.height > 0) {
            imageHeight = params.height;
            // Width is derived from height only when width is negative, so a width of 0 keeps the
            // previous imageWidth.
            if (params.width < 0) {
                imageWidth = (int) (imageHeight / aspectRatio);
            }
        }
        this.width = imageWidth;
        this.height = imageHeight;
        AbsoluteLayout.LayoutParams imgParams =
                new AbsoluteLayout.LayoutParams(width, height, params.x, params.y);
        imageView.setLayoutParams(imgParams);
        return height;
    }


    /**
     * Moves and resizes the view by editing its current params in place, so applyLayout must
     * already have installed AbsoluteLayout params. The width and height fields are not updated.
     */
    @Override
    public void updateLayoutParams(AbsoluteLayout.LayoutParams params) {
        ((AbsoluteLayout.LayoutParams) imageView.getLayoutParams()).x = params.x;
        ((AbsoluteLayout.LayoutParams) imageView.getLayoutParams()).y = params.y;
        if (params.width > 0) {
            ((AbsoluteLayout.LayoutParams) imageView.getLayoutParams()).width = params.width;
        }
        if (params.height > 0) {
            ((AbsoluteLayout.LayoutParams) imageView.getLayoutParams()).height = params.height;
        }
    }


    /**
     * Reloads the bitmap only when the node has no ready image but has bytes or a cssId. It then
     * measures with unspecified specs, so width and height become the drawable's natural size.
     */
    @Override
    public void bindModel(UiNode model) {
        if (model.image == null) {
            if (model.imageData != null || model.cssId != null) {
                loadImage(model.imageData);
            }
        }
        int wms =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hms =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        imageView.measure(wms, hms);
        width = imageView.getMeasuredWidth();
        height = imageView.getMeasuredHeight();
    }

    /**
     * Follows the same resource, bytes and placeholder order as the constructor, but takes the
     * bytes from the argument. It updates imageWidth and imageHeight but not aspectRatio, so
     * layout still scales by the first bitmap's ratio.
     */
    public void loadImage(byte[] imageData) {
        int resId = 0;
        if (!TextUtils.isEmpty(model.cssId)) {
            resId = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
        }
        Bitmap bitmap = null;
        if (resId > 0) {
        	try {
        		bitmap =  ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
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
        } else if (imageData != null) {
            try {
                bitmap =  ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache((String) model.data, bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            bitmap =  ImageCache.getInstance(context).getBitmapFromMemCache("alttext");
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.alttext);
                if (bitmap != null) {
                    ImageCache.getInstance(context).addBitmapToCache("alttext", bitmap);
                }
            }
        }
        Drawable drawable;
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(),
                    new Rect(), null);
        } else {
            drawable = new BitmapDrawable(bitmap);
        }
        imageView.setImageDrawable(drawable);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }



    /**
     * Returns the width cached by the last layout or bind call.
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * The stored backgroundColor comes from the node's text style, made opaque, not from the
     * argument. Rounded corners take priority. The argument is applied directly only when there
     * are no corners and the style has a background color.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = opaqueColor(model.textStyle.getBackgroundColor());
        if (model.backgroundCorners != null) {
            backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
            imageView.setBackgroundDrawable(backgroundDrawable);
        } else if (model.textStyle.hasBackgroundColor()) {
            imageView.setBackgroundColor(color);
        }
        setDefaultColor(backgroundColor);
    }

    /**
     * Uses the same scaling rule as applyLayout but resizes the existing params in place, so the
     * position set earlier is kept.
     */
    @Override
    public void finalizeLayoutParams(AbsoluteLayout.LayoutParams params) {
        if (params.width > 0) {
            imageWidth  = params.width;
            imageHeight = (int) (aspectRatio * imageWidth);
        }
        if (params.height > 0) {
            imageHeight = params.height;
            if (params.width < 0) {
                imageWidth  = (int) (imageHeight / aspectRatio);
            }
        }
        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = imageHeight;
        this.width = imageWidth;
        this.height = imageHeight;
    }

    /**
     * Swaps only the node reference; the bitmap, listeners and tag stay as built from the earlier
     * node.
     */
    public void setModel(UiNode model) {
        this.model = model;
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void addToContainer() {
        // Does nothing while no container is set; invalidate requests a redraw that includes the
        // new child.
        if (container != null) {
            container.addView(imageView);
            container.invalidate();
        }
    }



    /**
     * Takes the image view out of its container, so container must be non-null here, unlike in
     * addToContainer.
     */
    @Override
    public void onShow() {
        container.removeView(imageView);
    }



    private View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Depth 10 runs the primary action and 11 the secondary; any other depth makes
                    // the click do nothing.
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



    /**
     * Detaches the listeners and blocks clicks and focus. Dimming happens only if the node is
     * already flagged disabled, and the flag itself is left unchanged.
     */
    @Override
    public void disable() {
        model.showing = false;
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(null);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        if (model.disabled)
            setViewAlpha(imageView, model.opacity);
    }

    /**
     * Reattaches the listeners. Alpha is reset and the flag cleared only when the node was flagged
     * disabled.
     */
    @Override
    public void enable() {
        model.showing = true;
        imageView.setOnClickListener(clickListener);
        imageView.setOnTouchListener(touchListener);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        if (model.disabled) {
            setViewAlpha(imageView, fullAlpha);
            model.disabled = false;
        }
        
    }

    /**
     * Shows the msg.ImgEmpty message on every call and always reports the image as not
     * interactive.
     */
    @Override
    public boolean isInteractive() {
    	ViewUtils.showMessage(context, "msg.ImgEmpty");
        return false;
    }


    @Override
    public ImageView getImageView() {
        return imageView;
    }


}
