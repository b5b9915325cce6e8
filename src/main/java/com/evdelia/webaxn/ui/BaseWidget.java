package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.evdelia.webaxn.utils.ViewUtils;

import unnamed.UiNode;

/**
 * Base for widgets built from a UiNode. It holds size, colours, padding and one shared touch
 * listener that shows a pressed colour. Subclasses supply the view, the model and enable/disable.
 */
abstract public class BaseWidget {

    protected int width, height;
    protected Context context;
    protected int backgroundColor, textColor;

    /**
     * These margins are static, so every new widget's constructor overwrites them for all widgets.
     * As computed there they are always 0.
     */
    static public int marginStart;
    static public int marginEnd;

    protected Margins padding = null;
    protected com.evdelia.webaxn.utils.AppContext callback;
    protected ViewGroup container = null;

    protected Drawable backgroundDrawable = null;

    static public float fullAlpha = 1.0f;

    static public int gravityLeft = 76;
    static public int gravityRight = 77;
    static public int gravityCenter = 78;

    static public int minTouchSize;
    public float density = 0;

    public BaseWidget(Context ctx) {
        context = ctx;
        density = com.evdelia.webaxn.utils.ServiceManager.getInstance(context).getService().getDensity();
        // minTouchSize is 40 density units in pixels, e.g. 80 px at density 2.0. It is static and
        // only updated when density is non-zero; otherwise it keeps its last value.
        if (density != 0) {
            minTouchSize = (int) (40 * density);
        }
        marginStart = Math.round(0 * density);
        marginEnd = Math.round(0 * density);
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
	public void setDefaultColor(int color) {
		defaultColor = ViewUtils.resolveColor(color);
	}

    public abstract void enable();
    public abstract void disable();
    public void bind(LayoutNode layoutNode, LayoutBounds layoutBounds){}
    public boolean isInteractive(){return true;}
    public int pressedColor;
    public BaseWidget next;
    public int position;
    public float touchY = 0;
    public boolean rtl = ViewUtils.isRtl();
    public boolean selected = false;
    /**
     * From API 11 alpha is set directly. Older devices get a zero-length AlphaAnimation with
     * fillAfter so the faded look stays after it "finishes".
     */
    public static void setViewAlpha(View v, float alpha) {
    	if (Build.VERSION.SDK_INT >= 11) {
			v.setAlpha(alpha);
		} else {
			AlphaAnimation alphaDisabled = new AlphaAnimation(alpha, alpha);
			alphaDisabled.setDuration(0);
			alphaDisabled.setFillAfter(true);
			v.startAnimation(alphaDisabled);
		}  
    }
    /**
     * Fills in a missing alpha only when the colour is non-zero. 0x00FF0000 becomes 0xFFFF0000, 0
     * stays fully transparent, and a partial alpha such as 0x80 is kept.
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
     * Styles 1..3 pass through, and anything else, negatives included, becomes 0. This matches the
     * cases of getTypefaceStyle.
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
	 * Unknown style values fall back to NORMAL rather than failing.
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
	 * Paints pressedColor on ACTION_DOWN and restores the resting background on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			View view = v;
			int action = e.getAction();
			// The resting colour is defaultColor, unless the node's pageLoader has a background
			// colour, which is then forced opaque.
			int originalColor = defaultColor;
			UiNode model = (UiNode)v.getTag();
			if (model != null) {
				if (model.pageLoader.hasBackgroundColor()) {
					originalColor = opaqueColor(model.pageLoader.getBackgroundColor());
				}
			}
			if (action == MotionEvent.ACTION_DOWN) {
				touchY = e.getY();
				// For depth 22, 2 or 27 nodes with touch listeners, the highlight goes on every
				// registered TextItemView whose model equals this one, not on v. Each n.view must
				// be a TextItemView or the cast throws.
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.touchListeners.size() > 0) {
					for (int i = 0; i < model.touchListeners.size(); i++) {
						LayoutNode n = model.touchListeners.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							View cv = iv.getView();
							if (model.gestureHandler != null) {
								cv.setBackgroundDrawable(ViewUtils.getBackgroundDrawable(model.gestureHandler, pressedColor));
							} else {
								cv.setBackgroundColor(pressedColor);
							}
						}
					}
					return false;
				} else if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)&&(model.view != null) && (model.view instanceof ButtonView)){
					if (model.gestureHandler != null) {
						Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, pressedColor);
						((View)v.getParent()).setBackgroundDrawable(drawable);
					} else {
						((View)v.getParent()).setBackgroundColor(pressedColor);
					}
				} else {
					if (model != null && model.gestureHandler != null) {
						Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, pressedColor);
						v.setBackgroundDrawable(drawable);
					} else {
						v.setBackgroundColor(pressedColor);
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.touchListeners.size() > 0) {
					for (int i = 0; i < model.touchListeners.size(); i++) {
						LayoutNode n = model.touchListeners.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							view = iv.getView();
							// When the item already has a drawable and a gestureHandler exists,
							// the drawable is rebuilt in originalColor to keep its shape. Without
							// a drawable, colour 0 removes the background instead of painting it.
							if (iv.backgroundDrawable != null) {
								try {
									if (model.gestureHandler != null) {
										Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, originalColor);
										iv.backgroundDrawable = drawable;
										view.setBackgroundDrawable(iv.backgroundDrawable);
									} else {
										view.setBackgroundDrawable(iv.backgroundDrawable);
									}
								} catch (OutOfMemoryError e1) {
									// A failed drawable build is logged and the view keeps the
									// pressed look.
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
					// The first restore stores the gestureHandler drawable in backgroundDrawable.
					// Later restores reuse it and do not pick up a changed originalColor.
					if (backgroundDrawable != null) {
						view.setBackgroundDrawable(backgroundDrawable);
					} else {
						try {
							if (model.gestureHandler != null) {
								Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, originalColor);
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

				// The parent reset runs whichever branch above handled the view.
				if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)){
					((View)v.getParent()).setBackgroundColor(0);
				}
			} else if (action == MotionEvent.ACTION_UP){
				// This is the same restore as ACTION_CANCEL; change both together.
				if (model != null && ((model.depth == 22 || model.depth == 2) || model.depth == 27) && model.touchListeners.size() > 0) {
					for (int i = 0; i < model.touchListeners.size(); i++) {
						LayoutNode n = model.touchListeners.elementAt(i);
						if (n.model.equals(model)) {
							TextItemView iv =  (TextItemView)n.view;
							view = iv.getView();
								if (iv.backgroundDrawable != null) {
									try {
										if (model.gestureHandler != null) {
											Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, originalColor);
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
							if (model.gestureHandler != null) {
								Drawable drawable = ViewUtils.getBackgroundDrawable(model.gestureHandler, originalColor);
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

				if(model != null && model.depth == 1 && (model.scheme == null || model.scheme.length() ==0)){
					((View)v.getParent()).setBackgroundColor(0);
				}
			}
			// Returning false leaves the event unconsumed so the view's click handling still runs.
			return false;
		}
    };
 }
