package com.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringUtils {

	public static boolean isInteger(String value) {
		return FormatUtil.isParsableInt(value);
	}

	/**
	 * A null NodeList gives an empty list rather than null.
	 */
	public static List<Node> toNodeList(NodeList nodeList) {
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
			nodes.add(nodeList.item(i));
		}
		return nodes;
	}

	/**
	 * @return "" for null, else the value itself
	 */
	public static String nullCheck(String value) {
		return value == null ? "" : value;
	}

	/**
	 * @return the value as a float, 0 for null or not a number
	 */
	public static float getFloat(String value) {
		try {
			// Padded numbers such as " 2.5 " still parse. A null value throws inside the try and
			// yields 0.
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param roundUp rounds half up when true, else cuts the further digits off
	 * @return the value with one decimal ("3.456" gives "3.5"), or null for null or not a number
	 */
	public static String getFormattedDecimal(String value, boolean roundUp) {
		try {
			// With roundUp false, "3.456" gives "3.4". Exponent forms such as "1E+2" are accepted
			// and give "100.0".
			return new BigDecimal(value.trim()).setScale(1, roundUp ? RoundingMode.HALF_UP : RoundingMode.DOWN)
					.toPlainString();
		} catch (Exception e) {
			return null;
		}
	}
}
