/*
 * Collects elements at or below a context element whose name, minus the prefix bound to the path
 * element's namespace, equals its element name. Matching children are kept without searching
 * inside them; non-matching children are searched recursively.
 */
package com.common.xmlutil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtilNewApi {
	
	public static List<Node> getChildNodes(Element contextElement,PathElement pathElement){
		Element el=contextElement;
		List<Node> elementList=null;
		
		// A null context element gives null, not an empty list.
		if(el==null){
			return elementList;
		}
			
			
		String prfx=el.lookupPrefix(pathElement.getNameSpace());
		elementList=new ArrayList<Node>();
			
		//the context element itself may match
		String elName=el.getNodeName();
    	elName=elName.replace(prfx+":","");
			
		if(elName!=null)
			if(elName.equals(pathElement.getElementName())){
					elementList.add(el);
			}
			
		NodeList nl1 = el.getChildNodes();
		//collect matching children, descending into non-matching ones
		for (int i = 0; i < nl1.getLength(); i++) {
			Node nd1 = nl1.item(i);
				
   			if(nd1 instanceof Element){

   				prfx=nd1.lookupPrefix(pathElement.getNameSpace());
   				String elName1=nd1.getNodeName();
   				elName1=elName1.replace(prfx+":","");

   				// A match stops descent here, so a same-named element nested inside a match is not
   				// returned.
   				if(elName1.equals(pathElement.getElementName())){
   						elementList.add(nd1);
   				}
   				else{
   					if(nd1.hasChildNodes()){
   						el=(Element)nd1;
   						elementList.addAll(XmlUtilNewApi.getChildNodes(el,pathElement));
   					}
   				}
   			}
		}

		return elementList;
	}
	
}
