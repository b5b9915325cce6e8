/*
 * Drives page traffic for one activity. Each request is built as a TransportMessage. A foreground
 * request is registered as the active request with a timeout watchdog, then sent straight to
 * HttpTransport, or through DomainCheckTask while the domain is not yet known to answer. Cached
 * and received pages go as PageRequest objects to PageLoadTask or RequestTask, which are given
 * this controller. The package-level hooks here cache buffers, merge ajax answers, set up header,
 * soft keys and menu, and draw or announce a shown page. A stack of Visit records holds the pages
 * left behind: closePage pops it to go back, or exits when it is empty. hideLoading is the one
 * place that ends a load.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdelia.webaxn.transport.HttpTransport;
import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.ui.AnalyticsTracker;
import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.ExitActivity;
import com.evdelia.webaxn.ui.PageLayout;
import com.evdelia.webaxn.ui.TrackerType;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.ActionParamHandler;
import com.evdelia.webaxn.utils.ActionRunner;
import com.evdelia.webaxn.utils.CalculatorInputHandler;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.DeviceInfo;
import com.evdelia.webaxn.utils.ImageCache;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

/**
 * The page controller. It sends page requests and form submits through the transport, hands the
 * answers to the page loader, runs the actions that need no request, keeps the pages the user
 * came from, and shows and hides the loading progress.
 */
public class ItemCallback implements TimeoutListener {

	/** Published by the page loader after each of its stages. */
	static final int PROGRESS_STEP = 10;
	/** A foreground request still loading after this long is given up. */
	static final long LOADING_TIMEOUT = 60000;

	/** Loading bar of the page area, shown while a request is pending. */
	public static ProgressBar progressBar;
	/**
	 * Reset to 0 each time showProgress runs.
	 */
	public static int progressValue;
	static boolean listMode;
	static boolean stale, timedOut;
	/**
	 * While domainReachable is false, showStart and send hand their request to DomainCheckTask
	 * instead of the transport.
	 */
	static boolean domainReachable, usingIpUrl;
	/** Cleared when the app exits. */
	public static boolean enabled;

	Context context;
	PageLayout pageLayout;
	private ActionContext actionContext;
	ImageFetcher imageFetcher;
	/** The transport every request goes through. */
	public HttpTransport requestQueue;
	ProgressDialog progressDialog;
	/** The foreground request in flight, null when none. */
	TransportMessage activeRequest;
	private PageLoadTask currentLoader;
	private TimeoutWatchdog watchdog;
	private String loadingLabel;
	/** Base of the server's resource URLs, when the server named one. */
	private String basePath;
	boolean busy, refreshing;
	/** Preferences collected while a page is loaded, written to the store once it is shown. */
	HashMap<String, String> pendingPrefs;
	String pendingKey;
	/** Id of the element last clicked. */
	public String lastSourceId;
	/** The spinner or counter whose change is sent next, and the item it showed before (-1 = none). */
	public BaseWidget sourceView;
	public int sourceIndex = -1;
	/**
	 * Holds the keys of messages already shown. onPageReady empties it, so each message can appear
	 * once per page.
	 */
	private HashSet<String> shownMessages = new HashSet<String>();
	/** The pages the user came from, the latest on top. */
	private Stack<Visit> history = new Stack<Visit>();

	/**
	 * A page the user left. The page loader empties a state once another is shown, so its pages
	 * and groups are kept here to be put back.
	 */
	private static class Visit {
		final AppState state;
		final FormState page;
		final Vector<FormState> pages = new Vector<FormState>();
		final Vector<OptionGroup> groups = new Vector<OptionGroup>();

		Visit(AppState state, FormState page) {
			this.state = state;
			this.page = page;
			// The page list and groups are copied into the visit's own vectors, because the loader
			// empties the state later. The state object itself is shared, and closePage refills it
			// from these copies.
			for (int i = 0; i < state.getPageCount(); i++) {
				pages.add(state.getPage(i));
			}
			if (state.getGroups() != null) {
				groups.addAll(state.getGroups());
			}
		}
	}

	public ItemCallback(WebAxnActivity activity, PageLayout pageLayout) {
		this.context = activity;
		this.pageLayout = pageLayout;
		// The bar is static, so this controller's bar replaces any earlier one. It starts hidden,
		// with a range of 0 to 100.
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		actionContext = new ActionContext(activity, this, pageLayout);
		pageLayout.setRenderingInstance(actionContext);
		// The renderer's dispatcher becomes the static click listener, so clicks anywhere run
		// through this controller's action context.
		ClickActionHandler.listener = actionContext.dispatcher;
		// ImageFetcher is the listener of every request sent from here, pages and images alike.
		imageFetcher = new ImageFetcher(this);
		requestQueue = new HttpTransport(activity);
	}

