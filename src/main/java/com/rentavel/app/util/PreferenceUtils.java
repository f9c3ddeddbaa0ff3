/*
 * Reads and writes the app's settings in one private SharedPreferences file, with one getter and
 * setter per key and a clear that wipes all of them. Every method reopens the file by name and
 * holds the class lock for its single read or write. Setters commit synchronously inside that
 * lock, so a value is on disk when the setter returns. The lock covers only one call at a time, so
 * a caller's read followed by a write is not atomic as a pair.
 */
package com.rentavel.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序设置保存的偏好设置
 */
public class PreferenceUtils {
	
	/**
	 * Name of the file every method opens; if it changes, every getter falls back to its default.
	 */
	public static final String SHAREDPREFERENCE_NAME = "dhms_presence";
	/**
	 * Keys within that file. Reading a key with a different type than it was stored with throws a
	 * ClassCastException.
	 */
	public static final String OPEN_NOTICE_NUM = "open_notice_num";
	public static final String VIP_NOTICE_NUM = "vip_notice_num";
	public static final String WELCOME_NOTICE_NUM = "welcome_notice_num";
	
	public static final String REG_TIME = "reg_time";
	public static final String VOICE_NUM = "voice_num";
	public static final String SHOW_CALL_SCREEN = "show_call_screen";
	
	public static final String CALL_RECORD_STATUS_TIME = "call_record_status_time";
	public static final String CALL_RECORD_DURATION = "call_record_duration";
	public static final String CALL_RECORD_RANK = "call_record_rank";
	
	public static final String SYS_VOICE_SYNC_TIME = "sys_voice_sync_time";

	/**
	 * Returns 0 until a value has been stored.
	 */
	public static int getOpenNoticeNum(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getInt(OPEN_NOTICE_NUM, 0);
		}
	}
	
	public static void setOpenNoticeNum(Context cxt, int num) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(OPEN_NOTICE_NUM, num);
			// commit finishes before the lock is released, so a getter called after this setter
			// returns sees the new value.
			editor.commit();
		}
	}
	
	public static int getVipNoticeNum(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getInt(VIP_NOTICE_NUM, 0);
		}
	}
	
	public static void setVipNoticeNum(Context cxt, int num) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(VIP_NOTICE_NUM, num);
			editor.commit();
		}
	}
	
	public static int getWelcomeNoticeNum(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getInt(WELCOME_NOTICE_NUM, 0);	
		}
	}
	
	public static void setWelcomeNoticeNum(Context cxt, int num) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(WELCOME_NOTICE_NUM, num);
			editor.commit();
		}
	}
	
	/**
	 * The registration time is kept as an int, unlike the long call-record times below.
	 */
	public static int getRegTime(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getInt(REG_TIME, 0);
		}
	}
	
	public static void setRegTime(Context cxt, int time) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(REG_TIME, time);
			editor.commit();
		}
	}
	
	/**
	 * Defaults to 1 rather than 0 when nothing is stored.
	 */
	public static int getVoiceNum(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getInt(VOICE_NUM, 1);
		}
	}
	
	public static void setVoiceNum(Context cxt, int num) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(VOICE_NUM, num);
			editor.commit();
		}
	}
	
	/**
	 * Returns false until setShowCallScreen has stored a value.
	 */
	public static boolean showCallScreen(Context cxt) {
		synchronized(PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getBoolean(SHOW_CALL_SCREEN, false);
		}
	}
	
	public static void setShowCallScreen(Context cxt, boolean show) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SHOW_CALL_SCREEN, show);
			editor.commit();
		}
	}
	
	/**
	 * The long values default to 0 when unset.
	 */
	public static long getCallRecordStatusTime(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getLong(CALL_RECORD_STATUS_TIME, 0);
		}
	}
	 
	public static void setCallRecordStatusTime(Context cxt, long time) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(CALL_RECORD_STATUS_TIME, time);
			editor.commit();
		}
	}
	
	public static long getCallRecordDuration(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getLong(CALL_RECORD_DURATION, 0);
		}
	}
	
	public static void setCallRecordDuration(Context cxt, long time) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(CALL_RECORD_DURATION, time);
			editor.commit();
		}
	}
	
	public static long getCallRecordRank(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getLong(CALL_RECORD_RANK, 0);
		}
	}
	
	public static void setCallRecordRank(Context cxt, long rank) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(CALL_RECORD_RANK, rank);
			editor.commit();
		}
	}
	
	/**
	 * Read by TimeUtils.isSysVoicesExpired, where the unset default of 0 makes the first check
	 * report expiry.
	 */
	public static long getSysVoiceSynTime(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			return sp.getLong(SYS_VOICE_SYNC_TIME, 0);
		}
	}
	
	/**
	 * Written by TimeUtils.isSysVoicesExpired each time it reports expiry.
	 */
	public static void setSysVoiceSyncTime(Context cxt, long time) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(SYS_VOICE_SYNC_TIME, time);
			editor.commit();
		}
	}
	
	/**
	 * Removes every key in the file, so each getter then returns its default: 0, 1 for the voice
	 * number, or false.
	 */
	public static void clear(Context cxt) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = cxt.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		}
	}
	
}
