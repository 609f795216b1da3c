/*
 * Holds the custom cloud-to-device message permission name for this package.
 */
package com.welnerel.iWatchTravisCounty;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.welnerel.iWatchTravisCounty.permission.C2D_MESSAGE";
	}
}
