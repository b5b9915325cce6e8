/*
 * Fetches a URL while the caller blocks: a worker thread does the HTTP request, and the caller
 * waits up to ten seconds for it. The body lands in two shared statics, so results are meaningful
 * only for one load at a time, read right after it returns.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;

import com.evdelia.webaxn.transport.HttpTransport;
import com.evdelia.webaxn.utils.ViewUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches what a node's display URL names, for a widget that waits for it: the body as bytes (an
 * image) and as text (a converted label). The results are left in the statics, which the caller
 * reads right after load; they are null when nothing was loaded.
 */
class ImageLoader {

	/** The body read as text. */
	static String result;
	/** The body as bytes. */
	static byte[] responseBody;

	private static final long TIMEOUT = 10000;

	ImageLoader(Context context) {
	}

	/**
	 * A display that is not a URL loads nothing. The request runs on its own thread, since the
	 * UI thread may not use the network, and the caller waits for it.
	 */
	void load(final String display) {
		// Both results are cleared first, so a skipped or failed load leaves them null rather than
		// holding the previous results.
		result = null;
		responseBody = null;
		if (display == null || !display.contains("://")) {
			return;
		}
		Thread fetch = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = HttpTransport.openConnection(display, null);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						responseBody = ViewUtils.readBytes(in);
						in.close();
						// The text is decoded as UTF-8 whatever charset the response declares.
						result = new String(responseBody, "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		fetch.start();
		try {
			// This waits at most TIMEOUT ms. An interrupt ends the wait early and is ignored.
			fetch.join(TIMEOUT);
		} catch (InterruptedException e) {
		}
	}
}
