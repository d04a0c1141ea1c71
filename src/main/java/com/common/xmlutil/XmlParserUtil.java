package com.common.xmlutil;

import android.os.Build;

import com.common.utils.Logger;
import com.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParserUtil {

 	/**
 	 * Below 11, locate uses getElementsByTagName(NS); at 11 or above it uses XmlUtilNewApi.
 	 * Setting it after a search changes how later searches collect candidates.
 	 */
 	public static int androidOS=0;
	
	private static DocumentBuilderFactory factory;
	/**
	 * Stays null if the factory cannot build a parser; every parse method then fails on first use.
	 */
	private static DocumentBuilder documentBuilder   = null;

	static {
		factory=DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		//do not resolve external entities; parsers that do not know a feature keep their defaults
		try {
			// Each feature is set in its own try so that a parser rejecting the first still gets
			// the second.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
			//feature not supported
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			//feature not supported
		}
		try {
			documentBuilder=factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the namespace map (uri to short name) of the document. May return an empty map, but never null.
	 * @param document
	 * @return
	 */
	public static Map getNamespaces(Document document) {
		// Keyed by uri, not prefix: two prefixes bound to one uri keep only the one read last.
		// Only declarations on the document element are seen.
		HashMap map = new HashMap();		
		NamedNodeMap nnm = document.getDocumentElement().getAttributes();
		for (int i=0 ; i<nnm.getLength() ; ++i) {
			Node node =  nnm.item(i);
			if (node.getNodeName().startsWith("xmlns:")) {
				String shortName = node.getNodeName().substring("xmlns:".length());
				String uri       = node.getNodeValue();
				map.put(uri, shortName);
			}
		}
		return map;
	}
	
	
	/**
	 * Return true if the attributes contain an attribute with this name and value
	 * @return
	 */
	private static boolean matchAttrib(NamedNodeMap nnm, String name,String val){
		boolean found=false;
		for (int i=0 ; i<nnm.getLength() ; ++i) {
			Node node =  nnm.item(i);
			if (node.getNodeName().equals(name)){
				// An attribute with a null value never matches, even when val is empty.
				if (node.getNodeValue() != null){
					if (node.getNodeValue().equals(val)){
						found =true;
						break;
					}						
				}
			}
		}		
		return found;
	}
	

	/**
	 * Return true if this element contains all the given attributes (null names or values are skipped)
	 * @return
	 */
	private static boolean matchAttributes(Element el, String[] attribNames,String[] attribVals){
		boolean match=true;
		
		if(attribNames!=null){
			NamedNodeMap nnm = el.getAttributes();
			for(int i=0;i<attribNames.length;++i){
				String name=attribNames[i];
				// attribVals shorter than attribNames throws ArrayIndexOutOfBoundsException here.
				String val=attribVals[i];
				if(name!=null && val!=null){
					if(!matchAttrib(nnm, name, val)){
						match=false;
						break;
					}
				}
			}
		}
		return match;
	}
	

	

	/**
	 * This method finds the encoded \\uXXXX sequences in a char array and converts them to the characters they encode.
	 * @param unicode A char array containing encoded unicode elements. 
	 * @return A string with the encoded sequences converted into unicode.
	 */
	private static String toUnicode(char[] unicode) {
		
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<unicode.length; i++) {
			char c = unicode[i];
			if (c == '\\') {
				try{
					if (unicode[i+1]=='u') {
						// A backslash escaped by a preceding backslash is copied through
						// untouched, as are both backslashes.
						if (i == 0 || ((i > 0) && (unicode[i-1] != '\\'))) {
		
							String digits = "" + unicode[i+2] + unicode[i+3] + unicode[i+4] + unicode[i+5];
							Logger.log("Log", digits);
							// Non-hex digits throw NumberFormatException; the catch below then
							// copies the backslash as it is.
							int codepoint = Integer.valueOf(digits,16).intValue();							
							buf.append((char) codepoint);
							// Skips 'u' and the four digits; the loop's own increment passes the
							// last one.
							i += 5;
						} else
							buf.append(c);
					} else
						buf.append(c);
				}
				catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
					buf.append(c);				
				}
	
			} else {
				buf.append(c);
			}
		}
	
		return buf.toString();	
	}
	
	/**
	 * Concatenates the node values of all child nodes of an element, trims the result and decodes \\uXXXX sequences.
	 * @param parent
	 * @return
	 */
	public static String getText(Element parent) {
		NodeList textList = parent.getChildNodes();
		StringBuffer buf = new StringBuffer();
		if (textList != null) {
			for (int j=0; j<textList.getLength(); j++) {
				Node text = textList.item(j);
				// Child elements have no node value of their own (DOM gives null) and add nothing.
				if (text.getNodeValue() != null)
					buf.append(text.getNodeValue());
			}
		}

		String object = buf.toString();
		if (object != null) {
			// Trimming happens before decoding, so whitespace produced by an escape is kept.
			object = object.trim();
			char[] unicode = object.toCharArray();
			object = toUnicode(unicode);
		}

		return object;
	}
	
	/**
	 * Converts a list of Element's to a List of String's. If the list is empty, and empty list of String will be returned.
	 * Will never return null.
	 * @param list
	 * @return
	 */
	public static List<String> toStringList(List<Element> list) {
		List<String> slist = new ArrayList<String>();
		
		for (int i=0; i<list.size(); ++i) {
			slist.add(getText(list.get(i)));
		}
		
		return slist;
	}
	
	/**
	 * Locates all the elements that match criteria
	 * @param el The starting element
	 * @param elementPath The namespace \ element \ attribute location of each level
	 * @param level The current position in elementPath
	 * @param list The list containing all the found elements.
	 */
	private synchronized static void locate(Element el,PathElement[] elementPath,int level,List<Element> list) {
		// All levels matched: el is a result. An empty path returns the start element itself.
		if(level>(elementPath.length-1)){
			//found the child element; one reached through several matching ancestors is listed once
			if (!list.contains(el))
				list.add(el);
			return;
		}
		//else
		PathElement pathElement=elementPath[level];
		List<Node> children=new ArrayList<Node>();
		
		//get the simple (unqualified) element name
		String elementName=pathElement.getElementName();
		
		if(pathElement.getNameSpace()!=null){
			String nameSpace=pathElement.getNameSpace();
			// getElementsByTagName(NS) returns all descendants, so with searchAllDescendents a
			// node can be reached from more than one ancestor; the result keeps it once.
			if(androidOS<Build.VERSION_CODES.HONEYCOMB)
				children=StringUtils.toNodeList(el.getElementsByTagNameNS(nameSpace,elementName));
			else
			{
				children.addAll(XmlUtilNewApi.getChildNodes(el, pathElement));
			}
				
		}
		else{
			if(androidOS<Build.VERSION_CODES.HONEYCOMB){
				children=StringUtils.toNodeList(el.getElementsByTagName(elementName));
			}
			else
			{
				children.addAll(XmlUtilNewApi.getChildNodes(el, pathElement));
			}
				
		}
		
		
		for (int i=0; i<children.size(); i++) {
			Node child=children.get(i);
			
			/*check if the search is for 
			 --an immediate child of the parent element, or
			 --a descendent (at any level)
			*/
			if(!pathElement.isSearchAllDescendents()){
				// Skips matches that are not direct children; XmlUtilNewApi may also return el
				// itself, which is dropped here.
				if(!(child.getParentNode().equals(el))){
					continue;
				}
			}
			
			if(child instanceof Element){
				if(pathElement.getElementValue()!=null){
					// Compares the trimmed, decoded text, so padding in the document does not stop
					// a match.
					if(!(getText((Element)child).equals(pathElement.getElementValue()))){
						continue;
					}
				}
				String[] attribNames=pathElement.getAttribNames();
				// Null or empty names mean no attribute filter; getAttribValues is only read when
				// names are present.
				if(attribNames!=null){
					if(!(attribNames.length==0))
						if(!matchAttributes((Element)child,attribNames,pathElement.getAttribValues()))
							continue;
				}
				locate((Element)child, elementPath, level+1, list);
			}			
			
		}
	}
	
	
	/**
	 * Gets all Elements starting from the document element as base find path
	 * @param document The base Document
	 * @param elementPath the PathElements representing the elements on the path
	 * @return List<Elements> found or empty list(never null)
	 */
	public static List<Element> getElements(Document document,PathElement[] elementPath){	
		
		Element el=document.getDocumentElement();
		return getElements(el, elementPath);
		
	}
	
	/**
	 * Gets all Elements starting from the context element as base find path
	 * @param contextElement the context Element
	 * @param elementPath the PathElements representing the elements on the path
	 * @return List<Elements> found or empty list(never null)
	 */
	public static List<Element> getElements(Element contextElement,PathElement[] elementPath){
		List<Element> elList1=new ArrayList<Element>();
		locate(contextElement, elementPath, 0, elList1);
		
		return elList1;
	}
	
	private static void fillParents(List<Element> myElementList,List<Element> parentElementList) {
		for(int i=0;i<myElementList.size();i++){
			Element el=myElementList.get(i);
			// Throws ClassCastException if a found element's parent is the Document, which happens
			// when an empty path returns the root.
			Element parent=(Element) el.getParentNode();
			parentElementList.add(parent);
		}
	}
	
	/**
	 * Gets the parents of the Elements found from elementPath using the contextElement as base find path
	 * @param contextElement the Element to be used as base find path
	 * @param elementPath the PathElements representing the elements on the  path, the last PathElement is the wanted (stopping goal)
	 * @return List<Elements> parents found or empty List
	 */
	public static List<Element> getParentElements(Element contextElement,PathElement[] elementPath){
		List<Element> elList1=new ArrayList<Element>();
		locate(contextElement, elementPath, 0, elList1);
		List<Element> parentList=new ArrayList<Element>();
		fillParents(elList1,parentList);
		return parentList;
	}
	
	/**
	 * Gets the first Element found from elementPath using the document element as base
	 * @param document The base Document
	 * @param elementPath the PathElements representing the elements on the path, 
	 * the last PathElement is the wanted (stopping goal)
	 * @return Element or null if no element was found after search exhaustion
	 */
	public static Element getFirstElement(Document document,PathElement[] elementPath) {
		Element el=document.getDocumentElement();
		return getFirstElement(el, elementPath);
	}
	
	public static Element getFirstElement(Document document,PathElement pathElement) {
		Element el=document.getDocumentElement();
		return getFirstElement(el, new PathElement[]{pathElement});
	}
	
	/**
	 * Gets the first Element found from pathElement using the context element as base
	 * @param contextElement the Element to use as base find path
	 * @param pathElement The Path element of the Element(s) starting from the contextElement
	 * @return Element or null if no element was found after search exhaustion
	 */
	public static Element getFirstElement(Element contextElement,PathElement pathElement) {
			
		return 	getFirstElement(contextElement, new PathElement[]{pathElement});
	}
	
	public static Element getFirstElement(Element contextElement,PathElement[] elementPath) {
		List<Element> elList1=new ArrayList<Element>();
		locate(contextElement, elementPath, 0, elList1);
		Element elFound=null;
		if(elList1!=null){
			if(elList1.size()>0){
				elFound=elList1.get(0);
			}
		}
		
		return elFound;
	}
	
	/**
	 * Gets the element text at the position location 
	 * @param elements the Elements to pick from
	 * @param location Position in list (zero based) to get the String Element text value from
	 * @return the text, or null if location is out of range
	 */
	public static String getElementText(List<Element> elements, int location){
		String elTextValue=null;
		
		// A negative location passes this check and makes get throw IndexOutOfBoundsException.
		if(location>(elements.size()-1)){
			return null;
		}
		Logger.log("Log", "SUPER " + elements.get(location));
		elTextValue=getText(elements.get(location));
		return elTextValue;
	}
	
	/**
	 * Gets the element text at the position location 
	 * @param elements the Nodes to pick from
	 * @param location Position in list (zero based) to get the String Element text value from
	 * @return the text, or null if location is out of range
	 */
	public static String getElementText(NodeList elements, int location){
		String elTextValue=null;
		
		if(location>(elements.getLength()-1)){
			return null;
		}
		Element el=(Element)elements.item(location);
		elTextValue=getText(el);
		return elTextValue;
	}
	
	
	
	/**
	 * Gets the element text at the position location 
	 * @param contextElement The Node base
	 * @param nameSpace the namespace of the element to use in the search
	 * @param elementName the element name to find 
	 * @param location Position in list (zero based) to get the String Element text value from
	 * @return the text, or null if no element exists at location
	 */
	public static String getElementText(Node contextElement, String nameSpace, String elementName, int location){
		return getElementText((Element)contextElement,new PathElement(nameSpace, elementName, null, null, null),location);
	}
	public static String getElementText(Element contextElement, String nameSpace, String elementName, int location){
		return getElementText(contextElement,new PathElement(nameSpace, elementName, null, null, null),location);
	}

	public static String getElementText(Element contextElement, PathElement elementPath, int location) {
		List<Element> elements=getElements(contextElement, new PathElement[]{elementPath});
		String elementText=null;
		if(elements.size()!=0){
			// A negative location reaches get and throws.
			if((elements.size()-1)>=location){
				elementText=getText(elements.get(location));				
			}
		}
		return elementText;

	}
	
	
	public static String getElementText(Element contextElement, PathElement[] elementPath, int location) {
		List<Element> elements=getElements(contextElement, elementPath);
		String elementText=null;
		if(elements.size()!=0){
			if((elements.size()-1)>=location){
				elementText=getText(elements.get(location));				
			}
		}
		return elementText;

	}

	/**
	 * Get the namespace short name from document and uri.
	 * @param document		Get the namespace map from this document.
	 * @param uri			The namespace uri to look up.
	 * @return the short name of uri, or null if uri is not declared on the document element. 
	 */
	public static String getNamespace(Document document, String uri) {
		
		Map namespaces = getNamespaces(document);
		return (String)namespaces.get(uri);

	}

	/**
	 * Parse a stream and return the Document representation, or null if parsing fails.
	 */
	public static Document parse(InputStream input) throws ParserConfigurationException, SAXException, IOException {
		Document document;
		try {
			document = documentBuilder.parse(input);
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
		return document;
	}
	
	
	
	/**
	 * Parse a file and return the Document representation.
	 */
	public static Document parse(File file) throws ParserConfigurationException, SAXException, IOException {		
		Logger.log("Log", "namespace aware ? "+documentBuilder.isNamespaceAware());
		return documentBuilder.parse(file);
	}

	
	/**
	 * Parse an xml string and return a Document, or null if data is null.
	 */
	public static Document parse(String data) throws ParserConfigurationException, SAXException, IOException {
		if (data == null) {
			return null;
		}
		Reader in = new StringReader(data);
		try{
			InputSource is = new InputSource();
			is.setCharacterStream(in);
			// Ignored for a character stream, because the characters are already decoded.
			is.setEncoding("UTF-8");
			return documentBuilder.parse(is);
		}finally{
			// Closes the reader even when parsing throws.
			in.close();
		}
	}
	
	/**
	 * If el contains Element children return true else false
	 * @param el
	 * @return boolean
	 */
	public static boolean hasChildElements(Element el){
		boolean yes = false;
		
		NodeList nl = el.getChildNodes();
		for (int i=0; i<nl.getLength(); ++i) {
			if (nl.item(i) instanceof Element) {
				yes = true;
				break;
			}
		}
		
		return yes;
	}

}
