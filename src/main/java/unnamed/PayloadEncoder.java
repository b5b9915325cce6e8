/*
 * Builds a request tree in memory and serializes it in one pass. addElement, addAttribute and
 * addText attach nodes by code, and named checks each code against PayloadTable so that toBytes
 * can find its name. toBytes registers every page's names with the serializer and writes root
 * recursively: each element's attributes first, then its children in insertion order. Only one
 * root is kept, and each addElement with a null parent replaces it.
 */
package unnamed;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.WbxmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a request document as a tree of PayloadNode by tag, attribute and page codes, and writes
 * it as WBXML through kxml2's WbxmlSerializer, with the names of PayloadTable on every page.
 */
public class PayloadEncoder {
	/**
	 * The document element; toBytes writes only the tree below it.
	 */
	private PayloadNode root;

	/**
	 * Adds an element under parent; a null parent makes it the document element.
	 */
	public PayloadNode addElement(PayloadNode parent, int tag, int page) throws PayloadException {
		// Checked before anything is created, so a rejected code leaves the tree unchanged.
		named(PayloadTable.TAGS, tag, page);
		PayloadNode element = new PayloadNode(PayloadNode.ELEMENT, tag, page);
		if (parent == null)
			root = element;
		else
			parent.children.add(element);
		return element;
	}

	public PayloadNode addAttribute(PayloadNode element, int attr, int page) throws PayloadException {
		named(PayloadTable.ATTRIBUTES, attr, page);
		PayloadNode attribute = new PayloadNode(PayloadNode.ATTRIBUTE, attr, page);
		element.attributes.add(attribute);
		return attribute;
	}

	/**
	 * Values are strings, which WBXML keeps off the code pages, so page has no effect.
	 */
	public void setAttributeValue(PayloadNode attr, String value, int page) {
		attr.value = value;
	}

	/**
	 * Adds a content node to element, to be given text or bytes; text is on no code page either.
	 */
	public PayloadNode addText(PayloadNode element, int page) {
		// Code 0 is outside the checked range, which is fine because content is never looked up in
		// the tables; setText or setBytes later decides its kind.
		PayloadNode content = new PayloadNode(PayloadNode.TEXT, 0, page);
		element.children.add(content);
		return content;
	}

	public byte[] toBytes() throws PayloadException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WbxmlSerializer serializer = new WbxmlSerializer();
		try {
			serializer.setOutput(out, null);
			for (int page = 0; page < PayloadTable.PAGES; page++) {
				serializer.setTagTable(page, PayloadTable.TAGS[page]);
				serializer.setAttrStartTable(page, PayloadTable.ATTRIBUTES[page]);
			}
			serializer.startDocument(null, null);
			write(serializer, root);
			serializer.endDocument();
		} catch (IOException e) {
			throw new PayloadException(e.toString());
		}
		return out.toByteArray();
	}

	private void write(WbxmlSerializer serializer, PayloadNode element) throws IOException {
		// code - 5 stays in range because named accepted only codes 5 to 63 that have a name on
		// their page.
		String tag = PayloadTable.TAGS[element.page][element.code - 5];
		serializer.startTag(null, tag);
		for (PayloadNode attribute : element.attributes) {
			serializer.attribute(null, PayloadTable.ATTRIBUTES[attribute.page][attribute.code - 5],
					attribute.value == null ? "" : attribute.value);
		}
		for (PayloadNode child : element.children) {
			if (child.kind == PayloadNode.ELEMENT)
				write(serializer, child);
			else if (child.kind == PayloadNode.OPAQUE)
				serializer.writeWapExtension(Wbxml.OPAQUE, child.bytes == null ? new byte[0] : child.bytes);
			else
				serializer.text(child.value == null ? "" : child.value);
		}
		serializer.endTag(null, tag);
	}

	/** kxml2 can write only a code that has a name on its page. */
	private static void named(String[][] table, int code, int page) throws PayloadException {
		// WBXML codes 0 to 4 are global tokens (page switch, end, entity, inline string, literal),
		// and a tag token above 63 would set the attribute or content bits, so only 5 to 63 are
		// table codes; for example, code 4, or any code on page 3, is rejected.
		if (page < 0 || page >= table.length || code < 5 || code > 63 || table[page][code - 5] == null)
			throw new PayloadException("code " + code + " on page " + page + " is not in PayloadTable");
	}
}
