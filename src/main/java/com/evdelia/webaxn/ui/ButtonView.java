/*
 * Wraps a single-line, centred Android Button as a widget whose size and background come from a
 * UiNode model. applyLayout or finalizeLayoutParams measure the button and store width and height,
 * which getWidth and getHeight return. applyLayout installs AbsoluteLayout params, and
 * updateLayoutParams and finalizeLayoutParams later edit those params, so applyLayout must run
 * first. setBackgroundImage picks a drawable resource named by cssId, else decoded image bytes,
 * else a colour or rounded shape, and caches decoded bitmaps in ImageCache. setModel, enable and
 * disable switch the listeners, clickability and alpha, and keep model.showing and model.disabled
 * in step.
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
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

public class ButtonView extends BaseWidget {

    private Button button;

    private com.evdelia.webaxn.ui.LayoutNode layoutNode;

    private UiNode model;

    public int minHeight;

    public static int verticalPadding;

    /**
     * Static, so each constructor overwrites it using that instance's model density. Both layout
     * methods add it to the unconstrained measured width.
     */
    public static int horizontalPadding;

    public ButtonView(Context context, String label, UiNode model,
                      com.evdelia.webaxn.ui.LayoutNode layoutNode) {
        super(context);
        this.model = model;
        this.layoutNode = layoutNode;
        // Lower bound in pixels for the final height: 40 dp scaled by density, so a density of 2.0
        // gives 80.
        this.minHeight = (int) (40 * model.density);
        verticalPadding = (int) (0 * model.density);
        horizontalPadding = (int) (6 * model.density);
        button = new Button(context);
        button.setText(label);
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setGravity(Gravity.CENTER);
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Measures with no constraints, adds horizontalPadding to the width, then lets a positive
     * lp.width or lp.height override the measurement. WRAP_CONTENT is negative, so the w < 0 and h
     * < 0 tests keep the measured value. For example, lp.width 0 and a measured width of 120 at
     * density 2 give 120 + 12 = 132.
     */
    public int applyLayout(AbsoluteLayout.LayoutParams lp, LayoutBounds bounds) {
        int h = lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        int w = lp.width > 0 ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        button.measure(unspecifiedSpec, unspecifiedSpec);
        width = button.getMeasuredWidth() + horizontalPadding;
        height = button.getMeasuredHeight();
        width = w < 0 ? width : w;
        height = h < 0 ? height : h;
        // setHeight fixes the TextView at minHeight, and measuring again makes getMeasuredHeight
        // report that value. This also overrides a small explicit size: an lp.height of 50 with
        // minHeight 80 still ends at 80.
        if (height < minHeight) {
            button.setHeight(minHeight);
            button.measure(unspecifiedSpec, unspecifiedSpec);
            height = button.getMeasuredHeight();
        }
        button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        // The button is measured at the size just set, which is what gets stored and returned.
        button.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        width = button.getMeasuredWidth();
        height = button.getMeasuredHeight();
        // These AbsoluteLayout params are the ones updateLayoutParams casts and moves and
        // finalizeLayoutParams resizes.
        button.setLayoutParams(new AbsoluteLayout.LayoutParams(
                width, height, lp.x, lp.y));

        return height;
    }

    public void setLetterSpacing(float val) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setLetterSpacing(val);
        }
    }

    public void setTextSize (float val){
        button.setTextSize(val);
    }

    public void setTypeface(int fontStyle) {
        button.setTypeface(model.textStyle.getTypeface(),
                TextElement.normalizeStyle(fontStyle));
    }

    /**
     * Moves the button without measuring again: only x and y are copied, and the size stays from
     * the last layout pass. The cast needs the AbsoluteLayout params that applyLayout installs.
     */
    @Override
    public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {
        ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x = lp.x;
        ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).y = lp.y;
    }

    // Zero values keep the button's current padding on that side.
    @Override
    public void setPadding(Margins margins) {
        // A null margins leaves the padding unchanged.
        if (margins != null) {
            int left = (margins.left != 0) ? (margins.left) : button
                    .getPaddingLeft();
            int top = (margins.top != 0) ? (margins.top) : button
                    .getPaddingTop();
            int right = (margins.right != 0) ? (margins.right) : button
                    .getPaddingRight();
            int bottom = (margins.bottom != 0) ? (margins.bottom) : button
                    .getPaddingBottom();
            button.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void bindModel(UiNode model) {
        // Only the image bytes come from the argument. setBackgroundImage reads cssId, data and
        // textStyle from the model field, which the constructor or setModel set.
        this.setBackgroundImage(model.imageData);
    }

    /**
     * Tries the sources in order: a drawable resource whose name equals model.cssId, then the
     * image bytes, then the style colour. getIdentifier returns 0 when no such resource exists,
     * which moves control to the next branch.
     */
    public void setBackgroundImage(byte[] image) {
        int resId = !TextUtils.isEmpty(model.cssId) ? context.getResources().getIdentifier(
                model.cssId, "drawable", context.getPackageName()) : 0;
        if (resId > 0) {
            Bitmap bitmap = null;
            try {
                // Resource bitmaps are cached under cssId, and byte images under model.data cast
                // to String. A later button with the same key reuses the cached bitmap without
                // decoding again.
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache(model.cssId, bitmap);
                    }
                }
                // A bitmap that carries a valid nine-patch chunk becomes a stretchable
                // NinePatchDrawable with empty padding. Any other bitmap is drawn as a plain
                // BitmapDrawable.
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    backgroundDrawable = new NinePatchDrawable(bitmap, bitmap
                            .getNinePatchChunk(), new Rect(), null);
                } else {
                    backgroundDrawable = new BitmapDrawable(bitmap);
                }
                button.setBackgroundDrawable(backgroundDrawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setTag(model);
        } else if (image != null) {
            Bitmap bitmap = null;
            try {
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).addBitmapToCache((String) model.data, bitmap);
                    }
                }
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    backgroundDrawable = new NinePatchDrawable(bitmap, bitmap
                            .getNinePatchChunk(), new Rect(), null);
                } else {
                    backgroundDrawable = new BitmapDrawable(bitmap);
                }
                button.setBackgroundResource(0);
                button.setBackgroundDrawable(backgroundDrawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setTag(model);

            // pressedColor is refreshed from preferences only here and in the plain-colour branch.
            // The resource and rounded-corner branches keep the value it already had.
            pressedColor = PreferenceStore.getInstance(context).getPressedColor();
            pressedColor = opaqueColor(pressedColor);
        } else {
            // Without an image, the opaque style background colour is stored even when none is
            // set. If corners exist, a rounded shape is built; otherwise a set colour fills the
            // button; otherwise the platform background is kept as backgroundDrawable.
            backgroundColor = opaqueColor(model.textStyle.getBackgroundColor());
            button.setTag(model);
            if (model.backgroundCorners != null) {
                backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners,
                        backgroundColor);
                button.setBackgroundDrawable(backgroundDrawable);
            } else if (model.textStyle.hasBackgroundColor()) {
                pressedColor = PreferenceStore.getInstance(context).getPressedColor();
                pressedColor = opaqueColor(pressedColor);
                button.setBackgroundColor(backgroundColor);
            } else {
                backgroundDrawable = button.getBackground();
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Repeats applyLayout's sizing, but writes the size into the existing params instead of
     * replacing them, so the earlier x and y are kept. It skips the final EXACTLY measure, so the
     * width stays as the measured width plus horizontalPadding.
     */
    @Override
    public void finalizeLayoutParams(AbsoluteLayout.LayoutParams lp) {
        int h = lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        int w = lp.width > 0 ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        button.measure(unspecifiedSpec, unspecifiedSpec);
        width = button.getMeasuredWidth() + horizontalPadding;
        height = button.getMeasuredHeight();
        width = w < 0 ? width : w;
        height = h < 0 ? height : h;
        if (height < minHeight) {
            button.setHeight(minHeight);
            button.measure(unspecifiedSpec, unspecifiedSpec);
            height = button.getMeasuredHeight();
        }
        button.getLayoutParams().height = height;
        button.getLayoutParams().width = width;
    }

    /**
     * A model that is not showing makes the button unclickable, fades it to model.opacity and
     * flags the model disabled; enable later reads that flag to restore full alpha.
     */
    public void setModel(UiNode uiNode) {
        this.model = uiNode;
        if (model.showing) {
            button.setOnClickListener(clickListener);
            button.setOnTouchListener(touchListener);
        } else {
            button.setClickable(false);
            setViewAlpha(button, model.opacity);
            uiNode.disabled = true;
        }
    }

    @Override
    public View getView() {
        return button;
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        button.setTextColor(textColor);
    }

    @Override
    public void addToContainer() {
        // Without a container, nothing is added.
        if (container != null) {
            int maxWidth = ServiceManager.getInstance(context).getService().getScreenWidth() / 3;
            // The style's text colour is applied only when one is set and either model.data is
            // non-null or a background colour exists.
            if (model.textStyle != null
                    && ((model.data != null) || model.textStyle.hasBackgroundColor())
                    && model.textStyle.hasTextColor()) {
                setTextColor(opaqueColor(model.textStyle.getTextColor()));
            }

            container.addView(button);
            container.invalidate();
        }
    }

    @Override
    public void onShow() {
        // Detaches the button from container, the reverse of addToContainer.
        container.removeView(button);
    }

    @Override
    public UiNode getModel() {
        return model;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are reported to the callback with this widget rather than the raw Button.
            callback.onWidgetClicked(ButtonView.this);
        }
    };

    /**
     * Removes both listeners, clickability and focus. The fade runs only if model.disabled is
     * already set, for example by setModel; otherwise the alpha is left as it was.
     */
    @Override
    public void disable() {
        model.showing = false;
        button.setOnClickListener(null);
        button.setOnTouchListener(null);
        button.setClickable(false);
        button.setFocusable(false);
        if (model.disabled) {
            setViewAlpha(button, model.opacity);
        }
    }

    /**
     * Listeners are reattached only when the button is not clickable, which is the state disable
     * or a hidden setModel leave. On a clickable button, enable only sets showing. Full alpha is
     * restored, and the flag cleared, only for a model flagged disabled.
     */
    @Override
    public void enable() {
        model.showing = true;
        if (!button.isClickable()) {
            button.setOnClickListener(clickListener);
            button.setOnTouchListener(touchListener);
            button.setClickable(true);
            button.setFocusable(true);
        }
        if (model.disabled) {
            setViewAlpha(button, fullAlpha);
            model.disabled = false;
        }
    }
}
