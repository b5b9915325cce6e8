/*
 * One process-wide instance wraps an LruCache that weighs its entries in kilobytes, so the least
 * recently used bitmaps are evicted once their total passes the limit.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps shared by the widgets, keyed by drawable name or image key and
 * sized by bytes (an eighth of the heap). A null key or bitmap is never cached.
 */
public class ImageCache {

	private static ImageCache instance = null;

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 256 MB heap gives 262144 KB, so the limit is 32768 KB; a 100 by 100 ARGB_8888
		// bitmap of 40000 bytes weighs 39 KB.
		cache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Null on a miss.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
