/*
 * Static helpers over the W3C DOM that parse XML from a file or a string, look up children by name
 * or attribute, read text and attribute values, and copy a DOM element tree into XmlNodeWrapper
 * nodes. Both parsers install an entity resolver that answers every external DTD or entity with a
 * bare XML declaration, so nothing external is read. Lookups report a missing value as the empty
 * string. Parse failures turn into a null return after a message is passed to reportError. The
 * search methods only walk getChildNodes, so they follow the DOM's document order.
 */
package com.ixvino.android.xml;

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
	
	private static final String CLASS_CONTEXT = "XmlUtil";

        
        /**
         * Reads the trimmed text of the first child named childName that has a text node.
         */
        public static String getChildNodeValue(Node node, String childName) {
            return getChildNodeValue(node, childName, Node.TEXT_NODE);
        }
        
        /**
         * Only direct children are scanned. A same-named child without a node of childValType does
         * not end the search, so later siblings with that name are still tried. For <a><b/><b> x
         * </b></a> and "b", the result is "x". The result is "" when nothing matches or the value
         * is null.
         */
        public static String getChildNodeValue(Node node, String childName, int childValType) {
            NodeList childList = node.getChildNodes();
            String str;
            for (int i = 0; i < childList.getLength(); i++) {
                Node nn = childList.item(i);
                if (nn.getNodeName().equals(childName)) {
                    NodeList valueList = nn.getChildNodes();
                    for (int j = 0; j < valueList.getLength(); j++) {
                        Node textNode = valueList.item(j);
                        if (textNode.getNodeType() == childValType) {
                            str = textNode.getNodeValue();
                            return (str != null) ? str.trim() : "";
                        }
                    }
                }
            }
            return "";
        }
        
	/**
	 * Non-element nodes have no attribute map, hence the type check before getAttributes. A
	 * missing attribute and an empty one both give "".
	 */
	public static String getAttributeValue(Node theNode, String attrName){
		if (theNode.getNodeType() != Node.ELEMENT_NODE)
			return "";
		Node theAtt = theNode.getAttributes().getNamedItem(attrName);
		if (theAtt == null)
			return "";
		String str = theAtt.getNodeValue();
		return (str != null) ? str : "";
	}
	
	/**
	 * Only direct children are examined. A text child matches only the DOM name "#text", so
	 * ordinary names find elements.
	 */
	public static Node getChildNode(Node parentNode, String childName){
		if (parentNode.getNodeType() == Node.CDATA_SECTION_NODE || parentNode.getNodeType() == Node.COMMENT_NODE)
			return null;
   		NodeList nList = parentNode.getChildNodes();		//notice, does preserve order
  		
  		for (int i = 0; i < nList.getLength(); i++){
			Node listNode = nList.item(i);
			if (listNode.getNodeName().equals(childName)){
				return listNode;
			}
		}
  		
		return null;
	}
	
	/**
	 * The result can be a whitespace-only text node, because only comments are skipped.
	 */
	public static Node getFirstChildNode(Node parentNode){
		if (parentNode.getNodeType() == Node.CDATA_SECTION_NODE || parentNode.getNodeType() == Node.COMMENT_NODE)
			return null;
   		NodeList nList = parentNode.getChildNodes();		//notice, does preserve order
   		String nName;
  		
  		for (int i = 0; i < nList.getLength(); i++){
			Node listNode = nList.item(i);
			nName = listNode.getNodeName();
			if (listNode.getNodeType() != Node.COMMENT_NODE){
				return listNode;
			}
		}
  		
		return null;
	}

	public static boolean nodeHasChildNode(String cName, Node theNode){
  		NodeList nList = theNode.getChildNodes();
  		if ( nList.getLength() == 0 )
  			return false;

  		for ( int i = 0; i < nList.getLength(); i++ ) {
  			if ( nList.item( i ).getNodeName().equals(cName)){
  				return true;
  			}
  		}
  		
  		return false;
  	}
  
	/**
	 * Nodes that match by name are collected but not searched further, and only elements that do
	 * not match are searched when recursive is set. A missing attribute reads as "", so an
	 * attrValue of "" selects matching nodes that lack the attribute.
	 */
	@SuppressWarnings("unchecked")
	public static List getChildrenNodesWithNameValue(String childName, String attrName, String attrValue, Node theNode, boolean recursive){
  		NodeList nList = theNode.getChildNodes();
  		List retList = new ArrayList();

  		if (nList.getLength() == 0)
  			return retList;

  		for (int i = 0; i < nList.getLength(); i++){
  			Node nn = nList.item(i);
  			if (nn.getNodeName().equals(childName)){
  				if (getAttributeValue(nn, attrName).equals(attrValue)){
  					retList.add(nn);
  				}
  			} else {
  				if (nn.getNodeType() == Node.ELEMENT_NODE && recursive){
  					List childList = getChildrenNodesWithNameValue(childName, attrName, attrValue, nn, recursive);
  					if (! childList.isEmpty()){
  						retList.addAll(childList);
  					}
  				}
  			}
  		}
  		
  		return retList;
  	}
	
	/**
	 * theNode must be an element, because its attribute map is used without a null check. The
	 * match is an exact comparison, and a missing attribute gives false.
	 */
	public static boolean nodeHasChildAttribute(String attrName, String attrValue, Node theNode){
		Node theAtt = theNode.getAttributes().getNamedItem(attrName);
		if (theAtt == null)
			return false;
		String str = theAtt.getNodeValue();
		if (str != null && str.equals(attrValue))
			return true;
		else
			return false;
	}
	
	@SuppressWarnings("unchecked")
	public static List getChildrenNodesWithName(String childName, String attrName, Node theNode, boolean recursive){
		NodeList nList = theNode.getChildNodes();
		ArrayList retList = new ArrayList();

		if (nList.getLength() == 0)
  			return retList;
		
		for (int i = 0; i < nList.getLength(); i++){
			Node nn = nList.item(i);
			if (nn.getNodeName().equals(childName)){
				String nodeAttValue = getAttributeValue(nn, attrName);
				if (!nodeListContainsNode( retList, attrName, nodeAttValue)){
					retList.add(nn);
				}
			} else {
				if (nn.getNodeType() == Node.ELEMENT_NODE && recursive){
  					List childList = getChildrenNodesWithName(childName, attrName, nn, recursive);
  					if ( ! childList.isEmpty() ){
						Iterator iterator = childList.iterator();
						while (iterator.hasNext()) {
							Node node = (Node) iterator.next();
  						
							// Results from the nested call were only de-duplicated among
							// themselves, so each one is checked again against what this level has
							// already kept.
							if ( ! nodeListContainsNode(retList, attrName, getAttributeValue(node, attrName))){
	  							retList.add(node);
	  						}
						}
  					}
  				}
			}
		}
		
		return retList;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean nodeListContainsNode(List nodeList, String attrName, String attrValue){
		Iterator iterator = nodeList.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			if (nodeHasChildAttribute( attrName, attrValue, node ))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Attributes are copied in NamedNodeMap order. Element children are wrapped recursively, while
	 * text, attribute and CDATA children become leaf wrappers. Comments and processing
	 * instructions are dropped. A non-element node comes back with no children or attributes.
	 */
	public static XmlNodeWrapper wrapNode( Node node ) {
		XmlNodeWrapper result = new XmlNodeWrapper(node.getNodeName(), node.getNodeType(), node.getNodeValue());
		if (node.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap nnm = node.getAttributes();
                        for (int index = 0; index < nnm.getLength(); index++) {
                            Node nnmi = nnm.item(index);
                            XmlNodeWrapper nnmX = new XmlNodeWrapper(nnmi.getNodeName(), nnmi.getNodeType(), nnmi.getNodeValue());
                            result.addAttribute(nnmX);
                        }
                        NodeList children = node.getChildNodes();
                        for (int i = 0; i < children.getLength(); i++) {
                            Node childNode = children.item(i);
                            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                XmlNodeWrapper child = wrapNode(childNode);
                                result.addChildNode(child);
                            } else if (childNode.getNodeType() == Node.TEXT_NODE) {
                                // The text comes from getTextContent, which for a text node is its
                                // own character data and is not trimmed.
                                XmlNodeWrapper childX = new XmlNodeWrapper(childNode.getNodeName(), childNode.getNodeType(), childNode.getTextContent());
                                result.addChildNode(childX);
                            } else if (childNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                                XmlNodeWrapper child = new XmlNodeWrapper(childNode.getNodeName(), childNode.getNodeType(), childNode.getNodeValue());
                                result.addChildNode(child);
                            } else if (childNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                                XmlNodeWrapper child = new XmlNodeWrapper(childNode.getNodeName(), childNode.getNodeType(), childNode.getNodeValue());
                                result.addChildNode(child);
                            }
                                
                        }
		}
		return result;
	}

        
	/**
	 * Returns the first top-level node that is not a comment. If a doctype or processing
	 * instruction comes before the root element, that node is wrapped as a childless leaf. Returns
	 * null when the document holds only comments.
	 */
	public static XmlNodeWrapper wrapXmlDocument(Document doc) {
            NodeList children = doc.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                 if (children.item(i).getNodeType()!= Node.COMMENT_NODE) {
                     return wrapNode(children.item(i));
                 }
            }
            return null;
	}
	
        public static Node parseXMLFile(String fullFilePath, String searchTag){
		Document doc = parseXMLFile(fullFilePath);
		if (doc != null){
			// Searches the whole document and returns the first matching element in document
			// order. item(0) on an empty list gives null, so no match also yields null.
			return doc.getElementsByTagName(searchTag).item(0);
		} else {
			return null;
		}
	}
	
	/**
	 * The factory is left with its defaults, so parsing is not namespace aware. The message uses
	 * the exception wrapped in a SAXException when there is one, so the underlying cause is
	 * reported rather than the wrapper.
	 */
	public static Document parseXMLFile(String fullFilePath) {
		DocumentBuilderFactory dbf;
		dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		
		try {
			docBuilder = dbf.newDocumentBuilder();
			// Returning a minimal declaration instead of the real resource lets documents with
			// DOCTYPE references parse without reaching the external system id.
			docBuilder.setEntityResolver(new EntityResolver(){
				// external DTDs and entities are replaced by an empty document
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
				}
			});
			return docBuilder.parse(new File(fullFilePath));
		} catch (SAXException e) {
                    String message =  "A parsing exception occured when parsing file " + fullFilePath + ": \n";
                    if (e.getException() != null)
                        message += Utils.exception2string(e.getException());
                    else
                        message += Utils.exception2string(e);
                    reportError("Parsing Error", message);
		} catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    String message = "A parser configuration exception occured when parsing file " + fullFilePath + ": \n";
                    message += Utils.exception2string(e);
                    reportError("Parsing Error", message);
		} catch (IOException e) {
                    String message =  "An IO exception occured when parsing file " + fullFilePath + ": \n";
                    message += Utils.exception2string(e);
                    reportError("Parsing Error", message);
		}
		return null;
	}
	
	/**
	 * The XML text is read through a StringReader, so no byte decoding takes place. A
	 * ParserConfigurationException only prints a stack trace, while parse and IO errors are also
	 * passed to reportError. Each failure returns null.
	 */
	public static Node extractXMLNodeFromString(String fullDeclaration) {
		DocumentBuilderFactory dbf;
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		DocumentBuilder docBuilder;
		Document doc;
		
		try {
			docBuilder = dbf.newDocumentBuilder();
			docBuilder.setEntityResolver(new EntityResolver(){

				// external DTDs and entities are replaced by an empty document
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
				}
				
			});
			StringReader sr = new StringReader(fullDeclaration);
			InputSource is = new InputSource(sr);
			doc = docBuilder.parse(is);
		} catch (SAXException e) {
                    String message = Utils.exception2string((e.getException() != null) ? e.getException() : e );
                    reportError("XML Parsing Error", message);
                    return null;
		} catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    return null;
		} catch (IOException e) {
                    e.printStackTrace();
                    String message = Utils.exception2string(e);
                    reportError("XML Parsing Error", message);
                    return null;
		}
		// This is the document's first child, which is a comment or processing instruction rather
		// than the root element if one comes first.
		return doc.getFirstChild();
	}
        
	/**
	 * Both arguments are discarded, so callers see a failure only as the null return and, for some
	 * exceptions, a printed stack trace.
	 */
	private static void reportError(String message, String exception) {
	}
        
        /**
         * Uppercases only the first character, so "name" becomes "Name". The input must be
         * non-empty, because charAt(0) throws on an empty buffer.
         */
        public static String capString(String inString){
		StringBuffer buf = new StringBuffer(inString);
		buf.setCharAt( 0, Character.toUpperCase( buf.charAt(0) ) );
		return buf.toString();
	}
	
	/**
	 * Mirrors capString with lower case, so "Name" becomes "name". This also needs a non-empty
	 * string.
	 */
	public static String uncapString(String inString){
		StringBuffer buf = new StringBuffer(inString);
		buf.setCharAt( 0, Character.toLowerCase( buf.charAt(0) ) );
		return buf.toString();
	}
}
