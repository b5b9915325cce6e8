/*
 * Sends one queued TransportMessage over HttpURLConnection on a background thread and records the
 * outcome on that message as a status, response code, data and headers. performRequest builds the
 * URL and body, sets headers from PreferenceStore, sends the request, and then reads the reply,
 * decompresses it and may decrypt it. The same outcome is copied onto every message in
 * owner.pending whose waitingFor equals the request's sequence. onPreExecute acquires the owner's
 * wake lock. onRequestFinished runs on the UI thread: it notifies listeners, removes the request
 * from owner.running, starts the next pending request, and releases the wake lock when none was
 * started.
 */
package com.evdelia.webaxn.transport;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.WebAxnActivity;
import com.evdelia.webaxn.utils.Cipher;
import com.evdelia.webaxn.utils.DeviceInfo;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.Session;
import com.evdelia.webaxn.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import unnamed.ItemCallback;

/**
 * AsyncTask that sends one TransportMessage and writes the outcome onto it. Pending messages whose
 * waitingFor equals its sequence are not sent themselves; they receive the parent's status, data and
 * headers.
 */
@SuppressWarnings("rawtypes")
class QueuedHttpRequestTask extends AsyncTask {
	/**
	 * The transport that supplies the context, the shared pending and running collections, the
	 * compression helpers and the wake lock.
	 */
	final HttpTransport owner;

	/**
	 * Set only just before the connection opens, so if cancellation comes earlier this is still
	 * null and onCancelled marks no message.
	 */
	TransportMessage currentRequest;

	QueuedHttpRequestTask(HttpTransport transport) {
		owner = transport;
	}

