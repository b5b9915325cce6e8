/*
 * The sender fills the request fields. The transport later stores the response code, headers and
 * body on the same object and reports it through listener, so some fields mean different things
 * before and after the send.
 */
package com.evdelia.webaxn.utils;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.ContentInfo;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.FormState;
import unnamed.UiNode;

/**
 * One request to the portal and, once the transport is done with it, its response. Messages are
 * matched by identity (they are map keys while their fields change), so equals is not overridden.
 */
public class TransportMessage {
	/** Full request URL; swapped with retryUrl for the one retry after a 408 or 504. */
	public String url;
	public String retryUrl;
	public boolean retried;
	/** Server base chosen before dispatch: the secure server when secure is set. */
	public String serverUrl;
	public boolean secure;
	/** Re-issue after a session refresh: requestKey is resolved again from rawUrl, then pendingUrl and pendingType (-1 = none) replace url and requestType. */
	public String rawUrl;
	public String pendingUrl;
	public int pendingType = -1;

	/** HTTP method: 1 GET with no body, 2 POST with the data as body; the transport sends nothing for any other value. */
	public int requestMethod;
	/** Kind of message, which decides how the listener handles the response (4, 5, 9, 15 and 16 are page loads). */
	public int requestType;
	/** Outcome: 1 ok, 2 failure, 3 cancelled, 5 no content, 6 moved temporarily, 7 moved permanently, 8 TLS failure, 9 unauthorized. */
	public int status;
	private int responseCode;
	/** Request body before the send, response body after it. */
	private byte[] data;
	private Map<String, List<String>> headers;

	public ResponseListener listener;
	/** 3 reports the result as resumed, not completed. */
	public int mode;
	/** 1 links this message to a queued or running one with the same requestKey. */
	public int reuseMode;
	/** Key that links identical requests, and the key the response is stored under. */
	public String requestKey;
	/** Queue sequence, from 1. */
	public long sequence;
	/** Sequence of the message whose response this one shares; 0 = none. */
	public long waitingFor;
	public boolean cancelled;
	/** Widget that started the request, and the selection it goes back to on cancel (-1 = none). */
	public BaseWidget sourceView;
	/**
	 * -1 is the default set here, so a message built without a source widget has no selection to
	 * restore.
	 */
	public int sourceIndex = -1;

	/** The form the message belongs to. */
	public FormState formState;
	/** Shows the result even when another form has become active. */
	public boolean forced;
	public boolean noAnimation;
	/** File name shown with a connection error. */
	public String errorTarget;
	public ContentInfo content;
	/**
	 * Filled by the sender for the listener to read back; nothing in this class sets or checks
	 * these fields.
	 */
	public Object payload;
	public UiNode node;
	public String imageKey;

	// Contents of a form submit (FormPayloadBuilder).
	public String requestToken;
	public String stateToken;
	public String pageId;
	public String appId;
	public String clientInfo;
	public boolean refresh;
	public Vector<FormItem> formItems;
	public DeviceInfo deviceInfo;

	public void setStatus(int status) {
		// A plain setter; the codes listed on status are not checked.
		this.status = status;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** The HTTP status, or 2 when the request failed with an exception. */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	/**
	 * First value of the named response header, whatever its case; null when absent.
	 */
	public String getHeader(String name) {
		// Before setHeaders is called the map is null, and every lookup returns null.
		if (headers != null) {
			// A linear scan over all header names without regard to case, so "content-type" finds
			// "Content-Type". A null name in the map never matches, because equalsIgnoreCase(null)
			// is false.
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (name.equalsIgnoreCase(header.getKey()))
					return header.getValue().get(0);
			}
		}
		return null;
	}
}
