/*
 * Shows a model's entries as a RadioGroup with one RadioButton per entry, and reports choices
 * through the callback. The constructor builds the group and its buttons; addToContainer adds the
 * group with margins, width and gravity from the model and the host rect; bind recomputes the
 * width; bindModel sets the background. Entry indexes equal child indexes, which lets
 * selectByValue, findIndex and getSelectedValue convert between strings and checked buttons. The
 * model's showing and disabled flags are shared by the constructor, disable and enable to decide
 * clickability, the checked-change listener and alpha.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import unnamed.CacheStore;
import unnamed.DataRecord;
import unnamed.UiNode;

public class RadioGroupView extends BaseWidget {
UiNode model;
private RadioGroup group;
private Context context;
/**
 * Host bounds whose rect width is the base for every width and margin resolved in bind and
 * addToContainer.
 */
private LayoutBounds host;

public RadioGroupView(Context context, UiNode model, LayoutBounds host) {
	super(context);
	this.model = model;
	this.context = context;
	this.host = host;
	group = new RadioGroup(context);
	// A model that is not showing gets no checked-change listener until enable() and is marked
	// disabled, so enable() later knows to restore full alpha.
	if(model.showing){
		group.setOnCheckedChangeListener(changeListener);
	}else{
		group.setClickable(false);
		setViewAlpha(group, this.model.opacity);
		model.disabled = true;
	}
	addButtons(model);
}

/**
 * An index with no child is ignored. Once the group has its checked-change listener, checking a
 * button also reports onWidgetClicked.
 */
public void checkChild(int i) {
	if(group.getChildAt(i) != null){
		((RadioButton)group.getChildAt(i)).setChecked(true);
	}

}

@Override
public void bind(LayoutNode layoutNode, LayoutBounds host) {
	// A null or "equal" minWidth fills the parent.
	int width = LinearLayout.LayoutParams.MATCH_PARENT;
	// A negative resolveMinWidth means the host width less the resolveWidth and resolveHeight
	// values, which addToContainer uses as left and right margins: host 720, margins 20 and 20
	// gives 680.
	if(model.minWidth != null && !model.minWidth.equalsIgnoreCase("equal")){
		width = model.resolveMinWidth(host.rect.width());
		if(width < 0){
			width = host.rect.width() - (model.resolveWidth(host.rect.width()) +  model.resolveHeight(host.rect.width()));
		}
	}
	// getLayoutParams is only non-null once the group has been added with params, as
	// addToContainer does, so bind must run after it.
	group.getLayoutParams().width = width;
}

@Override
public void bindModel(UiNode model) {
	loadBackground(model.imageData);
}

