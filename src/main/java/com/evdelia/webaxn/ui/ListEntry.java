/*
 * A list row pairing a key with the label the adapter shows and filters.
 */
package com.evdelia.webaxn.ui;

class ListEntry {

	public String key;
	public String label;
}
