/*
 * Keeps a single instance over one private preference file named "webaxn". Server values are
 * written in two steps: putString stages them on one shared editor, and commit writes them
 * together with the version in one synchronous write. The private set helpers instead write single
 * keys at once. Numbers are stored as text and parsed on every read.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import unnamed.UiDefaults;

/**
 * The app's settings and the server's texts, kept in SharedPreferences as strings. Most values come
 * from the server: the Loader collects them while parsing and they are written here with putString
 * and one commit. Texts ("msg.*", "ttl.*", "cmd.*") are read with getString like any other key; null
 * means absent. Named getters read fixed keys; numbers read as -1 when unset unless noted.
 */
public class PreferenceStore {

	private static PreferenceStore instance = null;

	private final SharedPreferences prefs;
	/** Values put since the last commit. */
	private SharedPreferences.Editor pending = null;

	private PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("webaxn", Context.MODE_PRIVATE);
	}

	/**
	 * Created once, on the application context of the first caller.
	 */
	public static synchronized PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The stored value, or null when the key is absent.
	 */
	public String getString(String key) {
		// Reads only written values: a value staged by putString stays invisible here until
		// commit.
		return prefs.getString(key, null);
	}

	/**
	 * Stages one value; it is stored by the next commit.
	 */
	public synchronized void putString(String key, String value) {
		// The first put after a commit opens the editor. The method is synchronized so that two
		// threads never open two editors, which would lose one thread's values.
		if (pending == null) {
			pending = prefs.edit();
		}
		pending.putString(key, value);
	}

	/**
	 * Stores the staged values together with the version of the settings.
	 */
	public synchronized void commit(int version) {
		// A commit with nothing staged still writes the version.
		if (pending == null) {
			pending = prefs.edit();
		}
		pending.putString("version", String.valueOf(version));
		// commit writes on the calling thread, unlike apply, so the values and the version are on
		// disk when this returns.
		pending.commit();
		pending = null;
	}

	public void clearKey(String key) {
		// apply updates the in-memory values at once and writes the file in the background.
		prefs.edit().remove(key).apply();
	}

	private void set(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Stores the value at once when now is true, otherwise in the background.
	 */
	private void set(String key, String value, boolean now) {
		SharedPreferences.Editor editor = prefs.edit().putString(key, value);
		if (now) {
			// A true now makes the file write finish before this method returns.
			editor.commit();
		} else {
			editor.apply();
		}
	}

	private int getInt(String key, int unset) {
		String value = getString(key);
		// A null or empty value gives unset. Surrounding spaces are trimmed, so " 12 " reads 12,
		// while text that is not an integer throws NumberFormatException.
		return TextUtils.isEmpty(value) ? unset : Integer.parseInt(value.trim());
	}

	private float getFloat(String key, float unset) {
		String value = getString(key);
		// Floats follow the same rule: "1.5" reads 1.5, "" gives unset, and text that cannot be
		// parsed throws NumberFormatException.
		return TextUtils.isEmpty(value) ? unset : Float.parseFloat(value.trim());
	}

	// Transport and crypto switches

	/** 0 sends request bodies in clear. */
	public int getKeyVersion() {
		return getInt("keyversion", 0);
	}

	/** 0 until a session is set up: the full key travels in the cookie and the app name is sent. */
	public int getSessionState() {
		return getInt("sessionstate", 0);
	}

	public boolean isCompressionEnabled() {
		// Only the exact lowercase text "true" enables it; "TRUE" or "1" read as false.
		return "true".equals(getString("compression"));
	}

	public String getUserAgentSuffix() {
		return getString("useragent");
	}

	public boolean isUntrustedSslAllowed() {
		return "true".equals(getString("untrustedssl"));
	}

	/** "android" unless the server names another platform. */
	public String getPlatform() {
		String platform = getString("platform");
		// Only an absent key falls back; any stored value is returned unchanged.
		return platform != null ? platform : "android";
	}

	// Identity, tokens and session

	public String getUniqueId() {
		return getString("uniqueid");
	}

	/**
	 * The value is written in the background with apply; a read right after still sees it, because
	 * apply updates memory first.
	 */
	public void setUniqueId(String uniqueId) {
		set("uniqueid", uniqueId);
	}

	public String getDeviceToken() {
		return getString("devicetoken");
	}

	public void setDeviceToken(String token) {
		set("devicetoken", token);
	}

	/** The raw push registration id. */
	public String getPushToken() {
		return getString("pushtoken");
	}

	public void setPushToken(String token) {
		set("pushtoken", token);
	}

	public void setAppVersionCode(int versionCode) {
		set("appversioncode", String.valueOf(versionCode));
	}

	public String getSessionId() {
		return getString("sessionid");
	}

	public boolean hasSession() {
		// Only presence counts: any stored session id, whatever its text, makes this true.
		return getSessionId() != null;
	}

	public void setStatus(int status) {
		set("status", String.valueOf(status));
	}

	// URLs and push configuration

	public void setDomainUrl(String url, boolean now) {
		set("domainurl", url, now);
	}

	/** A null url removes the key. */
	public void setIpUrl(String url, boolean now) {
		set("ipurl", url, now);
	}

	public boolean hasPushSetting() {
		// True once setPushEnabled has run, whether it stored "true" or "false".
		return prefs.contains("pushenabled");
	}

	public void setPushEnabled(boolean enabled) {
		set("pushenabled", String.valueOf(enabled));
	}

	public void setPushPort(String port) {
		set("pushport", port);
	}

	public void setAppPushPort(String port) {
		set("apppushport", port);
	}

	/** The app's push port, which prefixes the device token. */
	public String getAppPushPort() {
		return getString("apppushport");
	}

	// Style. Colours are RGB integers, flags count only as "true".

	public int getPressedColor() {
		// -1 marks unset. The same holds for the other colour, size, style and spacing getters
		// below, unless their comment says otherwise.
		return getInt("pressedcolor", -1);
	}

	public int getHighlightColor() {
		return getInt("highlightcolor", -1);
	}

	public String getFontFamily() {
		return getString("fontfamily");
	}

	public String getBgColorFlag() {
		return getString("bgcolorflag");
	}

	public int getBgColor() {
		return getInt("bgcolor", -1);
	}

	public String getAltBgColorFlag() {
		return getString("altbgcolorflag");
	}

	public int getAltBgColor() {
		return getInt("altbgcolor", -1);
	}

	public String getTextColorFlag() {
		return getString("textcolorflag");
	}

	public int getTextColor() {
		return getInt("textcolor", -1);
	}

	public String getAltTextColorFlag() {
		return getString("alttextcolorflag");
	}

	public int getAltTextColor() {
		return getInt("alttextcolor", -1);
	}

	public String getThemeTextColorFlag() {
		return getString("themetextcolorflag");
	}

	public int getThemeTextColor() {
		return getInt("themetextcolor", -1);
	}

	public String getThemeAltTextColorFlag() {
		return getString("themealttextcolorflag");
	}

	public String getTextSizeFlag() {
		return getString("textsizeflag");
	}

	public float getTextSize() {
		// Example: a stored "14" reads 14.0, and an unset key reads -1.0.
		return getFloat("textsize", -1);
	}

	public float getThemeTextSize() {
		return getFloat("themetextsize", -1);
	}

	public float getAltTextSize() {
		return getFloat("alttextsize", -1);
	}

	/** Used when no other size is set, so it is never unset. */
	public float getDefaultTextSize() {
		// UiDefaults.textSizeSmall is returned only when the key is unset or empty.
		return getFloat("defaulttextsize", UiDefaults.textSizeSmall);
	}

	public String getFontStyleFlag() {
		return getString("fontstyleflag");
	}

	public int getFontStyle() {
		return getInt("fontstyle", -1);
	}

	public int getThemeFontStyle() {
		return getInt("themefontstyle", -1);
	}

	public int getAltFontStyle() {
		return getInt("altfontstyle", -1);
	}

	/** 0 (normal) when unset. */
	public int getDefaultFontStyle() {
		return getInt("defaultfontstyle", 0);
	}

	/** 0 when unset: the exit screen applies it without a check. */
	public float getLetterSpacing() {
		return getFloat("letterspacing", 0);
	}

	public float getThemeLetterSpacing() {
		return getFloat("themeletterspacing", -1);
	}

	/** 0 when unset. */
	public float getDefaultLetterSpacing() {
		return getFloat("defaultletterspacing", 0);
	}

	public float getLineSpacing() {
		return getFloat("linespacing", -1);
	}

	/** 0 when unset. */
	public float getDefaultLineSpacing() {
		return getFloat("defaultlinespacing", 0);
	}
}
