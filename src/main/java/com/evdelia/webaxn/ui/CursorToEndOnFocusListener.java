/*
 * Puts the cursor after the last character whenever a date part's box gains focus, so typing adds
 * to the end.
 */
package com.evdelia.webaxn.ui;

import android.view.View;
import android.widget.EditText;

public class CursorToEndOnFocusListener implements View.OnFocusChangeListener
{
    final DateDialog dialog;
    
    public CursorToEndOnFocusListener(final DateDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // DateDialog attaches this only to its EditText boxes.
            final EditText editText = (EditText)view;
            editText.setSelection(editText.getText().length());
        }
    }
}
