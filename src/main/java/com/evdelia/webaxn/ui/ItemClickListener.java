package com.evdelia.webaxn.ui;

import android.view.View;

import com.evdelia.webaxn.utils.PageHolder;

import unnamed.AppState;

/**
 * Runs each PageHolder's action in list order on click. A null list does nothing, and every
 * element must be a PageHolder.
 */
class ItemClickListener implements View.OnClickListener {
    final ActionContext owner;
    AppState item = null;

    ItemClickListener(ActionContext itemClickListener, AppState item) {
        owner = itemClickListener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.item.getItems() != null) {
            for (int i = 0; i < this.item.getItems().size(); i++) {
                PageHolder ph = (PageHolder) this.item.getItems().get(i);
                owner.executeAction(ph.action, this.item.getItems(), this.item);
            }
        }
    }
}
