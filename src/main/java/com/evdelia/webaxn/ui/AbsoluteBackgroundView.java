/*
 * Shows a background block, built on a vertical LinearLayout, inside an AbsoluteLayout container.
 * applyLayoutParams colours the block from the node's text style or corner data, derives a height
 * of 2 to 4 from the text size, and places the block at the given x and y. bindModel then sets an
 * image background, taken either from a drawable resource named by cssId or from raw bytes, and
 * keeps decoded bitmaps in ImageCache. addToContainer attaches the layout. updateLayoutParams
 * moves it later and needs the params that applyLayoutParams set.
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
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

/**
 * 
 * View for a background inside an absolute container
 *
 */
public class AbsoluteBackgroundView extends BaseWidget {

	/**
	 * The view handed to the container; backgrounds and layout params go on this layout, not on
	 * the widget itself.
	 */
	private LinearLayout layout;

	/**
	 * Its cssId, data, textStyle and backgroundCorners drive every background choice; setItem
	 * replaces it.
	 */
	private UiNode item;

	/**
	 * parent is accepted but not stored.
	 */
	public AbsoluteBackgroundView(Context context, UiNode item, LayoutNode parent) {

		super(context);
		this.item = item;
		layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public int getHeight() {
		// Returns the height computed in applyLayoutParams, not a measured view height.
		return this.height;
	}

	/**
	 * Only x and y change; width and height stay, and the layout must already hold AbsoluteLayout
	 * params from applyLayoutParams or the cast has nothing to work on.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {
		((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).x = lp.x;
		((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).y = lp.y;
	}

	@Override
	public void bindModel(UiNode model) {
		// Only the model's bytes are used; the resource name and cache keys still come from item.
		loadBackground(model.imageData);
	}

	@SuppressWarnings("deprecation")
	public void loadBackground(byte[] imageData) {

		ServiceManager.getInstance(context).getService().refresh();
		int resourceId = 0;
		// getIdentifier returns 0 when no drawable has that name, so the resource branch below
		// runs only for a real drawable.
		if (!TextUtils.isEmpty(item.cssId)) {
			resourceId = context.getResources().getIdentifier(item.cssId, "drawable", context.getPackageName());
		}

		if (resourceId > 0) {
			try {
				// Resource bitmaps are cached under cssId, so blocks that share a cssId decode it
				// once.
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(item.cssId);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(item.cssId, bitmap);
					}
				}
				// A bitmap with a valid nine-patch chunk stretches as a nine-patch with empty
				// padding; any other bitmap is drawn as is.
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
				// Byte bitmaps are cached under item.data, which must be a String for the cast;
				// otherwise the catch below ends the load.
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String)item.data);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache((String)item.data, bitmap);
					}
				}
				// DENSITY_DEFAULT is 160 dpi, so the image is scaled as a medium-density bitmap on
				// denser screens.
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

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setBackgroundColor(int color){
		super.setBackgroundColor(color);
	}

	public void setItem(UiNode item) {
		this.item = item;
	}

	/**
	 * Sets the colour and height from the text style, then the position from lp, and returns the
	 * derived height.
	 */
	public int applyLayoutParams(AbsoluteLayout.LayoutParams lp) {

		int size = (int)item.textStyle.getTextSize();
		int color = item.textStyle.getTextColor();

        // Corner data wins and builds a shaped drawable in the text colour; failing that, an
        // explicit text colour becomes a solid opaque fill; otherwise the background is left
        // alone.
        if (item.backgroundCorners != null){
            backgroundColor = color;
            backgroundDrawable = ViewUtils.createBackgroundDrawable(item.backgroundCorners, backgroundColor);
            layout.setBackgroundDrawable(backgroundDrawable);
        }else if (item.textStyle.hasTextColor()) {
			layout.setBackgroundColor(opaqueColor(color));
        }

		// Example: size 14 gives height 3. A size above 30 or below 0 keeps whatever height was
		// set before.
		if (size >= 0 && size <= 10) {
			height = 2;
		} else if (size > 10 && size <= 20) {
			height = 3;

		} else if (size > 20 && size <= 30) {
			height = 4;

		}
		// A width of 0 or less, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), keeps the earlier
		// width.
		width = lp.width > 0 ? lp.width : width;

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, lp.x, lp.y);
		layout.setLayoutParams(params);

		return height;
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}
	
	@Override
	public void addToContainer() {
		// With no container, nothing is added.
		if (container != null) {
			container.addView(layout);
			container.invalidate();
		}
	}

	@Override
	public void onShow() {
		// Showing removes the layout from its container.
		container.removeView(layout);
	}

	@Override
	public UiNode getModel() {
		return item;
	}

	@Override
	public void disable() {

	}

	@Override
	public void enable() {

	}
}
