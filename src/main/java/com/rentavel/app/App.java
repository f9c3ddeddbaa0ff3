/*
 * Formats the current local time as text, once in a readable form and once as a digits-only stamp
 * for file names.
 */
package com.rentavel.app;

import java.text.SimpleDateFormat;
import java.util.Date;

public class App {

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// 用于文件名的时间戳
	public static String getCurrentTimeFile() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
