/*
 * Keeps pages under their names in the database-backed store, and turns link names into the keys
 * of stored pages. The single instance holds the application context and passes it on every call
 * to CacheStore.getInstance, so the store always gets its database. Links live only in memory,
 * while the pages are rows of the "content" table.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Page payloads the server sends ahead (message type 17), stored in CacheStore's "content" table by
 * page name so a page can be shown without asking the server. A link is another name for a stored
 * page.
 */
public class ContentCache {

	private static ContentCache instance = null;

	private final Context context;
	/** link name to page key */
	private final HashMap<String, String> links = new HashMap<String, String>();

	private ContentCache(Context context) {
		this.context = context;
	}

	public static synchronized ContentCache of(Context context) {
		if (instance == null) {
			instance = new ContentCache(context.getApplicationContext());
		}
		return instance;
	}

	public void put(String key, byte[] data) {
		CacheStore.getInstance(context).put(key, "content", data);
	}

	public void link(String link, String key) {
		links.put(link, key);
	}

	/**
	 * The page stored under the key, or under the key a link names; null when none is stored.
	 */
	public byte[] get(String key) {
		// A link is followed one step only. A name with no link is used as the key itself.
		String target = links.get(key);
		return CacheStore.getInstance(context).readBytes(target != null ? target : key, "content");
	}
}
