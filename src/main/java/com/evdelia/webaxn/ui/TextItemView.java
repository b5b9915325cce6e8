/*
 * Shows one UiNode as a horizontal LinearLayout holding a TextView and an optional ImageView, and
 * places that layout in an AbsoluteLayout. Callers build it, style it through applyStyles,
 * setImage, setBackgroundImage and the setters, and then call layoutItem. layoutItem adds the
 * child views, picks the background and click behavior, and sets the layout params that
 * updateLayoutParams and setPadding later change. Along the way it stores the resulting size in
 * the inherited width and height. addToContainer attaches the layout, and disable and enable
 * switch its listeners. onShow detaches the layout and nulls every view, context and model
 * reference, so no other method can run on the item after it.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.UiNode;

public class TextItemView extends BaseWidget {
	private String text;
	private Context context;	
	private ImageView imageView=null;
	/**
	 * Read by layoutItem only while hasCustomColor is set; a model with backgroundCorners draws
	 * backgroundColor instead.
	 */
	public int customBackgroundColor;
	private TextView textView=null;
	private boolean clickable;
	/**
	 * Width in pixels of the bitmap from setImage, 0 when no image is set; layoutItem and setImage
	 * subtract it from the width given to the text.
	 */
	private int imageWidth=0;
	public boolean hasCustomColor=false,highlighted=false;	
	private static float screenDensity;
	private LinearLayout layout;
	/**
	 * Given in unscaled units; the constructor multiplies it by the density.
	 */
	private int minWidth=30;
	private LayoutNode screen;
	
	/**
	 * Attached in layoutItem and enable only when clickable is set; it reports the whole widget to
	 * the callback.
	 */
	private View.OnClickListener clickListener= new View.OnClickListener(){
		public void onClick(View v){
			
				callback.onWidgetClicked(TextItemView.this);
				
		}
	};
	
	/**
	 * Used instead for items that are not clickable but whose model has a non-empty
	 * backgroundColor; it reports the model node.
	 */
	private View.OnClickListener actionListener = new View.OnClickListener()
	{
		

		public void onClick(View v)
		{
			callback.onNodeClick(model);
		}
	};
	UiNode model;

	public TextItemView(Context context, UiNode model, String value,LayoutNode screen) {
		super(context);
		this.context = context;
		this.screen=screen;
		this.model = model;
		// screenDensity is static, so the last item built sets it for all items. minWidth is scaled
		// once here: 30 at density 2.0 gives 60 px.
		screenDensity =ServiceManager.getInstance(context).getService().getDensity();
		minWidth=(int)(minWidth*screenDensity);
		// At depth 27, a value ending in a newline is cut at its first newline, so
		// "Line1\nLine2\n" becomes "Line1". Any other value is kept whole.
		text = model.depth==27 && value != null && value.endsWith("\n") ? value.substring(0, value.indexOf("\n")) : value;
		textView = new TextView(context);
		// font style 4 is underlined text
		if(text!=null&&model!=null&&model.textStyle!=null&&model.textStyle.getFontStyle()==4)
		{
			String underlined="<u>".concat(text).concat("</u>");
			textView.setText(Html.fromHtml(underlined));
		}
		else textView.setText(text);
		// The pressed color comes from preferences and goes through opaqueColor before use.
		pressedColor = PreferenceStore.getInstance(context).getPressedColor();
		pressedColor = opaqueColor(pressedColor);
		setDefaultColor(backgroundColor);
		layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
	}
	@Override
	public int getHeight(){
		return height;
	}
	/**
	 * Accepts a one-letter code or the full word, ignoring case. Under rtl, left and right swap. A
	 * null or unknown hAlign gives LEFT without that swap.
	 */
	public int horizontalGravity(TextView t) {
		int gravity=Gravity.LEFT;
		if(model.hAlign!=null)
		{
			if(model.hAlign.equalsIgnoreCase("C")||model.hAlign.equalsIgnoreCase("Center"))
				gravity= Gravity.CENTER;
			else if(model.hAlign.equalsIgnoreCase("L")||model.hAlign.equalsIgnoreCase("Left"))
			{
				if(rtl)
					gravity= Gravity.RIGHT;
				else gravity= Gravity.LEFT;
			}
			else if(model.hAlign.equalsIgnoreCase("R")||model.hAlign.equalsIgnoreCase("Right"))
			{
				if(rtl)
					gravity= Gravity.LEFT;
				else gravity= Gravity.RIGHT;
			}
		}
		return gravity;
	}
	public void setTextSize(float textSize){
		textView.setTextSize(textSize);
	}
	/**
	 * Sets hasCustomColor so layoutItem keeps this color instead of going transparent, unless the
	 * model has a backgroundCorners.
	 */
	public void setCustomBackgroundColor(int color){
		hasCustomColor=true;
		customBackgroundColor=color;
		layout.setBackgroundColor(customBackgroundColor);
	}
	
	public void setSpannedText(Spanned   text){
		textView.setText(text);
	}
	
	/**
	 * Valid only after layoutItem has given layout AbsoluteLayout params. Position is always
	 * copied. Width and height are copied only when positive, so WRAP_CONTENT and MATCH_PARENT
	 * (both negative) keep the current size.
	 */
	@Override
	public void updateLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {

		((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).x=layoutParams.x;
		((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).y=layoutParams.y;
		if(layoutParams.width>0)
			((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).width=layoutParams.width;
		if(layoutParams.height>0)
			((AbsoluteLayout.LayoutParams)layout.getLayoutParams()).height=layoutParams.height;
	}

	@Override
	public void setPadding(Margins margin){
		int paddingLeft=0, paddingRight=0;
		paddingLeft=margin.left;
		paddingRight=margin.right;

		// Under rtl, left and right padding swap, so a margin of left 10 and right 4 pads 4 on the
		// left and 10 on the right.
		if(rtl)
		{
			paddingLeft=margin.right;
			paddingRight=margin.left;
		}
		layout.setPadding(paddingLeft, margin.top, paddingRight, margin.bottom);

		// An UNSPECIFIED spec of size 0 lets the layout measure its natural size with the new
		// padding.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(measureSpec, measureSpec);	
		// Width is taken from the measurement only for these viewWidth values; otherwise the width
		// from layoutItem stays. Height is always refreshed.
		if(screen.viewWidth<=0&&screen.viewWidth!=-3)
			width=layout.getMeasuredWidth();
		height=layout.getMeasuredHeight();
	}

	@Override
	public void bindModel(UiNode uiNode) {

		// rawBody bytes are turned into a String with the platform default charset; a null body
		// sets null text.
		setText(uiNode.rawBody != null ? new String(uiNode.rawBody) : null);
		setBackgroundImage(uiNode.imageData);

		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(measureSpec, measureSpec);		
		// Unlike layoutItem, this always takes the measured size and does not keep a width set by
		// the caller.
		width=layout.getMeasuredWidth();
		height=layout.getMeasuredHeight();

	}
	/**
	 * Sets plain text, with no underline even when the font style is 4.
	 */
	public void setText(String text) {
		textView.setText(text);
	}

	public void setClickEnabled(boolean enabled) {
		clickable=enabled;
	}

	/**
	 * The bitmap comes from the first source that applies. First is the drawable resource named by
	 * model.maxHeight, cached under that name. Next is imageData, cached under data. Last is the
	 * built-in alttext resource. Decode errors, including OutOfMemoryError, are only printed, and
	 * leave the image as it was.
	 */
	public void setImage(byte [] imageData){

		// The ImageView is created once and reused; layoutItem adds it to the layout only if it
		// exists by then.
		if (imageView == null) {
			imageView = new ImageView(context);
		}

		// A zIndex of -1 stretches the image with FIT_XY; any other value is mapped through
		// ViewUtils.toScaleType.
		if(model.zIndex==-1)  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		else imageView.setScaleType(ViewUtils.toScaleType(model.zIndex));

		Bitmap bitmap = null;
		int drawable = 0;

		// getIdentifier returns 0 when no drawable has that name, so the check below falls through
		// to imageData.
		if(!TextUtils.isEmpty(model.maxHeight))
			drawable = context.getResources().getIdentifier(model.maxHeight, "drawable", context.getPackageName());
		if (drawable > 0) {
			try {
				bitmap  = ImageCache.getInstance(context).getBitmapFromMemCache(model.maxHeight);
				if(bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(model.maxHeight, bitmap);
					}
				}
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(imageData!=null){
			try {
				bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String)model.data);
				if(bitmap == null) {
					bitmap = BitmapFactory.decodeByteArray(imageData, 0,imageData.length);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache((String)model.data, bitmap);
					}
				}
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			bitmap = ImageCache.getInstance(context).getBitmapFromMemCache("alttext");
			if(bitmap == null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alttext);
				if(bitmap != null) {
					ImageCache.getInstance(context).addBitmapToCache("alttext", bitmap);
				}
			}
		}
		// With no bitmap, the previous drawable and imageWidth stay.
		if(bitmap == null)
			return;
		Drawable frontDrawable = null;
		// A bitmap decoded from a nine-patch resource carries a chunk and gets NinePatchDrawable
		// stretching; any other bitmap is drawn as is.
		if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
			frontDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
		}else {
			frontDrawable = new BitmapDrawable(bitmap);
		}
		imageView.setImageDrawable(frontDrawable);

		imageWidth=bitmap.getWidth();
		// Applies only once layoutItem has set layout params. With a layout width of 300 and an
		// image 80 wide, the text gets 220 and the widget stays 300 wide.
		if(layout!=null&&layout.getLayoutParams()!=null&&layout.getLayoutParams().width>imageWidth)
		{
			textView.getLayoutParams().width=layout.getLayoutParams().width-imageWidth;
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);	
			layout.measure(measureSpec, measureSpec);
			width=layout.getLayoutParams().width;
			height=layout.getMeasuredHeight();
		}
	}
	@Override
	public int getWidth() {
		return width;
	}
	/**
	 * Center is the default; a null or unknown vAlign stays centered.
	 */
	public int verticalGravity(TextView t)
	{
		int gravity=Gravity.CENTER;
		if(model.vAlign!=null)
		{
			if(model.vAlign.equalsIgnoreCase("M")||model.vAlign.equalsIgnoreCase("Middle"))
				gravity= Gravity.CENTER;
			else if(model.vAlign.equalsIgnoreCase("B")||model.vAlign.equalsIgnoreCase("Bottom"))
				gravity= Gravity.BOTTOM;
			else if(model.vAlign.equalsIgnoreCase("T")||model.vAlign.equalsIgnoreCase("Top"))
				gravity= Gravity.TOP;
		}
		return gravity;
	}
	/**
	 * On versions before Lollipop the call is skipped and the spacing stays unchanged.
	 */
	public void setLetterSpacing(float letterSpacing) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			textView.setLetterSpacing(letterSpacing);
		}
	}
	@Override
	public void setBackgroundColor(int backgroundColor){
		super.setBackgroundColor(backgroundColor);
	}
	/**
	 * Text color takes the first source that applies: the model's own color, then the preference
	 * text color when its flag is "true", then the alternate color under the same rule. With no
	 * source, the color is left as it is. Size and font style fall back in the same way, from
	 * model to preference to default, where -1 means unset.
	 */
	public void applyStyles(UiNode widgetModel) {

		if(widgetModel.textStyle!=null) {
			if(widgetModel.textStyle.hasTextColor()) {
				setHighlightTextColor(opaqueColor(widgetModel.textStyle.getTextColor()));
			} else if(PreferenceStore.getInstance(context).getTextColorFlag() != null && PreferenceStore.getInstance(context).getTextColorFlag().equals("true")) {
				setHighlightTextColor(opaqueColor(PreferenceStore.getInstance(context).getTextColor()));
			} else if(PreferenceStore.getInstance(context).getAltTextColorFlag() != null && PreferenceStore.getInstance(context).getAltTextColorFlag().equals("true")){
				setHighlightTextColor(opaqueColor(PreferenceStore.getInstance(context).getAltTextColor()));
			}
			
			// Goes through setCustomBackgroundColor, so layoutItem keeps this color instead of
			// making the background transparent.
			if(widgetModel.textStyle.hasBackgroundColor()) {
				setCustomBackgroundColor(opaqueColor(widgetModel.textStyle.getBackgroundColor()));
			}
			if(widgetModel.textStyle.getTextSize()!=-1)  setTextSize(widgetModel.textStyle.getTextSize());
			else {
				if(PreferenceStore.getInstance(context).getTextSize()!=-1)  
					setTextSize(PreferenceStore.getInstance(context).getTextSize());
				else 
					setTextSize(PreferenceStore.getInstance(context).getDefaultTextSize());
			}
			if(widgetModel.textStyle.getFontStyle()!=-1)  setFontStyle(widgetModel.textStyle.getFontStyle());
			else  {
				if(PreferenceStore.getInstance(context).getFontStyle()!=-1) 
					setFontStyle(PreferenceStore.getInstance(context).getFontStyle());
				else
					setFontStyle(PreferenceStore.getInstance(context).getDefaultFontStyle());
			}
			// When the model has a text style, letter and line spacing come straight from it, with
			// no check for -1.
			setLetterSpacing(widgetModel.textStyle.getLetterSpacing());
							 
			setLineSpacing(widgetModel.textStyle.getLineSpacing());
		}else {
			// With no text style on the model, every value comes from preferences, and each value
			// of -1 falls back to its default.
			if("true".equals(PreferenceStore.getInstance(context).getTextColorFlag())) 
				setHighlightTextColor(opaqueColor(PreferenceStore.getInstance(context).getTextColor()));
			else if("true".equals(PreferenceStore.getInstance(context).getAltTextColorFlag())) 
				setHighlightTextColor(opaqueColor(PreferenceStore.getInstance(context).getAltTextColor()));
			
			if(PreferenceStore.getInstance(context).getFontStyle()!=-1)  setFontStyle(PreferenceStore.getInstance(context).getFontStyle());
			else  setFontStyle(PreferenceStore.getInstance(context).getDefaultFontStyle());

			if(PreferenceStore.getInstance(context).getTextSize()!=-1)  
				setTextSize(PreferenceStore.getInstance(context).getTextSize());
			else 
				setTextSize(PreferenceStore.getInstance(context).getDefaultTextSize());

			if(PreferenceStore.getInstance(context).getLetterSpacing()!=-1)  
				setLetterSpacing(PreferenceStore.getInstance(context).getLetterSpacing());
			else
				setLetterSpacing(PreferenceStore.getInstance(context).getDefaultLetterSpacing());
			
			if(PreferenceStore.getInstance(context).getLineSpacing()!=-1)  
				setLineSpacing(PreferenceStore.getInstance(context).getLineSpacing());
			else
				setLineSpacing(PreferenceStore.getInstance(context).getDefaultLineSpacing());
		}
	}
	
	/**
	 * The value is kept in model.scheme; layoutItem counts the item as editable only when the text
	 * length equals the scheme length.
	 */
	public void setValue(String scheme) {
		model.scheme=scheme;
		this.setText(scheme);
	}
	public void setBackgroundImage(byte[] data) {

		int drawable = 0;

		// A drawable named by cssId comes before the data bytes. When neither gives a bitmap, the
		// background stays unchanged, and decode errors are only printed.
		if(!TextUtils.isEmpty(model.cssId))
			drawable = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());

		if(drawable > 0) {			
			try {
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
				if(bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache(model.cssId, bitmap);
					}
				}
				if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
					backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
				}else {
					backgroundDrawable = new BitmapDrawable(bitmap);
				}
				
				layout.setBackgroundDrawable(backgroundDrawable);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}


		} else if(data!=null){
			try {

				// model.data, cast to a String, is the cache key, the same key setImage uses for
				// its bytes.
				Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String)model.data);
				if(bitmap == null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if(bitmap != null) {
						ImageCache.getInstance(context).addBitmapToCache((String)model.data, bitmap);
					}
				}
				if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
					backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
				}else {
					backgroundDrawable = new BitmapDrawable(bitmap);
				}
				
				layout.setBackgroundDrawable(backgroundDrawable);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} 
	}

	public int layoutItem(AbsoluteLayout.LayoutParams layoutParams) {
		// True only when text and model.scheme are both set and have equal length, for example
		// "12345" with a scheme of "abcde".
		boolean isEditText=text==null||model.scheme==null||text.length()!=model.scheme.length()?false:true;

		LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (imageView != null) {
			imageLP.setMargins(0, 0, 0, 0);
		}

		// Under rtl the text comes before the image, so the image ends up on the right.
		if(rtl)
		{
			if (textView != null) {
				layout.addView(textView, textLP);
			}

			if (imageView != null) {
				layout.addView(imageView, imageLP);
			}
		}
		else
		{
			if (imageView != null) {
				layout.addView(imageView, imageLP);
			}

			if (textView != null) {
				layout.addView(textView, textLP);
			}
		}
		// Inside the horizontal layout, the text is centered vertically next to the image.
		if(textView!=null)
			((LinearLayout.LayoutParams)textView.getLayoutParams()).gravity= Gravity.CENTER_VERTICAL;

		// backgroundCorners comes first and builds a drawable from backgroundColor, ignoring any
		// custom color; next comes the custom color; otherwise the background is transparent.
		if(model.backgroundCorners!=null){
			backgroundDrawable = ViewUtils.createBackgroundDrawable(model.backgroundCorners, backgroundColor);
			layout.setBackgroundDrawable(backgroundDrawable);
		}else if(hasCustomColor)
		{
			layout.setBackgroundColor(customBackgroundColor);
		}
		else layout.setBackgroundColor(Color.TRANSPARENT);

		// A clickable item gets focus, the click and touch listeners, and the model as its tag.
		// Otherwise a non-empty backgroundColor gives it the action listener alone.
		if(clickable) {
			layout.setClickable(true);
			layout.setFocusable(true);
			layout.setOnClickListener(clickListener);
			layout.setOnTouchListener(touchListener);
			layout.setTag(model);
		} else {
			if(!TextUtils.isEmpty(model.backgroundColor)){
				layout.setOnClickListener(actionListener);
			}else {
				// An item with no click handling is dimmed to model.opacity and marked disabled;
				// enable later clears both.
				setViewAlpha(layout,model.opacity);
				model.disabled=true;
			}
		}

		// Width and position come from the caller and height wraps the content; updateLayoutParams
		// and setPadding later change these same params.
		AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(layoutParams.width,AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				layoutParams.x,layoutParams.y);
		layout.setLayoutParams(params);

		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// A caller width wider than the image fixes the widget width; for example, 200 with a
		// 48-pixel image leaves 152 for the text.
		if(layoutParams.width>imageWidth)
		{	
			if(isEditText&&textView!=null)
				textView.setGravity(horizontalGravity(textView));

			textView.getLayoutParams().width=layoutParams.width-imageWidth;
			layout.measure(measureSpec, measureSpec);
			width=layoutParams.width;
			height=layout.getMeasuredHeight();
		}
		else
		{
			// A width that is negative, as WRAP_CONTENT is, or no wider than the image falls back
			// to the measured width.
			layout.measure(measureSpec, measureSpec);
			width=layout.getMeasuredWidth();
			height=layout.getMeasuredHeight();
			if(clickable&&isEditText&&width<minWidth)width=minWidth;// keep small clickable widgets at a minimum width
		}
		// The layout gravity joins both alignments, such as RIGHT with TOP.
		layout.setGravity(horizontalGravity(textView)|verticalGravity(textView));
		// Returns the measured height, which callers can use to place the next item.
		return height;
	}

	@Override
	public View getView() {
		return layout;
	}

	/**
	 * lineHeight is added as extra spacing. On Jelly Bean and later the current multiplier is
	 * kept; before that it is reset to 1.
	 */
	public void setLineSpacing(float lineHeight) {
		float multiplier=1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			multiplier= textView.getLineSpacingMultiplier();
		}
		textView.setLineSpacing(lineHeight,multiplier);
	}
	/**
	 * The color goes to BaseWidget and also to the TextView.
	 */
	@Override
	public void setTextColor(int textColor) {
		super.setTextColor(textColor);
		textView.setTextColor(textColor);
	}
	public void setModel(UiNode widgetModel) {
		this.model=widgetModel;
	}
	/**
	 * Does nothing without a container. Before attaching, the model's own text color is applied
	 * again, overriding any color from preferences.
	 */
	@Override
	public void addToContainer(){
		
		if(container!=null){
			if(model.textStyle!=null&&model.textStyle.hasTextColor())
			{
				setTextColor(opaqueColor(model.textStyle.getTextColor()));
			}
			container.addView(layout);
			container.invalidate();
		}
	}
	/**
	 * Changes only the TextView's color and marks the item highlighted; BaseWidget's text color is
	 * not touched.
	 */
	public void setHighlightTextColor( int color ) {
		highlighted = true;
		textView.setTextColor(color);
	}
	/**
	 * Detaches the layout and frees its drawable and all references; every other method reads
	 * these fields, so none may be called afterwards.
	 */
	@Override
	public void onShow() {
		container.removeView(layout);
		layout.removeAllViews();
		layout.setBackgroundDrawable(null);
		layout.removeAllViewsInLayout();
		backgroundDrawable=null;
		layout=null;
		imageView=null;
		textView=null;
		context=null;
		model=null;
		screen=null;
		
	}

	/**
	 * Uses the model's typeface when it has a text style and the default typeface otherwise, with
	 * the style normalized by TextElement.normalizeStyle.
	 */
	public void setFontStyle(int  fontstyle) {
		textView.setTypeface(model.textStyle != null ? model.textStyle.getTypeface() : null, TextElement.normalizeStyle(fontstyle));
	}
	@Override
	public UiNode getModel(){
		return model;
	}
	/**
	 * Setting both the maximum and the exact line count fixes the height at maxLine lines, and
	 * longer text ends in an ellipsis.
	 */
	public void setMaxLines(int maxLine) {
		textView.setMaxLines(maxLine);
		textView.setLines(maxLine);
		if(1==maxLine)
			textView.setSingleLine(true);

		textView.setEllipsize(TextUtils.TruncateAt.END);
	}
	/**
	 * Removes all click handling. Only an item that layoutItem already marked disabled is dimmed
	 * again.
	 */
	@Override
	public void disable() {
		model.showing=false;
		layout.setOnClickListener(null);
		layout.setOnTouchListener(null);
		layout.setClickable(false);
		layout.setFocusable(false);
		if(model.disabled)
			setViewAlpha(layout, model.opacity);
	}

	/**
	 * Restores click handling for clickable items, and the action listener of the others with a
	 * backgroundColor. A disabled item gets fullAlpha back and is no longer marked disabled.
	 */
	@Override
	public void enable() {
		// Marks the model as showing again, the opposite of disable.
		model.showing=true;
		if(clickable) {
		
			layout.setOnClickListener(clickListener);
			
			layout.setOnTouchListener(touchListener);
			
		layout.setClickable(true);
			layout.setFocusable(true);
		} else if(!TextUtils.isEmpty(model.backgroundColor)) {
			layout.setOnClickListener(actionListener);
		}
		
		if(model.disabled) {
			
			setViewAlpha(layout, fullAlpha);
			model.disabled=false;
		}
	}
	
}
