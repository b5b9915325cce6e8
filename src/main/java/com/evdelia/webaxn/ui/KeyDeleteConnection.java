package com.evdelia.webaxn.ui;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

class KeyDeleteConnection extends InputConnectionWrapper
{
    final CustomEditText editText;
    
    public KeyDeleteConnection(final CustomEditText editText, final InputConnection inputConnection, final boolean b) {
        super(inputConnection, b);
        this.editText = editText;
    }
    
    @Override
    public boolean sendKeyEvent(final KeyEvent keyEvent) {
        // 0 is ACTION_DOWN and 67 is KEYCODE_DEL. Backspace with the cursor at the start rebinds
        // the element and its altText, and the key is still passed on.
        if (keyEvent.getAction() == 0 && keyEvent.getKeyCode() == 67 && this.editText.getSelectionStart() == 0 && this.editText.appContext != null) {
            this.editText.appContext.bind(this.editText.element, this.editText.element.altText, null);
        }
        return super.sendKeyEvent(keyEvent);
    }
}
