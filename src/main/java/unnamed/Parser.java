/*
 * Turns a WBXML buffer into a PayloadNode tree. parse registers PayloadTable's names on every code
 * page, pulls tokens from kxml2, and keeps a stack of open elements so that each element, text or
 * opaque chunk is attached to the element enclosing it. node turns names back into page and code,
 * so the tree carries the same codes the Loader indexes by.
 */
package unnamed;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Stack;

/**
 * Reads a WBXML page into a tree of PayloadNode through kxml2's WbxmlParser, with the names of
 * PayloadTable on every page. The Loader walks root.
 */
public class Parser {
	/** The document element of the buffer parsed last. */
	public PayloadNode root;

	/**
	 * Throws CodedException (code 1) for a null buffer or one that is not a WBXML document of
	 * PayloadTable's codes.
	 */
	public void parse(byte[] data) throws CodedException {
		if (data == null)
			throw new CodedException(1, "no data");
		// Cleared first so that, after a failure, root holds nothing from an earlier buffer.
		root = null;
		try {
			WbxmlParser in = new WbxmlParser();
			for (int page = 0; page < PayloadTable.PAGES; page++) {
				in.setTagTable(page, PayloadTable.TAGS[page]);
				in.setAttrStartTable(page, PayloadTable.ATTRIBUTES[page]);
			}
			in.setInput(new ByteArrayInputStream(data), null);
			Stack<PayloadNode> open = new Stack<PayloadNode>();
			int event;
			// nextToken, not next: only nextToken reports opaque data
			while ((event = in.nextToken()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// kxml2 reports names only; node looks each one up in PayloadTable to recover
					// page and code, and an unknown name fails the parse.
					PayloadNode element = node(PayloadNode.ELEMENT, PayloadTable.TAG_CODES, in.getName());
					for (int i = 0; i < in.getAttributeCount(); i++) {
						PayloadNode attribute = node(PayloadNode.ATTRIBUTE, PayloadTable.ATTRIBUTE_CODES,
								in.getAttributeName(i));
						attribute.value = in.getAttributeValue(i);
						element.attributes.add(attribute);
					}
					if (open.isEmpty())
						root = element;
					else
						open.peek().children.add(element);
					// Pushed after it is attached and popped at its END_TAG, so the top of the
					// stack is the element receiving content.
					open.push(element);
				} else if (event == XmlPullParser.END_TAG) {
					open.pop();
				} else if (event == XmlPullParser.TEXT) {
					PayloadNode text = new PayloadNode(PayloadNode.TEXT, 0, 0);
					text.setText(in.getText());
					open.peek().children.add(text);
				} else if (event == WbxmlParser.WAP_EXTENSION && in.getWapCode() == Wbxml.OPAQUE) {
					PayloadNode opaque = new PayloadNode(PayloadNode.OPAQUE, 0, 0);
					// For an OPAQUE extension, kxml2 returns the bytes themselves as the extension
					// data.
					opaque.setBytes((byte[]) in.getWapExtensionData());
					open.peek().children.add(opaque);
				}
			}
		} catch (Exception e) {
			// kxml2 throws IOException or XmlPullParserException for a buffer it can't read, and
			// may throw unchecked exceptions for a damaged one
			throw new CodedException(1, e.toString());
		}
		// A buffer that parsed without error but held no start tag still fails.
		if (root == null)
			throw new CodedException(1, "no document element");
	}

	/**
	 * The table stores {page, code}, while PayloadNode takes the code before the page, hence the
	 * swapped indexes.
	 */
	private static PayloadNode node(int kind, HashMap<String, int[]> codes, String name)
			throws XmlPullParserException {
		int[] code = codes.get(name);
		if (code == null)
			throw new XmlPullParserException(name + " is not in PayloadTable");
		return new PayloadNode(kind, code[1], code[0]);
	}
}
