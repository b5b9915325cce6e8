/*
 * Carries one page load through PageLoadTask: bytes, format and options go in, and the loaded
 * AppState comes out. New requests default to network, non-quiet and animated.
 */
package unnamed;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.utils.TransportMessage;

class PageRequest {

	final ItemCallback host;

	PageRequest(ItemCallback host) {
		this.host = host;
		local = false;
		quiet = false;
		animate = true;
	}
	public String target;
	public byte data[];
	public BufferType format;
	public boolean local;
	public boolean quiet;
	public TransportMessage config;
	public boolean animate;
	public ActionContext view;

	public AppState response;
}
