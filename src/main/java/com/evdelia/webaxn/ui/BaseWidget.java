/*
 * Base type for widgets that render a UiNode. It holds their shared state (size, colours, padding,
 * target container, background drawable) plus static layout values that each construction
 * recomputes from the screen density. Subclasses bind a model, size their view and add it to the
 * container, using the helpers here to size, pad, style and paint views. touchListener gives press
 * feedback: on down it paints pressedColor on the touched view, its parent or a matching layout
 * item's view, and on up or cancel it restores the resting colour or backgroundDrawable. It also
 * records the touched side in gravity and the touch height in touchY.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

abstract public class BaseWidget {

    protected int width, height;
    protected Context context;
    protected int backgroundColor, textColor;

    /**
     * Static and shared by every widget, so each construction overwrites these. Because they are
     * computed as 0 times density, they always come out 0.
     */
    static public int marginStart;
    static public int marginEnd;

    protected Margins padding = null;
    protected com.evdelia.webaxn.utils.AppContext callback;
    protected ViewGroup container = null;

    protected Drawable backgroundDrawable = null;

    /**
     * Alpha that enable restores after a widget was faded to its model's opacity.
     */
    static public float fullAlpha = 1.0f;

    /**
     * gravityLeft and gravityRight are the two values touchListener stores in gravity on each
     * down.
     */
    static public int gravityLeft = 76;
    static public int gravityRight = 77;
    static public int gravityCenter = 78;

    /**
     * Static and shared by every widget. It is set to 40 times density in pixels only when density
     * is non-zero; otherwise it keeps its previous value, which starts at 0.
     */
    static public int minTouchSize;
    /**
     * Read once in the constructor from the service; placeView and the other helpers do not read
     * it.
     */
    public float density = 0;

    /**
     * Since the static fields are shared, the density of the most recently constructed widget
     * decides minTouchSize for all widgets. defaultColor is reset to 0 here.
     */
    public BaseWidget(Context ctx) {
        context = ctx;
        density = com.evdelia.webaxn.utils.ServiceManager.getInstance(context).getService().getDensity();
        if (density != 0) {
            // Example: density 1.5 gives 60 px, and density 2.75 gives 110 px; the cast truncates
            // any fraction.
            minTouchSize = (int) (40 * density);
        }
        marginStart = Math.round(0 * density);
        marginEnd = Math.round(0 * density);
        // A resting colour of 0 makes touchListener remove the background on release rather than
        // paint a colour.
        defaultColor = 0x00000000;
    }

	public abstract void bindModel(UiNode um);
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public void setContainer(ViewGroup vg) {
    	container = vg;
    }
	
	/**
	 * Default does nothing; ButtonWidget overrides it to pad, size and add its button.
	 */
	public void addToContainer() {}
	
	public void updateLayoutParams(AbsoluteLayout.LayoutParams lp) {}
	
	public void finalizeLayoutParams(AbsoluteLayout.LayoutParams lp) {}
	
	public void setPadding(Margins padding) {
		this.padding = padding;
	}
	
    public abstract UiNode getModel();

	public void onShow() {}

	public void onHide() {}

	public void setTextColor(int color){
		textColor = color;
	}
	public void setBackgroundColor(int color){
		backgroundColor = color;
	}
	/**
	 * Widgets without a view return null, so callers must check before use.
	 */
	public View getView() {
		return null;
	}
	public ImageView getImageView() {
		return null;
	}

	public void setCallback(com.evdelia.webaxn.utils.AppContext contextListener) {
		callback = contextListener;
	}

	// colour restored on the view when the touch ends
	public int defaultColor;
	/**
	 * Passed through opaqueColor, so 0x00FF0000 is stored as 0xFFFF0000, while 0 stays 0 and still
	 * means remove the background.
	 */
	public void setDefaultColor(int color) {
		defaultColor = opaqueColor(color);
	}

    public abstract void enable();
    public abstract void disable();
    /**
     * Default does nothing; ButtonWidget overrides it to compute size and layout params.
     */
    public void bind(LayoutNode layoutNode, LayoutBounds layoutBounds){}
    public boolean isInteractive(){return true;}
    public int pressedColor;
    // side of the widget the last touch went down on, gravityLeft or gravityRight; a click then
    // follows the node's leftLink or rightLink
    public int gravity;
    public BaseWidget next;
    public int position;
    /**
     * Updated only on ACTION_DOWN in touchListener.
     */
    public float touchY = 0;
    /**
     * Read once when the widget is constructed, so a later change in direction is not seen by
     * existing widgets.
     */
    public boolean rtl = ViewUtils.isRtl();
    public boolean selected = false;

	/**
	 * Sizes view for an absolute canvas: a positive width or height in lp is kept, any other is
	 * measured (the height at the final width). The size goes to width and height, and onto the
	 * view at lp's position.
	 */
	protected void placeView(View view, AbsoluteLayout.LayoutParams lp) {
		// The height is always measured unconstrained, while the width is exact when lp.width is
		// set. Example: lp.width 300 and lp.height 0 give width 300 and the height the view wants
		// at 300 px wide.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
				: unspecified, unspecified);
		width = lp.width > 0 ? lp.width : view.getMeasuredWidth();
		height = lp.height > 0 ? lp.height : view.getMeasuredHeight();
		// A new LayoutParams is built from the computed size, so the caller's lp is not changed.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, lp.x, lp.y));
	}

	/**
	 * Pads view by margins; a side of 0 keeps the view's own padding.
	 */
	protected static void padView(View view, Margins margins) {
		// margins must not be null. Each side is handled on its own, so Margins(8,0,0,0) changes
		// only the left padding.
		view.setPadding(margins.left != 0 ? margins.left : view.getPaddingLeft(),
				margins.top != 0 ? margins.top : view.getPaddingTop(),
				margins.right != 0 ? margins.right : view.getPaddingRight(),
				margins.bottom != 0 ? margins.bottom : view.getPaddingBottom());
	}

	/**
	 * Adds view to a linear container at full width, with the model's margins (left, top, right,
	 * bottom are resolveWidth, resolveLeft, resolveHeight, resolveTop of the bounds width).
	 */
	protected void addLinear(View view, UiNode model, LayoutBounds bounds) {
		int w = bounds.rect.width();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(model.resolveWidth(w), model.resolveLeft(w), model.resolveHeight(w), model.resolveTop(w));
		// container must have been set through setContainer first, or this call fails with a
		// NullPointerException.
		container.addView(view, lp);
	}

	/**
	 * Gives view the page's text style, if any: colour and size when set, then typeface and style.
	 */
	protected void styleText(TextView view, UiNode model) {
		// Without a text style the view is left untouched. With one, the typeface is applied even
		// when colour and size are absent, and any style value outside 1 to 3 becomes normal.
		if (model.textStyle != null) {
			if (model.textStyle.hasTextColor())
				view.setTextColor(opaqueColor(model.textStyle.getTextColor()));
			if (model.textStyle.hasTextSize())
				view.setTextSize(model.textStyle.getTextSize());
			view.setTypeface(model.textStyle.getTypeface(), normalizeStyle(model.textStyle.getFontStyle()));
		}
	}

	/**
	 * Paints view's background like the other widgets: a drawable resource named by cssId, else
	 * the image bytes (cached under data), as a nine-patch when the bitmap has a chunk. Without
	 * either, the gesture handler's shape or the page background colour, if any.
	 */
	protected void paintBackground(View view, UiNode model, byte[] image) {
		// getIdentifier returns 0 when no drawable has that name, so an unknown cssId falls
		// through to the image bytes.
		int resId = TextUtils.isEmpty(model.cssId) ? 0
				: context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
		if (resId > 0 || image != null) {
			try {
				// When the bytes are used, model.data must be a String; any other type throws
				// ClassCastException, which the catch below swallows, leaving the background as it
				// was.
				String key = (resId > 0) ? model.cssId : (String) model.data;
				// The cache is checked first, so widgets sharing a cssId or data key decode the
				// bitmap only once.
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(key);
				if (bitmap == null) {
					bitmap = (resId > 0) ? BitmapFactory.decodeResource(context.getResources(), resId)
							: BitmapFactory.decodeByteArray(image, 0, image.length);
					// A failed decode is not cached. The null bitmap then throws at the nine-patch
					// check below, which is caught, so the view keeps its old background and
					// backgroundDrawable keeps its old value.
					if (bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(key, bitmap);
					}
				}
				// A bitmap that carries a valid nine-patch chunk becomes a stretchable drawable
				// with empty padding; otherwise it is drawn as a plain bitmap.
				backgroundDrawable = NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())
						? new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null)
						: new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(backgroundDrawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (model.backgroundCorners != null) {
			// This path and the next read model.textStyle without a null check, so a model with
			// corners or no image needs a text style.
			backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners,
					opaqueColor(model.textStyle.getBackgroundColor()));
			view.setBackgroundDrawable(backgroundDrawable);
		} else if (model.textStyle.hasBackgroundColor()) {
			view.setBackgroundColor(opaqueColor(model.textStyle.getBackgroundColor()));
		}
	}

    /**
     * From Honeycomb on, the view's alpha property is set. Earlier releases get a zero-length
     * AlphaAnimation whose fillAfter keeps the faded look after it ends; it changes only drawing,
     * not the view's state.
     */
    public static void setViewAlpha(View v, float alpha) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha);
		} else {
			AlphaAnimation alphaDisabled = new AlphaAnimation(alpha, alpha);
			alphaDisabled.setDuration(0);
			alphaDisabled.setFillAfter(true);
			v.startAnimation(alphaDisabled);
		}  
    }
    /**
     * A colour of 0 is kept as fully transparent. Any other colour with alpha 0 gets alpha 255,
     * and any other alpha is kept. Example: 0x0000FF00 becomes 0xFF00FF00, and 0x80FFFFFF is
     * unchanged.
     */
    public static int opaqueColor(int oldColor) {
    	int a = Color.alpha(oldColor);
    	if (oldColor != 0) {	// transparent is OK 
    		if(a == 0) {
    			a = 255;
    		}
    	}    	
    	return Color.argb(a, Color.red(oldColor), Color.green(oldColor), Color.blue(oldColor));
    }
    /**
     * Values 1, 2 and 3 pass through and every other value becomes 0, so the result always lies in
     * the Typeface style range of NORMAL to BOLD_ITALIC.
     */
    public static int normalizeStyle(int style){
		int ns = 0;
		switch(style){
			case 1:
				ns = 1;
				break;
			case 2:
				ns = 2;
				break;
			case 3:
				ns = 3;
				break;
		}
		return ns;
	}
	/**
	 * Maps 0 to 3 onto the default typeface in normal, bold, italic or bold italic; any other
	 * value gives normal.
	 */
	public static Typeface getTypefaceStyle(int style){
		Typeface tf;
		switch(style){
			case 0:
				tf = Typeface.defaultFromStyle(Typeface.NORMAL);
				break;
			case 1:
				tf = Typeface.defaultFromStyle(Typeface.BOLD);
                break;
			case 2:
				tf = Typeface.defaultFromStyle(Typeface.ITALIC);
                break;
			case 3:
				tf = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                break;
			default:
				tf = Typeface.defaultFromStyle(Typeface.NORMAL);
				break;
		}
		return tf;
	}
	/**
	 * Shared press feedback for views whose tag is their UiNode, as ButtonWidget sets. Actions are
	 * compared without masking, so multi-touch pointer events and moves change nothing.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			View view = v;
			int action = e.getAction();
			// The resting colour is defaultColor, unless the node's textStyle has a background
			// colour, which is then forced opaque.
			int originalColor = defaultColor;
			// The tag must be a UiNode or null, or the cast throws. A tagged model is dereferenced
			// for textStyle without a check, so it must have one.
			UiNode model = (UiNode)v.getTag();
			if (model != null) {
				if (model.textStyle.hasBackgroundColor()) {
					originalColor = opaqueColor(model.textStyle.getBackgroundColor());
				}
			}
			if (action == MotionEvent.ACTION_DOWN) {
				touchY = e.getY();
				// The left half counts as left. Example: with width 200, x 99 gives gravityLeft
				// and x 100 gives gravityRight.
				gravity = e.getX() < v.getWidth() / 2 ? gravityLeft : gravityRight;
				// For these depth values with layout nodes, the press colour goes on the view of
				// every layout node whose model equals this one, not on v; each such node's view
				// must be a TextItemView.
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.layoutNodes.size() > 0) {
					for (int i = 0; i < model.layoutNodes.size(); i++) {
						LayoutNode n = model.layoutNodes.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							View cv = iv.getView();
							if (model.backgroundCorners != null) {
								cv.setBackgroundDrawable(ViewUtils.createBackgroundDrawable(model.backgroundCorners, pressedColor));
							} else {
								cv.setBackgroundColor(pressedColor);
							}
						}
					}
					return false;
				} else if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)&&(model.view != null) && (model.view instanceof ButtonView)){
					if (model.backgroundCorners != null) {
						Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, pressedColor);
						((View)v.getParent()).setBackgroundDrawable(drawable);
					} else {
						((View)v.getParent()).setBackgroundColor(pressedColor);
					}
				} else {
					// Any other view, including one with no tagged model, is painted itself.
					if (model != null && model.backgroundCorners != null) {
						Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, pressedColor);
						v.setBackgroundDrawable(drawable);
					} else {
						v.setBackgroundColor(pressedColor);
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.layoutNodes.size() > 0) {
					for (int i = 0; i < model.layoutNodes.size(); i++) {
						LayoutNode n = model.layoutNodes.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							view = iv.getView();
							// When the item already has a drawable and a backgroundCorners exists,
							// the drawable is rebuilt in originalColor to keep its shape. Without
							// a drawable, colour 0 removes the background instead of painting it.
							if (iv.backgroundDrawable != null) {
								try {
									if (model.backgroundCorners != null) {
										Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, originalColor);
										// The rebuilt drawable is stored back on the item, so the
										// item keeps its corner shape in the resting colour for
										// later touches.
										iv.backgroundDrawable = drawable;
										view.setBackgroundDrawable(iv.backgroundDrawable);
									} else {
										view.setBackgroundDrawable(iv.backgroundDrawable);
									}
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
								}catch(Exception e1){
									e1.printStackTrace();
								}
							} else {
								if (originalColor == 0) {
									view.setBackgroundDrawable(null);
								} else {
									view.setBackgroundColor(originalColor);
								}
							}
						}
					}
				} else {
					// The first restore stores the backgroundCorners drawable in backgroundDrawable.
					// Later restores reuse it and do not pick up a changed originalColor.
					if (backgroundDrawable != null) {
						// Here view is still v; in this branch only the layout node path above
						// changes it.
						view.setBackgroundDrawable(backgroundDrawable);
					} else {
						try {
							if (model != null && model.backgroundCorners != null) {
								Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, originalColor);
								backgroundDrawable = drawable;
								view.setBackgroundDrawable(backgroundDrawable);
							} else {
								if (originalColor == 0) {
									view.setBackgroundDrawable(null);
								} else {
									view.setBackgroundColor(originalColor);
								}
							}
						} catch (OutOfMemoryError e1) {
							e1.printStackTrace();
						} catch(Exception e1){
							e1.printStackTrace();
						}
					}
				}

				// Clears the parent colour set on down for depth 1 models with an empty scheme. It
				// runs without the ButtonView check used on down, so such a parent loses any
				// background colour it had.
				if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)){
					((View)v.getParent()).setBackgroundColor(0);
				}
			} else if (action == MotionEvent.ACTION_UP){
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.layoutNodes.size() > 0) {
					for (int i = 0; i < model.layoutNodes.size(); i++) {
						LayoutNode n = model.layoutNodes.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							view = iv.getView();
								if (iv.backgroundDrawable != null) {
									try {
										if (model.backgroundCorners != null) {
											Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, originalColor);
											iv.backgroundDrawable = drawable;
											view.setBackgroundDrawable(iv.backgroundDrawable);
										} else {
											view.setBackgroundDrawable(iv.backgroundDrawable);
										}
									} catch (OutOfMemoryError e1) {
										e1.printStackTrace();
									}catch(Exception e1){
										e1.printStackTrace();
									}
								} else {
									if (originalColor == 0) {
										view.setBackgroundDrawable(null);
									} else {
										view.setBackgroundColor(originalColor);
									}	
								}
						}
					}
				} else {
					if (backgroundDrawable != null) {
						view.setBackgroundDrawable(backgroundDrawable);
					} else {
						try {
							if (model != null && model.backgroundCorners != null) {
								Drawable drawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, originalColor);
								backgroundDrawable = drawable;
								view.setBackgroundDrawable(backgroundDrawable);
							} else {
								if (originalColor == 0) {
									view.setBackgroundDrawable(null);
								} else {
									view.setBackgroundColor(originalColor);
								}
							}
						} catch (OutOfMemoryError e1) {
							e1.printStackTrace();
						} catch(Exception e1){
							e1.printStackTrace();
						}
					}
				}

				// Clears the parent colour the same way as on cancel.
				if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)){
					((View)v.getParent()).setBackgroundColor(0);
				}
			}
			// Always returns false, so the view's own touch handling still runs and ButtonWidget's
			// click listener still fires.
			return false;
		}
    };
 }
