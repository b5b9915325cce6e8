/*
 * Lets a drop-down row wrap its text by turning off single-line mode on its CheckedTextView,
 * posted so that it runs after the adapter has finished setting the row up.
 */
package com.evdelia.webaxn.ui;

import android.widget.CheckedTextView;

class MultiLineRunnable implements Runnable {
	
	final DropDownAdapter adapter ;
	private final CheckedTextView view  ;
	
	
	
	
	MultiLineRunnable(DropDownAdapter adapter, CheckedTextView view) {
		super();
		this.adapter = adapter;
		this.view = view;
	}

	/**
	 * Runs through View.post on a later main-thread pass, after getDropDownItemView has returned.
	 */
	@Override
	public void run() {
		view.setSingleLine(false);		
	}

}
