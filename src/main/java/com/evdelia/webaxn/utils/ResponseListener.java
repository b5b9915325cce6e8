/*
 * Implemented by the code that sends a TransportMessage, and set as that message's listener field,
 * which the transport calls back.
 */
package com.evdelia.webaxn.utils;

import unnamed.FormState;

/**
 * Receives what the transport does with a TransportMessage: each finished message, each message that
 * needs no handling (cancelled, dropped from the queue, or resumed), and the form whose requests
 * have all finished.
 */
public interface ResponseListener {
	void onMessage(TransportMessage msg);

	void onMessageSkipped(TransportMessage msg);

	/**
	 * Called once per form, after every message belonging to it has finished.
	 */
	void onStateReady(FormState form);
}
