/*
 * A mutable tree node holding a copy of a DOM node's name, type and value, plus lists of child and
 * attribute wrappers. addChildNode and addAttribute link the added node back to this one as its
 * parent and set its index at the moment it is inserted. The getters return the internal lists
 * themselves, so callers who change a returned list change this node.
 */
package com.ixvino.android.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class XmlNodeWrapper {

	private List<XmlNodeWrapper> childNodes = new ArrayList<XmlNodeWrapper>();
    private List<XmlNodeWrapper> attributes = new ArrayList<XmlNodeWrapper>();
    /**
     * index stays 0 unless an add method sets it, while nodeType is always set by the constructor.
     */
    private int nodeType, index = 0;
    /**
     * Starts as the empty string rather than null, so getModuleName never returns null unless null
     * is set.
     */
    private String moduleName = "";
    private String nodeName, nodeValue;
    protected XmlNodeWrapper parent;

	public XmlNodeWrapper(String nodeName, int nodeType, String nodeValue) {
            this.nodeName = nodeName;
            this.nodeType = nodeType;
            this.nodeValue = nodeValue;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	/**
	 * The index is the number of element children already present, and text children are not
	 * counted. For element, text, element the indexes are 0, 1, 1, so the text child and the
	 * second element share an index.
	 */
	public void addChildNode(XmlNodeWrapper child){
		child.parent = this;
		int numChildElementNodes = getNumberOfChildElementNodes();
		if (numChildElementNodes > 0){
			child.index = numChildElementNodes;
		}
		childNodes.add(child);
	}
        
        public void addAttribute(XmlNodeWrapper attr){
                attr.parent = this;
		if (attributes.size() > 0){
			attr.index = attributes.size() - 1;
		}
		attributes.add(attr);
	}

	@SuppressWarnings("unchecked")
	public List getChildNodes() {
		return this.childNodes;
	}
        
        @SuppressWarnings("unchecked")
	public List getAttributes() {
		return this.attributes;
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

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

	public void setNodeValue(String nodeValue) {
		this.nodeValue = nodeValue;
	}

	public XmlNodeWrapper getParentNode() {
            return parent;
	}
	
	public XmlNodeWrapper getGrandParentNode() {
		if (parent != null) {
			return parent.getParentNode();
		}
		return null;
	}
        
	/**
	 * Only children whose type equals the DOM ELEMENT_NODE constant are counted, so text and CDATA
	 * children added by addChildNode are ignored.
	 */
	public int getNumberOfChildElementNodes(){
		int result = 0;
		for (XmlNodeWrapper child : childNodes){
                    if (child.nodeType == Node.ELEMENT_NODE)
                        result++;
		}
                
		return result;
	}
	
	public int getIndex(){
		return index;
	}
  }
