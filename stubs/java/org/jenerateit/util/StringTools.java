/*
 * Stand-in for the StringTools class of an outside utility library that can't be had here.
 * It holds only the one method that CloudConnector calls.
 */
package org.jenerateit.util;

/**
 * String helpers.
 */
public class StringTools {

	/**
	 * Check if the given string holds text.
	 * @param s the string to check
	 * @return <code>true</code> if the string is not <code>null</code> and holds a character
	 * that is not white space
	 */
	public static boolean isText(String s) {
		return s != null && !s.isBlank();
	}
}
