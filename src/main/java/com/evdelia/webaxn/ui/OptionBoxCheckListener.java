/*
 * Runs on every check change of a group checkbox, including changes made in code. It clears the
 * box's error when the box becomes checked and then notifies the group's callback.
 */
package com.evdelia.webaxn.ui;

import android.widget.CompoundButton;

class  OptionBoxCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final OptionGroupView group ;
		
	 OptionBoxCheckListener(OptionGroupView group) {
		this.group = group;
	}

	@Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        if (box != null) {
            if (checked) {
                box.setError(null);
            }
            group.callback.onWidgetClicked(group);
        }

    }
}
