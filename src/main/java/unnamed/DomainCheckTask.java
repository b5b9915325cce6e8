/*
 * Checks whether the configured server can be reached before a request or page load goes out.
 * doInBackground resolves the domain and IP URLs from preferences, tests the chosen one through
 * the host and records the outcome in the UrlCheckResult it was given. onPostExecute then either
 * sends the pending TransportMessage, loads the URL, or shows an SSL or connection error. The
 * static flags domainReachable and usingIpUrl on ItemCallback are written here.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

class DomainCheckTask extends AsyncTask<UrlCheckResult, Void, UrlCheckResult> {

	final ItemCallback host;

	DomainCheckTask(ItemCallback host) {
		this.host = host;
	}

	protected UrlCheckResult checkDomain(UrlCheckResult... args) {
		boolean reachable = false;
		// Cleared first so that a failed or skipped check does not keep the result of an earlier
		// run.
		ItemCallback.domainReachable = false;
		String domain = null;
		UrlCheckResult status = args[0];

		// fall back to the built-in URLs when none are stored
		AppConfig.primaryUrl = PreferenceStore.getInstance(host.context).getString(
				"domainurl");
		if (AppConfig.primaryUrl == null) {
			AppConfig.primaryUrl = AppConfig.serverUrl;
			PreferenceStore.getInstance(host.context).setDomainUrl(AppConfig.serverUrl,
					false);
		}

		AppConfig.secondaryUrl = PreferenceStore.getInstance(host.context).getString(
				"ipurl");
		if (AppConfig.secondaryUrl == null) {
			AppConfig.secondaryUrl = AppConfig.ipUrl;
			PreferenceStore.getInstance(host.context).setIpUrl(AppConfig.ipUrl, false);
		}

		// The IP URL is used only if the domain URL is still null after the fallback, which
		// happens when AppConfig.serverUrl is itself null.
		if (AppConfig.primaryUrl != null) {
			domain = AppConfig.primaryUrl;
		} else if (AppConfig.secondaryUrl != null) {
			domain = AppConfig.secondaryUrl;
			ItemCallback.usingIpUrl = true;
		}


		// domainReachable means the URL check passed; reachable also needs isServerReachable to
		// succeed.
		if (domain != null && host.checkUrl(domain, status)) {
			ItemCallback.domainReachable = true;
			reachable = host.isServerReachable();
		}

		status.reachable = reachable;

		return status;
	}

	/**
	 * Runs on the UI thread with the object that checkDomain filled in. page is the queued
	 * message; when it is absent, url is loaded directly with its retry flag.
	 */
	protected void handleCheckResult(UrlCheckResult status) {
		String url = status.url;
		String cause = status.cause;
		boolean retry = status.retry;
		boolean connected = status.reachable;
		TransportMessage request = status.page;

		if (connected) {
			if (request != null) {
				if(request.secure)
					request.serverUrl = PreferenceStore.getInstance(host.context).getString("secureserverurl");
				else
					request.serverUrl = PreferenceStore.getInstance(host.context).getString("serverurl");
				host.requestQueue.submit(request);
			} else
				host.loadUrl(url, retry);
		} else {

			String errorTarget = null;
			AppState appState = null;
			FormState page = null;
			LayoutNode view = null;
			// An SSL failure takes precedence over the connection message, and the flag is reset
			// so that it applies to this check only.
			if (ViewUtils.sslError) {
				host.hideLoading();
				if (!host.hasShownMessage("msg.sslerr", false)) {
					String msg = PreferenceStore.getInstance(host.context).getString(
							"msg.sslerr");
					host.showError(msg, url, true);
				}
				ViewUtils.sslError = false;
				return;
			}
			appState = host.getAppState();

			if (appState != null
					&& host.getActionContext()
							.formState != null) {
				page = host.getActionContext()
						.formState;
				view = page.getPage();
				if (view != null && view.timer != null)
					view.timer.checkAndSchedule(
							false, false, appState);
			}

			if (request != null) {
				errorTarget = request.errorTarget;
				if((request.requestType == 5) || (request.requestType == 4)
						|| (request.requestType == 15))
					host.hideLoading();
			}

			if (!host.hasShownMessage("msg.connProb", false) && host.getActionContext() != null) {
				String msg = PreferenceStore.getInstance(host.context).getString(
						"msg.connProb");
				if (TextUtils.isEmpty(msg)) {
					msg = host.context
							.getString(R.string.default_connect_err);
					ViewUtils.defaultMessageUsed = true;
				}
				if (!TextUtils.isEmpty(cause))
					msg += "\nCause: " + cause;
				host.showError(msg,
						errorTarget, true);
			}

			return;
		}
	}

	@Override
	protected UrlCheckResult doInBackground(UrlCheckResult... args) {
		return checkDomain(args);
	}

	@Override
	protected void onPostExecute(UrlCheckResult result) {
		handleCheckResult(result);
	}

}
