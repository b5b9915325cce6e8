package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import unnamed.CacheStore;
import unnamed.UiNode;

/**
 * An image widget whose picture arrives after the page: CacheImageTask stores the scaled bytes in
 * the public cache, then calls setImage with their key.
 */
public class ImageHolder extends BaseWidget {

	private UiNode model;
	private LayoutNode node;
	private ImageView imageView;

	public ImageHolder(Context context, UiNode model, LayoutNode node) {
		super(context);
		this.model = model;
		this.node = node;
		imageView = new ImageView(context);
		bindModel(model);
	}

	/**
	 * Shows the picture stored under key; nothing changes while none is stored.
	 */
	public void setImage(String key, boolean fadeIn) {
		byte[] data = CacheStore.getInstance(context).readBytes(key, "public");
		if (data != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			if (fadeIn) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(300);
				imageView.startAnimation(fade);
			}
		}
	}

	@Override
	public void bindModel(UiNode um) {
		model = um;
		imageView.setTag(um);
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public View getView() {
		return imageView;
	}

	/**
	 * Placed and sized from its layout node: widthMode is the width, gravity the height, right
	 * and bottom the position.
	 */
	@Override
	public void addToContainer() {
		width = node.widthMode;
		height = node.gravity;
		container.addView(imageView, new AbsoluteLayout.LayoutParams(width, height, node.right, node.bottom));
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
