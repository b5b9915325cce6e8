/*
 * Round-trips a request through PayloadEncoder and Parser and checks that the parsed tree matches
 * it node for node. request builds a two-level root with attributes, text-bearing elements on
 * pages 0 and 1, bare text mixed between elements, and an opaque child. The first test walks the
 * parsed tree with small assert helpers that check kind, code, page, attribute count and child
 * count. The second feeds malformed or missing buffers and requires each to fail with a
 * CodedException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PayloadParserTest {

	/** A request shaped as FormPayloadBuilder writes it, on code pages 0 and 1. */
	private static PayloadEncoder request() throws PayloadException {
		PayloadEncoder encoder = new PayloadEncoder();
		// The inner element, not the outer one, is what receives the attributes and children
		// below.
		PayloadNode root = encoder.addElement(encoder.addElement(null, 8, 0), 7, 0);
		encoder.setAttributeValue(encoder.addAttribute(root, 6, 0), "req-token", 0);
		encoder.setAttributeValue(encoder.addAttribute(root, 14, 0), "state-token", 0);
		encoder.addText(encoder.addElement(root, 15, 0), 0).setText("home");
		// Elements on page 1 get their text on page 1 too; the same code 39 is used again on page
		// 0 inside the item, and the test expects the two to stay distinct by page.
		encoder.addText(encoder.addElement(root, 27, 1), 1).setText("app-7");
		encoder.addText(encoder.addElement(root, 39, 1), 1).setText("client");
		PayloadNode screen = encoder.addElement(root, 30, 0);
		encoder.setAttributeValue(encoder.addAttribute(screen, 38, 0), "360", 0);
		encoder.setAttributeValue(encoder.addAttribute(screen, 39, 0), "640", 0);
		encoder.addText(screen, 0).setText("phone");
		encoder.addText(encoder.addElement(root, 32, 0), 0).setText("T");
		// an encrypted, flagged text item
		PayloadNode item = encoder.addElement(root, 13, 0);
		encoder.setAttributeValue(encoder.addAttribute(item, 21, 0), "name", 0);
		encoder.addText(encoder.addElement(item, 39, 0), 0).setText("T");
		encoder.addText(item, 0).setText("Zm9v");
		encoder.addText(encoder.addElement(item, 33, 0), 0).setText("T");
		// a media item
		item = encoder.addElement(root, 13, 0);
		encoder.setAttributeValue(encoder.addAttribute(item, 21, 0), "photo", 0);
		// setBytes rather than setText, so this child comes back as OPAQUE with its bytes, zero
		// and high values included, unchanged.
		encoder.addText(item, 0).setBytes(new byte[] { 0, 1, (byte) 0xC3, (byte) 0xFF, 4 });
		encoder.addText(encoder.addElement(root, 54, 1), 1).setText("1700000000000");
		return encoder;
	}

	@Test
	public void readsBackEveryTagAttributeTextAndOpaqueValueOfARequest() throws Exception {
		Parser parser = new Parser();
		parser.parse(request().toBytes());

		PayloadNode envelope = parser.root;
		// The outer element has no attributes and exactly one child, the inner root.
		assertElement(envelope, 8, 0, 0, 1);
		PayloadNode root = envelope.children.get(0);
		// Two attributes and eight children: three text elements, the screen, one more text
		// element, two items and the page 1 element.
		assertElement(root, 7, 0, 2, 8);
		assertAttribute(root.attributes.get(0), 6, "req-token");
		assertAttribute(root.attributes.get(1), 14, "state-token");
		assertText(root.children.get(0), 15, 0, "home");
		assertText(root.children.get(1), 27, 1, "app-7");
		assertText(root.children.get(2), 39, 1, "client");
		PayloadNode screen = root.children.get(3);
		assertElement(screen, 30, 0, 2, 1);
		assertAttribute(screen.attributes.get(0), 38, "360");
		assertAttribute(screen.attributes.get(1), 39, "640");
		assertContent(screen.children.get(0), "phone");
		assertText(root.children.get(4), 32, 0, "T");
		PayloadNode item = root.children.get(5);
		assertElement(item, 13, 0, 1, 3);
		assertAttribute(item.attributes.get(0), 21, "name");
		assertText(item.children.get(0), 39, 0, "T");
		// Bare text keeps its place between the item's two elements, so children come back in the
		// order they were added.
		assertContent(item.children.get(1), "Zm9v");
		assertText(item.children.get(2), 33, 0, "T");
		item = root.children.get(6);
		assertElement(item, 13, 0, 1, 1);
		assertAttribute(item.attributes.get(0), 21, "photo");
		// Only an OPAQUE node is checked for bytes; its value is not compared.
		assertEquals(PayloadNode.OPAQUE, item.children.get(0).kind);
		assertArrayEquals(new byte[] { 0, 1, (byte) 0xC3, (byte) 0xFF, 4 }, item.children.get(0).bytes);
		assertText(root.children.get(7), 54, 1, "1700000000000");
	}

	@Test
	public void nullOrMalformedBuffersRaiseCodedException() throws Exception {
		byte[] good = request().toBytes();
		// Covers a missing buffer, text that is not this format, a request cut in half, and two
		// headers described below.
		byte[][] bad = { null, "<html><body/></html>".getBytes("UTF-8"), Arrays.copyOf(good, good.length / 2),
				// WBXML 1.3 headers: with no element, and with tag code 5, which no page names
				{ 3, 1, 0x6A, 0 }, { 3, 1, 0x6A, 0, 0x45, 1 } };
		for (byte[] buffer : bad) {
			try {
				// A new Parser per buffer, so a failed parse cannot leave state for the next one;
				// any other exception type escapes the catch and errors the test.
				new Parser().parse(buffer);
				fail("parsed " + Arrays.toString(buffer));
			} catch (CodedException expected) {
			}
		}
	}

	private static void assertElement(PayloadNode node, int code, int page, int attributes, int children) {
		assertEquals(PayloadNode.ELEMENT, node.kind);
		assertEquals(code, node.code);
		assertEquals(page, node.page);
		assertEquals(attributes, node.attributes.size());
		assertEquals(children, node.children.size());
	}

	private static void assertAttribute(PayloadNode node, int code, String value) {
		assertEquals(PayloadNode.ATTRIBUTE, node.kind);
		assertEquals(code, node.code);
		// Every attribute in request is written on page 0, so the page is fixed here.
		assertEquals(0, node.page);
		assertEquals(value, node.value);
	}

	private static void assertText(PayloadNode element, int code, int page, String text) {
		// A text element has no attributes and a single TEXT child holding the whole string.
		assertElement(element, code, page, 0, 1);
		assertContent(element.children.get(0), text);
	}

	private static void assertContent(PayloadNode node, String text) {
		assertEquals(PayloadNode.TEXT, node.kind);
		assertEquals(text, node.value);
	}
}
