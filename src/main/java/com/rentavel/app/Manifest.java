/*
 * Declares the app's custom JPUSH_MESSAGE permission name as a constant.
 */
package com.rentavel.app;

public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.rentavel.app.permission.JPUSH_MESSAGE";
	}
}