@SuppressWarnings("deprecation")
public void loadBackground(byte[] cssData) {
	ServiceManager.getInstance(context).getService().refresh();
	int drawable = 0;
	// A drawable resource named by cssId takes precedence over cssData; getIdentifier returns 0
	// when no such resource exists, which leads to the byte-data branch.
	if(!TextUtils.isEmpty(model.cssId)){
		drawable = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
	}
	if(drawable > 0){

		try {

			// Bitmaps are cached under cssId, so the resource is decoded only on a cache miss.
			Bitmap background = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
			if(background == null){

			background = BitmapFactory.decodeResource(context.getResources(),
					drawable
					);
			if(background != null){
				ImageCache.getInstance(context).addBitmapToCache(model.cssId, background);
			}
			}
			// A bitmap that carries a nine-patch chunk becomes a stretchable NinePatchDrawable
			// with an empty padding rect; any other bitmap is drawn as a plain BitmapDrawable.
			if(NinePatch.isNinePatchChunk(background.getNinePatchChunk())){
				backgroundDrawable = new NinePatchDrawable(background, background.getNinePatchChunk(),
						new Rect(), null);
			}else{
				backgroundDrawable = new BitmapDrawable(background);
			}

			group.setBackgroundDrawable(backgroundDrawable);

		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}else if(cssData != null){
		try {

			// In this branch the cache key is model.data, and cssData is decoded only when nothing
			// is cached under that key.
			Bitmap background = ImageCache.getInstance(context).getBitmapFromMemCache((String)model.data);
			if(background == null){

			background = BitmapFactory.decodeByteArray(cssData, 0, cssData.length);
			if(background != null){
				ImageCache.getInstance(context).addBitmapToCache((String)model.data, background);
			}
			}
			if(NinePatch.isNinePatchChunk(background.getNinePatchChunk())){
				backgroundDrawable = new NinePatchDrawable(background, background.getNinePatchChunk(),
						new Rect(), null);
			}else{
				backgroundDrawable = new BitmapDrawable(background);
			}

			group.setBackgroundDrawable(backgroundDrawable);

		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

public boolean selectByValue(String value) {
	int selectedIndex = -1;
	int mode = -1;
	// The option type stored for this model's name decides how the value is read; with none
	// stored, the value is tried in turn as an index, a subtitle and a title.
	String type = CacheStore.getInstance(context).getOptionType(model.name);

	// With a stored type, only the switch below picks an index; a non-numeric type leaves mode at
	// -1, so nothing is checked.
	if(type != null){
		try{
			mode = Integer.parseInt(type);
		}catch(Exception e){
			e.printStackTrace();
		}
	}else{
		
		// For the value "1", parsing gives index 1. For "Yes", parsing fails and the subtitles and
		// then the titles are searched. A numeric value past the last child, such as "5" with
		// three entries, never reaches the text searches and returns false.
		try{
			selectedIndex = Integer.parseInt(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(selectedIndex == -1){
			for(int j=0; j<model.entries.size(); j++){
				if(value.equals(model.entries.elementAt(j).subtitle)){
					selectedIndex = j;
					break;
				}
			}
		}

		if(selectedIndex == -1){
			for(int j=0; j<model.entries.size(); j++){
				if(model.entries.elementAt(j).title.equals(value)){
					selectedIndex = j;
					break;
				}
			}
		}
	}
	// Stored mode: 0 = by index, 1 = by value, 2 = by label
	switch (mode) {
	// A non-numeric value leaves the index at -1, so nothing is checked.
	case 0:
		try{
			selectedIndex = Integer.parseInt(value);
		}catch(Exception e){
			e.printStackTrace();
		}

		break;
	case 1:
		for(int j=0; j<model.entries.size(); j++){
			if(value.equals(model.entries.elementAt(j).subtitle)){
				selectedIndex = j;
				break;
			}
		}
		break;
	case 2:
		for(int j=0; j<model.entries.size(); j++){
			if(model.entries.elementAt(j).title.equals(value)){
				selectedIndex = j;
				break;
			}
		}
		break;

	default:
		break;
	}
	boolean isValid = false;
	// An index with no child checks nothing and is no match.
	if(-1 != selectedIndex && group.getChildAt(selectedIndex) != null){
		checkChild(selectedIndex);
		isValid = true;
	}
	return isValid;
}

public int findIndex(String value) {
	// Starting at 0 makes an empty value, a failed parse or an unmatched value return the first
	// entry.
	int selectedIndex = 0;
	int mode = -1;
	String type = CacheStore.getInstance(context).getOptionType(model.name);
	if(!TextUtils.isEmpty(value)){
		try{
			// A missing type counts as mode 0 (by index); a non-numeric type leaves mode at -1,
			// and the default branch keeps index 0.
			mode = type == null ? 0 : Integer.parseInt(type);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Stored mode: 0 = by index, 1 = by value, 2 = by label
		switch (mode) {
		case 0:
			try{
				selectedIndex = Integer.parseInt(value);
			}catch(Exception e){
				e.printStackTrace();
			}

			break;
		case 1:
			for(int j=0; j<model.entries.size(); j++){
				if(value.equals(model.entries.elementAt(j).subtitle)){
					selectedIndex = j;
					break;
				}
			}

			break;
		case 2:
			for(int j=0; j<model.entries.size(); j++){
				if(model.entries.elementAt(j).title.equals(value)){
					selectedIndex = j;
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	return selectedIndex;
}

public void addButtons(UiNode model) {
	// Buttons are added in entry order, so child i always stands for entry i.
	for(int index = 0; index < model.entries.size(); index++){

		String title = null;
		if(model.entries != null){
			title = model.entries.elementAt(index).title;
		}
		RadioButton button = new RadioButton(context);
		// scrollPos chooses the button image: 2 checkbox, 4 radio_btn_w, 5 checkbox_w, anything
		// else radio_btn.
		button.setButtonDrawable(R.drawable.radio_btn);
		if(model.scrollPos == 2){
			button.setButtonDrawable(R.drawable.checkbox);
		} else if(this.model.scrollPos == 4){
			button.setButtonDrawable(R.drawable.radio_btn_w);
		} else if(this.model.scrollPos == 5){
			button.setButtonDrawable(R.drawable.checkbox_w);
		}
		if(!TextUtils.isEmpty(title)){
			button.append(title);
		}
		if(model.textStyle != null){
			// A style with no text color draws the text black; a styled color goes through
			// opaqueColor.
			button.setTextColor(model.textStyle.hasTextColor() ? opaqueColor(model.textStyle.getTextColor()) : Color.BLACK);
			button.setTextSize(model.textStyle.getTextSize());
			button.setTypeface(this.model.textStyle.getTypeface(), TextElement.normalizeStyle(this.model.textStyle.getFontStyle()));
			// setLetterSpacing exists only from API 21, so older devices keep default spacing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				button.setLetterSpacing(this.model.textStyle.getLetterSpacing());
			}
		}
		if(!model.showing){
			button.setClickable(false);
		}else{
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// Only a click that leaves the button checked is reported, passing the
						// checked entry's url from getSelectedValue.
						if (((RadioButton)view).isChecked()) {
							callback.onItemSelected(RadioGroupView.this, getSelectedValue(), RadioGroupView.this.model);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		group.addView(button);
	}
}

@Override
public android.view.View getView() {
	return group;
}

/**
 * A click on a button in a showing group can fire both this listener and the button's click
 * listener.
 */
private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final RadioButton view = (RadioButton) group.findViewById(checkedId);
		// findViewById returns null for the -1 id that clearCheck reports, so clearing the
		// selection notifies nothing.
		if(view != null && view.isChecked()){
			view.setError(null);
			callback.onWidgetClicked(RadioGroupView.this);
		}
	}
};

public void setModel(UiNode model) {
	this.model = model;
}

public android.view.View getChildView(int index) {
	return group.getChildAt(index);
}

@Override
public void addToContainer() {
	if(container != null){
		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		if(model.minWidth != null && !model.minWidth.equalsIgnoreCase("equal")){
			width = model.resolveMinWidth(host.rect.width());
			if(width < 0){
				width = host.rect.width() - (model.resolveWidth(host.rect.width()) +  model.resolveHeight(host.rect.width()));
			}
		}
		group.setFocusable(true);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams
		(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are left resolveWidth, top resolveLeft, right resolveHeight and bottom
		// resolveTop, each resolved against the host width.
		lp.setMargins(model.resolveWidth(host.rect.width()), model.resolveLeft(host.rect.width()),
				model.resolveHeight(host.rect.width()), model.resolveTop(host.rect.width()));
		lp.width = width;
		lp.gravity = getGravity();
		container.addView(group, lp);
	}


}

@Override
public UiNode getModel() {
	return model;
}

@Override
public void disable() {
	// The checked-change listener stays attached; only the buttons stop taking clicks.
	model.showing = false;
	if(group != null){
		for(int index = 0; index < group.getChildCount(); index++){
			((RadioButton)group.getChildAt(index)).setClickable(false);
		}
	}
	
	// The dimming is marked in disabled, as the constructor does for a model that is not showing.
	setViewAlpha(group, model.opacity);
	model.disabled = true;

}

@Override
public void enable() {
	model.showing = true;
	if(group != null){
		// A group built while not showing gets its checked-change listener here.
		group.setOnCheckedChangeListener(changeListener);
		for(int index = 0; index < group.getChildCount(); index++){
			((RadioButton)group.getChildAt(index)).setClickable(true);
		}
	}
	
	// Full alpha is restored only if a disable or a not-showing construction dimmed the group.
	if(model.disabled){
		setViewAlpha(group, fullAlpha);
		model.disabled = false;
	}
}

@Override
public boolean isInteractive(){
	// This widget always fails the check: it marks the first button with the empty icon, shows the
	// "msg.empty" message and returns false.
	showEmptyError();
	ViewUtils.showMessage(context, "msg.empty");
	return false;
}

public int getGravity() {
	// An unrecognized or missing hAlign stays LEFT even in right-to-left layouts. "L" becomes
	// RIGHT under rtl, and "R" is mirrored the same way: hAlign "Right" with rtl gives LEFT.
	int gravity = Gravity.LEFT;
	if(model != null && model.hAlign != null){
		if(model.hAlign.equalsIgnoreCase("C") || 
				model.hAlign.equalsIgnoreCase("Center")){
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		else if(model.hAlign.equalsIgnoreCase("L") || 
				model.hAlign.equalsIgnoreCase("Left")){
			if(rtl){
				gravity = Gravity.RIGHT;
			}
		}
		else if(model.hAlign.equalsIgnoreCase("R") || 
				model.hAlign.equalsIgnoreCase("Right")){
			if(rtl){
				gravity = Gravity.LEFT;
			}else{
				gravity = Gravity.RIGHT;
			}
		}
	}

	return gravity;
}

public int getChildCount() {
	return group.getChildCount();
}

public android.widget.RadioGroup getGroup(){
	return group;
}

public String getSelectedValue(){
	String result = null;
	if(model.entries != null && group != null){
		int index = -1;
		// The first checked child gives the entry index; with none checked, the result stays null.
		for(int i = 0; i < group.getChildCount(); i++){
			RadioButton button = (RadioButton) group.getChildAt(i);
			if(button.isChecked()){
				index = i;
				break;
			}
		}
		if(index != -1){
			DataRecord item = model.entries.elementAt(index);
			// An entry whose url is empty also gives null, so callers cannot tell it apart from
			// having no selection.
			if(item != null && !TextUtils.isEmpty(item.url)){
				result = item.url;
			}
		}
	}
	return result;
}

public void showEmptyError(){
	
	Drawable empty = context.getResources().getDrawable(R.drawable.empty);
	// An empty group shows nothing; otherwise the icon becomes the first button's right-hand
	// compound drawable.
	if(group != null && group.getChildCount() > 0){
		RadioButton button = (RadioButton)group.getChildAt(0);
		button.setCompoundDrawablesWithIntrinsicBounds (null, null, empty, null);
		button.setError(null, empty);
	}
	
}

public void clearSelection() {
	if(group != null){
		// clearCheck reports id -1, which the checked-change listener ignores.
		group.clearCheck();
	}
	
}

}
