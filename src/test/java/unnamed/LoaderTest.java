/*
 * Builds responses by name with PayloadEncoder, turns them into bytes, parses them with Parser and
 * runs Loader into an AppState, then checks the model the renderer reads. The helper el maps each
 * tag and attribute name to its PayloadTable page and code. The helper load chains encoding,
 * parsing and loading and returns the loader's status, which the tests read as 0 for a loaded
 * response and anything else for a refused one. setUp runs before every test, so each test starts
 * from an empty encoder, a new activity, a new host and an empty preference map. The cases are a
 * full page, a status other than 200, elements a response does not hold, and a root that is not a
 * response.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.evdelia.webaxn.ui.PageLayout;
import com.evdelia.webaxn.ui.WebAxnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	private WebAxnActivity activity;
	private ItemCallback host;
	private PayloadEncoder encoder;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(WebAxnActivity.class).get();
		host = new ItemCallback(activity, new PageLayout(activity));
		// Gives the loader an empty map for the response's values; the first test reads "lang"
		// back from it.
		host.pendingPrefs = new HashMap<String, String>();
		encoder = new PayloadEncoder();
	}

	/** Adds an element by its PayloadTable name, with name/value attribute pairs. */
	private PayloadNode el(PayloadNode parent, String tag, String... attributes) throws PayloadException {
		// Each table entry holds the page at index 0 and the code at index 1, so both are swapped
		// into addElement's code-then-page order.
		int[] code = PayloadTable.TAG_CODES.get(tag);
		PayloadNode element = encoder.addElement(parent, code[1], code[0]);
		// Attributes come as name, value pairs; an odd count fails at attributes[i + 1] with an
		// index out of bounds.
		for (int i = 0; i < attributes.length; i += 2) {
			int[] attr = PayloadTable.ATTRIBUTE_CODES.get(attributes[i]);
			encoder.setAttributeValue(encoder.addAttribute(element, attr[1], attr[0]), attributes[i + 1], attr[0]);
		}
		return element;
	}

	private int load(AppState state) throws Exception {
		Parser parser = new Parser();
		parser.parse(encoder.toBytes());
		// The third argument is passed as false in every test here.
		return new Loader(host, activity, false).load(parser, state);
	}

	@Test
	public void aPageWrittenInTheFormatLoadsIntoTheModelTheRendererReads() throws Exception {
		// The root "state" holds the status, the pages, items, groups and values; everything below
		// hangs off it.
		PayloadNode state = el(null, "state", "title", "Shop", "url", "home.wbxml");
		el(state, "status", "code", "200", "message", "OK");
		PayloadNode home = el(state, "page", "label", "home", "layoutType", "list");
		el(home, "property", "name", "schema", "value", "next");
		PayloadNode label = el(home, "node", "depth", "2", "name", "greeting", "scheme", "Hello", "hAlign", "C",
				"showing", "true", "url", "http://x/help", "minWidth", "50%", "size", "3");
		el(label, "style", "textColor", "#FF0000", "textSize", "14", "fontStyle", "4");
		PayloadNode box = el(home, "node", "depth", "33");
		el(box, "node", "depth", "10", "data", "logo");
		// Gives the logo node three opaque bytes, which the loader is expected to keep as its
		// imageData.
		encoder.addText(box.children.get(0), 0).setBytes(new byte[] { 1, 2, 3 });
		PayloadNode fruit = el(home, "node", "depth", "4", "columns", "2", "name", "fruit", "focusable", "false");
		el(fruit, "option", "title", "All", "subtitle", "SELECTALL");
		el(fruit, "option", "title", "Apple", "subtitle", "a");
		PayloadNode more = el(home, "node", "depth", "4", "columns", "2", "name", "fruit");
		el(more, "option", "title", "Pear", "subtitle", "p");
		PayloadNode size = el(home, "node", "depth", "4", "columns", "3", "name", "size");
		el(size, "option", "title", "Small", "subtitle", "s", "url", "S");
		PayloadNode change = el(home, "node", "depth", "36", "name", "qty");
		el(change, "handler", "name", "onchange", "target", "total");
		PayloadNode table = el(home, "node", "depth", "13");
		el(el(table, "row", "backgroundColor", "#00FF00"), "cell", "value", "Total", "alignment", "R");
		el(home, "node", "depth", "30");
		el(home, "extra", "actionType", "refresh", "mode", "0", "url", "home");
		el(home, "timer", "delayMs", "5000", "menuTarget", "#main");
		for (String type : new String[] { "ajax", "hidden", "popup", "confirm", "error", "toast", "info" })
			el(el(state, "page", "label", type, "layoutType", type), "node", "depth", "2");
		PayloadNode form = el(state, "page", "label", "form", "layoutType", "list");
		el(form, "node", "depth", "3", "name", "email", "value", "a@b.c", "mandatory", "true");
		el(state, "item", "action", "ok", "target", "home");
		el(el(state, "group", "name", "pay"), "formItem", "key", "email", "secure", "true");
		el(state, "value", "name", "lang", "value", "en");
		AppState response = new AppState(activity);

		// A status of 0 means the whole tree loaded; the assertions below then walk page.children
		// in the order the nodes were added: 0 greeting, 1 box, 2 and 3 the two fruit nodes, 4
		// size, 5 qty, 6 the table, 7 the last node.
		assertEquals(0, load(response));

		assertEquals(200, response.info.code);
		assertEquals("Shop", response.getTitle());
		assertEquals("home.wbxml", response.url);
		assertEquals("home", response.getPage(0).getPage().label);
		for (String type : new String[] { "list", "ajax", "hidden", "popup", "confirm", "error", "toast", "info" })
			assertEquals(type, response.findPage(type.equals("list") ? "home" : type).getPage().layoutType);
		LayoutNode page = response.getPage(0).getPage();
		assertEquals("next", page.properties.get("schema"));
		UiNode greeting = page.findChild("greeting", null);
		assertSame(page.children.get(0), greeting);
		// A node directly under the page has no parent node, while the logo below has the box as
		// its parent.
		assertNull(greeting.parent);
		assertEquals("Hello", greeting.scheme);
		assertEquals("C", greeting.hAlign);
		// No vAlign was written, so "T" is the default the loader is expected to fill in.
		assertEquals("T", greeting.vAlign);
		assertTrue(greeting.showing);
		assertEquals("http://x/help", greeting.url);
		// A minWidth of "50%" resolved against 200 gives 100.
		assertEquals(100, greeting.resolveMinWidth(200));
		assertTrue(greeting.isSizeSet());
		assertTrue(greeting.textStyle.hasTextColor());
		assertEquals(Color.RED, greeting.textStyle.getTextColor());
		assertEquals(4, greeting.textStyle.getFontStyle());
		UiNode logo = page.children.get(1).children.get(0);
		assertSame(page.children.get(1), logo.parent);
		assertEquals("logo", logo.data);
		assertEquals(3, logo.imageData.length);
		assertNotNull(logo.textStyle);
		// the two checkbox widgets of "fruit", their options one widget after the other
		FormState home0 = response.getPage(0);
		UiNode fruitNode = page.children.get(2);
		// Both fruit nodes feed one list: All and Apple from the first, then Pear from the second,
		// so entry 1 belongs to children 2 and entry 2 to children 3.
		assertEquals(3, home0.checkboxOptions.get("fruit").size());
		assertSame(fruitNode, home0.checkboxOptions.get("fruit").get(1).payload);
		assertSame(page.children.get(3), home0.checkboxOptions.get("fruit").get(2).payload);
		assertEquals("Apple", fruitNode.entries.get(1).title);
		assertEquals("a", fruitNode.entries.get(1).subtitle);
		assertTrue(!fruitNode.focusable);
		assertSame(fruitNode, home0.fieldIndex.get("fruit"));
		// The size node's option carries its url "S" into radioOptions.
		assertEquals("S", home0.radioOptions.get("size").get(0).url);
		assertEquals("total", page.children.get(5).gestureActions.get("onchange").target);
		ItemList row = page.children.get(6).events.get(0);
		assertEquals(Color.GREEN, row.handler.getBackgroundColor());
		assertEquals("Total", row.items.get(0).getValue());
		assertEquals("R", row.items.get(0).getAlignment());
		// The last node is expected both among the children and, the same object, in
		// extraChildren.
		assertSame(page.children.get(7), page.extraChildren.get(0));
		assertEquals("refresh", home0.getExtras().get(0).actionType);
		assertEquals(5000, page.timer.delayMs);
		assertEquals("#main", page.timer.menuTarget);
		assertTrue(page.names.contains("fruit") && page.names.contains("size"));
		// the renderer's page: pending fields come from setPage
		assertEquals(page.children.size(), home0.pendingFields.size());
		LayoutNode formPage = response.findPage("form").getPage();
		assertTrue(formPage.names.contains("email"));
		assertTrue(formPage.findChild("email", null).mandatory);
		assertEquals("a@b.c", formPage.findChild("email", null).value);
		assertEquals("home", response.getItems().get(0).target);
		assertEquals("email", response.getGroups().get(0).entries.get(0).key);
		assertTrue(response.getGroups().get(0).entries.get(0).secure);
		// The state's "value" element lands in the host's preference map rather than in the
		// AppState.
		assertEquals("en", host.pendingPrefs.get("lang"));
	}

	@Test
	public void aStatusOtherThan200ComesBackWithItsMessage() throws Exception {
		el(el(null, "state"), "status", "code", "503", "message", "Service busy, try later");
		AppState response = new AppState(activity);

		// A 503 status still loads with 0; the code and message are kept and no page is built.
		assertEquals(0, load(response));

		assertEquals(503, response.info.code);
		assertEquals("Service busy, try later", response.info.message);
		assertEquals(0, response.getPageCount());
	}

	@Test
	public void anElementAResponseDoesNotHoldIsSkipped() throws Exception {
		PayloadNode state = el(null, "state");
		el(state, "pageId");
		PayloadNode page = el(state, "page", "label", "p");
		el(page, "formItem", "key", "x");
		el(page, "node", "depth", "2", "name", "n");
		AppState response = new AppState(activity);

		assertEquals(0, load(response));

		// The pageId under the state and the formItem under the page are dropped, leaving only
		// node "n".
		assertEquals(1, response.getPage(0).getPage().children.size());
		assertEquals("n", response.getPage(0).getPage().children.get(0).name);
	}

	@Test
	public void aBufferThatIsNotAResponseIsRefused() throws Exception {
		el(el(null, "envelope"), "request");
		AppState response = new AppState(activity);

		// A root other than "state" gives a non-zero status, and the AppState is left with no
		// pages.
		assertNotEquals(0, load(response));
		assertEquals(0, response.getPageCount());
	}
}
