/*
 * Drives a WebViewActivity's page chrome from WebView callbacks. It shows the progress view while
 * a page loads and keeps a single HTTP-auth dialog on the activity for reuse. It also applies the
 * stored SSL preference and hands non-web links to other apps as ACTION_VIEW intents. It reads and
 * writes the activity's fields directly, so progressView, authDialogBuilder, authView,
 * authButtonListener and webView must be ready before pages load.
 */
package com.evdelia.webaxn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evdelia.webaxn.utils.PreferenceStore;
import com.mtnstoresa.R;

public class WebAxnWebViewClient extends WebViewClient{

	final WebViewActivity activity;

	public WebAxnWebViewClient(WebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressView.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		activity.progressView.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {

		// Each request overwrites the stored handler, even when the dialog is already showing.
		activity.authHandler = handler;
		// The dialog is built only on the first request; later requests reuse it and show it again
		// only if it was dismissed.
		if(activity.authDialog==null) {
			activity.authDialogBuilder.setIcon(R.drawable.ic_stat_notify_webaxn);
			activity.authDialogBuilder.setTitle("HTTP Authentication Request");
			activity.authDialogBuilder.setPositiveButton("Ok", activity.authButtonListener);
			activity.authDialogBuilder.setView(activity.authView);
			activity.authDialogBuilder.setNegativeButton("Cancel",activity.authButtonListener);
			activity.authDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling, which the back key can still do because touches outside are
					// disabled below, stops the load and blanks the page.
					activity.webView.stopLoading();
					activity.webView.loadUrl("about:blank");
				}
			});
			activity.authDialog = activity.authDialogBuilder.create();
			activity.authDialog.setCanceledOnTouchOutside(false);
			activity.authDialog.show();
		} else if(!activity.authDialog.isShowing()) {
			activity.authDialog.show();
		}
	}

	@Override
	public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error){

		// Only an untrusted-certificate error can be let through, and only when the stored
		// preference allows it; every other SSL error, and every error when the preference is off,
		// cancels the load.
		if(PreferenceStore.getInstance(activity).isUntrustedSslAllowed()){
			if(error.getPrimaryError() == SslError.SSL_UNTRUSTED){
				handler.proceed();
			}else {
				handler.cancel();
			}
		}
		else {
			handler.cancel();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		try {
			// Web URLs and a null URL keep the default handling; any other scheme, such as mailto:
			// or tel:, goes to the system as an ACTION_VIEW intent and is not loaded here.
			if (url == null || url.startsWith("http://") || url.startsWith("https://"))
				return super.shouldOverrideUrlLoading(view, url);

			final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			// Reached when starting the activity throws, for example when no app handles the
			// scheme; a message stored under msg.AppNotFound takes precedence over the bundled
			// string.
			String message = PreferenceStore.getInstance(activity.getApplicationContext()).getString(
					"msg.AppNotFound");
			if (message == null) {
				message = activity.getApplicationContext().getString(R.string.app_not_found_error);
			}
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		// After the toast, the default handling decides whether the WebView loads the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
