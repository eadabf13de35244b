/*
 * Stand-in for the maker's XML helper library, which can't be had here: a working replacement,
 * written from its callers, for provisioning documents (wap-provisioningdoc, characteristic, parm).
 */
package com.symbol.tool.xmlparser;

/**
 * The text of one document; XmlHelper parses it.
 */
public class XmlDoc {

	private final String xml;

	public XmlDoc(String xml) {
		this.xml = xml;
	}

	/** The document's text, or null when it could not be read. */
	@Override
	public String toString() {
		return xml;
	}
}
