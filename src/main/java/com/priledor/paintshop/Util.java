package com.priledor.paintshop;

import android.util.Log;

import java.util.Arrays;

public class Util {
	
	public final static String[] months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"}; 
	// sorted, as Arrays.binarySearch needs
	static final int [] unicode = new int[] { 128, 161, 171, 187, 191, 193, 201, 205, 209, 211,
		218, 220, 225, 233, 237, 241, 243, 250, 252, 8359 };
	
	/**
	 * Characters found in the table are written as hex character references. Any other character
	 * goes through the ampersand check.
	 */
	public static String toHtml(String s) {
		StringBuffer sBuf = new StringBuffer();
		char[] chars = s.toCharArray();
			for (int i = 0; i < chars.length; i++) {				
				char c = chars[i];
				if (Arrays.binarySearch(unicode, c) >= 0) {						
					sBuf.append("&#x");
					// Lowercase hex without padding: char 0xE9 becomes "&#xe9;".
					sBuf.append(Integer.toHexString(c));
					sBuf.append(";");
				} else
					sBuf.append(checkForAmpersand(s, i));
	     }
		return sBuf.toString();
	}

	// Escapes a '&' unless it looks like the start of an entity (a ';' follows before any space or '&').
	private static String checkForAmpersand(String source, int indexAt) {
		char c = source.charAt(indexAt);
		if(c == '&') {
			Log.i("checking", "c is & now " + c);
			// A trailing '&' cannot begin an entity, so it is always escaped.
			if(indexAt + 1 >= source.length()) 
				return "&amp;";
			// All three searches start after the '&'. An earlier ';' alone keeps the '&' as
			// written, as in "&amp;".
			int space = source.indexOf(' ', indexAt + 1);
			int semi = source.indexOf(';', indexAt + 1);
			int amp = source.indexOf('&', indexAt + 1);
			if(semi == -1) 
				return "&amp;";
			if((space != -1 && space < semi) || (amp != -1 && amp < semi)) 
				return "&amp;";
		}
				
		return String.valueOf(source.charAt(indexAt));
	}
}
