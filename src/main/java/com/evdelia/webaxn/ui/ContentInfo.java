/*
 * A plain holder with public fields and no logic; every field starts null.
 */
package com.evdelia.webaxn.ui;

import java.util.Collection;

/**
 * What a content message carries: its type ("image" or other, null for none), its name or alias
 * to store it under, and the links that also name it.
 */
public class ContentInfo {
	public String type;
	public String name;
	public String alias;
	public Collection<String> links;
}
