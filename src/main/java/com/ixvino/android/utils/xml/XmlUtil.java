/*
 * Static helpers over W3C DOM trees: they parse XML from a file path or a string, find children
 * and attributes by exact node name, and copy an element subtree into XmlNodeWrapper objects. Both
 * parse methods install an entity resolver, so external DTDs and entities are read from an
 * in-memory XML declaration instead of being fetched. Lookups scan direct children only, unless a
 * recursive flag is passed. A missing node or attribute comes back as null or an empty string, and
 * a caught parse failure is logged and returns null, so callers must check results.
 */
package com.ixvino.android.utils.xml;

import android.util.Log;

import com.ixvino.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtil {
	private static final String CLASS_CONTEXT = "ixvino.utils.XmlUtil";
	/**
	 * Recuperate the first string child text node of an xml node
	 * 
	 * @param node
	 * @return
	 */
	public static String getChildNodeValue(Node node, String property) {
		// Shortcut for the TEXT_NODE case, so a title child holding ' Foo ' yields Foo.
		return getChildNodeValue(node,property, Node.TEXT_NODE);
	}
	
	/**
	 * Recuperate the first child node of targeted type
	 * 
	 * @param node
	 * @param property
	 * @param childNodeType
	 * @return
	 */
	public static String getChildNodeValue(Node node, String property, int childNodeType) {
		// Scans direct children in document order; for each one named property, it returns the
		// first grandchild of childNodeType, trimmed. A same-named child without such a grandchild
		// does not end the search: with two b children, where the first is empty and the second
		// holds the text x, property b skips the first and returns x. With no match the result is
		// an empty string.
		Log.v(CLASS_CONTEXT,"Searching for child node " + property);
		String propertyValue = "";
		NodeList childNodes = node.getChildNodes();
		for(int i = 0 ; i < childNodes.getLength(); i++) {
			Node currentNode = childNodes.item(i);
			
			String currentNodeName = currentNode.getNodeName();
			if(currentNodeName.equals(property)) {
				NodeList propertyNodes = currentNode.getChildNodes();
				for(int j = 0 ; j < propertyNodes.getLength(); j++) {
					Node propertyNode = propertyNodes.item(j);
					int nodeType = propertyNode.getNodeType();
					if(nodeType == childNodeType) {
						propertyValue = propertyNode.getNodeValue();
						// A null node value, which DOM gives for elements, becomes an empty string
						// rather than null.
						return propertyValue != null ? propertyValue.trim() : "";
					}
				}
			}
		}
		return propertyValue;
	}
	
	public static String getAttributeValue(Node aNode, String aAttrubuteName) {
		// DOM gives null from getAttributes for non-element nodes, so this guard returns an empty
		// string for them instead of failing on the next line.
		if(aNode.getNodeType() != Node.ELEMENT_NODE) return "";
		Node attrubuteNode = aNode.getAttributes().getNamedItem(aAttrubuteName);
		if (attrubuteNode == null) {
		    // this generally means the node has no such attribute
			Log.w(CLASS_CONTEXT,"Could not find attribute " + aAttrubuteName);
		    return "";
		}
		String attrValue = attrubuteNode.getNodeValue();
		if (attrValue != null) {
		    return attrValue;
		} else {
		    return "";
		}
	}

	/**
	 * Get an xml node given the name
	 * 
	 * @param node
	 * @param property
	 * @return
	 */
	public static Node getChildNode(Node node, String property) {
		Log.v(CLASS_CONTEXT,"Searching for child node " + property);
		// CDATA sections and comments are turned away up front and give null, just like a missing
		// child.
		if(node.getNodeType() == Node.CDATA_SECTION_NODE || node.getNodeType() == Node.COMMENT_NODE) return null;
		NodeList childNodes = node.getChildNodes();
		for(int i = 0 ; i < childNodes.getLength(); i++) {
			Node currentNode = childNodes.item(i);
			
			String currentNodeName = currentNode.getNodeName();
			Log.v(CLASS_CONTEXT,"Current child node " + currentNodeName);
			// Matches the first direct child by exact name; DOM names text children #text, so
			// property #text returns the first text child.
			if(currentNodeName.equals(property)) {
				return currentNode;
			}
		}
		return null;
	}
	
	
	/**
	 * Get the first child of an xml node that is not a comment
	 * 
	 * @param node
	 * @return
	 */
	public static Node getFirstChildNode(Node node) {
		if(node.getNodeType() == Node.CDATA_SECTION_NODE || node.getNodeType() == Node.COMMENT_NODE) return null;
		
		NodeList childNodes = node.getChildNodes();
		for(int i = 0 ; i < childNodes.getLength(); i++) {
			Node currentNode = childNodes.item(i);
			{
				
				String currentNodeName = currentNode.getNodeName();
				// The first non-comment child may be a whitespace text node: for an element whose
				// first child b is preceded by a line break, this returns that text node, not b.
				if(currentNode.getNodeType() != Node.COMMENT_NODE) {
					return currentNode;
				}
			}
		
		}
		return null;
	}
	
	/**
	 * Check if a node has a given child
	 * 
	 * @param nodeName
	 * @param node
	 * @return
	 */
	public static boolean nodeHasChildNode(String nodeName, Node node ) {
		NodeList children = node.getChildNodes();
		if(children.getLength() == 0 ) return false;
		boolean hasChild = false;
		Node currentChild =null;
		// Checks direct children only, with an exact name match; a deeper node of that name does
		// not count.
		for(int i = 0; i < children.getLength(); i++) {
			currentChild = children.item(i);
			String currentChildName = currentChild.getNodeName();
			if(currentChildName.equals(nodeName)){
				hasChild = true;
				break;
			}
		}
		return hasChild ;
	}
	/**
	 * Get the child nodes with a given name and attribute value
	 * 
	 * @param node
	 * @return
	 */
	public static List getChildrenNodesWithNameValue(String nodeName, String aAttrubuteName, String aAttributeValue,Node node, boolean recursive) {
		NodeList children = node.getChildNodes();
		List searchResult = new ArrayList();
		if(children.getLength() == 0 ) return searchResult;
		Node currentChild =null;
		for(int i = 0; i < children.getLength(); i++) {
			currentChild = children.item(i);
			String currentChildName = currentChild.getNodeName();
			if(currentChildName.equals(nodeName)){
				// getAttributeValue turns a missing attribute into an empty string, so an empty
				// aAttributeValue selects same-named nodes that lack the attribute, each after a
				// logged warning.
				String attributeValue = getAttributeValue(currentChild, aAttrubuteName);
				if(attributeValue.equals(aAttributeValue)){
					searchResult.add(currentChild);
				}
			}else {
				// Descends only into elements whose name differs from nodeName, so a match's own
				// subtree is never searched; results stay in depth-first document order.
				if(currentChild.getNodeType() == Node.ELEMENT_NODE) {
					if(recursive){
						List tmpResult = getChildrenNodesWithNameValue(nodeName, aAttrubuteName, 
								aAttributeValue, currentChild, recursive);
						if(!tmpResult.isEmpty()) {
							searchResult.addAll(tmpResult);
						}
					}
					
				}
			}
		}
		return searchResult ;
	}
	
	/**
	 * Check if a node has a given attribute
	 * 
	 * @param aAttrubuteName
	 * @param aAttributeValue
	 * @param aNode
	 * @return
	 */
	public static boolean nodeHasChildAttribute( String aAttrubuteName, String aAttributeValue,Node aNode) {
		// Reads aNode's own attributes, so aNode must be an element for getAttributes to be
		// non-null.
		Node attrubuteNode = aNode.getAttributes().getNamedItem(aAttrubuteName);
		if (attrubuteNode == null) {
		    // this generally means the node has no such attribute
		    return false;
		}
		String attrValue = attrubuteNode.getNodeValue();
		if (attrValue != null && attrValue.equals(aAttributeValue)) {
		    return true;
		} else {
		    return false;
		}
	}
	
	/**
	 * Get the child nodes with a given name, one per attribute value
	 * 
	 * @param node
	 * @return
	 */
	public static List getChildrenNodesWithName(String nodeName, String aAttrubuteName, Node node, boolean recursive) {
		NodeList children = node.getChildNodes();
		
		List searchResult = new ArrayList();
		
		if(children.getLength() == 0 ) return searchResult;
		
		Node currentChild =null;
		for(int i = 0; i < children.getLength(); i++) {
			currentChild = children.item(i);
			String currentChildName = currentChild.getNodeName();
			if(currentChildName.equals(nodeName)){
				// Keeps the first node seen for each attribute value: three item children with id
				// values 1, 1 and 2 give the first and third.
				String attributeValue = getAttributeValue(currentChild, aAttrubuteName);
				//To prevent duplicated items
				if(!nodeListContainsNode(searchResult, aAttrubuteName, attributeValue)){
					searchResult.add(currentChild);
				}
			}else {
				if(currentChild.getNodeType() == Node.ELEMENT_NODE) {
					if(recursive){
						List tmpResult = getChildrenNodesWithName(nodeName, aAttrubuteName, currentChild, recursive);
						if(!tmpResult.isEmpty()) {
							for(Iterator it = tmpResult.iterator(); it.hasNext(); ) {
								Node nodeItem = (Node)it.next();
								// Nested results are checked against what this level has already
								// collected, so across levels the earliest node in document order
								// wins for each value.
								String attributeValue = getAttributeValue(nodeItem, aAttrubuteName);
								//To prevent duplicated items
								if(!nodeListContainsNode(searchResult, aAttrubuteName, attributeValue)){
									searchResult.add(nodeItem);
								}
								
							}
						}
					}
					
				}
			}
		}
		return searchResult ;
	}
	
	/**
	 * Linear scan that stops at the first listed node whose attribute equals value; listed nodes
	 * must be elements, as nodeHasChildAttribute requires.
	 */
	public static boolean nodeListContainsNode(List nodesList, String attribute, String value) {
		boolean result = false;
		for(Iterator it = nodesList.iterator(); it.hasNext(); ) {
			Node currentNode = (Node)it.next();
			if(nodeHasChildAttribute(attribute, value, currentNode)){
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Transform a node into an XmlNodeWrapper object
	 * @param aNode
	 * 
	 * @return
	 */
	public static XmlNodeWrapper wrapNode(Node aNode) {
		// Copies name, type and value; for an element, DOM gives a null value, so the wrapper's
		// value is null rather than empty.
		XmlNodeWrapper result = new XmlNodeWrapper(aNode.getNodeName(), aNode.getNodeType(), aNode.getNodeValue());
		
		if(aNode.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap attributes = aNode.getAttributes();
			// Attributes become leaf wrappers in NamedNodeMap order, which DOM does not tie to
			// source order.
			for(int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				result.addAttribute(new XmlNodeWrapper(attribute.getNodeName(), attribute.getNodeType(), attribute.getNodeValue()));
			}
			
			NodeList children = aNode.getChildNodes();
			for(int i = 0; i < children.getLength(); i++) {
				Node currentChildNode = children.item(i);
				// Child elements are wrapped recursively; text uses getTextContent and CDATA uses
				// getNodeValue, while comments, processing instructions and other types are
				// dropped. Whitespace text between elements is kept as a child, in document order.
				if(currentChildNode.getNodeType() == Node.ELEMENT_NODE) {
					result.addChildNode(wrapNode(currentChildNode));
				}else if(currentChildNode.getNodeType() == Node.TEXT_NODE) {
					result.addChildNode(new XmlNodeWrapper(
							currentChildNode.getNodeName(), currentChildNode.getNodeType(), currentChildNode.getTextContent()));
				}else if(currentChildNode.getNodeType() == Node.ATTRIBUTE_NODE) {
					result.addChildNode(new XmlNodeWrapper(
							currentChildNode.getNodeName(), currentChildNode.getNodeType(), currentChildNode.getNodeValue()));
				}else if(currentChildNode.getNodeType() == Node.CDATA_SECTION_NODE) {
					result.addChildNode(new XmlNodeWrapper(
							currentChildNode.getNodeName(), currentChildNode.getNodeType(), currentChildNode.getNodeValue()));
				}else continue;
			}
			
		}
		return result;
	}
	
	/**
	 * Transform a document into an XmlNodeWrapper object
	 * @param aDoc
	 * 
	 * @return
	 */
	public static XmlNodeWrapper wrapXmlDocument(Document aDoc) {
		NodeList docNodes = aDoc.getChildNodes();
		XmlNodeWrapper result = null;
		Node currentNode = null;
		for(int i = 0; i < docNodes.getLength(); i++) {
			currentNode = docNodes.item(i);
			
			// Skips leading comments, doctype and processing instructions to wrap the root element.
			if(currentNode.getNodeType() == Node.ELEMENT_NODE){
				result = wrapNode(currentNode);
				break;
			}
		}
		
		// Null when the document has no element child, as with a Document freshly made by
		// newDocument.
		return result;
	}
	
	/**
	 * Get the xml node that has a given name from a given xml file 
	 * 
	 * @param file
	 * @param nodeName
	 * @return
	 */
	public static Node parseXMLFile(String file, String nodeName) {
		Document doc = parseXMLFile(file);
		// getElementsByTagName searches the whole tree, root included, in document order, and
		// item(0) is null when nothing matches; a null document from a failed parse also gives
		// null.
		if(doc != null) return doc.getElementsByTagName(nodeName).item(0);
		return null;
	}
	
	
	/**
	 * Get the xml file document instance that was loaded from a given xml file 
	 * @param file
	 * @return
	 */
	public static Document parseXMLFile(String file){
		Log.v(CLASS_CONTEXT,"Parsing file " + file);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		Log.v(CLASS_CONTEXT,"Creating document builder");
		Document document = null;
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Answers each external DTD or entity request with an input holding only an XML
			// declaration, so nothing is fetched for them and an external entity reference adds no
			// content.
			documentBuilder.setEntityResolver(new EntityResolver(){
					public InputSource resolveEntity(String publicId, String systemId) 
		              throws SAXException, IOException {
		             // Disable access to external entities and DTDs
		             return new InputSource(
		               new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
		          }
			});
			// new File throws NullPointerException for a null path, and none of the catch blocks
			// below handle it.
			document = documentBuilder.parse(new File(file));
			Log.v(CLASS_CONTEXT,"Done");
		} catch (SAXException e) {
			
			// A SAXException may wrap the real cause; the message and logged trace come from that
			// wrapped exception when present.
			Exception x = e.getException();
	        String errorMsg = "A parsing exception occured: " + (x == null ? e : x).getMessage(); 
	        Log.e(CLASS_CONTEXT, errorMsg);
	        
	        String errorMsg1 = "A parsing exception occured when parsing file " + file 
					+ ": \n" + Utils.exception2string(x == null ? e : x);
	        
	        reportError("Parsing Error", errorMsg1);
	        
			// Each caught failure returns null after logging, so callers cannot tell a missing
			// file from malformed XML.
			return null;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			String errorMsg = e.getMessage();
			Log.e(CLASS_CONTEXT, errorMsg);
			reportError("Parsing Error", "A parser configuration exception occured when parsing file " + file 
					+ ": \n" + Utils.exception2string(e));
			return null;
			
		} catch (IOException e) {
			String errorMsg = "An IO exception occured: " + (e.getCause() != null ? e.getCause() : e).toString();
			Log.e(CLASS_CONTEXT, errorMsg); 
			reportError("Parsing Error", "An IO exception occured when parsing file " + file     
			 + ": \n" + Utils.exception2string(e));
			return null;
		}
		
		Log.v(CLASS_CONTEXT,"Finished parsing file " + file);
		return document;
		
	}
	
	private static void reportError(String title, String message){
		// Only writes a warning log, with the title as the tag; nothing is shown to the user.
		Log.w(title, message);
	}
	
	/**
	 * Transform the encoded xml string into an xml document
	 * @param xmlEncoded
	 * @return
	 */
	public static org.w3c.dom.Node extractXMLNodeFromString(String xmlEncoded){
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setValidating(false);
		Document document = null;
		try {
			
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			documentBuilder.setEntityResolver(new EntityResolver(){
						       public InputSource resolveEntity(String publicId, String systemId) 
						              throws SAXException, IOException {
						             // Disable access to external entities and DTDs
						             return new InputSource(
						                new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
						          }
			});
			// Parsing from a character reader means the string is already decoded text, so an
			// encoding named in its XML declaration does not change how it is read.
			StringReader sr = new StringReader(xmlEncoded);
			document = documentBuilder.parse(new InputSource(sr));
			
		} catch (SAXException e) {
			Exception x = e.getException();
	        Exception exe = (x == null ? e : x);
	        Log.e(CLASS_CONTEXT, exe.getStackTrace().toString());
	        // The whole input string is logged on a parse error, so large inputs produce large log
	        // entries.
	        String logMsg = "Raw log: " + xmlEncoded;
	        Log.e(CLASS_CONTEXT, logMsg);
				
	        reportError("XML Parsing Error", Utils.exception2string(exe));
	        
			return null;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			String errorMsg = e.getMessage();
			Log.e(CLASS_CONTEXT, errorMsg);
			return null;
			
		} catch (IOException e) {
			e.printStackTrace();
			String errorMsg = e.getMessage();
			Log.e(CLASS_CONTEXT, errorMsg);
			 
			reportError("XML Parsing Error", Utils.exception2string(e));
			
			return null;
		}
		
		// The root element, past any leading comment, doctype or processing instruction.
		return document.getDocumentElement();
	}
		
	/**
	 * capitalize first letter of a string
	 * @param aString 
	 * @return
	 */
	public static String capString(String aString) {
		// Needs at least one character, since an empty string makes charAt throw
		// StringIndexOutOfBoundsException. For example, video becomes Video, and the rest is left
		// unchanged.
		char first = aString.charAt(0);
		first = Character.toUpperCase(first);
		return first +  aString.substring(1);
	}
	
	/**
	 * uncapitalize first letter of a string
	 * @param aString 
	 * @return
	 */
	public static String uncapString(String aString) {
		// Same rule as capString: Title becomes title, and an empty string throws.
		char first = aString.charAt(0);
		first = Character.toLowerCase(first);
		return first +  aString.substring(1);
	}
	

}
