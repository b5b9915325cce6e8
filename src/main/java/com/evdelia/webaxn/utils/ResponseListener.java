package com.evdelia.webaxn.utils;

import unnamed.FormState;

/**
 * Receives what the transport does with a Message2: each finished message, each message that
 * needs no handling (cancelled, dropped from the queue, or resumed), and the form whose requests
 * have all finished.
 */
public interface ResponseListener {
	void onMessage(Message2 msg);

	void onMessageSkipped(Message2 msg);

	void onStateReady(FormState form);
}
