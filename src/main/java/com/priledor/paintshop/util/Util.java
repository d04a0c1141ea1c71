package com.priledor.paintshop.util;

import android.util.Log;

import com.common.utils.Logger;

import java.util.Arrays;
import java.util.Calendar;

public class Util {

	public static final String INFO_EXTENSION = ".pei";
	public static final String IMAGE_EXTENSION = ".png";
	public static final String LAYER_EXTENSION = ".pel";
	
	public static final String LAYER_FOLDER = "/paint_easy_layers";
	
	public static final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", 
		"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	public static final String OPERATION_OPEN = "OperationOpen";
	public static final String OPERATION_SAVE = "OperationSave";
	
	public static final int INTENT_BROWSER = 11;
	public static final int INTENT_LAYERS = 12;
	public static final int INTENT_NEW_SCREEN = 13;
	public static final int INTENT_BRUSH_SIZE = 14;
	public static final int INTENT_BRUSH_STYLE = 15;
	public static final int INTENT_SETTINGS = 16;
	public static final int INTENT_SHOW_TOOLBAR = 17;
	public static final int INTENT_SHAPES = 18;
	public static final int INTENT_AD_CHOICE = 19;
	
//Define an array of unicode code points of html character entities, sorted for binarySearch.  
 static final int[] unicode = new int[] {128, 161, 171, 187, 191, 193, 201, 
 							205, 209, 211, 218, 220, 225, 233, 
 							237, 241, 243, 250, 252, 8359 };
 	
	 public static String toHtml( String str ) {
		    StringBuffer sBuf = new StringBuffer();
		    //Convert  string to array of characters.  
		    char[] chars = str.toCharArray();
		    //Check for each character, is its match is found in array of unicodes or not.
		    for(int i=0; i<chars.length; i++){
		      char c = chars[i];
		      //If match is found, represend it as html character entity
		      //otherwise represent it as a plain text
		      if(Arrays.binarySearch(unicode, c) >= 0){
		        sBuf.append("&#x");
		        // The hex digits are lowercase with no leading zeros. For example, 233 becomes
		        // "&#xe9;".
		        sBuf.append(Integer.toHexString(c));  
		        sBuf.append(";");	  
		      } else {
		        // This passes the whole string and the index, not just c, because deciding whether
		        // '&' starts an entity means looking ahead for ';', ' ' and '&'.
		        sBuf.append(checkForAmpersand(str, i));
		      }
		    }

		    return sBuf.toString();
		  }

	 /**
	  * checking for & ( ampersand ). this character cant exist as a single
	  */
	 private static String checkForAmpersand(String source, int i) {
		 // '&' is kept as it is only when a ';' follows before any space or other '&', so "&amp;"
		 // stays unchanged. A trailing '&', or "a & b;", becomes "&amp;".
		 char c = source.charAt( i );
		 if ( c == '&') {
			 Log.i( "checking" , "c is & now " + c);
			 if ( ( i + 1 ) >= source.length()) {
				 return "&amp;";
			 }
			 int nextSpace = source.indexOf( ' ' , i + 1 );
			 int nextSemiColon = source.indexOf( ';' , i + 1 );
			 int nextAmpersand = source.indexOf( '&', i + 1);
			 if ( nextSemiColon == -1 ) {
				 return "&amp;";
			 }
			 if ( ( nextSpace != -1 && nextSpace < nextSemiColon ) || ( nextAmpersand != -1 && nextAmpersand < nextSemiColon ) ) {
				 //a space or another ampersand comes before the next semicolon
				 //so, this must be a single instance of &
				 return "&amp;";
			 }
		 }
		 return String.valueOf( source.charAt( i ) );
	}

	/**
	  * Interpret string as a boolean. if string is null return false.
	  * 'true' will be interpreted as true string. else false. Also if
	  * string is not a proper string boolean then false will be returned.
	  */
	  public static boolean getBoolean( String string ) {
		  if ( string == null ) {
			  return false;
		  }
		  // Boolean.valueOf ignores case, so "TRUE" and "True" both give true. Any other text
		  // gives false.
		  return Boolean.valueOf( string ).booleanValue();
	  }

	  /**
	   * Will interpet string as int. If cant be interpeted -1 will be
	   * returned
	   */
	  public static int getInt( String string ) {
		  // Trimming here matches isInt, so " 42 " parses as 42. A real -1 in the input can't be
		  // told apart from the failure value.
		  if ( isInt( string )) {
			  return Integer.parseInt( string.trim() );
		  }
		  return -1;
	  }

	  /**
	   * Will interpet string as double. If cant be interpeted -1 will be
	   * returned
	   */
	  public static double getDouble( String string ) {
		  double returnDouble = -1;
		  try  {
			  // A null string makes parseDouble throw NullPointerException, which this catch does
			  // not handle. Malformed text returns -1 and prints a stack trace.
			  returnDouble = Double.parseDouble( string );
		  }  catch ( NumberFormatException nfe )  {
			  nfe.printStackTrace();
		  }

		  return returnDouble;
	  }

	  /**
	   * Whether a string is integer or not.
	   */
	  public static boolean isInt( String intString ) {
		  boolean retValue = false;
		  if (intString != null) {
			  // Remove all leading and trailing spaces.
			  String value = intString.trim();
			  // Each failed parse prints a stack trace, so calling this on ordinary non-numeric
			  // input adds noise to the log.
			  try  {
				  // First try to parse as integer
				  Integer.parseInt( value );
				  retValue = true;
			  } catch ( NumberFormatException nfe ) {
				  nfe.printStackTrace();
			  }
		  }
		  return retValue;
	  }

	  public static String getPicasaUrl() {
		  Calendar rightNow = Calendar.getInstance();
		  int thisMonth = rightNow.get( Calendar.MONTH );
		  // Calendar.MONTH is 0-based (January = 0), which matches the index into months.
		  String monthStr = months[ thisMonth ];
		  int thisYear = rightNow.get( Calendar.YEAR );
		  Logger.log( "This month: " + monthStr+ " Year:" + thisYear);
		  final String TOP_PICS_BASE_URL =
		   "http://picasaweb.google.com/sample.album/";
		  // The result has the form base + "Mar_2015#", built from the current month and year.
		  return TOP_PICS_BASE_URL + monthStr + "_"
			 + thisYear + "#";
	  }

	  
}
