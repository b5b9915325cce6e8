package com.evdelia.webaxn.ui;

import android.widget.CheckedTextView;

class SingleLineRunnable implements Runnable {
	
	final DropDownAdapter adapter ;
	private final CheckedTextView view  ;
	
	
	
	
	SingleLineRunnable(DropDownAdapter adapter, CheckedTextView view) {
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
