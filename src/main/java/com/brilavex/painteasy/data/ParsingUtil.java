/*
 * Turns the service's XML reply into a list of PaintData. The root Status text is read as an int
 * and defaults to 0 when it is missing or not numeric. A negative status yields null, and so does
 * any exception while parsing. Otherwise, each Paintings/Paint element with a non-empty PaintID
 * becomes one PaintData holding its rating and view texts. A reply with no such elements yields an
 * empty list.
 */
package com.brilavex.painteasy.data;

import com.common.utils.FormatUtil;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParsingUtil {
	
	public static List<PaintData> parsePaintingResponse( String responseStr ) {
		List<PaintData> paintingList = new ArrayList<PaintData>();
		try {
			Document document = XmlParserUtil.parse( responseStr );
			XmlParserUtil.getElementText( document.getDocumentElement() , new PathElement[] {
					new PathElement( null, "CustomerId", null, null, null ) } , 0 );
			
			String status = XmlParserUtil.getElementText(document.getDocumentElement() , new PathElement[] {
					new PathElement( null, "Status", null, null, null ) },  0 );
		
			// Because this defaults to 0, a missing or non-numeric Status counts as success: "-1"
			// gives null, while "abc" goes on to build the list.
			int statusCode = 0;
			if ( FormatUtil.isParsableInt( status )) {
				statusCode = Integer.parseInt( status );
			}
			if ( statusCode < 0 ) {
				paintingList = null;
			} else {
				List<Element> paintingListElements = XmlParserUtil.getElements( document.getDocumentElement(),
						new PathElement[] { new PathElement( null, "Paintings", null, null, null ),
						        new PathElement( null, "Paint", null, null, null ) });
				if ( paintingListElements != null && paintingListElements.size() > 0 ) {
					for ( Element element : paintingListElements ) {
						String paintId = XmlParserUtil.getElementText( element , new PathElement[] {
								new PathElement( null, "PaintID", null, null, null ) }, 0 );
						// A Paint entry without an id is dropped instead of being built with an
						// empty key.
						if ( paintId == null ||  paintId.length() < 1 ) {
							continue;
						}
						PaintData paintData = new PaintData( paintId );
						// Child texts are stored unparsed, as strings, exactly as the XML helper
						// returns them.
						paintData.setAveargeRating( XmlParserUtil.getElementText( element ,
								new PathElement[] { new PathElement( null, "AveargeRating", null, null, null ) }, 0 ));
						paintData.setTotalRating( XmlParserUtil.getElementText( element ,
								new PathElement[] { new PathElement( null, "TotalRating", null, null, null ) }, 0 ));
						paintData.setTotalViews( XmlParserUtil.getElementText( element ,
								new PathElement[] { new PathElement( null, "TotalViews", null, null, null ) }, 0 ));
						paintData.setCustomerRating( XmlParserUtil.getElementText( element ,
								new PathElement[] { new PathElement( null, "CustomerRating", null, null, null ) }, 0 ));
						paintingList.add( paintData );
					}
					
				}
			} 
		} catch (Exception e) {
				// Any failure, including malformed XML, is printed and becomes a null result, the
				// same signal a negative status gives.
				e.printStackTrace();
				paintingList = null;
		}
		return paintingList;
	}
}
