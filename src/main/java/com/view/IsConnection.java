/*
 * Reads the server root from a system property at call time; TestBase sets it to a local port and
 * clears it before every test.
 */
package com.view;

public class IsConnection {
	/** The SDK server's root URL, from the system property com.view.server; "" when unset. */
	public static String isHttpConnection() {
		return System.getProperty("com.view.server", "");
	}
}
