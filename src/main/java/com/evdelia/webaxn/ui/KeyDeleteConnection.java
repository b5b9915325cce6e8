package com.evdelia.webaxn.ui;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

class KeyDeleteConnection extends InputConnectionWrapper
{
    final CustomEditText editText;
    
    public KeyDeleteConnection(final CustomEditText editText, final InputConnection inputConnection, final boolean mutable) {
        super(inputConnection, mutable);
        this.editText = editText;
    }
    
    @Override
    public boolean sendKeyEvent(final KeyEvent keyEvent) {
        // Backspace with the cursor at the start rebinds the element and its altText, and the key
        // is still passed on.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && this.editText.getSelectionStart() == 0 && this.editText.appContext != null) {
            this.editText.appContext.bind(this.editText.element, this.editText.element.altText, null);
        }
        return super.sendKeyEvent(keyEvent);
    }
}
