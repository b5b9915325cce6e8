package com.evdelia.webaxn.ui;

import android.view.View;

import com.evdelia.webaxn.utils.PageAction;

import unnamed.AppState;

/**
 * Runs each PageAction's action in list order on click. A null list does nothing, and every
 * element must be a PageAction.
 */
class ItemClickListener implements View.OnClickListener {
    final ActionContext owner;
    AppState item = null;

    ItemClickListener(ActionContext owner, AppState item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.item.getItems() != null) {
            for (int i = 0; i < this.item.getItems().size(); i++) {
                PageAction ph = this.item.getItems().get(i);
                owner.executeAction(ph.action, this.item.getItems(), this.item);
            }
        }
    }
}
