/*
 * Models every part of a WBXML document with one mutable class, told apart by kind. code and page
 * are fixed at construction, while kind may change from content to text or opaque. Only elements
 * use attributes and children.
 */
package unnamed;

import java.util.Vector;

/**
 * One node of a WBXML document: an element (tag code and page, attributes, children), an
 * attribute (code, page, value) or an element's content (text or opaque bytes). PayloadEncoder
 * builds a request as a tree of them, and Parser reads a page into one.
 */
public class PayloadNode {
	public static final int ELEMENT = 0;
	public static final int ATTRIBUTE = 1;
	public static final int TEXT = 2;
	public static final int OPAQUE = 3;

	public int kind;
	/** Tag or attribute code and its code page (PayloadTable); 0 for content. */
	public final int code;
	public final int page;
	/** Text content or attribute value. */
	public String value;
	/** Opaque content. */
	public byte[] bytes;
	public final Vector<PayloadNode> attributes = new Vector<PayloadNode>();
	/** Elements and content, in document order. */
	public final Vector<PayloadNode> children = new Vector<PayloadNode>();

	/**
	 * Package-private: nodes are made by Parser and PayloadEncoder, which both pass a page and
	 * code checked against PayloadTable.
	 */
	PayloadNode(int kind, int code, int page) {
		this.kind = kind;
		this.code = code;
		this.page = page;
	}

	/** Makes this content node text; null is written as empty text. */
	public void setText(String text) {
		kind = TEXT;
		value = text;
	}

	/** Makes this content node opaque data; null is written as empty data. */
	public void setBytes(byte[] data) {
		kind = OPAQUE;
		bytes = data;
	}
}
