package com.evdelia.webaxn.ui;

import android.view.View;

/**
 * Forwards a click to the callback, naming the owning NumberFieldListener as the item.
 */
class NumberFieldListener$1 implements View.OnClickListener {
	final NumberFieldListener owner;
	NumberFieldListener$1(NumberFieldListener owner) {
		this.owner = owner;
	}

	public void onClick(View view) {
		this.owner.callback.onItemClick(this.owner);
	}
}
