/*
 * Turns a fetched buffer into a shown page. On the background thread, fetchPage parses the bytes,
 * loads them into a fresh AppState through Loader and stores it in the PageRequest, publishing
 * progress steps as it goes. On the UI thread, showPage decides whether the result still applies.
 * It then hands ajax layouts to loadPage, launches another app for hidden layouts, renders the
 * destination page into the host's action context, or shows an error or alert. Much of the flow
 * reads and resets static state on WebAxnActivity, ItemCallback, ViewUtils and ClickActionHandler,
 * so the order of these steps matters.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.FormItem;
import com.evdelia.webaxn.utils.DateDialogHolder;
import com.evdelia.webaxn.utils.LocationHelper;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.TimerAction;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

class PageLoadTask extends AsyncTask<PageRequest, Integer, PageRequest> {

	final ItemCallback host;

	PageLoadTask(ItemCallback host) {
		this.host = host;
	}

	/**
	 * True once the shown page has been handed back.
	 */
	boolean isDone() {
		return getStatus() == Status.FINISHED;
	}

	/**
	 * Runs on the background thread. It always returns the request it was given. If parsing fails
	 * or the loader returns non-zero, response stays null and showPage shows the error.
	 */
	protected PageRequest fetchPage(PageRequest... args) {
		PageRequest request = args[0];

		TransportMessage ctrl = request.config;
		Parser parser = null;

		// progressValue is raised here and again by updateProgress when the published step
		// arrives, so each stage adds twice PROGRESS_STEP to the main bar.
		if (WebAxnActivity.mainProgress != null) {
			WebAxnActivity.progressValue += ItemCallback.PROGRESS_STEP;
			publishProgress(ItemCallback.PROGRESS_STEP);
		}

		try {

			parser = new Parser();
			parser.parse(request.data);
		} catch (CodedException e) {
			parser = null;
		}

		// Created before loading so that it exists for the rest of the flow; showPage writes its
		// entries to preferences and sets it back to null after a page with content is shown.
		if (host.pendingPrefs == null) {
			host.pendingPrefs = new HashMap<>();
		}

		if (WebAxnActivity.mainProgress != null) {
			WebAxnActivity.progressValue += ItemCallback.PROGRESS_STEP;
			publishProgress(ItemCallback.PROGRESS_STEP);
		}
		if (parser != null) {
			AppState response = new AppState(host.context);
			int status = new Loader(host, host.context, request.local).load(parser,
					response);


			if (WebAxnActivity.mainProgress != null) {
				WebAxnActivity.progressValue += ItemCallback.PROGRESS_STEP;
				publishProgress(ItemCallback.PROGRESS_STEP);
			}

			if (status == 0) {

				request.response = response;
				// WBXML responses loaded from the network are cached, except for request types 16 and 15
				if (request.format == BufferType.WBXML_BUFFER
						&& !request.local && ctrl != null && ctrl.requestType != 16
						&& ctrl.requestType != 15) {
					response.cached = true;
				}
			}

		}

		// Both checks can publish 100. In updateProgress that pushes progressValue past the 95
		// cap, for example 30 + 100 = 130, so the main bar keeps its last value.
		if (ItemCallback.progressBar != null
				&& ItemCallback.progressBar.getVisibility() == View.VISIBLE)
			publishProgress(100);

		if (WebAxnActivity.mainProgress != null)
			publishProgress(100);
		return request;
	}

	protected void showPage(PageRequest request) {
		String fileName = null;
		if (request.response != null) {
			TransportMessage ctrl = request.config;
			AppState currentState = host.getAppState();
			FormState activeForm = null;

			if (currentState != null && host.getActionContext().formState != null) {
				activeForm = host.getActionContext().formState;
			}

			// A non-forced request issued from a form other than the one now active is dropped, so
			// a late response does not replace the current form.
			if (ctrl != null && !ctrl.forced && ctrl.formState != null && activeForm != null) {
				if (!ctrl.formState.equals(activeForm)) {
					host.hideLoading();
					return;
				}
			}

			
			AppState buffer = request.response;

			FormState destination = null;
			if (request.target == null) {
				destination = buffer.getPage(0);
			} else {
				destination = buffer.findPage(request.target);
			}

			int statusCode = buffer.info.code;

			ClickActionHandler.currentAction = null;
			ClickActionHandler.currentSource = null;

			if (statusCode == 200) {
				// The page is handled when any of these holds: a request is active, the progress
				// bar is not GONE, no loader exists or it has finished, there is no control
				// message, or the request type is 4, 9, 16 or 15. Otherwise showPage ends here
				// without hiding the loading.
				if (host.activeRequest != null || ItemCallback.progressBar.getVisibility() != View.GONE
						|| host.getCurrentLoader() == null
						|| host.getCurrentLoader().isDone() || ctrl == null
						|| ctrl.requestType == 4 || ctrl.requestType == 9
						|| ctrl.requestType == 16 || ctrl.requestType == 15) {

					ActionContext ctx = host.getActionContext();

					// If any of the activity's progress bar, top bar, bottom bar or overlay is
					// visible, all four are hidden and their static references nulled, so later
					// tasks skip progress publishing until they are set again; restoreView then
					// runs once.
					if (WebAxnActivity.mainProgress != null
							&& WebAxnActivity.mainProgress.getVisibility() == View.VISIBLE
							|| WebAxnActivity.topBar != null
							&& WebAxnActivity.topBar.getVisibility() == View.VISIBLE
							|| WebAxnActivity.bottomBar != null
							&& WebAxnActivity.bottomBar.getVisibility() == View.VISIBLE
							|| WebAxnActivity.overlay != null
							&& WebAxnActivity.overlay.getVisibility() == View.VISIBLE) {
						if (WebAxnActivity.mainProgress != null) {
							WebAxnActivity.mainProgress.setVisibility(View.GONE);
							WebAxnActivity.mainProgress = null;
						}
						if (WebAxnActivity.topBar != null) {
							WebAxnActivity.topBar.setVisibility(View.GONE);
							WebAxnActivity.topBar = null;
						}
						if (WebAxnActivity.bottomBar != null) {
							WebAxnActivity.bottomBar.setVisibility(View.GONE);
							WebAxnActivity.bottomBar = null;
						}
						if (WebAxnActivity.overlay != null) {
							WebAxnActivity.overlay.setVisibility(View.GONE);
							WebAxnActivity.overlay = null;
						}
						ctx.restoreView();
					}

					// A destination without a page, or with no children, goes to the
					// unable-to-process message instead.
					if (destination != null
							&& destination.getPage() != null
							&& destination.getPage().children != null
							&& destination.getPage().children.size() > 0) {

						LayoutNode layout = destination.getPage();
						// Ajax layouts are passed back to loadPage with the current context and
						// skip caching, preference flushing and rendering.
						if (layout.layoutType.equalsIgnoreCase("ajax")) {
							request.view = ctx;
							host.loadPage(request);
							host.hideLoading();
							return;
						}
						int schemeEnd = -1;
						String separator = "://";
						String uri = null;
						if (!request.local)
							if (ViewUtils.refreshPending)
								ViewUtils.refreshPending = false;

						// Path, URL and cached flag are applied once and then cleared on the
						// buffer, so cacheBuffer runs only for a buffer that fetchPage marked as
						// cacheable.
						if (buffer.path != null)
							host.setBasePath(buffer.path);
						if (buffer.url != null) {
							host.clearOverlays();
						}
						if (buffer.cached) {
							host.cacheBuffer(buffer, request.data, ctrl,
									request.animate);
						}
						buffer.url = null;
						buffer.path = null;
						buffer.cached = false;
						// The pending key is first cleared in preferences and removed from the
						// cache. Then all pending entries are written with one commit(1), and the
						// map is nulled so that the next fetchPage creates a new one.
						if (host.pendingPrefs != null
								&& host.pendingPrefs.size() > 0) {
							String key = null;
							if (host.pendingKey != null) {
								PreferenceStore.getInstance(host.context)
										.clearKey(host.pendingKey);
								CacheStore.getInstance(host.context).getValues().remove(host.pendingKey);
							}
							Set<String> keys = host.pendingPrefs.keySet();
							for (Iterator<String> it = keys.iterator(); it.hasNext();) {

								key = it.next();
								String val = host.pendingPrefs.get(key);
								PreferenceStore.getInstance(host.context).putString(key, val);
							}
							PreferenceStore.getInstance(host.context).commit(1);
							host.pendingPrefs.clear();
							host.pendingPrefs = null;
						}


						if (ctrl != null) {
							// Request type 4 with a list layout turns listMode on; this method
							// never turns it off.
							if (ctrl.requestType == 4 && layout.layoutType.equalsIgnoreCase("list"))
								ItemCallback.listMode = true;
						}

						// Any open date dialog is cancelled and released, and a running
						// TimerAction is stopped, before the new page is handled.
						if (DateDialogHolder.getInstance(host.context).getActive() != null) {
							DateDialogHolder.getInstance(host.context).getActive().cancel();
							DateDialogHolder.getInstance(host.context).release();
						}

						if (TimerAction.getInstance().isRunning()) {
							TimerAction.getInstance().stop();
						}
						// A form that sends the location starts the updates its submit stops.
						boolean located = false;
						if (buffer.getGroups() != null)
							for (OptionGroup group : buffer.getGroups())
								if (group.entries != null)
									for (FormItem item : group.entries)
										located |= "%LOC-LAT%".equals(item.key) || "%LOC-LON%".equals(item.key);
						if (located)
							LocationHelper.getInstance(host.context).requestUpdates(LocationHelper.BOTH_PROVIDERS);
						// A false result means the page must still be built here; true means
						// handleRequest dealt with it, and only the timer is rescheduled below.
						boolean addView = host.handleRequest(destination,
								buffer, ctx, request.local, request.animate);

						if (!addView) {
							// A hidden layout has no screen. It can only launch another app, and
							// whatever the outcome the loading closes and the method returns.
							if (layout != null
									&& layout.layoutType
											.equalsIgnoreCase("hidden")) {
								Vector<UiNode> children = layout.children;
								int n = 0;

								// the last child of type 22 supplies the target scheme
								while (n < children.size()) {
									UiNode item = children.elementAt(n);
									uri = (item.depth == 22) ? item.scheme
											: uri;

									n++;
								}
								// Only the operation value interapp acts; with any other value, or
								// no 0peration property, nothing is launched.
								if (layout.properties != null
										&& layout.properties.get("0peration") != null) {
									String operation = layout.properties
											.get("0peration");
									schemeEnd = (uri == null) ? -1 : uri
											.indexOf(separator);
									if (operation.equals("interapp")) {

										if (!TextUtils.isEmpty(uri)
												&& schemeEnd != -1) {
											String prefix = uri.substring(0,
													schemeEnd + separator.length());
											uri = uri.substring(schemeEnd
													+ separator.length(), uri.length());
											uri = ViewUtils.resolveVariables(
													host.context, layout, uri,
													false, false, ctx);
											// A cleared launchEnabled suppresses this one launch;
											// it is set back to true whether or not the launch
											// ran.
											if (ViewUtils.launchEnabled) {
												uri = prefix
														+ android.net.Uri
																.encode(uri);

												try {
													Intent i = new Intent(
															Intent.ACTION_VIEW)
															.setData(Uri
																	.parse(uri));
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													host.context
															.startActivity(i);
												} catch (Exception e) {
													String msg = PreferenceStore
															.getInstance(host.context).getString(
																	"msg.AppNotFound");
													if (msg == null)
														msg = host.context
																.getString(R.string.app_not_found_error);

													host.hideLoading();
													Toast.makeText(
															host.context, msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
											ViewUtils.launchEnabled = true;
										} else {
											host.hideLoading();
											
											Log.i("WebAxnLayout","Menulist Hidden::There is some problem with interapp scheme.Please check.");
										}
									}
								}
								host.hideLoading();
								return;
							}

							// Only full pages reset the content; dialog-like layouts keep the page
							// underneath, and its state.
							boolean fullPage = ItemCallback.isFullPage(destination);
							if (fullPage)
								host.resetContent();

							ActionContext view = host.getActionContext();
							view.clearScreen();
							boolean replace = false;

							// keep only the first child of the page layout unless showing a popup
							if (layout != null
									&& !layout.layoutType.equalsIgnoreCase("popup")) {
								// Children are removed from the end down to index 1; for example,
								// four children lose indexes 3, 2 and 1, so only index 0 remains.
								int n = host.pageLayout.getChildCount();

								while (n > 1)
									host.pageLayout.removeViewAt(--n);
							}

							if (currentState != null && fullPage)
								currentState.reset();
							
							
							// A page shown as the buffer's first page locks the buffer; a page
							// reached by target leaves it unlocked.
							if(request.target == null)
								buffer.setLocked(true);
							else if(request.target != null)
								buffer.setLocked(false);
							
							view.setAppState(buffer);
							host.applyFooter(destination);
							host.applyProperties(destination);

							boolean animate = (ctrl == null || !ctrl.noAnimation);

							host.applyHeader(view.getHeaderView());
							view.getContentView().setBackgroundColor(
									android.graphics.Color.TRANSPARENT);
							view.render(buffer, destination, replace, request.local,
									animate, request.animate);

							host.setupSoftKeys(destination);
							host.addMenuButton(buffer, destination, false);

							// A non-empty schema property makes the page navigate on to that
							// target right after it is rendered.
							if (destination.getPage() != null
									&& destination.getPage().properties != null
									&& destination.getPage().properties.size() > 0) {
								String target = destination.getPage().properties
										.get("schema");
								if (!TextUtils.isEmpty(target))
									host.navigate(target, false, null, null,
											buffer, destination);
							}

							// finishLoad, hideLoading and onPageReady run last, after rendering,
							// soft keys, menu and any schema navigation.
							host.finishLoad();
							host.hideLoading();
							host.onPageReady(buffer, destination);
						} else {

							// The current app state, when there is one, is preferred over the new
							// buffer for scheduling the destination page's timer.
							if (currentState != null)
								buffer = currentState;
							if (buffer != null) {
								LayoutNode page = destination.getPage();
								if ((page != null)
										&& (page.timer != null))
									page.timer.checkAndSchedule(request.local, false, buffer);
							}
							host.hideLoading();
						}
					} else {
						host.hideLoading();

						if (ctrl != null)
							fileName = ctrl.errorTarget;
						// Non-quiet requests show the message only when hasShownMessage returns
						// false; quiet ones show it without that check.
						if (!request.quiet) {
							if (!host.hasShownMessage("msg.unablToProc", true)) {
								String msg = PreferenceStore.getInstance(host.context)
										.getString("msg.unablToProc");
								if (msg == null)
									msg = host.context
											.getString(R.string.default_empty_messagecap_err);
								host.showError(msg, fileName, false);
							}

						} else {
							String msg = PreferenceStore.getInstance(host.context)
									.getString("msg.unablToProc");
							if (msg == null)
								msg = host.context
										.getString(R.string.default_empty_messagecap_err);
							host.showError(msg, fileName, false);
						}
					}
				}
			} else {
				// Non-200 codes show the server's info message in an alert unless the activity is
				// finishing. Title and OK label come from preferences or built-in strings, and the
				// OK button has no listener beyond closing the dialog.
				host.hideLoading();

				String okLabel = PreferenceStore.getInstance(host.context).getString("cmd.Ok");
				String title = PreferenceStore.getInstance(host.context).getString("ttl.Alert");

				String msg = buffer.info.message;
				if (!((WebAxnActivity) host.context).isFinishing()) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(host.context);
					dlg.setIcon(android.R.drawable.ic_dialog_alert);
					dlg.setTitle(title != null ? title : host.context.getString(R.string.dialog_title));
					dlg.setMessage(msg);
					dlg.setPositiveButton(okLabel != null ? okLabel : host.context.getString(android.R.string.ok), null);
					dlg.show();
				}
			}
		} else {
			// A buffer that could not be read or loaded ends the loading with the error of a page
			// without children.
			host.hideLoading();
			if (!host.hasShownMessage("msg.unablToProc", true)) {
				String msg = PreferenceStore.getInstance(host.context).getString("msg.unablToProc");
				if (msg == null)
					msg = host.context.getString(R.string.default_empty_messagecap_err);
				host.showError(msg, request.config != null ? request.config.errorTarget : null, false);
			}
		}
		return;
	}

	/**
	 * Sets the ItemCallback bar to the published value directly and adds it to progressValue for
	 * the main bar, which is updated only below 95; any exception while updating is ignored.
	 */
	protected void updateProgress(Integer... args) {
		super.onProgressUpdate(args);

		try {
			if (ItemCallback.progressBar != null)
				ItemCallback.progressBar.setProgress(args[0]);

			if (WebAxnActivity.mainProgress != null) {
				WebAxnActivity.progressValue += args[0].intValue();
				if ((WebAxnActivity.progressValue < 95))
					WebAxnActivity.mainProgress.setProgress(WebAxnActivity.progressValue);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected PageRequest doInBackground(PageRequest... args) {
		return fetchPage(args);
	}

	@Override
	protected void onPostExecute(PageRequest result) {
		showPage(result);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
