// Stand-in for Umeng update: an update check finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	static boolean sOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		// no newer version: nothing to offer
	}
}
