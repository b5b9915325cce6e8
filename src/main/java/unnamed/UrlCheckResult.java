/*
 * Input and output of DomainCheckTask, which fills reachable and hands it back.
 */
package unnamed;

import com.evdelia.webaxn.utils.TransportMessage;

class UrlCheckResult {

	final ItemCallback host;
	UrlCheckResult(ItemCallback host) {
		this.host = host;
	}

	String url;

	boolean retry;

	boolean reachable;

	String cause;

	TransportMessage page;

}
