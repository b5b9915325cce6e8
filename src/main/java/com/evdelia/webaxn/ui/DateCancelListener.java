/*
 * Dismisses the date dialog when it is cancelled, as by Back; the typed date is not applied and
 * setActive is not called.
 */
package com.evdelia.webaxn.ui;

import android.content.DialogInterface;

public class DateCancelListener implements DialogInterface.OnCancelListener
{
    final DateDialog dialog;
    
    public DateCancelListener(final DateDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.dialog.dismiss();
    }
}
