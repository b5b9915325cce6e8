/*
 * Fills two name arrays and two reverse maps once, in the static initializer, before any parser or
 * encoder can read them. tag and attribute write each entry in both directions, so TAGS and
 * TAG_CODES (and the attribute pair) agree. A name registered twice keeps only its last page and
 * code in the map, which is why names must stay unique. Request entries sit at fixed codes on
 * pages 0 and 1; the response format takes a block on page 1 for tags and spreads its attributes
 * over pages 1 and 2.
 */
package unnamed;

import java.util.HashMap;

/**
 * The one table of WBXML codes, for requests and pages alike. kxml2 addresses tags and attributes
 * by name, so every code used on a code page has a name here: TAGS[page][code - 5] names a tag and
 * ATTRIBUTES[page][code - 5] an attribute (codes 5 to 63). A name stands for one page and code
 * only, so the parser can tell both from it: to use a tag or attribute that is already here, use
 * its entry.
 */
public final class PayloadTable {
	public static final int PAGES = 3;
	/**
	 * 59 slots per page cover codes 5 to 63; an unused code stays null, which PayloadEncoder
	 * rejects.
	 */
	public static final String[][] TAGS = new String[PAGES][59];
	public static final String[][] ATTRIBUTES = new String[PAGES][59];
	/** Name to {page, code}. */
	public static final HashMap<String, int[]> TAG_CODES = new HashMap<String, int[]>();
	public static final HashMap<String, int[]> ATTRIBUTE_CODES = new HashMap<String, int[]>();

	static {
		// Request: what FormPayloadBuilder.buildPayload writes.
		tag(0, 8, "envelope");
		tag(0, 7, "request");
		attribute(0, 6, "requestToken");
		attribute(0, 14, "stateToken");
		tag(0, 15, "pageId");
		tag(1, 27, "appId");
		tag(1, 39, "clientInfo");
		tag(0, 30, "screen");
		attribute(0, 38, "width");
		attribute(0, 39, "height");
		tag(0, 40, "dpi");
		tag(0, 29, "userAgent");
		tag(0, 42, "capabilities");
		tag(0, 32, "refresh");
		tag(1, 53, "appVersion");
		tag(1, 54, "timestamp");
		// one per form item (and one for inter-app data), its key attribute, and the "T" markers
		// before an encrypted value and after the value of a flagged item
		tag(0, 13, "formItem");
		attribute(0, 21, "key");
		tag(0, 39, "secure");
		tag(0, 33, "flagged");

		// ==== Page (response) format: the Loader's tags and attributes go here. ====
		// Take codes that are free above on pages 0 and 1, or a new page (raise PAGES).
		// One element per model object, its attributes named after the fields it fills (the Loader
		// sets them by name). state (AppState) holds status (StateInfo), page (a FormState with its
		// LayoutNode), item (PageAction), group (OptionGroup, with formItem entries) and value (a
		// stored preference). A page holds node (UiNode), property (a page variable), extra (a
		// FormState PageAction) and timer (PageTimer). A node holds its child nodes,
		// option (DataRecord), style (TextStyle), progress (LayoutSpec), background (Insets),
		// handler (a PageAction by event name) and row (ItemList with RowStyle) of cell
		// (TextValue); its opaque content is its image bytes. width, height and key are used
		// above.
		String[] tags = { "state", "status", "page", "node", "option", "style", "progress", "background",
				"handler", "row", "cell", "item", "group", "property", "extra", "timer", "value" };
		// Response tags take page 1 codes 5 to 21 in list order, so "state" is 5 and "value" is
		// 21, clear of page 1's request tags at 27, 39, 53 and 54.
		for (int i = 0; i < tags.length; i++)
			tag(1, 5 + i, tags[i]);
		String[] attributes = {
				// AppState, StateInfo, LayoutNode, property and value
				"title", "url", "path", "imageKey", "code", "message", "label", "layoutType", "name",
				"value",
				// PageAction and PageTimer
				"action", "actionType", "actionName", "moduleName", "postAction", "caption", "target",
				"targetParam", "background", "systemInitiated", "mode", "requestMode", "requestFlags",
				"delayMs", "menuTarget", "trackLabel", "onPause", "onStop", "onBackground", "fromUser",
				// UiNode (geometry in its own field names: width/left/height/top are the margins)
				"depth", "columns", "alias", "scrollable", "showing", "disabled", "visible", "enabled",
				"focusable", "minWidth", "minHeight", "maxWidth", "maxHeight", "left", "top", "right",
				"bottom", "paddingLeft", "paddingTop", "hAlign", "vAlign", "spanX", "rows", "size",
				"zIndex", "scheme", "display", "cssId", "data", "alignment", "verticalAlign",
				"underline", "scrollPos", "strikethrough", "lang", "host", "src", "summary", "encoding",
				"placeholder", "selectedIndex", "backgroundColor", "altText", "altAction", "link",
				"leftLink", "rightLink", "contentType", "contentName", "contentExtras", "sourceId",
				"trackingLabel", "errorMessage", "mandatory", "validateOnSubmit", "persistent",
				"hiddenValue", "frameNames", "tapAction", "selection", "rgbPixels",
				// DataRecord, TextStyle and TextValue, LayoutSpec, FormItem
				"subtitle", "textColor", "textSize", "fontStyle", "lineSpacing", "letterSpacing",
				"pressable", "widthSpec", "heightSpec", "shapeType", "displayMode", "trackColor",
				"progressColor", "capStyle", "direction", "arcStart", "arcEnd", "percent",
				"startPercent", "maxValue", "secure", "flagged" };
		// Attributes fill 59 codes per page starting on page 1: i = 0 is page 1 code 5, i = 58 is
		// page 1 code 63, and i = 59 is page 2 code 5. The 113 names here end at page 2 code 58;
		// more than 118 would need a page beyond PAGES.
		for (int i = 0; i < attributes.length; i++)
			attribute(1 + i / 59, 5 + i % 59, attributes[i]);
	}

	/**
	 * The array slot and the map entry are written together, so lookups by code and by name stay
	 * in step.
	 */
	private static void tag(int page, int code, String name) {
		TAGS[page][code - 5] = name;
		TAG_CODES.put(name, new int[] { page, code });
	}

	private static void attribute(int page, int code, String name) {
		ATTRIBUTES[page][code - 5] = name;
		ATTRIBUTE_CODES.put(name, new int[] { page, code });
	}
}
