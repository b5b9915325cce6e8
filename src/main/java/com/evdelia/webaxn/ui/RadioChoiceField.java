/*
 * Builds a radio-button list from a UiNode's entries and reports checks and clicks through the
 * inherited callback. Selection can be set by index, subtitle or title, with the matching mode
 * read from CacheStore for model.name, and is read back as the checked entry's url.
 * finalizeLayoutParams and measureHeight size the widget from the parent's params and the layout's
 * measured size. The model's showing and disabled flags are shared with enable and disable, which
 * switch clickability and alpha.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.content.res.Resources;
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
import android.view.View;
import android.widget.AbsoluteLayout;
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

/**
 * Radio group wrapped in a vertical LinearLayout; layout is the view handed to the parent
 * container. Button i always stands for model.entries element i, so child index and entry index
 * can be used interchangeably.
 */
public class RadioChoiceField extends BaseWidget {
  /**
   * setModel swaps this without rebuilding the buttons, so a new model's entries must line up with
   * the existing buttons for index lookups to stay right.
   */
  UiNode model;
  private RadioGroup radioGroup;
  private LinearLayout layout;

  public RadioChoiceField(Context context,
                          String choices, UiNode model, LayoutNode node) {
    super(context);
    this.model = model;
    radioGroup = new RadioGroup(this.context);
    radioGroup.setFocusable(true);

    layout = new LinearLayout(this.context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(radioGroup);

    // When showing, checking a button clears its error mark and fires onWidgetClicked. Otherwise
    // the group is made unclickable, faded to model.opacity and marked disabled, so that a later
    // enable() restores full alpha.
    if (model.showing) {
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          RadioButton rb = (RadioButton) group.findViewById(checkedId);
          if (null != rb && rb.isChecked()) {
            rb.setError(null);
            callback.onWidgetClicked(RadioChoiceField.this);
          }
        }
      });
    } else {
      radioGroup.setClickable(false);
      setViewAlpha(radioGroup, this.model.opacity);
      this.model.disabled = true;
    }

    // entries.size() is read before the null check inside the loop, so entries must be non-null
    // here.
    int entryCount = model.entries.size();
    for (int i = 0; i < entryCount; i++) {
      String title = null;
      if (model.entries != null) {
        title = model.entries.elementAt(i).title;
      }
      RadioButton radioButton = new RadioButton(this.context);
      // scrollPos picks the button drawable: 2 gives checkbox, 4 gives radio_btn_w and 5 gives
      // checkbox_w, while any other value keeps radio_btn.
      radioButton.setButtonDrawable(R.drawable.radio_btn);
      if (model.scrollPos == 2)
        radioButton.setButtonDrawable(R.drawable.checkbox);
      else if (this.model.scrollPos == 4) {
        radioButton.setButtonDrawable(R.drawable.radio_btn_w);
      } else if (this.model.scrollPos == 5) {
        radioButton.setButtonDrawable(R.drawable.checkbox_w);
      }
      if (model.textStyle != null) {
        // The style's text colour is forced opaque, and black is used when the style has none.
        // Letter spacing is set only on API 21 and later, where setLetterSpacing exists.
        radioButton.setTextColor(model.textStyle.hasTextColor() ? opaqueColor(model.textStyle.getTextColor()) : Color.BLACK);
        radioButton.setTextSize(model.textStyle.getTextSize());
        radioButton.setTypeface(this.model.textStyle.getTypeface(),
            TextElement.normalizeStyle(this.model.textStyle.getFontStyle()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          radioButton.setLetterSpacing(this.model.textStyle.getLetterSpacing());
        }

      }
      if (!model.showing) {
        radioButton.setClickable(false);
      } else {
        // The listener reports the selected entry's url and the model to onItemSelected only when
        // the clicked button ends up checked. Exceptions are printed and do not propagate.
        radioButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            try {
              if (((RadioButton) v).isChecked()) {
                String data = getSelectedValue();
                callback.onItemSelected(RadioChoiceField.this, data, RadioChoiceField.this.model);
              }

            } catch (Exception e1) {
              e1.printStackTrace();
            }

          }
        });
      }

      if (!TextUtils.isEmpty(title))
        radioButton.append(title);
      // Buttons are added in entry order, which keeps child index i matched to entry i.
      radioGroup.addView(radioButton);
    }
  }

  public int getChildCount() {
    return height;
  }

  public void checkChild(int id) /* set checked selected value */ {
    // An out-of-range id is ignored because getChildAt returns null. Checking a button in a
    // RadioGroup unchecks the one checked before.
    if (radioGroup.getChildAt(id) != null) {
      ((RadioButton) radioGroup.getChildAt(id)).setChecked(true);
    }
  }

  @Override
  public void updateLayoutParams(AbsoluteLayout.LayoutParams params) {
    ((AbsoluteLayout.LayoutParams) layout.getLayoutParams()).x = params.x;
    ((AbsoluteLayout.LayoutParams) layout.getLayoutParams()).y = params.y;
  }

  @Override
  public void setPadding(Margins margin) {
    layout.setPadding(margin.left, margin.top, margin.right, margin.bottom);
  }

  public String getSelectedValue() {

    if ((model.entries == null) || (radioGroup == null)) {
      return null;
    }
    int selectedPos = -1;
    // Takes the first checked child and returns the url of the entry at the same index, so if the
    // third button is checked and entry 2 has url "x", the result is "x". The result is null when
    // nothing is checked or the url is empty.
    for (int i = 0; i < radioGroup.getChildCount(); i++) {
      if (((RadioButton) radioGroup.getChildAt(i)).isChecked()) {
        selectedPos = i;
        break;
      }
    }
    if (selectedPos == -1) {
      return null;
    }
    DataRecord record = model.entries.elementAt(selectedPos);
    if ((null == record) || (TextUtils.isEmpty(record.url))) {
      return null;
    }
    return record.url;
  }

  @Override
  public void bindModel(UiNode model) {
    // Only the image bytes come from the passed model; cssId and model.data are read from
    // this.model.
    this.setBackgroundImage(model.imageData);
  }

  public void setBackgroundImage(byte[] data) {

    // The service refresh runs before any image work, even when no background ends up applied.
    ServiceManager.getInstance(context).getService().refresh();
    int resId = 0;
    String imageId = "";
    // A cssId that names a drawable resource wins over the raw bytes. getIdentifier returns 0 for
    // an unknown name, which falls through to the byte-data branch.
    if (!TextUtils.isEmpty(model.cssId)) {
      imageId = model.cssId;
      resId = context.getResources().getIdentifier(model.cssId, "drawable",
          context.getPackageName());
    }
    if (resId > 0) {
      try {
        // The cache is keyed by cssId here and by model.data in the byte branch, and a cached
        // bitmap skips decoding.
        Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(
            imageId);
        if (null == bitmap) {
          bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
          if (null != bitmap) {
            ImageCache.getInstance(context).addBitmapToCache(imageId, bitmap);
          }
        }
        // A valid nine-patch chunk gives a stretchable NinePatchDrawable, and otherwise a plain
        // BitmapDrawable is used. A null bitmap throws here, the catch prints it, and the
        // background stays as it was.
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
          backgroundDrawable = new NinePatchDrawable(bitmap,
              bitmap.getNinePatchChunk(), new Rect(), null);
        } else {
          backgroundDrawable = new BitmapDrawable(bitmap);
        }
        layout.setBackgroundDrawable(backgroundDrawable);
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (data != null) {
      try {
        // model.data must be a String, because it serves as the cache key.
        imageId = (String) model.data;
        Bitmap bitmap = ImageCache.getInstance(context).getBitmapFromMemCache(
            imageId);

        if (null == bitmap) {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          if (null != bitmap) {
            ImageCache.getInstance(context).addBitmapToCache(imageId, bitmap);
          }
        }
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
          backgroundDrawable = new NinePatchDrawable(bitmap,
              bitmap.getNinePatchChunk(), new Rect(), null);
        } else {
          backgroundDrawable = new BitmapDrawable(bitmap);
        }
        layout.setBackgroundDrawable(backgroundDrawable);
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Attempts to select an item by position, subtitle or title
   *
   * @param sItem position, subtitle or title of the item
   */
  public boolean selectOption(String sItem) {
    // With no type stored for model.name, the lookup tries position, then subtitle, then title. For
    // example, "2" selects index 2 even if some title is "2". A value of "-1" is indistinguishable
    // from not found. Returns true whenever an index was resolved.
    int select = -1;
    String typeName = CacheStore.getInstance(context).getOptionType(model.name);
    if (typeName == null) {
      try {
        // A non-numeric value leaves select at -1, so the subtitle search and then the title
        // search run.
        select = Integer.parseInt(sItem);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (select == -1) {

        for (int idx = 0; idx < model.entries.size(); idx++) {
          if (model.entries.elementAt(idx).subtitle.equals(sItem)) {
            select = idx;
            break;
          }
        }
      }
      if (select == -1) {
        for (int idx = 0; idx < model.entries.size(); idx++) {
          if (model.entries.elementAt(idx).title.equals(sItem)) {
            select = idx;
            break;
          }
        }

      }
    } else {
      // 0 = position, 1 = subtitle, 2 = title
      int typeID = -1;
      try {
        typeID = Integer.parseInt(typeName);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // An unparseable stored type leaves typeID at -1 and hits default, so nothing is selected
      // and false is returned.
      switch (typeID) {
        case 0:
          try {
            select = Integer.parseInt(sItem);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          break;
        case 1:
          for (int idx = 0; idx < model.entries.size(); idx++) {
            if (model.entries.elementAt(idx).subtitle.equals(sItem)) {
              select = idx;
              break;
            }
          }
          break;
        case 2:
          for (int idx = 0; idx < model.entries.size(); idx++) {
            if (model.entries.elementAt(idx).title.equals(sItem)) {
              select = idx;
              break;
            }
          }
          break;
        default:
          break;
      }

    }
    if (-1 != select) {
      checkChild(select);
      return true;
    }

    return false;
  }

  @Override
  public int getWidth() {
    return width;
  }

  /**
   * The index of this item in the choice
   * <p>
   * Resolves the index from a position, subtitle or title.
   *
   * @param value a value
   * @return the index of the entry, 0 if no such entry
   */
  public int indexOfValue(String value) {
    String type = CacheStore.getInstance(context).getOptionType(model.name);
    // Unlike selectOption, a missing stored type means position only, with no subtitle or title
    // fallback. An empty value or an unparseable type also yields 0, which cannot be told apart
    // from the first entry. With type "1", a value equal to entry 1's subtitle yields 1.
    int selectedIndex = 0;
    if (!TextUtils.isEmpty(value)) {
      int typeID = -1;
      try {
        if (type == null) {
          typeID = 0;
        } else {
          typeID = Integer.parseInt(type);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      switch (typeID) {
        case 0:
          try {
            selectedIndex = Integer.parseInt(value);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          break;
        case 1:
          for (int i = 0; i < model.entries.size(); i++) {
            if (model.entries.elementAt(i).subtitle.equals(value)) {
              selectedIndex = i;
              break;
            }
          }
          break;
        case 2:
          for (int i = 0; i < model.entries.size(); i++) {
            if (model.entries.elementAt(i).title.equals(value)) {
              selectedIndex = i;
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


  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
  }

  @Override
  public void finalizeLayoutParams(AbsoluteLayout.LayoutParams params)
  {

    boolean lParamsChanged = false;

    this.width = params.width;
    this.height = params.height;

    // A null or "equal" minWidth switches width to WRAP_CONTENT, and height too when minHeight is
    // likewise null or "equal".
    if ((model.minWidth == null)
        || (model.minWidth.equalsIgnoreCase("equal"))) {
      width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
      if ((model.minHeight == null)
          || (model.minHeight.equalsIgnoreCase("equal"))) {
        height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
      }
      lParamsChanged = true;
    }

    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(this.width, this.height,
        params.x, params.y);
    layout.setLayoutParams(layoutParams);
    // An UNSPECIFIED spec of size 0 lets the layout report its natural size.
    int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    layout.measure(ws, ws);

    // The measured width is used only after the wrap switch and is capped at a positive parent
    // width: with params.width 300 and a measured 420, width becomes 300. Otherwise width stays
    // params.width.
    if ((params.width > 0) && (lParamsChanged)) {
      width = layout.getMeasuredWidth();
      if (width > params.width) {
        width = params.width;
      }
    }

    // Height comes from measurement only when the parent gave 0 or a negative value, such as a
    // WRAP_CONTENT constant.
    if (params.height <= 0) {
      height = layout.getMeasuredHeight();
    }
  }

  public void setModel(UiNode model) {
    this.model = model;
  }

  /**
   * Does the same computation as finalizeLayoutParams, including setting the layout params and the
   * width and height fields, and also returns the height.
   */
  public int measureHeight(AbsoluteLayout.LayoutParams params) {
    boolean lParamsChanged = false;

    this.width = params.width;
    this.height = params.height;

    if ((model.minWidth == null)
        || (model.minWidth.equalsIgnoreCase("equal"))) {
      width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
      if ((model.minHeight == null)
          || (model.minHeight.equalsIgnoreCase("equal"))) {
        height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
      }
      lParamsChanged = true;
    }

    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(this.width, this.height,
        params.x, params.y);
    layout.setLayoutParams(layoutParams);
    int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    layout.measure(ws, ws);

    if ((params.width > 0) && (lParamsChanged)) {
      width = layout.getMeasuredWidth();
      if (width > params.width) {
        width = params.width;
      }
    }

    if (params.height <= 0) {
      height = layout.getMeasuredHeight();
    }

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

  public View getChildView(int indx) {
    return radioGroup.getChildAt(indx);
  }

  @Override
  public void addToContainer() {
    // Nothing is added without a container. The text colour is applied before the layout is
    // attached.
    if (container != null) {
      if (model.textStyle != null) {
        if (model.textStyle.hasTextColor()) {
          setTextColor(opaqueColor(model.textStyle.getTextColor()));
        }
      }
      container.addView(layout);
      container.invalidate();
    }
  }

  @Override
  public void onShow() {
    container.removeView(layout);
  }

  @Override
  public UiNode getModel() {
    return model;
  }

  @Override
  public void disable() {
    // Alpha changes only if model.disabled is already true, which the constructor sets for a
    // non-showing model; this method does not set it.
    model.showing = false;
    if (radioGroup != null) {
      for (int j = 0; j < radioGroup.getChildCount(); j++) {
        ((RadioButton) radioGroup.getChildAt(j)).setClickable(false);
      }
    }
    if (model.disabled) {
      setViewAlpha(radioGroup, model.opacity);
    }
  }

  @Override
  public void enable() {
    model.showing = true;
    if (radioGroup != null) {
      for (int j = 0; j < radioGroup.getChildCount(); j++) {
        ((RadioButton) radioGroup.getChildAt(j)).setClickable(true);
      }
    }
    // Full alpha comes back and disabled is cleared only when the model was marked disabled.
    if (model.disabled) {
      setViewAlpha(radioGroup, fullAlpha);
      model.disabled = false;
    }
  }

  @Override
  public boolean isInteractive() {
    // Every call marks the first button with the empty-field icon, shows the "msg.empty" message
    // and reports false.
    showEmptyError();
    ViewUtils.showMessage(context, "msg.empty");
    return false;
  }

  /**
   * @return the number of options available in the field
   */
  public int getOptionCount() {
    return radioGroup.getChildCount();
  }

  public RadioGroup getRadioGroup() {
    return radioGroup;
  }

  public void showEmptyError() {

    Resources r = context.getResources();
    Drawable empty = r.getDrawable(R.drawable.empty);
    // Only the first button gets the icon, both as a right compound drawable and as the error
    // icon. With no buttons nothing happens.
    if ((radioGroup != null) && (radioGroup.getChildCount() > 0)) {
      RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
      rb.setCompoundDrawablesWithIntrinsicBounds(null, null, empty, null);
      rb.setError(null, empty);
    }
  }


  /**
   * Clears selection of radio button.
   */
  public void clearSelection() {
    if (radioGroup != null) {
      // After clearing, no button is checked, so getSelectedValue returns null.
      radioGroup.clearCheck();
    }
  }
}
