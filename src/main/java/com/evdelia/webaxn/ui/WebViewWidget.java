/*
 * Wraps a WebView as a form widget. The constructor turns on JavaScript and geolocation, attaches
 * the chrome client with this widget as its owner, and then loads the model's src through
 * bindModel. addToContainer reads the inherited container, so that container must exist before it
 * is called; the view is placed at the layout node's absolute position. Disabling dims the view to
 * the model's opacity, and enabling restores full alpha.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import unnamed.UiNode;

/**
 * A web page inside the form: a WebView showing the model's src, with WebAxnChromeClient for
 * geolocation prompts and JavaScript alerts.
 */
public class WebViewWidget extends BaseWidget {

	private UiNode model;
	private LayoutNode node;
	private WebView webView;

	public WebViewWidget(Context context, UiNode model, LayoutNode node) {
		super(context);
		this.model = model;
		this.node = node;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebChromeClient(new WebAxnChromeClient(this));
		// Settings and the chrome client are set before bindModel, so the first page load already
		// runs with them.
		bindModel(model);
	}

	@Override
	public void bindModel(UiNode um) {
		model = um;
		// A null src leaves the view showing whatever it loaded before, so rebinding to a model
		// without src does not clear the page.
		if (um.src != null)
			webView.loadUrl(um.src);
	}

	@Override
	public UiNode getModel() {
		return model;
	}

	@Override
	public View getView() {
		return webView;
	}

	/**
	 * Placed and sized from its layout node's viewWidth, viewHeight, x and y.
	 */
	@Override
	public void addToContainer() {
		width = node.viewWidth;
		height = node.viewHeight;
		container.addView(webView, new AbsoluteLayout.LayoutParams(width, height, node.x, node.y));
	}

	@Override
	public void enable() {
		webView.setEnabled(true);
		setViewAlpha(webView, fullAlpha);
	}

	@Override
	public void disable() {
		webView.setEnabled(false);
		setViewAlpha(webView, model.opacity);
	}
}
