/*
 * Supplies the rows of a combo box and its drop-down list from a list of strings that
 * DropDownFilter can replace. getCount, getItem and both view methods read the items field rather
 * than ArrayAdapter's own list, so a filter pass changes what is shown by swapping items and
 * calling notifyDataSetChanged. Each row takes font style, size and letter spacing from
 * model.textStyle. Drop-down rows also get a minimum height and vertical padding, both scaled by
 * model.density in the constructor.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evdelia.webaxn.utils.FontLoader;
import com.mtnstoresa.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.UiNode;

/**
 * Array adapter for the text items of a combo box and its drop-down list.
 */
public class DropDownAdapter extends ArrayAdapter implements Filterable {
    private UiNode model;
    private Context context;
    private DropDownFilter filter;
    /**
     * Base values in density-independent units; the constructor scales both in place.
     */
    private int minHeight = 60;
    private int padding = 8;
    private int paddingIndex = 0;
    /**
     * The list currently shown; DropDownFilter replaces it with each result, so it can differ from
     * the list passed to super.
     */
    ArrayList<String> items;
    /**
     * Unfiltered snapshot, null until the first filter pass fills it.
     */
    List<String> allItems;

    public DropDownAdapter(Context context, UiNode model,
            int resource_id, ArrayList<String> items, int paddingindex) {
        super(context, resource_id, items);
        this.model = model;
        // Compound assignment with a float truncates to int: density 1.5 gives 90 here, and
        // padding 8 × 1.33 gives 10.
        minHeight *= model.density;
        padding *= model.density;
        this.context = context;
        this.items = items;
        this.paddingIndex = paddingindex;
    }

    @Override
    public int getCount() {
        // Reads items so that the filtered list, not the list passed to super, sets the row count.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getComboItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getDropDownItemView(position, convertView, parent);
    }

    public View getComboItemView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call, because convertView is not reused here, unlike the
        // drop-down rows.
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_combobox, parent, false);
       TextView textView = (TextView)view.findViewById(R.id.combo_box1);

        String text = null;
        // A position at or past the end leaves the inflated layout's own text in place.
        if (position < items.size()) {
            text = items.get(position);
        }

        if (text != null) {
            textView.setText(text);
        }
        textView.setTypeface(model.textStyle.getTypeface(),TextElement.normalizeStyle(model.textStyle.getFontStyle()));
        textView.setTextColor(BaseWidget.opaqueColor(model.textStyle.getTextColor()));
        textView.setTextSize(model.textStyle.getTextSize());
        textView.setPadding(model.resolveRight(paddingIndex), model.resolvePaddingLeft(paddingIndex),
                model.resolveBottom(paddingIndex), model.resolvePaddingTop(paddingIndex));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(false);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(model.textStyle.getLetterSpacing());
        }
        return view;
    }

    public View getDropDownItemView(int position, View convertView,
            ViewGroup parent) {
        View view = null;
        // Reuses a recycled row when the list offers one; the layout root must itself be a
        // CheckedTextView for the cast below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.custom_dropdown_view, parent,
                    false);

        } else {
            view = convertView;
        }
        CheckedTextView textView = (CheckedTextView) view;

        String text = null;
        if (position < items.size()) {
            text = items.get(position);
        }

        if (text != null) {
            textView.setText(text);
        }
        textView.setMinHeight(minHeight);
        textView.setTypeface(FontLoader.loadTypeface("MyriadPro-Regular.otf"),TextElement.normalizeStyle(model.textStyle
				.getFontStyle()));
        textView.setTextSize(model.textStyle.getTextSize());
        // Keeps the layout's horizontal padding and replaces only top and bottom with the scaled
        // value.
        textView.setPadding(textView.getPaddingLeft(), padding,
                textView.getPaddingRight(), padding);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Posted so that MultiLineRunnable runs on the UI thread after this method returns, not
        // during it.
        textView.post(new MultiLineRunnable(this, textView));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(model.textStyle.getLetterSpacing());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so the adapter keeps a single filter.
        if (filter == null) {
            filter = new DropDownFilter(this);
        }
        return filter;
    }

}
