/*
 * Intent extra key and its two integer values for video orientation.
 */
package com.eltanix.bf_ui;

public class LocalVideoOrientations
{
	public static final String EXTRA_ORIENTATION = "orientation_extra";
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
}
