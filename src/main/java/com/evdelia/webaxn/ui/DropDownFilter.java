/*
 * Narrows the adapter's strings to those that contain the typed text, ignoring case.
 * performFiltering builds the result from the snapshot in adapter.allItems, and publishResults
 * swaps that result into adapter.items and refreshes the list.
 */
package com.evdelia.webaxn.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

class DropDownFilter extends Filter {
	
	final DropDownAdapter adapter;
	
	
	   
	DropDownFilter(DropDownAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<String> filteredItems = new ArrayList<String>();
        // keep the unfiltered list on the first filter pass
        if (adapter.allItems == null) {
        	adapter.allItems = new ArrayList<String>(adapter.items);
        }
        
        // A null or empty constraint restores the whole snapshot, and items then refers to the
        // same list object as allItems.
        if (constraint == null || constraint.length() == 0) {
        	results.values = adapter.allItems;
            results.count = adapter.allItems.size();
        }else{
        	
            // Both sides are lower-cased with a fixed locale and compared as substrings, so "ca"
            // keeps "Carrot" and "Pecan".
            constraint = constraint.toString().toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < adapter.allItems.size(); i++) {
                String data = adapter.allItems.get(i);                
                if (data.toLowerCase(Locale.ENGLISH).contains(constraint.toString())) {
                	filteredItems.add(data);
                }
            }

            results.count = filteredItems.size();
            results.values = filteredItems;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence contraint, FilterResults results) {
        // Filter runs performFiltering on a worker thread and this method on the UI thread. The
        // cast holds because both result paths store an ArrayList.
        adapter.items = (ArrayList<String>) results.values;
        adapter.notifyDataSetChanged();
    }
}
