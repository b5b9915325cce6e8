package unnamed;

/**
 * Format of a page buffer; only WBXML buffers loaded from the network are cached.
 */
public enum BufferType {
	
	/**
	 * Indicates that the format of the buffer to be parsed is WBXML.
	 */
	WBXML_BUFFER,

	/**
	 * Indicates that the format of the buffer to be parsed is XML.
	 */
	XML_BUFFER
}
