/*
 * Shows a background block, built on a LinearLayout, inside a linear container. The constructor
 * colours it from the node's text style or corner data and gives it a minimum height from the text
 * size. bindModel sets an image background, taken either from a drawable resource named by cssId
 * or from raw bytes, and caches decoded bitmaps in ImageCache. addToContainer adds the layout at
 * full width with margins resolved from the item against the bounds width.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

/**
 * 
 * View for a background inside a linear container
 *
 */
public class LinearBackgroundView extends BaseWidget {

	private LinearLayout layout;

	private UiNode item;
	/**
	 * Its rect width is the base for every margin in addToContainer.
	 */
	private LayoutBounds bounds;

	public LinearBackgroundView(Context context, UiNode item, LayoutBounds bounds) {
		super(context);
		this.item = item;
		this.bounds = bounds;
		int textSize = (int)item.textStyle.getTextSize();
		int startBackgroundColor = item.textStyle.getTextColor();
		layout = new LinearLayout(this.context);
		int minHeight;

        // Corner data wins and builds a shaped drawable in the text colour; failing that, an
        // explicit text colour gives a solid opaque fill.
        if (item.backgroundCorners != null){
            backgroundColor = startBackgroundColor;
            backgroundDrawable = ViewUtils.createBackgroundDrawable(item.backgroundCorners, backgroundColor);
            layout.setBackgroundDrawable(backgroundDrawable);
        }else if (item.textStyle.hasTextColor()) {
			layout.setBackgroundColor(opaqueColor(startBackgroundColor));
        }

		// Example: text size 25 gives a minimum height of 4 px. Any size above 30 or below 0 gives
		// 1 px.
		if (textSize >= 0 && textSize <= 10) {
			minHeight = 2;
		} else if (textSize > 10 && textSize <= 20) {
			minHeight = 3;
		} else if (textSize > 20 && textSize <= 30) {
			minHeight = 4;
		}else {
			minHeight = 1;
		}
		layout.setMinimumHeight(minHeight);
	}

	@Override
	public void bindModel(UiNode model) {
		loadBackground(model.imageData);
	}

	@SuppressWarnings("deprecation")
	public void loadBackground(byte[] imageData) {

		ServiceManager.getInstance(context).getService().refresh();
		int resourceId = 0;
		if (!TextUtils.isEmpty(item.cssId)) {
			// getIdentifier returns 0 for an unknown name, which sends the load to the byte
			// branch.
			resourceId = context.getResources().getIdentifier(item.cssId, "drawable", context.getPackageName());
		}
		if (resourceId > 0) {
			try {
				// Resource bitmaps are cached under cssId, byte bitmaps under item.data, which
				// must be a String.
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(item.cssId);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(item.cssId, bitmap);
					}
				}
				if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
					backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
				}else {
					backgroundDrawable = new BitmapDrawable(bitmap);
				}
				layout.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else if( imageData != null){
			try {
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String)item.data);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache((String)item.data, bitmap);
					}
				}
				// DENSITY_DEFAULT is 160 dpi, so the bitmap is scaled as medium density.
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
					backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
				}else {
					backgroundDrawable = new BitmapDrawable(bitmap);
				}
				layout.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setItem(UiNode item) {
		this.item = item;
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public void addToContainer() {
		// With no container, nothing is added.
		if (container != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes left, top, right, bottom; here they come from resolveWidth,
			// resolveLeft, resolveHeight and resolveTop, all resolved against the bounds width.
			params.setMargins(item.resolveWidth(bounds.rect.width()), item.resolveLeft(bounds.rect.width()), item.resolveHeight(bounds.rect.width()), item.resolveTop(bounds.rect.width()));
			container.addView(layout, params);
		}
	}

	@Override
	public UiNode getModel() {
		return item;
	}
	/**
	 * Enable and disable do nothing for this view.
	 */
	@Override
	public void disable() {

	}
	@Override
	public void enable() {

	}
}
