/*
 * Matches the clicked view by identity against DateDialog's eight buttons and acts on the dialog's
 * shared wheel and boxes.
 */
package com.evdelia.webaxn.ui;

import android.view.View;

import java.util.Calendar;

/**
 * Routes the dialog's button clicks. Each step button first stops auto-roll so it cannot override
 * the manual step, then rolls the wheel one step up or down and refreshes the display.
 */
public class DateControlClickListener implements View.OnClickListener
{
    final DateDialog dialog;
    
    public DateControlClickListener(final DateDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        if (view == this.dialog.topUpButton) {
            this.dialog.stopAutoRoll();
            // roll changes one field without carrying: day 31 rolled up becomes 1 in the same
            // month.
            this.dialog.wheel.roll(Calendar.DATE, 1);
            // Rewrites all three boxes from the wheel, so numbers typed but not applied are
            // replaced.
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.topDownButton) {
            this.dialog.stopAutoRoll();
            this.dialog.wheel.roll(Calendar.DATE, -1);
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.middleUpButton) {
            this.dialog.stopAutoRoll();
            // A day the new month lacks, such as 31 rolled into a 30-day month, is pinned to its
            // last day.
            this.dialog.wheel.roll(Calendar.MONTH, 1);
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.middleDownButton) {
            this.dialog.stopAutoRoll();
            this.dialog.wheel.roll(Calendar.MONTH, -1);
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.bottomUpButton) {
            this.dialog.stopAutoRoll();
            // Rolling the year keeps month and day, except that a 29 in February moves to 28 when
            // the year has no leap day.
            this.dialog.wheel.roll(Calendar.YEAR, 1);
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.bottomDownButton) {
            this.dialog.stopAutoRoll();
            this.dialog.wheel.roll(Calendar.YEAR, -1);
            this.dialog.updateDisplay();
        }
        else if (view == this.dialog.cancelButton) {
            this.dialog.dismiss();
        }
        else if (view == this.dialog.okButton) {
            // The dialog stops being the open picker and is dismissed before applyDate runs. Cancel
            // only dismisses.
            this.dialog.setActive(false);
            this.dialog.dismiss();
            // applyDate reads the boxes, which still hold their text after dismiss.
            this.dialog.applyDate();
        }
    }
}
