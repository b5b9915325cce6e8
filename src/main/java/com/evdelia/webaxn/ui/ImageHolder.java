/*
 * Holds an ImageView that is filled later from bytes in CacheStore's public area, with an optional
 * 300 ms fade-in. The model comes from bindModel, which must run before disable, since disable
 * reads its opacity.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import unnamed.CacheStore;
import unnamed.UiNode;

/**
 * An image widget whose picture arrives after the page: CacheImageTask stores the scaled bytes in
 * the public cache, then calls setImage with their key. No page builds one yet.
 */
public class ImageHolder extends BaseWidget {

	private UiNode model;
	private ImageView imageView;

	public ImageHolder(Context context) {
		super(context);
		imageView = new ImageView(context);
	}

	/**
	 * Shows the picture stored under key; nothing changes while none is stored.
	 */
	public void setImage(String key, boolean fadeIn) {
		// The bytes are read on the calling thread each time. When readBytes gives null, the
		// current picture stays.
		byte[] data = CacheStore.getInstance(context).readBytes(key, "public");
		if (data != null) {
			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and a null
			// bitmap leaves the view blank.
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			if (fadeIn) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(300);
				imageView.startAnimation(fade);
			}
		}
	}

	@Override
	public void bindModel(UiNode uiNode) {
		model = uiNode;
		imageView.setTag(uiNode);
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public void enable() {
		setViewAlpha(imageView, fullAlpha);
	}

	@Override
	public void disable() {
		setViewAlpha(imageView, model.opacity);
	}
}
