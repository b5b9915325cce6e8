/*
 * Shows a UiNode as a single-line button that displays the model's scheme and is ellipsized at the
 * end. The constructor builds the button and reads pressedColor from PreferenceStore. bindModel
 * paints the background and tags the button with its model. setModel or enable attaches
 * clickListener, which reports to callback, together with BaseWidget's touchListener.
 * addToContainer applies padding, then calls bind to size the button and give it LinearLayout
 * params before adding it to the container. The model's showing and disabled flags record whether
 * the button takes input and whether it has been faded.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

public class ButtonWidget extends BaseWidget {

	/**
	 * Replaced by setModel. parentLayout is fixed at construction and is the bounds that
	 * addToContainer passes to bind.
	 */
	private UiNode model;
	private Button button;

	private LayoutBounds parentLayout;

	public ButtonWidget(Context ctx, UiNode um, LayoutBounds lb) {
		super(ctx);

		model = um;
		parentLayout = lb;

		button = new Button(ctx);
		button.setText(um.scheme);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setSingleLine(); 
        // The stored colour is forced opaque, so a preference colour with alpha 0 still shows on
        // press.
        pressedColor = PreferenceStore.getInstance(context).getPressedColor();
        pressedColor = BaseWidget.opaqueColor(pressedColor);

		// Scaled by the model's density, not the widget's. Example: density 2 gives minHeight 80
		// and paddingExtra 12. paddingExtra is static, so each new ButtonWidget overwrites it for
		// all of them.
		minHeight = (int) (40 * model.density);
		paddingExtra	= (int) (6 * model.density);
	}

	public static int paddingExtra = 0;

	public int minHeight = 0;

	/**
	 * Alignment is matched case-insensitively. Left and right swap when rtl is set, and a null or
	 * unknown value leaves the gravity unset.
	 */
	private void applyGravity(LinearLayout.LayoutParams lp) {
		if (model.alignment != null) {
			if (model.alignment.equalsIgnoreCase("C") || model.alignment.equalsIgnoreCase("Center")) {
				lp.gravity = Gravity.CENTER;
			} else if (model.alignment.equalsIgnoreCase("L") || model.alignment.equalsIgnoreCase("Left")) {
				lp.gravity = rtl ? Gravity.RIGHT : Gravity.LEFT;
			} else if (model.alignment.equalsIgnoreCase("R") || model.alignment.equalsIgnoreCase("Right")) {
				lp.gravity = rtl ? Gravity.LEFT : Gravity.RIGHT;
			}
		}
	}

	/**
	 * A negative width, whether from "equal", no minWidth, or a negative
	 * resolved value, becomes the parent width minus the left and right margins set below. For
	 * example 720 - (16 + 16) = 688.
	 */
	@Override
	public void bind(LayoutNode ln, LayoutBounds lb){
		int ew = LinearLayout.LayoutParams.WRAP_CONTENT;
		if(model.minWidth != null && !model.minWidth.equalsIgnoreCase("equal")){
			ew =  model.resolveMinWidth(parentLayout.rect.width());
		}
		if(ew < 0){
			ew = parentLayout.rect.width() - (model.resolveWidth(parentLayout.rect.width()) + model.resolveHeight(parentLayout.rect.width()));
		}

		// The text colour is applied only when the model has a text style with a text colour and
		// also has data or a background colour.
		if(model.textStyle != null && (model.data != null || model.textStyle.hasBackgroundColor()) && model.textStyle.hasTextColor())
		{
			setTextColor(BaseWidget.opaqueColor(model.textStyle.getTextColor()));
		}

		int eh = LinearLayout.LayoutParams.WRAP_CONTENT;
		if(model.minHeight != null){
			// The minimum height is resolved against the screen height, unlike the width, which
			// uses the parent bounds.
			eh =  model.resolveMinHeight(com.evdelia.webaxn.utils.ServiceManager.getInstance(context).getService().getScreenHeight());
		}
		int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		button.measure(unspecifiedSpec, unspecifiedSpec);
		int swidth = button.getMeasuredWidth();
		int sheight = button.getMeasuredHeight();
		swidth = swidth + paddingExtra;
		// After the adjustment above, ew is negative only when the margins exceed the parent
		// width; only then is the measured width plus paddingExtra used. Example: 200 - (120 +
		// 120) = -40, so a measured width of 90 gives width 96 at density 1.
		width = (ew < 0 ? swidth : ew);
		height = (eh < 0 ? sheight : eh);
		// A height below the minimum is raised through setHeight and then measured again, so
		// height is what the button reports. Example: measured 60 with minHeight 80 gives height
		// 80 or more.
		if (height < minHeight) {
			button.setHeight(minHeight);
			button.measure(unspecifiedSpec, unspecifiedSpec);
			height = button.getMeasuredHeight();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		// The margins use lb's width while ew used parentLayout's; addToContainer passes
		// parentLayout for both.
		lp.setMargins(model.resolveWidth(lb.rect.width()), model.resolveLeft(lb.rect.width()), model.resolveHeight(lb.rect.width()), model.resolveTop(lb.rect.width()));

		applyGravity(lp);

		button.setLayoutParams(lp);
	}

	@Override
	public void bindModel(UiNode um) {
		if (um != null) {
			setBackgroundImage(um.imageData);
		}
	}

	public void setTextSize(float size) {
		button.setTextSize(size);
	}

	public void setTypeface(int style)
	{
		button.setTypeface(model.textStyle.getTypeface(),TextElement.normalizeStyle(style));
	}

	public void setLetterSpacing(float spacing) {
		// Letter spacing needs API 21 or later; on earlier releases the value is dropped.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			button.setLetterSpacing(spacing);
	}

	/**
	 * Uses the same order as BaseWidget.paintBackground: a drawable named by cssId, then imgData
	 * cached under model.data, then corners or colour. Every branch tags the button with the
	 * model, which touchListener reads. A failed or null decode is caught and leaves the old
	 * background.
	 */
	public void setBackgroundImage(byte[] imgData) {
		int imageResId = 0;
		if (!TextUtils.isEmpty(model.cssId)) {
			imageResId = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
		}
		if (imageResId > 0) {
			
			try {
				Bitmap myBitmap = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
				if (myBitmap == null) {
					myBitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
					if (myBitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(model.cssId, myBitmap);
					}
				}
				if (NinePatch.isNinePatchChunk(myBitmap.getNinePatchChunk()))
					backgroundDrawable = new NinePatchDrawable(myBitmap, myBitmap.getNinePatchChunk(), new Rect(), null);
				else
					backgroundDrawable = new BitmapDrawable(myBitmap);
				
				button.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}

	        button.setTag(model);
		} else if (imgData != null) {
			try {
				Bitmap myBitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
				if (myBitmap == null) {
					myBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					if (myBitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache((String) model.data, myBitmap);
					}	
				}
				
				if (NinePatch.isNinePatchChunk(myBitmap.getNinePatchChunk()))
					backgroundDrawable = new NinePatchDrawable(myBitmap, myBitmap.getNinePatchChunk(), new Rect(), null);
				else
					backgroundDrawable = new BitmapDrawable(myBitmap);
				
	            // Clears the theme background before the image drawable is set.
	            button.setBackgroundResource(0);
	            button.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}

	        button.setTag(model);
	        pressedColor = PreferenceStore.getInstance(context).getPressedColor();
	        pressedColor = BaseWidget.opaqueColor(pressedColor);
		} else {
			// Computed even when the style has no background colour; the corner drawable then uses
			// that value.
			backgroundColor = BaseWidget.opaqueColor(model.textStyle.getBackgroundColor());
	        button.setTag(model);
	        if (model.backgroundCorners != null) {
				backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
				button.setBackgroundDrawable(backgroundDrawable);
			} else if (model.textStyle.hasBackgroundColor()) {
				pressedColor = PreferenceStore.getInstance(context).getPressedColor();
				pressedColor = BaseWidget.opaqueColor(pressedColor);
	        	button.setBackgroundColor(backgroundColor);
	        } else {
				// Keeps the button's own background in backgroundDrawable, so touchListener
				// restores it on release instead of painting a colour.
				backgroundDrawable = button.getBackground();
			}
		}
	}

	@Override
	public void setBackgroundColor(int bg){
		super.setBackgroundColor(bg);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// callback must be set through setCallback before the first click.
			callback.onWidgetClicked(ButtonWidget.this);
		}
	};

	/**
	 * When showing is false, the button is made unclickable, faded to the model's opacity, and
	 * marked disabled, so a later enable restores full alpha.
	 */
	public void setModel(UiNode um){
    	model = um;
    	if(model.showing == true){
			button.setOnClickListener(clickListener);
    		button.setOnTouchListener(touchListener);
		} else {
			button.setClickable(false);
			BaseWidget.setViewAlpha(button, model.opacity);
			model.disabled = true;
		}
	}

	@Override
	public View getView() {
		return button;
	}

	@Override
	public void setTextColor(int color){
		super.setTextColor(color);
		button.setTextColor(color);
	}

	@Override
	public UiNode getModel() {
		return model;
	}


	@Override
	public void disable() {
		// Removes both listeners. The fade is applied only when the model is already marked
		// disabled, for example by setModel.
		model.showing = false;
		button.setClickable(false);
		button.setOnClickListener(null);
		button.setOnTouchListener(null);
		button.setFocusable(false);
		if(model.disabled){
			BaseWidget.setViewAlpha(button, model.opacity);
		}
	}

	@Override
	public void enable() {
		model.showing = true;
		// Listeners are attached again only when the button is not clickable, which is the state
		// disable leaves it in.
		if(button.isClickable() == false){
			button.setClickable(true);
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			button.setFocusable(true);
		}
		if(model.disabled){
			BaseWidget.setViewAlpha(button, BaseWidget.fullAlpha);
			model.disabled = false;
		}
	}

	@Override
	public void addToContainer() {
		// Without a container there is nothing to add to, so padding and layout are skipped too.
		if (container == null)
			return;
		
		// Same rule as BaseWidget.padView: a padding side of 0 keeps the button's own padding.
		if (padding != null) {
			int left = button.getPaddingLeft();
			int top = button.getPaddingTop();
			int right = button.getPaddingRight();
			int bottom = button.getPaddingBottom();
			
			if (padding.left != 0) {
				left = padding.left;
			}
			
			if (padding.top != 0) {
				top = padding.top;
			}
			
			if (padding.right != 0) {
				right = padding.right;
			}
			
			if (padding.bottom != 0) {
				bottom = padding.bottom;
			}
			button.setPadding(left, top, right, bottom);
		}
		
		{
			// Layout params are set before addView, so the container uses the computed size and
			// margins.
			bind(null, parentLayout);
			container.addView(button);
			container.invalidate();
		}
	}
}
