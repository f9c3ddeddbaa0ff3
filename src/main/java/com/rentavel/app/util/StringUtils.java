/*
 * String checks for empty text, email and mobile numbers, integer parsing with a default, and
 * friendly_time2, which turns a timestamp into a short relative label using TimeUtils.isSameDate.
 */
package com.rentavel.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	private final static Pattern emailer = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	/**
	 * "13800000000" matches, while "1380000000" (10 digits) or a leading 2 fails.
	 */
	private final static Pattern phoner = Pattern.compile("^1\\d{10}$");

	/**
	 * null、空串或只含空白时为true
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && emailer.matcher(email).matches();
	}

	/**
	 * 11位数字且以1开头
	 */
	public static boolean isMobliePhone(String phone) {
		return phone != null && phoner.matcher(phone).matches();
	}

	/**
	 * Surrounding spaces are trimmed, so " 42 " gives 42; null, inner spaces or non-digits give
	 * defValue.
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 今天/昨天 HH:mm、MM-dd HH:mm（今年）或 yyyy-MM-dd HH:mm；
	 * 解析不了时原样返回
	 */
	public static String friendly_time2(String sdate) {
		if (isEmpty(sdate)) {
			return "";
		}
		Date time;
		try {
			// Replacing 'T' lets an ISO-style value with a T between date and time parse like one
			// with a space.
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate.replace('T', ' '));
		} catch (ParseException e) {
			return sdate;
		}
		Calendar cal = Calendar.getInstance();
		// The current year is saved before cal is shifted back a day and later reset to the parsed
		// time.
		int year = cal.get(Calendar.YEAR);
		String hm = new SimpleDateFormat("HH:mm").format(time);
		if (TimeUtils.isSameDate(time.getTime(), cal.getTimeInMillis())) {
			return "今天 " + hm;
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		if (TimeUtils.isSameDate(time.getTime(), cal.getTimeInMillis())) {
			return "昨天 " + hm;
		}
		// cal is reused to read the parsed time's year for comparison with the saved one.
		cal.setTime(time);
		if (cal.get(Calendar.YEAR) == year) {
			return new SimpleDateFormat("MM-dd HH:mm").format(time);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}
}
