/*
 * Holds the custom CLOCK_ALERT permission name as a string constant.
 */
package com.zalvedor;

public final class Manifest {
	public static final class permission {
		public static final String CLOCK_ALERT = "com.zalvedor.permission.CLOCK_ALERT";
	}
}