	/**
	 * Runs off the UI thread. Only request type 1 (GET, no body) and type 2 (POST) are sent; any
	 * other type returns at once with data cleared. A null request or a blank URL is returned
	 * unchanged. Statuses set here are 1 success, 2 failure, 5 no content, 6 temporary redirect, 7
	 * permanent redirect, 8 TLS failure and 9 unauthorized.
	 */
	public TransportMessage performRequest(TransportMessage... params) {
		// Only the first argument is used; any further messages passed to execute are ignored.
		TransportMessage request = params[0];
		String proxyHost = android.net.Proxy.getDefaultHost();
		int proxyPort = android.net.Proxy.getDefaultPort();
		if (request != null)
			if (request.url != null) {
				if (request.url.trim().length() != 0) {

					HttpURLConnection urlConn = null;

					// Built for every supported request; for type 2 it also encrypts the body and
					// supplies the X-Cookie value.
					Cipher encryptor = new Cipher(owner.context);
					InputStream inStream = null;
					int responseCode = 0;
					byte[] body = null;
					DataInputStream dataInput = null;

					// Only this local copy may gain the pending query; request.url itself is never
					// changed.
					String urlstr = request.url;
					int reqtype = request.requestMethod;

					switch (reqtype) {

					case 1: {
						body = null;
						break;
					}

					case 2: {
						// The pending query is appended once and then cleared, so the next request
						// does not repeat it; while skipQuery is set it stays pending. For
						// example, "a/b" with "x=1" becomes "a/b?x=1", and "a/b?y=2" becomes
						// "a/b?y=2&x=1".
						String ajax = ViewUtils.pendingQuery;

						if (!TextUtils.isEmpty(ajax) && !ViewUtils.skipQuery) {

							if (!urlstr.contains("?"))
								urlstr = urlstr + "?";
							else
								urlstr = urlstr + "&";
							urlstr = urlstr + ajax;

							ViewUtils.pendingQuery = null;
						}

						// Encryption happens only when a key version is stored, and it happens
						// before compression, so the receiver must decompress first and then
						// decrypt.
						if (PreferenceStore.getInstance(owner.context)
								.getKeyVersion() != 0)
							body = encryptor.encrypt(
									request.getData(),
									PreferenceStore.getInstance(owner.context)
											.getSessionState() == 0);
						else
							body = request.getData();

						// Must use the same condition as the Content-Encoding header below, or the
						// server gets gzip data it was not told about.
						if (PreferenceStore.getInstance(owner.context).isCompressionEnabled())
							body = owner.compress(body);

						break;
					}

					default: {
						// No connection is opened, currentRequest stays unset, the existing status
						// is kept and waiting messages are not touched.
						request.setData(null);
						return request;
					}

					}

					// Kept so that onCancelled can mark this request as cancelled.
					currentRequest = request;

					try {
						// From here on, any exception is turned into a status by the catch blocks
						// below, and the finally block disconnects.
						urlConn = HttpTransport.openConnection(urlstr, PreferenceStore.getInstance(owner.context).getString("serviceproxyurl"));
						
						//Setting unique id in all request headers
						urlConn.setRequestProperty("Unique-ID", PreferenceStore.getInstance(owner.context).getUniqueId());
						
						//Adding device token in all request headers
						urlConn.setRequestProperty("x-device-token", PreferenceStore.getInstance(owner.context).getDeviceToken());
						// Unique-ID and X-Unique-ID carry the same stored value.
						urlConn.setRequestProperty("X-Unique-ID", PreferenceStore.getInstance(owner.context).getUniqueId());
						urlConn.setRequestProperty("X-Session-ID", PreferenceStore.getInstance(owner.context).getSessionId());
						
						if (reqtype == 2
								&& PreferenceStore.getInstance(owner.context)
										.isCompressionEnabled())
							urlConn.setRequestProperty(
									"Content-Encoding", "gzip");
						
						//Add compression header in all requests
						urlConn.setRequestProperty(
								"Accept-Encoding", "gzip");
						
						// The group header is sent only when a group is stored; otherwise no
						// x-group header is set unless a package check below adds one.
						if (PreferenceStore.getInstance(owner.context)
								.getString("group") != null) {
							urlConn.setRequestProperty(
									"x-group", PreferenceStore.getInstance(owner.context).getString("group"));
						}
						
						// These package checks run after the stored group is applied, so for these
						// packages the fixed x-group value replaces it.
						if (owner.context.getPackageName().equals("com.evdelia.airtelht")){
							urlConn.setRequestProperty(
									"x-group", "airtelht");
						}
						if (owner.context.getPackageName().equals("com.evdelia.genericairtelht")){
							urlConn.setRequestProperty(
									"x-group", "crbt");
						}

						// A GET carries only the common headers above; the device, agent, cookie
						// and density headers below are added only for POST.
						if (reqtype == 1)
							 urlConn.setRequestMethod("GET");
						else {
							
							String serviceproxyurl = PreferenceStore.getInstance(owner.context).getString("serviceproxyurl");
							if (serviceproxyurl != null) {
								String[] proxyUrlPart = serviceproxyurl.split(":");
								if (proxyUrlPart.length > 1) {
									String hostname = proxyUrlPart[0];
									int port = Integer.parseInt(proxyUrlPart[1]);
								}
							}

							urlConn.setRequestProperty("IMEI",
									DeviceInfo.getImei(owner.context));
							urlConn.setRequestProperty(
									"os_version",
									String.valueOf(DeviceInfo
											.getOsVersion()));
							urlConn.setRequestProperty(
									"User-Agent",
									"1.0.0.9212"
											+ "/"
											+ PreferenceStore.getInstance(owner.context)
													.getUserAgentSuffix());
							urlConn.setRequestProperty(
									"x-user-agent",
									"1.0.0.9212"
											+ "/"
											+ PreferenceStore
													.getInstance(owner.context)
													.getUserAgentSuffix());

							// The X-Cookie form depends on session state. State 0 sends the full
							// cookie; any other state sends "<keyVersion>.<suffix>", for example
							// "3.<suffix>" for key version 3.
							if (PreferenceStore.getInstance(owner.context)
									.getKeyVersion() != 0)
								if (PreferenceStore.getInstance(owner.context)
										.getSessionState() == 0)
									urlConn.setRequestProperty("X-Cookie", encryptor.getCookie());
								else
									urlConn.setRequestProperty(
											"X-Cookie",
											PreferenceStore.getInstance(
													owner.context).getKeyVersion()
													+ "."
													+ encryptor.getCookieSuffix());
							
							// Both values come from the service held by ServiceManager for this
							// context.
							float density = ServiceManager.getInstance(owner.context).getService().getDensity();
                            int dpi = ServiceManager.getInstance(owner.context).getService().getDensityDpi();
                            // Density and dpi are joined by ';', for example "2.0;320".
                            urlConn.setRequestProperty("DENSITY", (String.valueOf(density) + ";"+String.valueOf(dpi)));
                            
                            urlConn.setRequestMethod("POST");
                            urlConn.setDoOutput(true);

                            OutputStream out = new BufferedOutputStream(
                                    urlConn.getOutputStream());
                            // body is the encrypted or raw data from case 2, possibly
                            // gzip-compressed there.
                            out.write(body, 0, body.length);
                            // The body is written and closed before getResponseCode, which is what
                            // sends the request.
                            out.close();
						}
						// Only HTTP 200 reads a body. The other codes map as follows: 302 gives 6,
						// 301 and 308 give 7, 240 and 204 give 5, 401 gives 9, and anything else
						// gives 2.
						responseCode = urlConn.getResponseCode();

						if (responseCode == HttpURLConnection.HTTP_OK) {

							inStream = new BufferedInputStream(
									urlConn.getInputStream());

							dataInput = new DataInputStream(inStream);
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							byte[] buf = null;

							try {
								// The read buffer is Content-Length capped at 16384. A missing or
								// unparsable header keeps 16384. For example, 500 gives a 500-byte
								// buffer and 100000 gives 16384.
								int size = 16384;
								try {
									size = Integer.parseInt(urlConn
											.getHeaderField("Content-Length"));

									// a zero-sized buffer would never reach end of stream
									if (size > 16384 || size <= 0)
										size = 16384;

								} catch (Exception ex) {
								}

								byte[] buffer = new byte[size];

								int num = 0;
								// The loop reads until end of stream, whatever Content-Length
								// says, so the header sets only the buffer size and not how much
								// is read.
								while ((num = dataInput.read(buffer, 0,
										buffer.length)) != -1) {
									output.write(buffer, 0, num);
								}
								buf = output.toByteArray();

								// Decompression comes before decryption, the reverse of the order
								// used on the request side.
								if (urlConn.getHeaderField("Content-Encoding") != null) {
									if (urlConn.getHeaderField(
											"Content-Encoding")
											.equalsIgnoreCase("gzip"))
										buf = owner.decompress(buf);
								}

								// The body is decrypted only for requestMethod 2 with both a
								// session key and a secret, and only when the reply carries an
								// X-Cookie; otherwise the raw body is stored.
								if (request.requestMethod == 2
										&& !TextUtils.isEmpty(Session.getSessionKey())
										&& !TextUtils.isEmpty(Session.getSessionSecret())) {
									String cookie = urlConn
											.getHeaderField("X-Cookie");

									if (!TextUtils.isEmpty(cookie)) {

										// The Session that decrypts this body is built from the
										// reply's X-Cookie, not from the cookie sent with the
										// request.
										Session session = Session.fromCookie(
												owner.context,
												cookie);

										Cipher cipher = new Cipher(
												session);
										byte[] decrypted = cipher.decrypt(buf);
										if (decrypted != null)
											request
													.setData(decrypted);
										else {
											request.setData(null);
											// A first decrypt failure reports 9/401. If the
											// request was already at status 9, it ends as failure
											// 2 instead, so repeated failures do not keep
											// reporting 401.
											if (request.status == 9) {
												request
														.setStatus(2);
												request
														.setResponseCode(2);
											} else {
												request
														.setStatus(9);
												request
														.setResponseCode(401);
											}

											// Messages waiting on a request whose reply could not
											// be decrypted always fail with status 2 and response
											// code 2, even when the parent itself reports 9.
											for (Iterator iterator = owner.pending
													.iterator(); iterator
													.hasNext();) {
												TransportMessage msg = (TransportMessage) iterator
														.next();

												if (msg.waitingFor == request.sequence) {
													msg.setStatus(2);
													msg.setData(null);
													msg
															.setResponseCode(2);
												}
											}
											// Returning here skips recording the headers and the
											// 200 code, so the request keeps the 9 or 2 set just
											// above.
											return request;
										}
									} else
										request.setData(buf);
								} else
									request.setData(buf);

								// Reached for every 200 reply that was not rejected by a decrypt
								// failure, whether or not it was decrypted.
								request.setStatus(1);
								request.setHeaders(urlConn
										.getHeaderFields());
								request.setResponseCode(responseCode);

								// Each waiting message receives the parent's data as returned by
								// getData, the same headers and the 200 code.
								for (Iterator iterator = owner.pending
										.iterator(); iterator.hasNext();) {
									TransportMessage msg = (TransportMessage) iterator
											.next();

									if (msg.waitingFor == request.sequence) {
										msg
												.setStatus(1);
										msg.setData(request.getData());
										msg
												.setHeaders(urlConn
														.getHeaderFields());
										msg.setResponseCode(responseCode);
									}
								}
							} catch (Exception ex) {
								// fails the request and those waiting for it, below
								throw ex;
							} finally {
								// An IOException on close is ignored, so the reply already
								// recorded on the request stands.
								try {
									dataInput.close();

									inStream.close();

								} catch (IOException e) {

								}
							}
						} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							// Headers are stored along with the status. Unlike 200, 204 and
							// failures, redirects and 401 leave waiting messages untouched.
							request.setStatus(6);
							request
                            .setHeaders(urlConn
                                    .getHeaderFields());
							request.setResponseCode(responseCode);
						}  else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
							request.setStatus(7);
                            request.setHeaders(urlConn
                                    .getHeaderFields());
                            request.setResponseCode(responseCode);
                        } else if (responseCode == 308) {
							request.setStatus(7);
                            request.setHeaders(urlConn
                                    .getHeaderFields());
                            request.setResponseCode(responseCode);
                        }else if (responseCode == 240 || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
							// No response code is set for 240 or 204. Waiting messages get only
							// status 5 and keep their own data.
							request.setStatus(5);
							request.setHeaders(urlConn.getHeaderFields());
							for (Iterator iterator = owner.pending
									.iterator(); iterator.hasNext();) {
								TransportMessage msg = (TransportMessage) iterator
										.next();

								if (msg.waitingFor == request.sequence) {
									msg
											.setStatus(5);
								}
							}
                        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            request.setStatus(9);
                            request.setHeaders(urlConn.getHeaderFields());
                            request.setResponseCode(responseCode);
                        } else {
							// For example, 404 or 500 fails the request and its waiting messages
							// with that real code as their response code.
							request.setStatus(2);
							request.setData(null);
							request.setResponseCode(responseCode);

							for (Iterator iterator = owner.pending
									.iterator(); iterator.hasNext();) {
								TransportMessage msg = (TransportMessage) iterator
										.next();
								if (msg.waitingFor == request.sequence) {

									msg
											.setStatus(2);
									msg.setData(null);
									msg
											.setResponseCode(responseCode);
								}
							}
						}
					} catch (IllegalArgumentException ex) {
						// Uses response code 2, the same number as the failure status, because no
						// HTTP code was obtained.
						request.setStatus(2);
						request.setData(null);
						request.setResponseCode(2);

						for (Iterator iterator = owner.pending
								.iterator(); iterator.hasNext();) {
							TransportMessage msg = (TransportMessage) iterator.next();

							if (msg.waitingFor == request.sequence) {

								msg.setStatus(2);
								msg.setData(null);
								msg
										.setResponseCode(2);
							}
						}
					} catch (SSLException ee) {

						String s = ee.getMessage();
						// A TLS failure is recorded only for POST requests.
						if (request != null
								&& request.requestMethod == 2) {
							// No response code is set here, so any earlier value remains. A GET
							// that fails TLS returns with its fields as they were.
							request.setStatus(8);
							request.setData(null);

							for (Iterator iterator = owner.pending
									.iterator(); iterator.hasNext();) {
								TransportMessage msg = (TransportMessage) iterator
										.next();
								if (msg.waitingFor == request.sequence) {
									msg
											.setStatus(8);
									msg.setData(null);
								}
							}
						}

					} catch (OutOfMemoryError ee) {
						// Only this request is failed; waiting messages keep their current status.
						request.setStatus(2);
						request.setData(null);
						request.setResponseCode(2);
					} catch (Exception ee) {
						request.setStatus(2);
						request.setData(null);
						request.setResponseCode(2);

						for (Iterator iterator = owner.pending
								.iterator(); iterator.hasNext();) {
							TransportMessage msg = (TransportMessage) iterator.next();

							if (msg.waitingFor == request.sequence) {

								msg.setStatus(2);
								msg.setData(null);
								msg
										.setResponseCode(2);
							}
						}
					} finally {
						// Runs on every path, including the early return after a decrypt failure.
						if (urlConn != null)
							urlConn.disconnect();
					}
				}
			}

		return request;

	}

	/**
	 * Runs on the UI thread. Mode 3 reports a resume, and children are not notified. The request
	 * always leaves running, even with no listener.
	 */
	public void onRequestFinished(TransportMessage request) {
		if (request != null) {
			if (request.listener != null) {
				if (request.mode == 3) {
					// A skipped request reports only through onMessageSkipped; its waiting
					// messages stay in owner.pending and are not notified.
					request.listener.onMessageSkipped(request);
				} else {
					request.listener.onMessage(request);

					// Waiting messages are delivered after the parent and taken out of
					// owner.pending, so each is notified once.
					for (Iterator iterator = owner.pending.iterator(); iterator.hasNext();) {
						TransportMessage msg = (TransportMessage) iterator.next();
						if (msg.waitingFor == request.sequence) {
							msg.listener.onMessage(msg);
                            owner.pending.remove(msg);
						}
					}
				}
			}

			// Removed whether or not a listener exists, so running holds only requests still in
			// flight.
			owner.running.remove(request);
		}

		// The wake lock is released whenever no further pending request was started.
		if (owner.startNextPending() != 1)
			owner.releaseWakeLock();

		// onAllRequestsComplete fires only when nothing is running and the final status is not 4,
		// 5, 9, 15 or 16.
		if (owner.running.size() == 0 && request != null
				&& request.listener != null) {
			// For example, a request that ends with status 1 while running is empty fires
			// onStateReady with its formState, but one that ends with 9 does not.
			if (request.status != 4
					&& request.status != 5
					&& request.status != 9
					&& request.status != 15
					&& request.status != 16)
				request.listener.onStateReady(request.formState);
		}
	}

	/**
	 * Progress is cumulative, and the bars are only updated while the total is under 95. For
	 * example, 90 plus 10 gives 100, and the bar stays at 90.
	 */
	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			if (ItemCallback.progressBar != null) {
				// The value added is the first element of progress; the totals are static and
				// shared by every task.
				ItemCallback.progressValue += progress[0];
				if (ItemCallback.progressValue < 95)
					ItemCallback.progressBar.setProgress(ItemCallback.progressValue);
			}
			if (WebAxnActivity.progressBar != null) {
				WebAxnActivity.progressValue += progress[0];
				if (WebAxnActivity.progressValue < 95)
					WebAxnActivity.progressBar.setProgress(WebAxnActivity.progressValue);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public Object doInBackground(Object... params) {
		// The cast holds only when execute was given TransportMessage arguments.
		return performRequest((TransportMessage[]) params);
	}
	
	@Override
	protected void onCancelled() {
		// A cancelled request gets status 3 and goes through the normal finish path, so the queue
		// advances and the wake lock is handled.
		if (currentRequest != null) {
			currentRequest.setData(null);
			currentRequest.setStatus(3);
		}
		// With a null currentRequest, only the queue-advance and wake-lock steps of
		// onRequestFinished have any effect.
		onRequestFinished(currentRequest);
	}

	@Override
	public void onPostExecute(Object request) {
		// A completed request takes the same finish path as a cancelled one.
		onRequestFinished((TransportMessage) request);
	}
	
	@Override
	public void onPreExecute() {
		// Paired with the release in onRequestFinished.
		owner.acquireWakeLock();
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		updateProgress((Integer[]) progress);
	}
}
