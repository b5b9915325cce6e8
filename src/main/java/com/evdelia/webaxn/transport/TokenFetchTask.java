/*
 * Obtains a push token off the UI thread and reports back on it: fetchToken registers with
 * IdGenerator and has the owning HttpTransport store the token, then onTokenFetched either retries
 * or saves a device token and signals the activity. Both steps share the owner's context and
 * retryCount.
 */
package com.evdelia.webaxn.transport;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.PreferenceStore;

import java.io.IOException;

import unnamed.IdGenerator;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class TokenFetchTask extends AsyncTask {
	final HttpTransport owner;

	public TokenFetchTask(HttpTransport transport) {
		owner = transport;
	}

	protected String fetchToken(String... params) {
		String token = "";
		String senderID = "YOUR_SENDER_ID";
		IdGenerator gcmGenerator = null;
		try {
			if (gcmGenerator == null)
				gcmGenerator = IdGenerator.getInstance(owner.context);
			token = gcmGenerator.register(senderID);
			owner.storePushToken(token);
		} catch (IOException ex) {

		}

		return token;
	}

	// An empty token, which is also what a failed registration returns, bumps the retry count and
	// asks for a fresh session. Otherwise the saved value is the push port, a pipe and the token,
	// so port 5 and token abc give "5|abc".
	protected void onTokenFetched(String token) {
		if (TextUtils.isEmpty(token)) {
			owner.retryCount++;
			owner.refreshSession();
		} else {
			String dt = PreferenceStore.getInstance(owner.context).getAppPushPort() + "|"
					+ token;
			PreferenceStore.getInstance(owner.context).setDeviceToken(dt);
			 // token obtained and Stored , initiate session
            if (owner.context instanceof WebAxnActivity) {

                    ((WebAxnActivity) owner.context).onSessionReady();
                    // The retry count resets only when the context is a WebAxnActivity.
                    owner.retryCount = 0;

            }
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		return fetchToken((String[]) params);
	}

	@Override
	protected void onPostExecute(Object token) {
		onTokenFetched((String) token);
	}
}
