/*
 * A single static flag shared by all code in the process; TestBase sets it back to false before
 * every test.
 */
package com.view;

public class PrintLog {
	/** Set by Begin when the PrintLog marker file is on external storage. */
	public static boolean PrintLog = false;
}
