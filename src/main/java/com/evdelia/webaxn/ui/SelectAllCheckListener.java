/*
 * Handles SELECTALL entries. It clears the error once checked and sets hasUserChange and
 * lastChecked before calling onWidgetClicked, so the callback sees this change.
 */
package com.evdelia.webaxn.ui;

import android.widget.CompoundButton;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

	final OptionGroupView group ;
	
	
	
	 SelectAllCheckListener(OptionGroupView group) {
		super();
		this.group = group;
	}



	@Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        if (checked) {
            box.setError(null);
        }
        group.hasUserChange = true;
        group.lastChecked = checked;
        group.callback.onWidgetClicked(group);
    }

}
