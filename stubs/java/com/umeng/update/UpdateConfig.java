// Stand-in for Umeng update: its debug switch.
package com.umeng.update;

public class UpdateConfig {
	static boolean sDebug;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
}
