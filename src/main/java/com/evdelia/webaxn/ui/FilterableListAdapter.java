/*
 * Backs a list view with ListEntry rows whose labels can be narrowed by a case-insensitive
 * substring filter. items is the list currently shown, and getCount, getItem and getView all read
 * it. allItems is the unfiltered copy that the filter searches. The Filter works out matches in
 * performFiltering and then, in publishResults, swaps them into items and tells the view to
 * redraw. Each row's text takes its typeface and style from the text style of the shared model.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mtnstoresa.R;

import java.util.ArrayList;

import unnamed.UiNode;

public class FilterableListAdapter extends BaseAdapter implements Filterable {

	private Context context;
	ArrayList<ListEntry> allItems;
	ArrayList<ListEntry> items;
	private UiNode model;
	public FilterableListAdapter(Context context,UiNode model, ArrayList<ListEntry> items) {
		super();
		this.context = context;
		this.items = items;
		this.model=model;
	}
	public ArrayList<ListEntry> getItems() {
		return items;
	}
	public void setItems(ArrayList<ListEntry> items) {
		// Replaces the shown list and drops the old unfiltered copy, so a filter that is already
		// active is not reapplied to the new rows.
		this.items = items;
		allItems = null;
		notifyDataSetChanged();
	}
	public int getCount() {
		return items.size();
	}

	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				ArrayList<ListEntry> filterdata = new ArrayList<ListEntry>();
				// The full list is copied from items on the first filter, and again on the first
				// after a setItems; later filters search that copy.
				if(allItems == null) allItems = new ArrayList<ListEntry>(items);
				// An empty or null constraint hands back allItems itself, so afterwards items and
				// allItems refer to the same list.
				if (constraint == null || constraint.length() == 0) {
					result.values= allItems;
					result.count = allItems.size();
					return result;
				}
				// The constraint is lowercased once and each label is lowercased per entry, so
				// "PIE" matches the label "Apple pie".
				constraint = constraint.toString().toLowerCase();
				ListEntry  entry;
				for (int i = 0; i < allItems.size(); i++) {
					entry=allItems.get(i);
					if ((entry.label.toLowerCase().contains(constraint.toString())))
						filterdata.add(entry);
				}
				result.values = filterdata;
				result.count = filterdata.size();
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Android's Filter calls this on the UI thread after performFiltering has
				// finished, so items changes only there.
				items = (ArrayList<ListEntry>) results.values;
				notifyDataSetChanged();

			}
		};
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The ID is the row's position in the current filtered list, so an entry's ID shifts whenever
	 * the filter changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListEntry entry = items.get(position);
		// A recycled row is reused as it is; only a null convertView inflates a new one. The
		// typeface line below needs model.textStyle to be non-null.
		LinearLayout   listItem = (LinearLayout)convertView;
		if(listItem == null ) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listItem =(LinearLayout) inflater.inflate(R.layout.list_item, null);
		}
		TextView description  = (TextView) listItem.findViewById(R.id.product_name);
		description.setText(entry.label);
		description.setTypeface(model.textStyle.getTypeface(),TextElement.normalizeStyle(model.textStyle.getFontStyle()));
		return listItem;
	}
}
