package com.quaredex.xedrm.api.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Utility
 */
public class Util {

	/**
	 * Numeric check: an optional minus and digits, such as "0" or "-100"
	 * 
	 * @param str text
	 * @return true if numeric, otherwise false (null too)
	 */
	public static boolean isNumeric(String str) {
		// The whole string must match, so "", "+5", "1.0" and " 1" are false. There is no length
		// limit, so a true result may still overflow int or long.
		return str != null && str.matches("-?\\d+");
	}

	/**
	 * Returns the stack trace as text
	 * 
	 * @param e Throwable
	 * @return stack trace
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Joins the values with commas
	 * 
	 * @param values values
	 * @return "a,b,c", "" for null or empty
	 */
	public static String toMutivalue(List<String> values) {
		if (values == null || values.isEmpty()) {
			return "";
		}
		// Commas inside values are not escaped, so such values can't be split back apart.
		return String.join(",", values);
	}
}
