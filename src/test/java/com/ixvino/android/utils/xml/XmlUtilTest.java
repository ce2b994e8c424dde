/*
 * Checks that XmlUtil finds the root element of a feed that opens with a declaration, a DOCTYPE
 * and a processing instruction. It then checks that wrapXmlDocument mirrors the same tree with
 * indexed attributes.
 */
package com.ixvino.android.utils.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

	/**
	 * The rss root carries three attributes (version, a namespace declaration and lang), which
	 * match the three indexes checked below.
	 */
	private static final String XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE rss>\n<?xml-stylesheet href=\"rss.xsl\"?>\n"
			+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" lang=\"fr\"><channel/></rss>";

	@Test
	public void theRootElementIsFoundAfterADoctypeAndAnInstruction() throws Exception {
		Node root = XmlUtil.extractXMLNodeFromString(XML);
		assertEquals("channel", root.getFirstChild().getNodeName());
		XmlNodeWrapper wrapped = XmlUtil.wrapXmlDocument(root.getOwnerDocument());
		assertEquals("rss", wrapped.getNodeName());
		assertEquals("channel", ((XmlNodeWrapper) wrapped.getChildNodes().get(0)).getNodeName());
		// Each wrapped attribute's getIndex must equal its position in getAttributes, for 0, 1 and
		// 2.
		for (int i = 0; i < 3; i++)
			assertEquals(i, ((XmlNodeWrapper) wrapped.getAttributes().get(i)).getIndex());
	}
}