	public AppState getAppState() {
		return actionContext.getAppState();
	}

	public ActionContext getActionContext() {
		return actionContext;
	}

	PageLoadTask getCurrentLoader() {
		return currentLoader;
	}

	/**
	 * Asks for the start page: the cached copy when cached is set and one is kept, otherwise the
	 * given URL or the configured domain, checked first while the domain is not known to answer.
	 */
	public void showStart(String url, boolean retry, boolean cached) {
		// A cached start page is parsed as a local WBXML page and nothing is sent.
		if (cached) {
			byte[] page = ContentCache.of(context).get("StartAppln_Req");
			if (page != null) {
				loadContent(page, null, BufferType.WBXML_BUFFER, null, true, false, true);
				return;
			}
		}
		if (domainReachable) {
			loadUrl(url, retry);
		} else {
			// The URL and the retry flag go to DomainCheckTask in a UrlCheckResult instead of
			// going to the transport.
			UrlCheckResult check = new UrlCheckResult(this);
			check.url = url;
			check.retry = retry;
			new DomainCheckTask(this).execute(check);
		}
	}

	/**
	 * Requests a page by URL (the start URL when url is null). With retry the IP URL is kept for
	 * one retry after a timeout.
	 */
	public void loadUrl(String url, boolean retry) {
		TransportMessage msg = new TransportMessage();
		// Method 1 is the URL fetch; submitAction uses 2.
		msg.requestMethod = 1;
		// The start page clears whatever is still queued.
		msg.requestType = (url == null) ? 5 : 4;
		msg.url = (url == null) ? domainUrl() : url;
		msg.rawUrl = msg.url;
		// The key drops the base path: with base B and URL B + "home" it is "home", the same key
		// that tryCached and cacheBuffer use.
		msg.requestKey = resolveUrl(msg.url);
		msg.errorTarget = url;
		// A retry URL is set only when a secondary URL exists and differs from the URL asked, so a
		// request never retries against itself.
		if (retry && AppConfig.secondaryUrl != null && !AppConfig.secondaryUrl.equals(msg.url)) {
			msg.retryUrl = AppConfig.secondaryUrl;
		}
		msg.formState = actionContext.formState;
		msg.listener = imageFetcher;
		// startLoading runs before send, so activeRequest and the watchdog exist even when send
		// only starts a domain check.
		startLoading(msg);
		send(msg);
	}

	/**
	 * Builds and sends the submit for target with the values of the form's items. Returns more
	 * than zero when a request is pending, and 0 when a field stopped the submit.
	 */
	public int submitAction(String target, boolean refresh, boolean background, AppState state,
			boolean forced, boolean noAnimation, String label, FormState form) {
		TransportMessage msg = new TransportMessage();
		msg.requestMethod = 2;
		msg.requestType = background ? 9 : 4;
		// The secure URL is used whenever a secureserverurl setting exists. Otherwise serverurl is
		// used, and with neither, the domain URL.
		msg.secure = PreferenceStore.getInstance(context).getString("secureserverurl") != null;
		msg.url = PreferenceStore.getInstance(context).getString(msg.secure ? "secureserverurl" : "serverurl");
		if (msg.url == null) {
			msg.url = domainUrl();
		}
		msg.rawUrl = msg.url;
		msg.pageId = target;
		msg.requestKey = target;
		msg.errorTarget = target;
		msg.refresh = refresh;
		// A request from a page shown over the page on screen (a dialog's) is answered whatever is
		// on screen by then.
		msg.forced = forced || form != actionContext.formState;
		msg.noAnimation = noAnimation;
		msg.formState = form;
		msg.reuseMode = 1;
		msg.sourceView = sourceView;
		msg.sourceIndex = sourceIndex;
		// The spinner or counter goes with this message only. Clearing it keeps the next submit
		// from carrying it.
		sourceView = null;
		sourceIndex = -1;
		msg.listener = imageFetcher;
		msg.deviceInfo = new DeviceInfo(context);
		// a click passes no state: its form's items are those of the state on screen
		if (state == null)
			state = getAppState();
		if (state != null) {
			// The form items come from the option group that the target names among the state's
			// groups. With no state or no matching group, the message carries none.
			OptionGroup group = ViewUtils.parseOptionGroup(target, state.getGroups());
			if (group != null) {
				msg.formItems = group.entries;
			}
		}
		HashMap<String, String> variables = new HashMap<String, String>();
		if (form != null && form.getPage() != null && form.getPage().properties != null) {
			// The page properties seed the variables that the payload builder fills the body with.
			variables.putAll(form.getPage().properties);
		}
		byte[] body = new FormPayloadBuilder(msg, null, context).buildPayload(variables);
		// A null body means a field check failed. No loading is started and 0 is returned, so
		// navigate shows no progress.
		if (body == null) {
			return 0;
		}
		msg.setData(body);
		// A background submit neither sets the label nor arms the watchdog, so it never replaces
		// or times out the foreground request.
		if (!background) {
			loadingLabel = label;
			startLoading(msg);
		}
		return send(msg);
	}

