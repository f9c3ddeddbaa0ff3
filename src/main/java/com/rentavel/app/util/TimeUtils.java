/*
 * Day and duration helpers that work in the device's default time zone, plus a seven-day expiry
 * check over the sync time stored by PreferenceUtils.
 */
package com.rentavel.app.util;

import android.content.Context;

import java.sql.Timestamp;
import java.util.Calendar;

public class TimeUtils {
	/**
     * 判断两个时间是否是同一天
     */
	public static boolean isSameDate(long d1, long d2){
		boolean result = false;
		Timestamp d1t = new Timestamp(d1);
		Timestamp d2t = new Timestamp(d2);
		if(d1t != null && d2t != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(d1t);
			int d1Y = cal.get(Calendar.YEAR);
			int d1M = cal.get(Calendar.MONTH);
			int d1D = cal.get(Calendar.DAY_OF_MONTH);
			cal = Calendar.getInstance();
			cal.setTime(d2t);
			int d2Y = cal.get(Calendar.YEAR);
			int d2M = cal.get(Calendar.MONTH);
			int d2D = cal.get(Calendar.DAY_OF_MONTH);
			result = d1Y == d2Y && d1M == d2M && d1D == d2D;
		}
		return result;
	}
	
	/**
	 * Half-open range: from the start of last's day up to, but not including, the start of
	 * now's day.
	 */
	public static boolean isValidTime(long time, long last, long now){
		// With last and now on consecutive days, only times on last's day pass.
		return time >= startTimeOfDay(last)
				&& time < startTimeOfDay(now);
	}
	
	/**
	 * Zeroes the time fields of the local date, so 14:30 local gives 00:00 of that day.
	 */
	public static long startTimeOfDay(long time){
		long result = 0;
		Timestamp d1t = new Timestamp(time);
		if(d1t != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(d1t);
			int d1Y = cal.get(Calendar.YEAR);
			int d1M = cal.get(Calendar.MONTH);
			int d1D = cal.get(Calendar.DAY_OF_MONTH);
			cal.set(d1Y, d1M, d1D, 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			result = cal.getTimeInMillis();
		}
		
		return result;
	}
	
	/**
	 * 将秒转换成时分秒
	 */
	public static String TimeFormat(long time)
	{
		String d = "";
		long hour = 0;
		long minute = 0;
		
		long second = 0;
		// 3725 seconds give 1小时2分5秒, 3600 gives 1小时 with zero parts left out, and 0 gives 0秒.
		hour = time / 3600;
		minute = time % 3600 / 60;
		second = time % 60;
		
		d = (hour == 0? "" : hour + "小时") + (minute == 0? "" : minute + "分")
				+ (second == 0? "" : second + "秒") + ((hour == 0 && minute == 0 && second == 0) ? "0秒" : "");
		
		return d;
	}
	
	/**
	 * 判断系统提示音是否过期
	 */
	public static boolean isSysVoicesExpired(Context cxt) {
		// Seven days in milliseconds is 604800000, which still fits an int before it is widened to
		// long.
		long timeLong = 7 * 24 * 3600 * 1000;
		long now = System.currentTimeMillis();
		long last = PreferenceUtils.getSysVoiceSynTime(cxt);
		// Reporting expiry also stores now, so later calls return false for the next seven days.
		if(now - last >= timeLong){
			PreferenceUtils.setSysVoiceSyncTime(cxt, now);
			return true;
		}
		
		return false;
	}
}
