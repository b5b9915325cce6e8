/*
 * Builds a vertical group of toggles with one control per model entry: Switch widgets when
 * isSwitchMode holds and CheckBox widgets otherwise. All controls sit in one LinearLayout that
 * serves as the widget's view. Entry i and control i share an index in switches or checkBoxes, and
 * the listener classes and selectOption rely on this to map a control to its entry's url, subtitle
 * or title. State changes from a tap, toggleOption, selectOption or resetSwitches reach the
 * callback through those listeners, and switchStates lets resetSwitches silence one.
 * finalizeLayoutParams or measureHeight sizes the group, and bindModel sets its background.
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
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.UiNode;

public class OptionGroupView extends BaseWidget {

    public OptionGroupView(Context context, String key, UiNode data,
            LayoutNode layoutNode, LayoutBounds bounds) {
        // Field initializers run right after super(context) returns, so assembly and the listener
        // fields already exist when the loop below uses them.
        super(context);
        this.model = data;
        // One slot per entry, all starting at 0, matching the single switch added per entry in
        // switch mode.
        switchStates = new int[model.entries.size()];
        int switchWidth = (int) (0.078 * ServiceManager.getInstance(this.context).getService().getScreenWidth());
        assembly.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < model.entries.size(); i++) {

            DataRecord option = model.entries.elementAt(i);

            String text = option.title;

            // The result depends only on the model and the API level, so every control in a group
            // is of the same kind.
            if (isSwitchMode()) {

                Switch switchView = new Switch(this.context);

                // No minimum width is imposed on the switch part.
                switchView.setSwitchMinWidth(0);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                switchView.setLayoutParams(lParams);

               switchView.setTextOff("OFF");
               switchView.setTextOn("ON");

                switchView.setSwitchTextAppearance(this.context,
                        R.style.SwitchTextAppearance);

                switchView.setSwitchTypeface(null, Typeface.BOLD);

                // Thumb text padding is 10 dp on large screens and 1 dp otherwise, scaled by
                // density and truncated to int.
                if(ServiceManager.getInstance(this.context).getService().isLargeScreen())
                    switchView.setThumbTextPadding((int) (10.0F * density));
                else
                    switchView.setThumbTextPadding((int) (1.0F * density));

                // The thumb states come from buildStateDrawable, and the track drawable is chosen
                // separately for scrollPos 1 or 3.
                switchView.setThumbDrawable(buildStateDrawable(model.scrollPos));

               if (model.scrollPos == 1) {

                   switchView.setTrackResource(R.drawable.switchtrackbg);
               } else if (model.scrollPos == 3) {

                   switchView.setTrackResource(R.drawable.switchtrackbg_ng);
               }

                // Only a showing group gets a listener. Otherwise the switch cannot be clicked and
                // its changes made in code are not reported, except on a SELECTALL entry.
                if (model.showing) {
                    switchView.setOnCheckedChangeListener(new SwitchCheckListener(OptionGroupView .this));

                } else {
                    switchView.setClickable(false);
                }

			if (!TextUtils.isEmpty(text)) {
				switchView.setText(text);

                // The text color falls back to black when the style sets none.
                if (model.textStyle.hasTextColor()) {
                    switchView.setTextColor(opaqueColor(model.textStyle.getTextColor()));
                } else {
                    switchView.setTextColor(Color.BLACK);
                }
                if (model.textStyle.hasFontStyle())
					switchView.setTypeface(getTypefaceStyle(model.textStyle
							.getFontStyle()));

			}

                // A SELECTALL entry keeps its subtitle as the tag and gets selectAllListener. This
                // replaces the listener set above, because a CompoundButton holds only one check
                // listener.
                if (option.subtitle != null
                        && option.subtitle.equals("SELECTALL")) {
                    switchView.setTag(option.subtitle);
                    switchView.setOnCheckedChangeListener(selectAllListener);
                }

                // Added in entry order, which keeps switch i aligned with entry i.
                switches.add(switchView);
                assembly.addView(switchView);


            } else {
                CheckBox checkBox = new CheckBox(this.context);

               // The plain checkbox drawable is the default. scrollPos 2, 4 and 5 pick other
               // drawables, and scrollPos 1 or 3 reaches this branch only below API 16.
               checkBox.setButtonDrawable(R.drawable.checkbox);

                if (model.scrollPos == 2) {

                    checkBox.setButtonDrawable(R.drawable.radio_btn);

                }else if(model.scrollPos == 4){
                    checkBox.setButtonDrawable(R.drawable.checkbox_w);
                }else if(model.scrollPos == 5){
                    checkBox.setButtonDrawable(R.drawable.radio_btn_w);
                }

                // A showing group gets both a click listener, which sets selectedValue, and a
                // check listener, which notifies on every state change.
                if (model.showing) {
                    checkBox.setFocusable(true);
                    checkBox.setOnClickListener(onBoxClick);
                    checkBox.setOnCheckedChangeListener(boxCheckListener);
                } else {
                    checkBox.setClickable(false);
                }

                if (!TextUtils.isEmpty(text)) {
                    checkBox.setText(text.trim());
                    // Adds 5 dp of left padding, rounded to the nearest pixel, so density 2 adds
                    // 10 px.
                    checkBox.setPadding(
                            checkBox.getPaddingLeft() + (int) (5 * model.density + .5f),
                            checkBox.getPaddingTop(),
                            checkBox.getPaddingRight(),
                            checkBox.getPaddingBottom());
                    checkBox.setTextColor(model.textStyle.hasTextColor() ? opaqueColor(model.textStyle.getTextColor()) : Color.BLACK);
                    checkBox.setTextSize(model.textStyle.getTextSize());
                    checkBox.setTypeface(model.textStyle.getTypeface(),TextElement.normalizeStyle(model.textStyle
                            .getFontStyle()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        checkBox.setLetterSpacing(model.textStyle.getLetterSpacing());
                    }
                }

                // As with switches, this replaces boxCheckListener, while onBoxClick stays set.
                if (option.subtitle != null
                        && option.subtitle.equals("SELECTALL")) {
                    checkBox.setTag(option.subtitle);
                    checkBox.setOnCheckedChangeListener(selectAllListener);
                }

                checkBoxes.add(checkBox);
                assembly.addView(checkBox);

            }

        }

        // A group built hidden is faded to data.opacity and marked disabled, so a later enable
        // restores full alpha.
        if (!model.showing) {
            setViewAlpha(assembly, data.opacity);
            model.disabled = true;
        }

    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Builds the thumb drawable for the switches: onbg for the pressed, checked or selected state,
     * and for scrollPos 1 or 3 an offbg variant under the empty state set. StateListDrawable uses
     * the first entry whose states match, so the empty set must come last to act as the fallback.
     * Any other scrollPos adds no fallback. An exception leaves the drawable with whatever states
     * were added before it.
     */
    public StateListDrawable buildStateDrawable(int scrollPos) {
        StateListDrawable stateListDrawable = null;
        try {
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    context.getResources().getDrawable(R.drawable.onbg));
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_checked},
                    context.getResources().getDrawable(R.drawable.onbg));
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_selected},
                    context.getResources().getDrawable(R.drawable.onbg));
            if (scrollPos == 1) {
                stateListDrawable.addState(
                        new int[]{},
                        context.getResources().getDrawable(R.drawable.offbg));

            } else if (scrollPos == 3) {
                stateListDrawable.addState(
                        new int[]{},
                        context.getResources().getDrawable(R.drawable.offbg_ng));

            }
        } catch (Exception e) {

        }
        return stateListDrawable;
    }

    /**
     * Expects assembly to hold AbsoluteLayout params already, as finalizeLayoutParams and
     * measureHeight set them. It moves the group to the new x and y and keeps the width and
     * height.
     */
    @Override
    public void updateLayoutParams(AbsoluteLayout.LayoutParams layoutParams) {
        ((AbsoluteLayout.LayoutParams) assembly.getLayoutParams()).x = layoutParams.x;
        ((AbsoluteLayout.LayoutParams) assembly.getLayoutParams()).y = layoutParams.y;
    }

    @Override
    public void setPadding(Margins currentMargins) {
        assembly.setPadding(currentMargins.left, currentMargins.top,
                currentMargins.right, currentMargins.bottom);
    }

    /**
     * Flips the control at the entry's index, which indexOf finds by equals; an entry not in the
     * model does nothing. Changing the state fires that control's check listener, so the callback
     * hears of it.
     */
    public void toggleOption(DataRecord option) {
        int position = model.entries.indexOf(option);
        if (-1 != position) {

            if (isSwitchMode()) {
                if (null != switches) {
                    if (position < switches.size() && position >= 0) {
                        Switch switchView = switches.get(position);
                        if (!switchView.isChecked()) {
                            switchView.setChecked(true);
                        } else {
                            switchView.setChecked(false);
                        }
                    }
                }

            } else {
                if (null != checkBoxes && position < checkBoxes.size()
                        && position >= 0) {
                    CheckBox checkBox = checkBoxes.get(position);
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

            }

        }
    }

    /**
     * Only node.imageData comes from the argument. loadBackground reads cssId and the cache key
     * from the stored model, and setModel is what replaces that model.
     */
    @Override
    public void bindModel(UiNode node) {
        loadBackground(node.imageData);

    }

    /**
     * Background for the group. A drawable resource named by cssId wins over the image bytes in
     * imageData; getIdentifier returns 0 when no such resource exists. Decoded bitmaps are cached
     * under cssId or under model.data respectively, so later calls skip decoding. A bitmap with a
     * nine-patch chunk is drawn stretched as a nine-patch, any other as a plain bitmap. A failed
     * decode or lack of memory ends in the handlers below and leaves the background unchanged.
     */
    public void loadBackground(byte[] imageData) {

        int backgroundResId = 0;
        if (!TextUtils.isEmpty(model.cssId)) {
            backgroundResId = context.getResources().getIdentifier(
                    model.cssId, "drawable",
                    context.getPackageName());
        }
        try {
            if (backgroundResId > 0) {
                Bitmap ninePatchBitmap = ImageCache
                        .getInstance(context)
                        .getBitmapFromMemCache(model.cssId);
                if (ninePatchBitmap == null) {
                    ninePatchBitmap = BitmapFactory.decodeResource(
                            context.getResources(), backgroundResId);
                    if (ninePatchBitmap != null) {
                        ImageCache.getInstance(context)
                                .addBitmapToCache(model.cssId, ninePatchBitmap);
                    }
                }
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    backgroundDrawable = new NinePatchDrawable(
                            ninePatchBitmap, chunk, new Rect(), null);
                } else {
                    backgroundDrawable = new BitmapDrawable(
                            ninePatchBitmap);
                }
                assembly
                        .setBackgroundDrawable(backgroundDrawable);

            } else {
                if (imageData != null) {

                    // The cast expects model.data to be a String. Any other type throws
                    // ClassCastException, which the handler below treats as a failed load.
                    Bitmap bitmap = ImageCache
                            .getInstance(context)
                            .getBitmapFromMemCache((String) model.data);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeByteArray(imageData, 0,
                                imageData.length);
                        if (bitmap != null) {
                            ImageCache
                                    .getInstance(context)
                                    .addBitmapToCache((String) model.data, bitmap);
                        }

                    }

                    byte[] chunk = bitmap.getNinePatchChunk();
                    if (NinePatch.isNinePatchChunk(chunk)) {
                        backgroundDrawable = new NinePatchDrawable(
                                bitmap, chunk, new Rect(), null);
                    } else {
                        backgroundDrawable = new BitmapDrawable(
                                bitmap);
                    }
                    assembly
                            .setBackgroundDrawable(backgroundDrawable);

                }
            }

        } catch (OutOfMemoryError oeMem) {
            oeMem.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects a control by value and returns whether one was changed. Option "1" matches value
     * against entry subtitles and "2" against titles; in both cases the first match's control is
     * checked. Any other non-null option parses value as an index, which toggles a switch but only
     * checks a checkbox. For example, option "0" with value "2" flips switch 2 in switch mode. A
     * null option, no match, an index past the last control or an unparseable value returns false,
     * and a negative index makes get throw, which is caught.
     */
    public boolean selectOption(String value, String option) {
        boolean handled = false;

        if (isSwitchMode()) {
            if (option != null) {
                if (option.equals("1")) {
                    for (int i = 0; i < model.entries.size(); i++) {
                        DataRecord record = model.entries.elementAt(i);
                        String subtitle = record.subtitle;
                        if (subtitle != null && subtitle.equals(value)) {
                            // A match beyond the last control ends the search without selecting
                            // anything, since break runs either way.
                            if (i < switches.size()) {
                                switches.get(i).setChecked(true);
                                handled = true;
                            }
                            break;
                        }
                    }
                } else if (option.equals("2")) {
                    for (int i = 0; i < model.entries.size(); i++) {
                        DataRecord record = model.entries.elementAt(i);
                        String title = record.title;
                        if (title != null && title.equals(value)) {
                            if (i < switches.size()) {
                                switches.get(i).setChecked(true);
                                handled = true;
                            }
                            break;
                        }
                    }
                } else {
                    try {
                        int index = Integer.parseInt(value);
                        if (index < switches.size()) {
                            boolean currentValue = switches.get(index)
                                    .isChecked();
                            switches.get(index).setChecked(!currentValue);
                            handled = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {

            if (option != null) {
                if (option.equals("1")) {
                    for (int i = 0; i < model.entries.size(); i++) {
                        DataRecord record = model.entries.elementAt(i);
                        String subtitle = record.subtitle;
                        if (subtitle != null && subtitle.equals(value)) {
                            if (i < checkBoxes.size()) {
                                checkBoxes.get(i).setChecked(true);
                                handled = true;
                            }
                            break;
                        }
                    }
                } else if (option.equals("2")) {
                    for (int i = 0; i < model.entries.size(); i++) {
                        DataRecord record = model.entries.elementAt(i);
                        String title = record.title;
                        if (title != null && title.equals(value)) {
                            if (i < checkBoxes.size()) {
                                checkBoxes.get(i).setChecked(true);
                                handled = true;
                            }
                            break;
                        }
                    }
                } else {
                    try {
                        int index = Integer.parseInt(value);
                        if (index < checkBoxes.size()) {
                            checkBoxes.get(index).setChecked(true);
                            handled = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Each listener is created once per group and shared by all its controls, and each one finds
     * its control's index itself.
     */
    private View.OnClickListener onBoxClick = new OptionBoxClickListener(this);

    private CompoundButton.OnCheckedChangeListener boxCheckListener = new OptionBoxCheckListener(this);

    private CompoundButton.OnCheckedChangeListener selectAllListener = new SelectAllCheckListener(this);

    private CompoundButton.OnCheckedChangeListener plainCheckListener = new PlainCheckListener(this);

    /**
     * Sizes the group from the slot in layoutParams. With minWidth null or "equal" the width
     * wraps, and the height wraps too unless minHeight holds another value. The group is then
     * measured without limits. When the slot width is positive, a wrapped width becomes the
     * measured width capped at the slot, e.g. measured 420 in a 300 slot gives 300. A slot height
     * of 0 or less, including WRAP_CONTENT (-2), takes the measured height.
     */
    @Override
    public void finalizeLayoutParams(android.widget.AbsoluteLayout.LayoutParams layoutParams) {

        // Stays true when minWidth names a size, and then the slot width and height are used as
        // given.
        boolean widthCSSSet = true;

        this.width = layoutParams.width;
        this.height = layoutParams.height;

        if (model.minWidth == null || model.minWidth.equalsIgnoreCase("equal")) {
            widthCSSSet = false;
            this.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
            if (model.minHeight == null
                    || model.minHeight.equalsIgnoreCase("equal")) {
                this.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.LayoutParams(
                this.width, this.height, layoutParams.x, layoutParams.y);
        assembly.setLayoutParams(params);

        assembly.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        if (layoutParams.width > 0 && !widthCSSSet) {
            this.width = assembly.getMeasuredWidth();
            if (this.width > layoutParams.width) {
                this.width = layoutParams.width;
            }

        }
        if (layoutParams.height <= 0) {
            this.height = assembly.getMeasuredHeight();
        }

    }

    public void setModel(UiNode model) {
        this.model = model;
    }

    /**
     * Applies the same sizing as finalizeLayoutParams, including setting params on assembly, and
     * returns the resulting height. For example, a slot height of -2 with content measuring 180
     * returns 180.
     */
    public int measureHeight(android.widget.AbsoluteLayout.LayoutParams layoutParams) {
        boolean widthCSSSet = true;
        this.width = layoutParams.width;
        this.height = layoutParams.height;

        if (model.minWidth == null || model.minWidth.equalsIgnoreCase("equal")) {
            widthCSSSet = false;
            this.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
            if (model.minHeight == null
                    || model.minHeight.equalsIgnoreCase("equal")) {
                this.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.LayoutParams(
                width, height, layoutParams.x, layoutParams.y);
        assembly.setLayoutParams(params);

        assembly.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        if (layoutParams.width > 0 && !widthCSSSet) {
            this.width = assembly.getMeasuredWidth();
            if (this.width > layoutParams.width) {
                this.width = layoutParams.width;
            }

        }
        if (layoutParams.height <= 0) {
            this.height = assembly.getMeasuredHeight();
        }

        return this.height;

    }

    @Override
    public View getView() {
        return assembly;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    public void addToContainer() {
        if (this.container != null) {
            this.container.addView(assembly);
            this.container.invalidate();

        }
    }

    /**
     * Takes assembly out of the container, undoing addToContainer, and needs container to be
     * non-null.
     */
    @Override
    public void onShow() {
        this.container.removeView(assembly);
    }

    @Override
    public UiNode getModel() {

        return this.model;
    }

    /**
     * Clears model.showing and makes every control unclickable. Check listeners stay attached, so
     * changes made in code still notify. Fading to model.opacity happens only when model.disabled
     * is already true, as the constructor sets for a group built hidden.
     */
    @Override
    public void disable() {
        model.showing = false;

        if (isSwitchMode()) {
            if (null != switches) {
                for (int i=0 ; i< switches.size();i++) {
                    switches.get(i).setClickable(false);
                }
            }
        } else {
            if (null != checkBoxes) {
                for (int i = 0 ; i< checkBoxes.size();i++) {
                    checkBoxes.get(i).setClickable(false);
                }
            }
        }

        if (model.disabled)
            setViewAlpha(assembly, model.opacity);
    }

    /**
     * Reverses disable, restoring full alpha and clearing disabled only when the group was marked
     * disabled. Controls built hidden never got listeners, so enabling makes them clickable
     * without adding any.
     */
    @Override
    public void enable() {
        model.showing = true;


        if (isSwitchMode()) {
            if (null != switches) {
                for (int i=0 ; i< switches.size();i++) {

                    switches.get(i).setClickable(true);
                }
            }
        } else {
            if (null != checkBoxes) {
                for (int i = 0 ; i< checkBoxes.size();i++) {
                    checkBoxes.get(i).setClickable(true);
                }
            }
        }

        if (model.disabled) {
            setViewAlpha(assembly, fullAlpha);
            model.disabled = false;
        }
    }

    /**
     * Always returns false. Each call also marks the first checkbox as empty and passes msg.empty
     * to ViewUtils.showMessage.
     */
    @Override
    public boolean isInteractive() {
        showEmptyError();
        ViewUtils.showMessage(context, "msg.empty");
        return false;
    }

    /**
     * Sets the empty drawable on the first checkbox, both on its right side and as its error icon.
     * In switch mode checkBoxes is empty, so nothing is shown. Checking that box later clears the
     * error through its check listener, but the right-side drawable stays.
     */
    public void showEmptyError() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.empty);
        if (checkBoxes != null && checkBoxes.size() > 0) {
            CheckBox checkBox = checkBoxes.get(0);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                    null);
            checkBox.setError(null, drawable);

        }
    }

    public ArrayList<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    public ArrayList<Switch> getSwitches() {
        return switches;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Set by the SELECTALL and plain listeners just before they notify the callback.
     */
    public boolean hasUserChange;
    public boolean lastChecked;
    private boolean active = true;
    /**
     * Holds the URL of the last entry clicked or switched, null until then. SwitchCheckListener
     * also updates it for a reset that it does not report.
     */
    public String selectedValue;
    /**
     * Index i holds entry i's checkbox; empty in switch mode.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    // 1 marks a switch unchecked by resetSwitches, so its listener skips the callback once
    public int[] switchStates;
    /**
     * Index i holds entry i's switch; empty in checkbox mode.
     */
    final ArrayList<Switch> switches = new ArrayList<Switch>();
    final ArrayList<Switch> pendingSwitches = new ArrayList<Switch>();
    private LinearLayout assembly = new LinearLayout(context);

    /**
     * Unchecks every control. Each checked switch is marked in switchStates before
     * setChecked(false), because its listener runs inside that call and must see the mark to skip
     * the callback. switchStates has a slot for each entry's switch. Checkbox listeners
     * fire normally.
     */
    public void resetSwitches() {
        if (isSwitchMode()) {
            if (null != switches) {
                for (int i = 0; i < switches.size(); i++) {
                    Switch switchView = switches.get(i);
                    if (switchView.isChecked()) {
                        switchStates[i] = 1;
                        switchView.setChecked(false);
                    }
                }
            }
        } else {
            if (null != checkBoxes) {
                for (CheckBox box : checkBoxes) {
                    box.setChecked(false);
                }
            }
        }
    }

    /**
     * Switches are built only for scrollPos 1 or 3 and only from API 16, where the Switch track,
     * thumb and text-appearance setters that the constructor calls exist. Otherwise checkboxes are
     * built.
     */
    public boolean isSwitchMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (model.scrollPos == 1 || model.scrollPos == 3);
    }

    UiNode model;


}
