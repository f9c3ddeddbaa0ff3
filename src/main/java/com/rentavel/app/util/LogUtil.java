/*
 * Passes error logs to android Log only while the static isDebug is true, which starts false.
 */
package com.rentavel.app.util;

import android.util.Log;

/**
 * 日志工具：只在调试版输出
 */
public class LogUtil {
	public static boolean isDebug = false;

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}
}