	/**
	 * The domain is checked before the first request goes out; after that requests go straight
	 * to the transport.
	 */
	private int send(TransportMessage msg) {
		if (!domainReachable) {
			UrlCheckResult check = new UrlCheckResult(this);
			check.url = msg.url;
			check.page = msg;
			new DomainCheckTask(this).execute(check);
			// Returns 1 as pending while the check runs. The message rides along as the check's
			// page.
			return 1;
		}
		// navigate shows progress only when this count is above 0.
		return requestQueue.submit(msg);
	}

	/**
	 * The portal's address from the settings, else the one configured.
	 */
	private String domainUrl() {
		String url = PreferenceStore.getInstance(context).getString("domainurl");
		return (url != null) ? url : AppConfig.primaryUrl;
	}

	private void startLoading(TransportMessage msg) {
		activeRequest = msg;
		// The earlier watchdog is cancelled, so there is at most one timer. Each foreground
		// request restarts the 60-second window.
		if (watchdog != null) {
			watchdog.cancel();
		}
		watchdog = new TimeoutWatchdog(this, LOADING_TIMEOUT);
	}

	/**
	 * Sends a message again to its retry URL.
	 */
	void resend(String url, TransportMessage msg) {
		msg.url = url;
		// The same message object is sent again. Clearing retryUrl makes this its only retry.
		msg.retryUrl = null;
		requestQueue.submit(msg);
	}

