/*
 * Builds a vertical list of toggles from a UiNode's entries: one Switch per entry when
 * usesSwitches() holds, otherwise one CheckBox. Each entry adds exactly one control, so a position
 * in switches or checkBoxes equals the entry's position in model.entries, and the listeners and
 * checkItem rely on that to map a control back to its entry's url, title or subtitle. User toggles
 * report through the inherited callback, either onItemSelected with the entry url or
 * onWidgetClicked. The host adds the layout with addToContainer before bind resizes it, and can
 * apply a background, check items by key, clear everything, or enable and disable the controls.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.UiNode;

public class SelectionField extends BaseWidget {

    private Context context;
    private LinearLayout layout;
    /**
     * Read on every call of usesSwitches(), so replacing it through setModel can change which list
     * the other methods work on, even though the views built from the old model stay in place.
     */
    UiNode model;
    /**
     * Set to true by selectAllListener on the first toggle of a SELECTALL entry and never reset in
     * this class.
     */
    public boolean changed = false;
    /**
     * Mirrors the last state of a SELECTALL control; checkItem's local variable of the same name
     * shadows it and leaves it alone.
     */
    public boolean checked = false;
    /**
     * Filled only when usesSwitches() is false. Entry i maps to checkBoxes.get(i).
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    /**
     * Holds the url of the last entry toggled or clicked by the user, and stays null until then.
     */
    public String selectedValue = null;
    // Marks switches unchecked by uncheckAll() so their listener ignores that change
    int[] switchStates;

    /**
     * Filled only when usesSwitches() is true. Entry i maps to switches.get(i), which matches the
     * slot layout of switchStates.
     */
    final ArrayList<Switch> switches = new ArrayList<Switch>();
    final ArrayList<Switch> switchCache = new ArrayList<Switch>();

    private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton cBox, boolean isChecked) {
            // Clears any error marker that markFirstError put on the box once it becomes checked,
            // then tells the host that the widget changed. It sets no selectedValue, because
            // boxClickListener does that for the same box.
            if (cBox != null) {

                if (isChecked) {
                    cBox.setError(null);
                }
                callback.onWidgetClicked(SelectionField.this);

            }
        }
    };
    /**
     * Replaces the normal listener on entries whose subtitle is SELECTALL, so these toggles only
     * record changed and checked and report onWidgetClicked, never onItemSelected.
     */
    private OnCheckedChangeListener selectAllListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton cBox, boolean isChecked) {
            if (isChecked) {
                cBox.setError(null);
            }
            changed = true;
            checked = isChecked;
            callback.onWidgetClicked(SelectionField.this);
        }
    };

    private OnClickListener boxClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {

            // Linear search by identity-style equals. If the clicked view is not in the list,
            // selectedValue keeps its previous value but onItemSelected still fires.
            int i = -1;
            for (CheckBox cb : checkBoxes) {
                i++;
                if (cb.equals(view)) {
                    selectedValue = model.entries.elementAt(i).url;
                    break;
                }
            }
            callback.onItemSelected(SelectionField.this, getSelectedValue(), model);
        }
    };
    private LayoutBounds bounds;

    /**
     * @param ctx
     *            - Context required for inflating the view
     * @param model
     *            - UI Node(representation of the wml element) for which the view needs
     *            to be created
     * @param bounds
     *            - Bounds (Layout, container and page) bounds which will be used for
     *            inflating the view
     */
    public SelectionField(Context ctx, UiNode model, LayoutBounds bounds) {
        super(ctx);
        this.context = ctx;
        this.model = model;
        // One slot per entry, which is at least as many as there are switches, so uncheckAll can
        // index it by switch position.
        switchStates = new int[model.entries.size()];

        int width = (int) (.078 * ServiceManager.getInstance(context).getService().getScreenWidth());

        this.bounds = bounds;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < model.entries.size(); i++) {
            DataRecord record = model.entries.elementAt(i);
            String text = record.title;
            // Evaluated per entry, but it depends only on the platform version and
            // model.scrollPos, so every entry gets the same kind of control.
            if (usesSwitches()) {
                Switch fakeCheckBox = new Switch(context);
                fakeCheckBox.setSwitchMinWidth(0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                fakeCheckBox.setLayoutParams(params);

                fakeCheckBox.setTextOff("OFF");
                fakeCheckBox.setTextOn("ON");
                fakeCheckBox.setSwitchTextAppearance(context, R.style.SwitchTextAppearance);
                fakeCheckBox.setSwitchTypeface(null, Typeface.BOLD);
                // Thumb text padding scales with density. At a density of 2.0 a large screen gets
                // 20 px and any other screen gets 2 px.
                if (ServiceManager.getInstance(context).getService().isLargeScreen()) {
                    fakeCheckBox.setThumbTextPadding((int) (10.0f * density));
                } else {
                    fakeCheckBox.setThumbTextPadding((int) (1.0f * density));
                }

                // The default-state thumb and the track are chosen only for scrollPos 1 or 3,
                // which are exactly the values that make usesSwitches() true.
                fakeCheckBox.setThumbDrawable(createStateDrawable(this.model.scrollPos));
                if (this.model.scrollPos == 1) {
                    fakeCheckBox.setTrackResource(R.drawable.switchtrackbg);
                } else if (this.model.scrollPos == 3) {
                    fakeCheckBox.setTrackResource(R.drawable.switchtrackbg_ng);
                }
                if (model.showing) {
                    // Only interactive switches get this listener. It finds the toggled switch's
                    // position to read the url, and skips the callback once when uncheckAll
                    // flagged that switch, clearing the flag so the next real toggle reports
                    // normally.
                    fakeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton cBox, boolean isChecked) {
                            if (cBox != null) {
                                int i = -1;
                                for (Switch cb : switches) {
                                    i++;
                                    if (cb.equals(cBox)) {
                                        selectedValue = SelectionField.this.model.entries.elementAt(i).url;
                                        if (switchStates[i] == 1) {
                                            switchStates[i] = 0;
                                            return;
                                        }
                                        callback.onItemSelected(SelectionField.this, getSelectedValue(),
                                                SelectionField.this.model);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    fakeCheckBox.setClickable(false);
                }
                if (!TextUtils.isEmpty(text)) {
                    fakeCheckBox.setText(text);
                    if (model.textStyle.hasTextColor()) {
                        int textColor = model.textStyle.getTextColor();
                        fakeCheckBox.setTextColor(opaqueColor(textColor));
                    } else {
                        fakeCheckBox.setTextColor(Color.BLACK);
                    }
                    if (model.textStyle.hasFontStyle()) {
                        fakeCheckBox.setTypeface(getTypefaceStyle(model.textStyle.getFontStyle()));
                    }
                }

                // Runs after the listener above, so a SELECTALL switch ends up with
                // selectAllListener even when the model is not showing and the switch was made
                // unclickable.
                if (record.subtitle != null && record.subtitle.equals("SELECTALL")) {
                    fakeCheckBox.setTag(record.subtitle);
                    fakeCheckBox.setOnCheckedChangeListener(selectAllListener);
                }
                switches.add(fakeCheckBox);
                layout.addView(fakeCheckBox);
            } else {
                CheckBox cb = new CheckBox(context);
                cb.setButtonDrawable(R.drawable.checkbox);
                // The checkbox drawable set just above is the default. scrollPos 2, 4 and 5
                // override it with a radio or alternate image.
                if (model.scrollPos == 2) {
                    cb.setButtonDrawable(R.drawable.radio_btn);
                } else if (this.model.scrollPos == 4) {
                    cb.setButtonDrawable(R.drawable.checkbox_w);
                } else if (this.model.scrollPos == 5) {
                    cb.setButtonDrawable(R.drawable.radio_btn_w);
                }
               
                // Only interactive boxes get listeners. The click listener reports the selection,
                // and the checked-change listener reports state changes and clears errors.
                if (model.showing) {
                    cb.setFocusable(true);
                    cb.setOnClickListener(boxClickListener);
                    cb.setOnCheckedChangeListener(checkChangeListener);
                } else {
                    cb.setClickable(false);
                }
                if (!TextUtils.isEmpty(text)) {
                    cb.setText(text.trim());
                    // Adds 5 dp of extra left padding, rounded to the nearest pixel, between the
                    // button and the text. At a density of 1.5 this is (int)(7.5 + 0.5) = 8 px on
                    // top of the existing padding.
                    int paddingLeft = cb.getPaddingLeft()+ (int) (5 * this.model.density + 0.5f);
                    int paddingRight = cb.getPaddingRight();
                    int paddingTop = cb.getPaddingTop();
                    int paddingBottom = cb.getPaddingBottom();
                    cb.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    if (model.textStyle.hasTextColor()) {
                        int textColor = model.textStyle.getTextColor();
                        cb.setTextColor(opaqueColor(textColor));
                    } else {
                        cb.setTextColor(Color.BLACK);
                    }
                    // The typeface and its normalized style are applied only when a text size is
                    // given, so a font style without a size leaves the default typeface.
                    if (model.textStyle.hasTextSize()) {
                        cb.setTextSize(model.textStyle.getTextSize());
                        cb.setTypeface(this.model.textStyle.getTypeface(),
                                TextElement.normalizeStyle(this.model.textStyle.getFontStyle()));
                    }
                    // letter spacing needs Lollipop or later
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cb.setLetterSpacing(this.model.textStyle.getLetterSpacing());
                    }
                }

                // Replaces checkChangeListener on this box, but the boxClickListener set above
                // stays, so a click on a SELECTALL box still sets selectedValue and calls
                // onItemSelected.
                if (record.subtitle != null && record.subtitle.equals("SELECTALL")) {
                    cb.setTag(record.subtitle);
                    cb.setOnCheckedChangeListener(selectAllListener);
                }
                // Added in entry order, which keeps the index of each box in checkBoxes equal to
                // its entry index.
                checkBoxes.add(cb);
                layout.addView(cb);

            }

        }
        // Setting disabled here is what lets enable() restore full alpha later.
        if (!model.showing) {
            // A non-showing model is faded to its own opacity right away, and its controls were
            // already made unclickable above.
            setViewAlpha(layout, this.model.opacity);
            this.model.disabled = true;
        }
    }

    /**
     * Creates the thumb drawable for a switch
     * 
     * \param state
     *            - Integer representing the switch style
     * 
     * \return A StateListDrawable containing the drawable states
     */
    public StateListDrawable createStateDrawable(int state) {

        // Any exception while loading the drawables is swallowed, so the result may be null or
        // hold only some of the states.
        StateListDrawable drawable = null;
        try {
            drawable = new StateListDrawable();

            // StateListDrawable picks the first state set that matches. The pressed, checked and
            // selected entries must therefore come before the empty catch-all set, or the off
            // image would win in every state.
            drawable.addState(new int[] { android.R.attr.state_pressed },
                    this.context.getResources().getDrawable(R.drawable.onbg));
            // Checked
            drawable.addState(new int[] { android.R.attr.state_checked },
                    this.context.getResources().getDrawable(R.drawable.onbg));
            // Selected
            drawable.addState(new int[] { android.R.attr.state_selected },
                    this.context.getResources().getDrawable(R.drawable.onbg));
            // Default / other state
            if (state == 1) {
                drawable.addState(new int[] {}, this.context.getResources().getDrawable(R.drawable.offbg));
            } else if (state == 3) {
                drawable.addState(new int[] {}, this.context.getResources().getDrawable(R.drawable.offbg_ng));
            }
        } catch (Exception e) {
        }
        return drawable;
    }

    @Override
    public void bind(LayoutNode node, LayoutBounds bounds) {

        // Expects the layout to already have layout params, as addToContainer sets them when it
        // adds the layout to a container.
        int width = 0;
        if (model.minWidth != null && !model.minWidth.equalsIgnoreCase("equal")) {
            // Takes the min width resolved against the new bounds and subtracts the two values
            // that addToContainer uses as left and right margins, resolved against the
            // construction bounds. For example, a min width of 300 with margins of 10 and 20 gives
            // 270 px.
            width = model.resolveMinWidth(bounds.rect.width()) - (model.resolveWidth(this.bounds.rect.width()) + model.resolveHeight(this.bounds.rect.width())) ;
        }
        else{
            // A min width of "equal", or no min width at all, lets the list fill its parent.
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        layout.getLayoutParams().width = width;
    }

    @Override
    public void bindModel(UiNode model) {
        // Uses the background image bytes carried by the model passed in here, while the drawable
        // lookup inside still reads the field model.
        setBackgroundImage(model.imageData);
    }

    public void setBackgroundImage(byte[] imageData) {
        Bitmap bitmap = null;
        int id=0;
        // getIdentifier returns 0 when no drawable of that name exists, so an empty or unknown
        // cssId falls through to the image bytes.
        if(!TextUtils.isEmpty(model.cssId)){
            id = context.getResources().getIdentifier(model.cssId, "drawable", context.getPackageName());
        }
        // A packaged drawable named by cssId takes priority over imageData, and its bitmap is
        // cached under cssId.
        if(id > 0){
            try {
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(model.cssId);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    if(bitmap!=null){
                        ImageCache.getInstance(context).addBitmapToCache(model.cssId, bitmap);
                    }
                }
                // A bitmap that carries a nine-patch chunk becomes a stretchable
                // NinePatchDrawable; any other bitmap is drawn as a plain BitmapDrawable.
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
                    backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(),
                            new Rect(), null);
                }
                else{
                    backgroundDrawable = new BitmapDrawable(bitmap);
                }
                layout.setBackgroundDrawable(backgroundDrawable);
            }
            catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        else if (imageData != null) {
            try {
                float density = ServiceManager.getInstance(context).getService().getDensity();

                // The cache key here is model.data cast to String, so model.data must be a String
                // when imageData is given, or the cast fails into the catch.
                bitmap = ImageCache.getInstance(context).getBitmapFromMemCache((String) model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if(bitmap!=null){
                        ImageCache.getInstance(context).addBitmapToCache((String) model.data, bitmap);
                    }
                }
                // Marks the decoded bitmap as 160 dpi so the nine-patch below can be rescaled.
                // With a service density of 2.0 the target density is 320, which doubles the drawn
                // size.
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
                    NinePatchDrawable ninePatch = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(),
                            new Rect(), null);
                    int tDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
                    ninePatch.setTargetDensity(tDensity);
                    backgroundDrawable = ninePatch;
                }
                else{
                    backgroundDrawable = new BitmapDrawable(bitmap);
                }
                layout.setBackgroundDrawable(backgroundDrawable);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Checks one entry chosen by value. Type "1" matches an entry's subtitle, type "2" matches its
     * title, any other non-null type parses value as a position, and a null type does nothing. It
     * returns true only if a control was actually checked. Checking fires that control's listener,
     * so the host receives the same callbacks as for a user toggle.
     */
    public boolean checkItem(String value, String type) {
        boolean checked = false;
        if (usesSwitches()) {
        if (type != null) {
            if(type.equals("1")){
                for (int i = 0; i < model.entries.size(); i++) {
                    // Stops at the first entry that matches, even if a later entry would also
                    // match.
                    if (value.equals(model.entries.elementAt(i).subtitle)) {
                        if (i < switches.size()) {
                            switches.get(i).setChecked(true);
                            checked = true;
                        }
                        break;
                    }
                }
            } else if (type.equals("2")) {
                for (int i = 0; i < model.entries.size(); i++) {
                    if (model.entries.elementAt(i).title.equals(value)) {
                        if (i < switches.size()) {
                            switches.get(i).setChecked(true);
                            checked = true;
                        }

                        break;
                    }
                }
                
            } else {
                try {
                    int index = Integer.parseInt(value);
                    // A negative index passes this test, and the resulting get exception is caught
                    // and printed just like a non-numeric value.
                    if (index < switches.size()) {
                        switches.get(index).setChecked(true);

                        checked = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        } else {
            // This branch mirrors the switch branch above, but works on checkBoxes.
            if (type != null) {
                if(type.equals("1")){
                    for (int i = 0; i < model.entries.size(); i++) {
                        if (value.equals(model.entries.elementAt(i).subtitle)) {
                            if (i < checkBoxes.size()) {
                                checkBoxes.get(i).setChecked(true);
                                checked = true;
                            }
                            break;
                        }
                    }
                } else if (type.equals("2")) {
                    for (int i = 0; i < model.entries.size(); i++) {
                        if (model.entries.elementAt(i).title.equals(value)) {
                            if (i < checkBoxes.size()) {
                                checkBoxes.get(i).setChecked(true);
                                checked = true;
                            }
    
                            break;
                        }
                    }
                    
                } else {
                    try {
                        int index = Integer.parseInt(value);
                        if (index < checkBoxes.size()) {
                            checkBoxes.get(index).setChecked(true);
    
                            checked = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return checked;
    }

    /**
     * Replaces only the model reference. The controls, listeners and switchStates built from the
     * previous model stay as they are.
     */
    public void setModel(UiNode uiNode) {
        this.model = uiNode;
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void addToContainer() {
        // Does nothing until a container has been assigned, which also leaves the layout without
        // the params that bind needs.
        if (container == null) {
            return;
        }
        int width = 0;
        if (model.minWidth != null && !model.minWidth.equalsIgnoreCase("equal")) {
            // Resolved against the bounds captured at construction. The list is given this width,
            // and otherwise fills its parent.
            width = model.resolveMinWidth(this.bounds.rect.width());
        }
        else{
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are taken in left, top, right, bottom order from resolveWidth, resolveLeft,
        // resolveHeight and resolveTop. bind subtracts the first and third of these from its
        // width.
        params.setMargins(model.resolveWidth(bounds.rect.width()),model.resolveLeft(bounds.rect.width()),model.resolveHeight(bounds.rect.width()),model.resolveTop(bounds.rect.width()));
        params.width = width;
        params.gravity = getGravity();
        container.addView(layout, params);
    }
    
    @Override
    public UiNode getModel(){
        return model;
    }
    
    @Override
    public void disable() {
        // Sets showing to false as well, so a later enable() is needed to make the controls
        // clickable again.
        model.showing = false;
        if (usesSwitches()) {
            if (switches != null) {
                for (int i = 0; i < switches.size(); i++) {
                    switches.get(i).setClickable(false);
                }
            }
        } else {
            if (checkBoxes != null) {
                for (int i = 0; i < checkBoxes.size(); i++) {
                    checkBoxes.get(i).setClickable(false);
                }
            }
        }
        // The fade is marked in model.disabled, so enable() restores full alpha.
        setViewAlpha(layout, model.opacity);
        // Records the fade so that enable() restores fullAlpha only for a widget that was actually
        // faded.
        model.disabled = true;
    }
    
    @Override
    public void enable() {
        model.showing = true;
        if (usesSwitches()) {
            if (switches != null) {
                for (int i = 0; i < switches.size(); i++) {
                    switches.get(i).setClickable(true);
                }
            }
        } else {
            if (checkBoxes != null) {
                for (int i = 0; i < checkBoxes.size(); i++) {
                    checkBoxes.get(i).setClickable(true);
                }
            }
        }
        // Skips the alpha reset for a widget that was never faded.
        if (model.disabled) {
            setViewAlpha(layout, fullAlpha);
            model.disabled = false;
        }
    }
    
    @Override
    public boolean isInteractive(){
        // Always flags the first control, shows the msg.empty message and returns false, whatever
        // the current selection is.
        markFirstError();
        ViewUtils.showMessage(context, "msg.empty");
        return false;
    }
    
    public void markFirstError() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.empty);
        // Only checkboxes can be marked, so a switch-based list shows the message without any
        // marker.
        if (checkBoxes != null && checkBoxes.size() > 0) {
            CheckBox cb = checkBoxes.get(0);
            cb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            cb.setError(null, drawable);
        }
    }
    
    public ArrayList<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }
    
    public int getGravity() {
        // The default is LEFT. "C" or "Center" centers the list. In right-to-left mode "L" flips
        // to RIGHT and "R" stays LEFT, while in left-to-right mode only "R" gives RIGHT.
        int gravity = Gravity.LEFT;
        if (model != null && model.hAlign != null) {
            if (model.hAlign.equalsIgnoreCase("C") || model.hAlign.equalsIgnoreCase("Center")) {
                gravity = Gravity.CENTER_HORIZONTAL;
            } else if (model.hAlign.equalsIgnoreCase("L") || model.hAlign.equalsIgnoreCase("Left")) {

                if (rtl) {
                    gravity = Gravity.RIGHT;
                }
            } else if (model.hAlign.equalsIgnoreCase("R") || model.hAlign.equalsIgnoreCase("Right")) {
                if (!rtl) {
                    gravity = Gravity.RIGHT;
                }
            }
        }
        return gravity;
    }
    
    public String getSelectedValue() {
        return selectedValue;
    }
    
    /**
     * Unchecking fires the listeners. Flagged switches stay silent, and each checkbox that was
     * checked reports through checkChangeListener.
     */
    public void uncheckAll(){
        if (usesSwitches()) {
        if (switches != null) {
            for (int i = 0; i < switches.size(); i++) {
                Switch cb = switches.get(i);
                if (cb.isChecked()) {
                    // A switch is flagged only when it is checked, because only then will
                    // setChecked(false) fire its listener to clear the flag. A flag left set would
                    // swallow the next real toggle. The flag array has a slot per entry, indexed by
                    // switch position.
                    switchStates[i] = 1;
                    cb.setChecked(false);
                }
            }
        }
        } else {
            if (checkBoxes != null) {
                for (int i = 0; i < checkBoxes.size(); i++) {
                    // setChecked(false) on a box that is already unchecked changes nothing and
                    // notifies no listener.
                    checkBoxes.get(i).setChecked(false);
                }
            }
        }
    }
    
    public boolean usesSwitches(){
        // Switches need Jelly Bean or later and a scrollPos of 1 or 3. Every other case, including
        // older platforms with those styles, falls back to checkboxes.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (model.scrollPos == 1 || model.scrollPos == 3));
    }
}
