package com.common.xmlutil;

/**
 * Contains information (namespace, element name, element value, attribute names and values) used
 * to navigate an xml document one level of the path at a time.
 */
public class PathElement {

	/**
	 * Whether to search all descendants of the parent node for this element
	 */
	private boolean searchAllDescendents = true;
	/**
	 * A null namespace makes locate match on the plain tag name; a non-null one matches by
	 * namespace uri.
	 */
	private String nameSpace;
	private String elementName;
	//used to check if the element's value matches this String value
	private String elementValue;
	/**
	 * Read in parallel with attribValues by index, so attribValues must be at least as long; a
	 * pair with a null name or value is ignored.
	 */
	private String[] attribNames;
	private String[] attribValues;
	
	/**
	 * Leaves searchAllDescendents true, so matches may lie at any depth below the parent.
	 */
	public PathElement(String nameSpace, String elementName, String elementValue, String[] attribNames,String[] attribValues){
		this.nameSpace=nameSpace;
		this.elementName=elementName;
		this.elementValue=elementValue;
		this.attribNames=attribNames;
		this.attribValues=attribValues;
	}
	
	
	/**
	 * Passing false limits matches to direct children of the element being searched.
	 */
	public PathElement(String nameSpace, String elementName, String elementValue, String[] attribNames,String[] attribValues,boolean searchAllDescendents){
		this(nameSpace, elementName,elementValue,attribNames,attribValues);
		this.searchAllDescendents=searchAllDescendents;
	}
	
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public String getElementName() {
		return elementName;
	}
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	public String getElementValue() {
		return elementValue;
	}
	public void setElementValue(String elementValue) {
		this.elementValue = elementValue;
	}
	public String[] getAttribNames() {
		return attribNames;
	}
	public void setAttribNames(String[] attribNames) {
		this.attribNames = attribNames;
	}
	public String[] getAttribValues() {
		return attribValues;
	}
	public void setAttribValues(String[] attribValues) {
		this.attribValues = attribValues;
	}


	/**
	 * Only the element name, so two PathElements with different filters print the same.
	 */
	@Override
	public String toString() {
		return elementName;
	}


	public boolean isSearchAllDescendents() {
		return searchAllDescendents;
	}


	public void setSearchAllDescendents(boolean searchAllDescendents) {
		this.searchAllDescendents = searchAllDescendents;
	}
}