	/**
	 * Opens a url or sms link in the app that handles it.
	 */
	public void openUrl(String url, UiNode node, AppState state) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent;
		// A link goes out as SMS when its scheme is sms: or the node's action or alt action is
		// "sms". ACTION_SENDTO then opens a messaging app instead of a viewer.
		if (url.startsWith("sms:") || (node != null && ("sms".equals(node.action) || "sms".equals(node.altAction)))) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			String msg = PreferenceStore.getInstance(context).getString("msg.AppNotFound");
			if (msg == null)
				msg = context.getString(R.string.app_not_found_error);
			// The URL is passed as the error's target.
			showError(msg, url, true);
		}
	}

	/**
	 * Runs the targets that need no request: a "Menulist:" page of the state on screen, a
	 * calculator key, a stepper, or a field filled from the device. Returns true when handled.
	 */
	public boolean handleInternalAction(String target, boolean background, UiNode node, PageAction holder,
			AppState state, FormState form) {
		if (TextUtils.isEmpty(target)) {
			return false;
		}
		if (target.startsWith("Menulist:")) {
			String name = target.substring("Menulist:".length());
			if (holder != null && !TextUtils.isEmpty(holder.targetParam)) {
				// For "Menulist:home" the name is "home", unless the holder's targetParam names
				// another page.
				name = holder.targetParam;
			}
			FormState page = (state != null) ? state.findPage(name) : null;
			if (page == null) {
				// A page the state does not hold returns false, so navigate sends the target to
				// the server.
				return false;
			}
			// The page on screen is pushed before the new one is drawn, so back returns to it.
			saveState(state, form);
			showPage(state, page);
			return true;
		}
		HashMap<String, String> params = ViewUtils.parseParams(target);
		// Parameter names pick the handler, in this order: operator, then step or limit, then
		// msisdn or email. A target with none of them returns false.
		if (params.containsKey("operator")) {
			CalculatorInputHandler.getInstance(context).init(node, holder, this, state, form, target);
		} else if (params.containsKey("step") || params.containsKey("limit")) {
			ActionRunner.getInstance(context).execute(node, holder, this, state, form, target);
		} else if (params.containsKey("msisdn") || params.containsKey("email")) {
			ActionParamHandler.getInstance(context).handleParams(target, this, state, form, node, holder,
					actionContext);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Goes to target: handled here when it needs no request, otherwise the current page is kept
	 * for going back and the target is requested.
	 */
	public void navigate(String target, boolean background, UiNode node, PageAction holder, AppState state,
			FormState form) {
		if (!handleInternalAction(target, background, node, holder, state, form)) {
			// Background navigation keeps no history and never shows the dialog.
			if (!background) {
				saveState(state, form);
			}
			if (submitAction(target, false, background, state, false, false, null, form) > 0 && !background) {
				showProgress();
			}
		}
	}

	/**
	 * A post action runs in the background once the click has been handled. It is sent from the
	 * page clicked, but its answer comes after the page the click brought (a module's) and is shown
	 * over it: the request is forced.
	 */
	public void runPostAction(String postAction, AppState state, FormState form) {
		// Internal targets run with background set. Anything else becomes a forced background
		// submit.
		if (!handleInternalAction(postAction, true, null, null, state, form))
			submitAction(postAction, false, true, state, true, false, null, form);
	}

	/**
	 * A named action is a page kept by the content cache; it is read in the background and shown.
	 * Returns false when no such page is kept.
	 */
	public boolean runAction(String name, AppState state, FormState form) {
		// The lookup follows links, so a link name finds its page.
		byte[] module = ContentCache.of(context).get(name);
		if (module == null) {
			return false;
		}
		PageRequest request = new PageRequest(this);
		request.data = module;
		request.format = BufferType.WBXML_BUFFER;
		request.local = true;
		// Values the page stores are written with the next page shown.
		if (pendingPrefs == null) {
			pendingPrefs = new HashMap<String, String>();
		}
		new RequestTask(this).execute((Object[]) new PageRequest[] { request });
		return true;
	}

	/**
	 * A page read in the background is shown when it loaded with status 200.
	 */
	void onRequestDone(PageRequest request) {
		AppState response = request.response;
		// A missing response, another status or an empty page list is dropped: the page on screen
		// stays and nothing is pushed.
		if (response != null && response.info.code == 200 && response.getPage(0) != null) {
			saveState(getAppState(), actionContext.formState);
			showPage(response, response.getPage(0));
		}
	}

	/**
	 * A page that was loaded before from the URL, as cacheBuffer kept it.
	 */
	public boolean tryCached(String url, AppState state, FormState form) {
		// Reads the private scope under the same key, without the base path, that cacheBuffer
		// writes for URL requests.
		byte[] page = CacheStore.getInstance(context).readBytes(resolveUrl(url), "private");
		if (page == null) {
			return false;
		}
		loadContent(page, null, BufferType.WBXML_BUFFER, null, true, false, true);
		return true;
	}

	/**
	 * Keeps a page that came from the network for the user alone: one asked by URL under the URL,
	 * a submit's answer under the page it asked for.
	 */
	void cacheBuffer(AppState buffer, byte[] data, TransportMessage msg, boolean animate) {
		// URL fetches (method 1) are keyed by their stripped URL, and submits by the page id they
		// asked for. A null key or null data stores nothing.
		String key = (msg.requestMethod == 1) ? resolveUrl(msg.url) : msg.pageId;
		if (key != null && data != null) {
			storePrivate(key, data);
		}
	}

	/**
	 * Parses and shows a page buffer in the background loader.
	 */
	public void loadContent(byte[] data, String target, BufferType format, TransportMessage msg, boolean local,
			boolean quiet, boolean animate) {
		PageRequest request = new PageRequest(this);
		request.data = data;
		request.target = target;
		request.format = format;
		request.config = msg;
		request.local = local;
		request.quiet = quiet;
		request.animate = animate;
		// currentLoader names the newest loader. finishLoad clears it once a page is shown.
		currentLoader = new PageLoadTask(this);
		currentLoader.execute(request);
	}

	/**
	 * An ajax answer: each of its elements replaces the element of the same name on the page on
	 * screen, which is then laid out again.
	 */
	void loadPage(PageRequest request) {
		FormState shown = request.view.formState;
		// With no target the answer's first page is used; otherwise the page of that name.
		FormState answer = (request.target == null) ? request.response.getPage(0)
				: request.response.findPage(request.target);
		// Nothing changes when either side has no page.
		if (shown == null || shown.getPage() == null || answer == null || answer.getPage() == null) {
			return;
		}
		// Each answer element replaces at most one element: the first one found depth-first with
		// its name. Names not on the page are dropped.
		for (UiNode node : answer.getPage().children) {
			replaceNode(shown.getPage().children, node);
		}
		// The page is redrawn once, after all replacements. Then the new elements fetch their
		// pictures, bound to the shown form.
		request.view.render(request.view.getAppState(), shown, true, request.local, false, false);
		fetchImages(shown, answer.getPage().children);
	}

	private boolean replaceNode(Vector<UiNode> nodes, UiNode node) {
		// Unnamed nodes never match, and a node without children ends that branch.
		if (nodes == null || node.name == null) {
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			UiNode old = nodes.elementAt(i);
			if (node.name.equals(old.name)) {
				// The new node takes the old node's parent, so the tree links stay right for the
				// slot it fills.
				node.parent = old.parent;
				nodes.setElementAt(node, i);
				return true;
			}
			// The search goes into an element's children only after the element's own name fails
			// to match.
			if (replaceNode(old.children, node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the answer is a local copy of the page already on screen, which then only has its
	 * timer refreshed; false lets the page be drawn.
	 */
	boolean handleRequest(FormState dest, AppState buffer, ActionContext view, boolean local, boolean animate) {
		FormState shown = view.formState;
		// Pages are compared by label: a local answer whose page label equals the label on screen
		// counts as the same page.
		return local && shown != null && shown.getPage() != null && dest.getPage() != null
				&& shown.getPage().label != null && shown.getPage().label.equals(dest.getPage().label);
	}

	/**
	 * A full page replaces the one on screen: its timer stops.
	 */
	void resetContent() {
		if (actionContext.formState != null) {
			stopTimer(actionContext.formState);
		}
	}

	/**
	 * Views stacked over the page are removed.
	 */
	void clearOverlays() {
		// All children but the first are removed, last first.
		while (pageLayout.getChildCount() > 1) {
			pageLayout.removeViewAt(pageLayout.getChildCount() - 1);
		}
	}

	/**
	 * The server names the base path of its resource URLs.
	 */
	void setBasePath(String path) {
		basePath = path;
	}

	String getBasePath() {
		// Without a base path named by the server, URLs are stripped of the domain URL.
		return (basePath != null) ? basePath : domainUrl();
	}

	/**
	 * The key a URL is kept under: the URL without the base path.
	 */
	String resolveUrl(String rawUrl) {
		// With no match, or a null URL, the URL is returned unchanged.
		if (rawUrl != null && getBasePath() != null && rawUrl.startsWith(getBasePath())) {
			return rawUrl.substring(getBasePath().length());
		}
		return rawUrl;
	}

	/**
	 * The title bar shows the title of the state on screen, or the app's header title.
	 */
	void applyHeader(View header) {
		AppState state = getAppState();
		String title = (state != null) ? state.getTitle() : null;
		if (TextUtils.isEmpty(title)) {
			title = AppConfig.headerTitle;
		}
		((TextView) header).setText(title);
		// An empty title hides the bar rather than showing a blank one.
		header.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The soft-key bar shows only on pages that have soft-key actions; a page shown over another
	 * leaves it as it is.
	 */
	void applyFooter(FormState page) {
		if (!isFullPage(page)) {
			// A page shown over another leaves the footer as the page under it set it.
			return;
		}
		boolean keys = page.getExtras() != null && page.getExtras().size() > 0;
		actionContext.getFooterView().setVisibility(keys ? View.VISIBLE : View.GONE);
	}

	/**
	 * The page timer fires its action through the dispatcher.
	 */
	void applyProperties(FormState page) {
		if (page.getPage() != null && page.getPage().timer != null) {
			// The timer's sink is the dispatcher, so its action runs the way a click does.
			page.getPage().timer.setSink(actionContext.dispatcher);
		}
	}

	/**
	 * The left soft key runs the page's first extra action, the right one its second; a popup's
	 * keys are on its card.
	 */
	void setupSoftKeys(final FormState page) {
		// Popups are the one overlay layout whose keys are also set up here.
		if (!isFullPage(page) && !page.getPage().layoutType.equalsIgnoreCase("popup")) {
			return;
		}
		final AppState state = getAppState();
		LinearLayout footer = actionContext.getFooterView();
		Vector<PageAction> extras = page.getExtras();
		for (int i = 0; i < footer.getChildCount(); i++) {
			Button key = (Button) footer.getChildAt(i);
			// Keys beyond the extras, or with a null extra, become invisible rather than gone, so
			// the other keys keep their places.
			if (extras == null || i >= extras.size() || extras.get(i) == null) {
				key.setVisibility(View.INVISIBLE);
				continue;
			}
			key.setVisibility(View.VISIBLE);
			key.setText(extras.get(i).caption);
			// Index 0 maps to MenuItemClickListener and every other index to DialogClickListener.
			// The page itself is passed as the page under it.
			final boolean left = (i == 0);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (left)
						new MenuItemClickListener(ItemCallback.this, actionContext, page, state, page).onClick(null, 0);
					else
						new DialogClickListener(ItemCallback.this, actionContext, page, state, page).onClick(null, 0);
				}
			});
		}
	}

	/**
	 * The menu button lists the state's items, each running its action; it shows when there are
	 * items, or always when asked to.
	 */
	void addMenuButton(final AppState state, final FormState page, boolean always) {
		if (!isFullPage(page)) {
			return;
		}
		final Vector<PageAction> items = state.getItems();
		boolean hasItems = items != null && items.size() > 0;
		// With always set, the button shows even when there are no items; its menu is then empty.
		actionContext.menuButton.setVisibility(hasItems || always ? View.VISIBLE : View.GONE);
		actionContext.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(context, v);
				for (int i = 0; items != null && i < items.size(); i++) {
					// The item id is the list index, which onMenuItemClick uses to find the action
					// again. The items are captured when the button is set up.
					menu.getMenu().add(0, i, i, items.get(i).caption);
				}
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						actionContext.dispatcher.processAction(items.get(item.getItemId()), state, page.getPage());
						return true;
					}
				});
				menu.show();
			}
		});
	}

	/**
	 * An error alert. Its button leaves the app when the error is the start page's (target null
	 * or the start page). A message not stored (the SSL one) is the bundled connection problem.
	 */
	public void showError(String msg, String target, boolean cancelable) {
		WebAxnActivity activity = (WebAxnActivity) context;
		// No alert is shown over an activity that is finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (TextUtils.isEmpty(msg))
			msg = context.getString(R.string.default_connect_err);
		String title = PreferenceStore.getInstance(context).getString("ttl.Alert");
		// A stored alert title overrides the bundled one. ExitClickListener gets the target to
		// decide whether to exit.
		ViewUtils.showAlert(activity, title != null ? title : context.getString(R.string.dialog_title), msg, cancelable,
				true, new ExitClickListener(this, target, activity));
	}

	/**
	 * A confirm, error or info page: its widgets in a dialog whose buttons run the page's first
	 * and second extra actions, the second also on cancel and on the back key.
	 */
	public void showPageDialog(AppState state, FormState page, View content) {
		// The page on screen is captured first, so the dialog's listeners act on the page under
		// the dialog.
		FormState under = actionContext.formState;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(state.getTitle())) {
			dialog.setTitle(state.getTitle());
		}
		// The content sits in a ScrollView, so tall pages fit the dialog.
		ScrollView frame = new ScrollView(context);
		frame.addView(content);
		dialog.setView(frame);
		Vector<PageAction> extras = page.getExtras();
		if (extras != null && extras.size() > 0 && extras.get(0) != null) {
			dialog.setPositiveButton(extras.get(0).caption,
					new MenuItemClickListener(this, actionContext, page, state, under));
		}
		if (extras != null && extras.size() > 1 && extras.get(1) != null) {
			dialog.setNegativeButton(extras.get(1).caption,
					new DialogClickListener(this, actionContext, page, state, under));
			// Cancel is wired only when a second action exists, so a one-button dialog cancels
			// without running an action.
			dialog.setOnCancelListener(new DialogCancelListener(this, actionContext, page, state, under));
		}
		// The key listener is set whatever the extras are.
		dialog.setOnKeyListener(new BackKeyListener(this, actionContext, page, state, under));
		dialog.show();
	}

	/**
	 * Pages of these layouts are shown over the page on screen (a hidden page has no screen).
	 */
	static boolean isFullPage(FormState page) {
		// layoutType must not be null, or equalsIgnoreCase throws. The comparison ignores case.
		String type = page.getPage().layoutType;
		return !type.equalsIgnoreCase("popup") && !type.equalsIgnoreCase("confirm") && !type.equalsIgnoreCase("error")
				&& !type.equalsIgnoreCase("hidden") && !type.equalsIgnoreCase("toast") && !type.equalsIgnoreCase("info");
	}

	void finishLoad() {
		currentLoader = null;
	}

	/**
	 * A shown page lets messages show again, arms its timer, sends its screen view and asks for its pictures.
	 */
	void onPageReady(AppState buffer, FormState page) {
		// The set is cleared first, so messages from the page before may show again.
		shownMessages.clear();
		if (page.getPage() != null && page.getPage().timer != null) {
			// checkAndSchedule is given the state the page came from.
			page.getPage().timer.checkAndSchedule(false, false, buffer);
		}
		if (page.getPage() != null) {
			// The page label is the screen name sent to the app tracker.
			AnalyticsTracker.getInstance(context, TrackerType.APP_TRACKER).sendScreen(page.getPage().label);
			fetchImages(page, page.getPage().children);
		}
	}

	/**
	 * Each node that names its picture or background in data and carries no bytes asks for it,
	 * bound to the page's form: ImageFetcher (type 11) stores it as its Cache-Control says, under
	 * data, and redraws the widget.
	 */
	private void fetchImages(FormState form, Vector<UiNode> nodes) {
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			UiNode node = nodes.elementAt(i);
			// A node whose data names a picture but has no bytes gets a type-11 request. Nodes
			// that already have bytes are skipped, but their children are still searched.
			if (node.data != null && node.imageData == null) {
				TransportMessage msg = new TransportMessage();
				msg.requestMethod = 1;
				msg.requestType = 11;
				// data is cast to String here.
				msg.url = (String) node.data;
				msg.rawUrl = msg.url;
				msg.requestKey = resolveUrl(msg.url);
				msg.formState = form;
				msg.listener = imageFetcher;
				// The message is bound to the node on the form before it is submitted.
				form.bind(msg, node);
				requestQueue.submit(msg);
			}
			fetchImages(form, node.children);
		}
	}

	/**
	 * Draws a page of a state that is already loaded.
	 */
	private void showPage(AppState state, FormState page) {
		// Order matters. The old timer stops, then the screen and overlays are cleared, then the
		// state is set. The header reads the new state, so setAppState must come before
		// applyHeader. Drawing comes before the soft keys and menu.
		resetContent();
		actionContext.clearScreen();
		clearOverlays();
		actionContext.setAppState(state);
		applyFooter(page);
		applyProperties(page);
		applyHeader(actionContext.getHeaderView());
		actionContext.render(state, page, false, true, true, true);
		setupSoftKeys(page);
		addMenuButton(state, page, false);
		// The load is ended and progress hidden before onPageReady, so no request is still shown
		// as pending when the timer starts.
		finishLoad();
		hideLoading();
		onPageReady(state, page);
	}

	/**
	 * Keeps the page on screen for going back.
	 */
	public void saveState(AppState state, FormState page) {
		// Only full pages are kept, and the page already on top is not pushed again, so repeated
		// saves of one page leave one entry.
		if (state != null && page != null && isFullPage(page) && (history.isEmpty() || history.peek().page != page)) {
			history.push(new Visit(state, page));
		}
	}

	/**
	 * Stores the values entered on the page.
	 */
	public void saveForm(AppState state, FormState page) {
		if (page != null && page.getPage() != null) {
			page.persistFields(context);
		}
	}

	/**
	 * Stores the text entered in a field, and in the fields inside it.
	 */
	public void saveField(UiNode node) {
		// Children are saved before the node itself, depth first.
		if (node.children != null) {
			for (UiNode child : node.children) {
				saveField(child);
			}
		}
		// Nodes without a view or a name are skipped; their children were already saved.
		if (node.view == null || node.name == null) {
			return;
		}
		String value = null;
		if (node.view instanceof com.evdelia.webaxn.ui.DisplayItem) {
			value = ((com.evdelia.webaxn.ui.DisplayItem) node.view).getValue();
		} else if (node.view instanceof com.evdelia.webaxn.ui.LabelView) {
			value = ((com.evdelia.webaxn.ui.LabelView) node.view).getValue();
		} else if (node.view instanceof com.evdelia.webaxn.ui.SelectElement) {
			value = ((com.evdelia.webaxn.ui.SelectElement) node.view).getValue();
		}
		// A null value leaves any earlier saved value in place.
		if (value != null) {
			// The value goes into the live values map, where it wins over visible and enabled
			// values.
			CacheStore.getInstance(context).getValues().put(node.name, value);
		}
	}

	/**
	 * Goes back to the page before the one on screen; with none left the app exits.
	 */
	public void closePage(AppState state, UiNode node, FormState page) {
		// Entries for the page on screen are dropped first, so back never lands on the same page.
		while (!history.isEmpty() && history.peek().page == actionContext.formState) {
			history.pop();
		}
		// An empty history opens ExitActivity and finishes this activity.
		if (history.isEmpty()) {
			Intent intent = new Intent(context, ExitActivity.class);
			context.startActivity(intent);
			((WebAxnActivity) context).finish();
			return;
		}
		Visit previous = history.pop();
		// A state the loader emptied has no pages, so its pages and groups are put back from the
		// visit before drawing. A state that still has pages is drawn as it is.
		if (previous.state.getPageCount() == 0) {
			for (FormState kept : previous.pages) {
				previous.state.addPage(kept);
			}
			previous.state.addGroups(previous.groups);
		}
		showPage(previous.state, previous.page);
	}

	/**
	 * Shows the loading dialog and bar while a request is pending.
	 */
	public void showProgress() {
		// One dialog is made and reused. Cancelling it runs ProgressCancelListener.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		}
		// The label is null unless a submit set one; loadUrl never sets it.
		progressDialog.setMessage(loadingLabel);
		progressDialog.show();
		progressValue = 0;
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Also what the user's cancel of the dialog runs: the request still in flight is cancelled.
	 */
	void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The request is cancelled at the transport even when no dialog was showing. hideLoading
		// clears activeRequest first, so its call cancels nothing.
		if (activeRequest != null) {
			requestQueue.cancel(activeRequest);
		}
	}

	public void hideLoading() {
		activeRequest = null;
		dismissDialog();
		progressBar.setVisibility(View.GONE);
		loadingLabel = null;
		if (watchdog != null) {
			watchdog.cancel();
			watchdog = null;
		}
	}

	/**
	 * Runs on the watchdog's thread: the loading is taken away.
	 */
	@Override
	public void onTimeout() {
		// Posted to the main looper, because hideLoading changes views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		});
	}

	/**
	 * Records a message as shown when remember is set; true when it had been shown since the last
	 * page.
	 */
	public boolean hasShownMessage(String key, boolean remember) {
		// With remember false the set is only read, so a later call can still record the key.
		boolean shown = shownMessages.contains(key);
		if (!shown && remember) {
			shownMessages.add(key);
		}
		return shown;
	}

	/**
	 * Errors are not shown while the app is in the background.
	 */
	boolean isSuspended() {
		return !ViewUtils.appInForeground;
	}

	/**
	 * A background request has finished: the page it belongs to is told.
	 */
	void finishRequest(AppState state, FormState form, boolean animate) {
		// Only the renderer's own form has a listener; a form not on screen is not told.
		if (form != null && findListener(form) != null) {
			findListener(form).onStateChanged(form, context, animate);
		}
	}

	/**
	 * A new page is coming for the form: its timer stops.
	 */
	void stopTimer(FormState form) {
		if (form.getPage() != null && form.getPage().timer != null) {
			form.getPage().timer.cancelTimer();
		}
	}

	/**
	 * The renderer listens to the form it shows.
	 */
	ActionContext findListener(FormState form) {
		// Compared by reference with the form the renderer holds.
		return (form == actionContext.formState) ? actionContext : null;
	}

	void cacheImage(String name, byte[] data) {
		if (name != null && data != null) {
			// The bytes are decoded at once, and the bitmap is cached under its name.
			ImageCache.getInstance(context).addBitmapToCache(name,
					BitmapFactory.decodeByteArray(data, 0, data.length));
		}
	}

	void storePublic(String key, byte[] data) {
		CacheStore.getInstance(context).put(key, "public", data);
	}

	void storePrivate(String key, byte[] data) {
		CacheStore.getInstance(context).put(key, "private", data);
	}

	/**
	 * A full-screen picture becomes the background of the page area.
	 */
	void setPageBackground(byte[] data) {
		pageLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeByteArray(data, 0, data.length)));
	}

	/**
	 * A half-screen picture is kept under the state's image key.
	 */
	void saveScaledBytes(byte[] data) {
		// The key comes from the state on screen. With no state or no image key, nothing is
		// stored.
		if (getFallbackKey() != null) {
			storePublic(getFallbackKey(), data);
		}
	}

	String getFallbackKey() {
		return (getAppState() != null) ? getAppState().getImageKey() : null;
	}

	/**
	 * Whether a network connection is up.
	 */
	boolean isServerReachable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, the answer is false.
		NetworkInfo network = (manager != null) ? manager.getActiveNetworkInfo() : null;
		return network != null && network.isConnected();
	}

	/**
	 * Whether the URL is well formed and its host resolves; the cause of a failure goes into
	 * status.
	 */
	boolean checkUrl(String url, UrlCheckResult status) {
		try {
			// The URL constructor and the host lookup both throw on failure, and either message
			// goes to status.cause. The lookup uses the network, which Android does not allow on
			// the main thread.
			InetAddress.getByName(new URL(url).getHost());
			return true;
		} catch (Exception e) {
			status.cause = e.getMessage();
			return false;
		}
	}
}
