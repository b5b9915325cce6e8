package com.evdelia.webaxn.ui;

import android.support.v4.view.ViewPager;

class NumberFieldListener$3 implements ViewPager.OnPageChangeListener {
	final NumberFieldListener owner;
	NumberFieldListener$3(NumberFieldListener owner) {
		this.owner = owner;
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	/**
	 * Same handling as NumberFieldListener$2: store the page when model.selection exists, then
	 * select it.
	 */
	@Override
	public void onPageSelected(int position) {
		 if (this.owner.model.selection != null)
		      this.owner.model.selection[0] = position;
		    this.owner.selectPage(position);
	}
}
