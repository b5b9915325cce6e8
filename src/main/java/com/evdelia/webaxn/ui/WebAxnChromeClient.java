/*
 * Handles a WebView's JavaScript alerts and geolocation prompts using the context of the hosting
 * WebViewWidget. Alerts become short toasts, and location requests become an Allow or Block dialog
 * whose answer goes back through the WebView's callback.
 */
package com.evdelia.webaxn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class WebAxnChromeClient extends WebChromeClient {

	final WebViewWidget host;

	public WebAxnChromeClient(WebViewWidget host) {
		super();
		this.host = host;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		final AlertDialog.Builder geoDialog = new AlertDialog.Builder(host.context);
		geoDialog.setTitle("Location!");
		geoDialog.setMessage(origin + " wants to use your device's location.")
				.setCancelable(true)
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The third argument, true, asks the WebView to retain the decision, so
						// the same origin is not prompted again.
						callback.invoke(origin, true, true);
					}
				})
				.setNegativeButton("Block", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Blocking is retained as well, so a refusal also stops later prompts from
						// that origin.
						callback.invoke(origin, false, true);
					}
				});

		final AlertDialog alert = geoDialog.create();

		alert.show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(host.context, message, Toast.LENGTH_SHORT).show();
		// Confirming the result releases the page script that is waiting on the alert; returning
		// true tells the WebView not to show a dialog of its own.
		result.confirm();
		return true;
	}
}
