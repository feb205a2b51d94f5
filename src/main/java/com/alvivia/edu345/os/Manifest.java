/*
 * Holds the name of a custom permission as a string constant.
 */
package com.alvivia.edu345.os;

public final class Manifest {
	public static final class permission {
		public static final String os="getui.permission.GetuiService.com.alvivia.edu345.os";
	}
}
