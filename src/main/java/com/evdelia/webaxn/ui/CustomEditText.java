/*
 * An EditText that wraps every input connection it creates and, when bound to a node whose
 * scrollPos is 8, copies its text as an integer into a NumberPager looked up in the registry as
 * the back key is released. bind must run before that sync can happen, because element stays null
 * until then.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evdelia.webaxn.utils.AppContext;

import unnamed.LayoutNode;
import unnamed.UiNode;

public class CustomEditText extends EditText {

    public AppContext appContext;
    public UiNode element;
    public LayoutNode registry;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the collaborators used by onKeyPreIme; registry must be non-null whenever element has
     * a non-empty backgroundColor and scrollPos 8, since it is dereferenced there without a check.
     */
    public void bind(AppContext appContext, UiNode e, LayoutNode registry) {
        element = e;
        this.appContext = appContext;
        this.registry = registry;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each IME session goes through a KeyDeleteConnection built around the connection EditText
        // itself would return, with the flag set to true.
        return new KeyDeleteConnection(this, super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // element.backgroundColor is used as the lookup key for findChild, and only
                // elements with scrollPos 8 take this path.
                if (element != null && !TextUtils.isEmpty(element.backgroundColor)
                        && element.scrollPos == 8) {
                    UiNode numberField = this.registry.findChild(element.backgroundColor, null);
                    if (numberField != null && numberField.view != null && numberField.view instanceof NumberPager) {
                        NumberPager pager = (NumberPager) numberField.view;
                        if (pager.getValueHandler() != null) {

                            try {
                                // For example "42" sets 42 and empty text sets 0, while "4a"
                                // throws NumberFormatException, which is swallowed so the pager
                                // keeps its old value.
                                if (!TextUtils.isEmpty(getText().toString())) {
                                    pager.getValueHandler().setValue(Integer.parseInt(getText().toString()));
                                } else {
                                    pager.getValueHandler().setValue(0);
                                }
                            } catch (Exception e) {
                                // no-op
                            }
                        }
                    }
                }
            }
            // Returning false in both cases leaves the back event unconsumed, so normal back
            // handling still follows the sync.
            return false;
        }
        return false;
    }
}
