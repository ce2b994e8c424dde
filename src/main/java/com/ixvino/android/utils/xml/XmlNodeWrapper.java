package com.ixvino.android.utils.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class XmlNodeWrapper {
	private List<XmlNodeWrapper> childNodes = new ArrayList<XmlNodeWrapper>();
	private List<XmlNodeWrapper> attributes = new ArrayList<XmlNodeWrapper>();
	
	private String nodeName = "";
	private String nodeValue = "";
	private int nodeType = 0;
	protected XmlNodeWrapper parent;
	/**
	 * Node's child index in its parent
	 */
	private int index = 0;
	private String moduleName = "";
	
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * Construct an XmlNodeWrapper 
	 * 
	 * @param aNodeName
	 * @param aNodeType
	 * @param aNodeValue
	 */
	public XmlNodeWrapper(String aNodeName, int aNodeType, String aNodeValue){
		nodeName = aNodeName;
		nodeType = aNodeType;
		nodeValue = aNodeValue;
	}

	/**
	 * The index is the count of element children before this one, so the first element gets 0 and
	 * text or CDATA children take the same index as the following element.
	 */
	public void addChildNode(XmlNodeWrapper aChildNode){
		aChildNode.parent = this;
		
		// Counted before the add so the new child is not included.
		int nbr = getNumberOfChildElementNodes();
		
		if(nbr > 0){
			aChildNode.index = nbr;
		}
		
		childNodes.add(aChildNode);
	}

	public void addAttribute(XmlNodeWrapper attribute){
		attribute.parent = this;
		
		if(attributes.size() > 0){
			// The size before the add is the new attribute's position in the list.
			attribute.index = attributes.size();
		}
		attributes.add(attribute);
	}

	public List getChildNodes() {
		return childNodes;
	}

	public List getAttributes() {
		return attributes;
	}

	public int getNodeType() {
		return nodeType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getNodeValue() {
		return nodeValue;
	}

	public void setNodeName(String string) {
		nodeName = string;
	}

	public void setNodeValue(String string) {
		nodeValue = string;
	}
	
	/**
	 * Return the parent node
	 * 
	 * @return
	 */
	public XmlNodeWrapper getParentNode() {
		return parent;
	}
	
	/**
	 * Return the gran parent node
	 * 
	 * @return
	 */
	public XmlNodeWrapper getGrandParentNode() {
		// Null when this node or its parent has no parent.
		return parent != null ? parent.getParentNode() : null;
	}
	
	/**
	 * Get the number of child nodes that are of type ELEMENT
	 * 
	 * @return
	 */
	public int getNumberOfChildElementNodes() {
		// Only ELEMENT_NODE children count; text and CDATA children are skipped.
		int result = 0;
		for(Iterator it = childNodes.iterator(); it.hasNext(); ){
			XmlNodeWrapper child = (XmlNodeWrapper) it.next();
			if(child.nodeType == Node.ELEMENT_NODE){
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Get the child index
	 * 
	 * @return
	 */
	public int getIndex(){
		return this.index;
	}
}
