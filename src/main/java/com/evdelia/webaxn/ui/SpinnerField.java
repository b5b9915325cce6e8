/*
 * Wraps an Android Spinner as a widget whose size, margins, background, entries and enabled state
 * come from a UiNode model. Labels gathered by addItem feed the DropDownAdapter that
 * addToContainer installs before it adds the spinner to the inherited container, with sizes and
 * margins resolved against the parent bounds; bind later recomputes the size on those existing
 * layout params. attachListeners forwards selection changes and touches to the inherited callback,
 * or leaves the spinner dimmed and disabled. selectedIndex is shared by the listener,
 * setSelectedIndex and selectItemByValue, and it lets the listener tell programmatic selections
 * from new ones.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.util.ArrayList;

import unnamed.CacheStore;
import unnamed.DataRecord;
import unnamed.UiNode;

public class SpinnerField extends BaseWidget {
    /**
     * Bounds that addToContainer resolves sizes and margins against; bind receives its own bounds
     * instead.
     */
    private LayoutBounds parent;
    public int defaultPadding;
    public int rowHeight;
    Spinner spinner;
    /**
     * Last index reported or set; the selection listener compares against it so it reports only
     * changes.
     */
    int selectedIndex;
    Context context;
    UiNode model;
    ArrayList<String> items;

    public SpinnerField(Context context, UiNode model, LayoutBounds bounds) {
        super(context);
        this.context = context;
        this.model = model;
        // Scaled by the model's density and truncated, so density 1.5 gives 7 pixels.
        this.defaultPadding = (int) (5.0f * this.model.density);
        this.parent = bounds;
        this.spinner = new Spinner(context);
        this.spinner.setPadding(this.defaultPadding, this.defaultPadding, this.defaultPadding, this.defaultPadding);
        this.selectedIndex = 0;
        // Below density 1 the row height is a flat 30; otherwise it is 37 scaled, e.g. 74 at
        // density 2.
        if (1.0f > ServiceManager.getInstance(context).getService().getDensity()) {
            this.rowHeight = 30;
        } else {
            this.rowHeight = (int) (37.0f * ServiceManager.getInstance(context).getService().getDensity());
        }
    }

    /**
     * Storing the index before setSelection means the listener later sees position equal to
     * selectedIndex and reports nothing, so programmatic selections never reach the callback.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.spinner.setSelection(selectedIndex);
    }

    /**
     * The spinner's layout params must already exist, so this only works after addToContainer has
     * added the view.
     */
    @Override
    public void bind(LayoutNode screen, LayoutBounds bounds) {
        int width;
        if (this.model.minWidth == null || this.model.minWidth.equalsIgnoreCase("equal")) {
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            width = this.model.resolveMinWidth(bounds.rect.width());
            // A negative width fills the rest, as in addToContainer.
            if (width < 0) {
                // resolveWidth and resolveHeight are the values addToContainer uses as left and
                // right margins, so with bounds 480 wide and margins 10 and 20 the spinner gets
                // 450.
                width = bounds.rect.width() - (this.model.resolveWidth(bounds.rect.width()) + this.model.resolveHeight(bounds.rect.width()));
            }
        }
        int height;
        if (this.model.minHeight != null) {
            // Unlike the width, the minimum height resolves against the screen height, not the
            // bounds.
            height = this.model.resolveMinHeight(ServiceManager.getInstance(this.context).getService().getScreenHeight());
            if (height < 0) {
                // A negative height fills what the bounds leave after the top and bottom margins,
                // which addToContainer takes from resolveLeft and resolveTop.
                height = bounds.rect.height() - (this.model.resolveLeft(bounds.rect.width()) + this.model.resolveTop(bounds.rect.width()));
            }
        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // The fields are written in place on the params addToContainer set, so the change takes
        // effect when the view is next laid out.
        this.spinner.getLayoutParams().width = width;
        this.spinner.getLayoutParams().height = height;
    }

    @Override
    public void bindModel(UiNode model) {
        // The background is rebuilt from the given model's image bytes, but the resource name and
        // cache key still come from this.model.
        applyBackground(model.imageData);
    }

    public void addItem(String item) {
        if (this.items == null) {
            // The list is created lazily; addToContainer hands it to the adapter, so items should
            // be added before that call.
            this.items = new ArrayList<>();
        }
        this.items.add(item);
    }

    public void applyBackground(byte[] imageData) {
        ServiceManager.getInstance(this.context).getService().getDensity();
        int resId = 0;
        String cssId = this.model.cssId;
        // cssId names a drawable resource; getIdentifier returns 0 when none exists, which sends
        // control to the image bytes or colour branches.
        if (!TextUtils.isEmpty(cssId)) {
            resId = this.context.getResources().getIdentifier(cssId, "drawable", this.context.getPackageName());
        }
        if (resId > 0) {
            try {
                // Decoded bitmaps are cached under cssId, so later spinners with the same style
                // reuse one bitmap.
                Bitmap bitmap = ImageCache.getInstance(this.context).getBitmapFromMemCache(cssId);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
                    if (bitmap != null) {
                        ImageCache.getInstance(this.context).addBitmapToCache(cssId, bitmap);
                    }
                }
                // A bitmap decoded from a nine-patch resource keeps its chunk and is stretched by
                // it; other bitmaps are drawn plain. A null bitmap ends in the catch below and the
                // background is left unchanged.
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    this.backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                } else {
                    this.backgroundDrawable = new BitmapDrawable(bitmap);
                }
                // Setting a background can replace the view's padding with the drawable's, so the
                // padding is set again right after.
                this.spinner.setBackgroundDrawable(this.backgroundDrawable);
                if (this.model.underline) {
                    // padding is built only by addToContainer when underline is set, so this
                    // branch relies on that call having run first.
                    this.spinner.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
                } else {
                    this.spinner.setPadding(this.defaultPadding, this.defaultPadding, this.defaultPadding, this.defaultPadding);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageData != null) {
            try {
                // Image bytes are cached under the model's data, cast to String, rather than under
                // cssId.
                Bitmap bitmap = ImageCache.getInstance(this.context).getBitmapFromMemCache((String) this.model.data);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap != null) {
                        ImageCache.getInstance(this.context).addBitmapToCache((String) this.model.data, bitmap);
                    }
                }
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    this.backgroundDrawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                } else {
                    this.backgroundDrawable = new BitmapDrawable(bitmap);
                }
                this.spinner.setBackgroundDrawable(this.backgroundDrawable);
                if (this.model.underline) {
                    this.spinner.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
                } else {
                    this.spinner.setPadding(this.defaultPadding, this.defaultPadding, this.defaultPadding, this.defaultPadding);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no image, the text colour passed through opaqueColor becomes the background
            // colour; corners get a shaped drawable, a pressable style a flat colour plus the
            // stored pressed colour, and otherwise no background is set here.
            this.backgroundColor = opaqueColor(this.model.textStyle.getTextColor());
            this.spinner.setTag(this.model);
            if (this.model.backgroundCorners != null) {
                this.backgroundDrawable = ViewUtils.createBackgroundDrawable(this.model.backgroundCorners, this.backgroundColor);
                this.spinner.setBackgroundDrawable(this.backgroundDrawable);
            } else if (this.model.textStyle.isPressable()) {
                this.pressedColor = PreferenceStore.getInstance(this.context).getPressedColor();
                this.pressedColor = opaqueColor(this.pressedColor);
                this.spinner.setBackgroundColor(this.backgroundColor);
            }
        }
    }

    public void setModel(UiNode model) {
        this.model = model;
        // Padding is recomputed for the new model's density, but the adapter, listeners and
        // background are left as they were.
        this.defaultPadding = (int) (5.0f * this.model.density);
    }

    /**
     * The match mode is read from CacheStore under the model name. A missing value means mode 0,
     * and an unparseable one falls to default. Any failed parse or missing match selects index 0.
     */
    public void selectItemByValue(String value) {
        int index = 0;
        int mode = -1;
        String type = CacheStore.getInstance(this.context).getOptionType(this.model.name);
        if (type == null) {
            mode = 0;
        } else {
            try {
                mode = Integer.parseInt(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored mode: 0 selects by index, 1 by label, 2 by title
        switch (mode) {
            case 0:
                try {
                    // Mode 0 takes the value as the index itself, e.g. "3" selects index 3.
                    index = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Modes 1 and 2 keep the first entry that matches; with no match, index stays 0.
                for (int j = 0; j < this.model.entries.size(); j++) {
                    if (value.equals(this.model.entries.elementAt(j).subtitle)) {
                        index = j;
                        break;
                    }
                }
                break;
            case 2:
                for (int j = 0; j < this.model.entries.size(); j++) {
                    if (this.model.entries.elementAt(j).title.equals(value)) {
                        index = j;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        setSelectedIndex(index);
    }

    @Override
    public View getView() {
        return this.spinner;
    }

    public String getItemLabel(int i) {
        if (this.model.entries != null) {
            // The label is the entry's subtitle; a null record or empty subtitle gives null, which
            // stops onItemSelected from reporting that entry.
            DataRecord record = this.model.entries.elementAt(i);
            if (!(record == null || TextUtils.isEmpty(record.subtitle))) {
                return record.subtitle;
            }
        }
        return null;
    }

    @Override
    public void addToContainer() {
        int width;
        int height;
        int parentWidth = this.parent.rect.width();
        // Same size rules as bind, here against the parent bounds kept from the constructor.
        if (this.model.minWidth == null || this.model.minWidth.equalsIgnoreCase("equal")) {
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            width = this.model.resolveMinWidth(parentWidth);
            if (width < 0) {
                width = this.parent.rect.width() - (this.model.resolveWidth(parentWidth) + this.model.resolveHeight(parentWidth));
            }
        }
        if (this.model.minHeight != null) {
            int screenHeight = ServiceManager.getInstance(this.context).getService().getScreenHeight();
            height = this.model.resolveMinHeight(screenHeight);
            if (height < 0) {
                height = this.parent.rect.height() - (this.model.resolveLeft(parentWidth) + this.model.resolveTop(parentWidth));
            }
        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // The adapter is built once, from the items added so far and the resolved width.
        ArrayAdapter<String> dropDownAdapter = new DropDownAdapter(this.context, this.model, R.layout.custom_combobox, items, width);
        dropDownAdapter.setDropDownViewResource(R.layout.custom_dropdown_view);
        this.spinner.setAdapter(dropDownAdapter);
        if (this.model.underline) {
            // Underlined spinners get padding from the model, resolved against the width and kept
            // in padding for applyBackground to reuse.
            this.padding = new Margins(this.model.resolveRight(width), this.model.resolvePaddingLeft(width), this.model.resolveBottom(width), this.model.resolvePaddingTop(width), ServiceManager.getInstance(this.context).getService().getDensity());
            this.spinner.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes left, top, right, bottom, so resolveWidth, resolveLeft, resolveHeight
        // and resolveTop become those margins in that order.
        layoutParams.setMargins(this.model.resolveWidth(this.parent.rect.width()), this.model.resolveLeft(this.parent.rect.width()), this.model.resolveHeight(this.parent.rect.width()), this.model.resolveTop(this.parent.rect.width()));
        layoutParams.width = width;
        layoutParams.height = height;
        // Gravity follows hAlign and the rtl flag through getGravity.
        layoutParams.gravity = getGravity();
        this.container.addView(this.spinner, layoutParams);
    }

    public String getItemValue(int i) {
        String url = null;
        if (this.model.entries != null) {
            DataRecord dataRecord = this.model.entries.elementAt(i);
            // The value is the entry's url, falling back to the model's src when entries, the
            // record or the url are missing or empty.
            if (dataRecord != null && !TextUtils.isEmpty(dataRecord.url)) {
                url = dataRecord.url;
            }
        }
        return TextUtils.isEmpty(url) ? this.model.src : url;
    }

    @Override
    public UiNode getModel() {
        return this.model;
    }

    @Override
    public void disable() {
        // Disabling clears showing; the spinner is dimmed to the model opacity only if the model
        // is already marked disabled.
        this.model.showing = false;
        this.spinner.setClickable(false);
        this.spinner.setEnabled(false);
        if (this.model.disabled) {
            BaseWidget.setViewAlpha(this.spinner, this.model.opacity);
        }
    }

    @Override
    public void enable() {
        // Full alpha is restored, and the disabled mark cleared, only when the model was marked
        // disabled, as attachListeners does for models that are not showing.
        this.model.showing = true;
        this.spinner.setClickable(true);
        this.spinner.setEnabled(true);
        if (this.model.disabled) {
            BaseWidget.setViewAlpha(this.spinner, fullAlpha);
            this.model.disabled = false;
        }
    }

    @Override
    public boolean isInteractive() {
        // The spinner reports itself as not interactive and shows the msg.empty message on each
        // call.
        ViewUtils.showMessage(this.context, "msg.empty");
        return false;
    }

    public void attachListeners() {
        // Listeners are set only for a showing model; otherwise the spinner is made unclickable,
        // dimmed to the model opacity and marked disabled so enable can undo it.
        if (this.model.showing) {
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {
                }

                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (selectedIndex != position) {
                        // Reported before selectedIndex moves on, so the old index can be put back
                        // when the request it starts is cancelled.
                        if (callback != null && getItemLabel(position) != null) {
                            callback.onItemSelected(SpinnerField.this, getItemValue(position), model);
                        }
                        selectedIndex = position;
                    }
                }
            });
            this.spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (callback != null) {
                        callback.onTouched(SpinnerField.this);
                    }
                    // Returning false leaves the touch to the spinner, so it still opens its
                    // drop-down.
                    return false;
                }
            });
            return;
        }
        this.spinner.setClickable(false);
        this.spinner.setEnabled(false);
        BaseWidget.setViewAlpha(this.spinner, this.model.opacity);
        this.model.disabled = true;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * The spinner's live position; selectedIndex only follows it once the selection listener has
     * run.
     */
    public int getSelectedPosition() {
        return this.spinner.getSelectedItemPosition();
    }

    /**
     * In rtl, "L" maps to right and "R" keeps the left default. Null or unknown values give left.
     */
    public int getGravity() {
        int gravity = Gravity.LEFT;
        if (!(this.model == null || this.model.hAlign == null)) {
            if (this.model.hAlign.equalsIgnoreCase("C") || this.model.hAlign.equalsIgnoreCase("Center")) {
                gravity = Gravity.CENTER_HORIZONTAL;
            } else if (this.model.hAlign.equalsIgnoreCase("L") || this.model.hAlign.equalsIgnoreCase("Left")) {
                gravity = this.rtl ? Gravity.RIGHT : Gravity.LEFT;
            } else {
                if ((this.model.hAlign.equalsIgnoreCase("R") || this.model.hAlign.equalsIgnoreCase("Right")) && !this.rtl) {
                    gravity = Gravity.RIGHT;
                }
            }
        }
        return gravity;
    }
}
