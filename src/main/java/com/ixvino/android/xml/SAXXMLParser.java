package com.ixvino.android.xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML stream with a SAX handler. The parser is not namespace-aware, so the handlers
 * get prefixed names such as "media:thumbnail" as they stand in the feed. HTML or malformed
 * input throws a SAXException.
 */
public final class SAXXMLParser {

	private SAXXMLParser() {
	}

	public static void parse(InputStream in, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
	}
}
