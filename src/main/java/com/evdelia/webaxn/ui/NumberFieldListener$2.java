package com.evdelia.webaxn.ui;

import android.support.v4.view.ViewPager;

class NumberFieldListener$2 implements ViewPager.OnPageChangeListener {
	final NumberFieldListener owner;

	NumberFieldListener$2(NumberFieldListener owner) {
		this.owner = owner;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Stores the new page in model.selection[0] when that array exists, then has the owner select
	 * the page.
	 */
	@Override
	public void onPageSelected(int position) {
		
		if (this.owner.model.selection != null)
			this.owner.model.selection[0] = position;
		this.owner.selectPage(position);
		
	}
}
