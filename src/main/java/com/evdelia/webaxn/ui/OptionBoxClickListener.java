/*
 * On a checkbox click, finds the box's index in group.checkBoxes, stores that entry's URL as the
 * selected value and reports it through the callback.
 */
package com.evdelia.webaxn.ui;

import android.view.View;
import android.widget.CheckBox;

class OptionBoxClickListener implements View.OnClickListener{
	final OptionGroupView group;

	OptionBoxClickListener(OptionGroupView group) {
		this.group = group;
	}
	
	@Override
	public void onClick(View v) {
		int i = -1;
		for (CheckBox box : group.checkBoxes) {
			i++;
			// Index i matches the entry index because the constructor adds one checkbox per entry.
			// If no box matches, selectedValue stays as it was.
			if (box.equals(v)) {
				group.selectedValue = group.model.entries.elementAt(i).url;
				break;
			}
		}
		group.callback.onItemSelected(group, group.getSelectedValue(), group.model);
	}

}
