/*
 * Holds the cloud-to-device message permission name declared for the library package.
 */
package com.welnerel.iwatch.library;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.welnerel.GetIWatch.permission.C2D_MESSAGE";
	}
}
