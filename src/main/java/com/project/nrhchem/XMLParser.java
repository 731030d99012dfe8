/*
 * Turns XML text into a DOM document with the platform's default JAXP builder, then reads element
 * text out of it. getDomElement comes first, and getValue works on elements taken from the
 * document it returns.
 */
package com.project.nrhchem;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the XML data files that s3_search reads.
 */
public class XMLParser {

	/**
	 * Returns the parsed document, or null when the text is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		try {
			InputSource is = new InputSource(new StringReader(xml));
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the text of item's first element named tag, "" when it has none.
	 */
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a nested element of the same name can be the first match.
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		return n.item(0).getTextContent();
	}
}
