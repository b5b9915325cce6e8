/*
 * Turns a switch's check change into a selection. It finds the switch's index in group.switches,
 * stores that entry's URL as the selected value and reports it through the callback.
 */
package com.evdelia.webaxn.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    final OptionGroupView group;

    SwitchCheckListener(OptionGroupView group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button != null) {
            int i = -1;
            for (Switch groupSwitch : group.switches) {
                i++;
                if (groupSwitch.equals(button)
                        ) {

                    group.selectedValue = group.model.entries.elementAt(i).url;
                    // resetSwitches leaves a mark of 1 here. The mark is cleared and the callback
                    // skipped, so only that one programmatic uncheck goes unreported.
                    if (group.switchStates[i] == 1) {
                        group.switchStates[i] = 0;
                        return;
                    }
                    group.callback.onItemSelected(group, group.getSelectedValue(), group.model);
                }
            }
        }

    }
}
