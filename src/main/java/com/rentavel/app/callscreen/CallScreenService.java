/*
 * Runs in the background to show a full-screen overlay during incoming calls and to report call
 * usage to the server. A broadcast receiver follows phone-state changes. It adds the overlay on
 * the first ringing state of a call when the preference allows it, and removes it on idle. A
 * worker thread, started in onCreate and interrupted in onDestroy, adds up call-log durations
 * since the last stored sync time and sends the total through AppContext. It then stores the
 * status the server returns in preferences.
 */
package com.rentavel.app.callscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.TimeUtils;

public class CallScreenService extends Service {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowManagerParams;

	/**
	 * True from the first ringing or off-hook state until idle, so repeated ringing broadcasts
	 * within one call show the overlay at most once, and a ring that arrives while already
	 * off-hook shows none.
	 */
	private boolean sIsRinging = false;
	private String mNumber;
	private CallScreenView mCallScreenView = null;
	/**
	 * Tracks whether mCallScreenView is attached to the window manager, so each addView is matched
	 * by one removeView.
	 */
	private boolean mShow = false;
	private Thread mSyncThread;

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mReceiver, filter);
		
		// Loops once every 15 minutes until onDestroy interrupts it. New status is stored only after
		// a successful sync, so a failed sync is retried on the next pass. An AppException skips
		// straight to the sleep.
		mSyncThread = new Thread(){
			@Override
			public void run() {
				while (true) {
					try {
						// A stored time of 0 means no status has been saved yet, so the server
						// status is fetched first to give last a real starting point.
						if (PreferenceUtils.getCallRecordStatusTime(CallScreenService.this) == 0) {
							saveCallRecordStatus();
						}
						long last = PreferenceUtils
								.getCallRecordStatusTime(CallScreenService.this);
						long now = System.currentTimeMillis();
						// Syncs only when TimeUtils.isSameDate puts the stored time and now on
						// different dates and now is later; e.g. last at 23:50 one day and now at
						// 00:05 the next qualifies, while two times on the same day wait for a
						// later pass.
						if (!TimeUtils.isSameDate(last, now) && now > last) {
							// 增量
							long increasement = getCallDurationIncreasement(last,
									now);
							// -1: 通话记录读取失败，不同步，下次再试
							if (increasement >= 0) {
								Result result = syncCallRecordStatus(increasement);
								if (result.OK()) {
									// 同步成功
									saveCallRecordStatus();
								}
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
					try {
						// If onDestroy interrupts while a sync is running rather than during this
						// sleep, the thread's interrupt flag stays set and this sleep throws at
						// once, so the loop still ends.
						sleep(15 * 60 * 1000);
					} catch (InterruptedException e) {
						// 服务已销毁
						break;
					}
				}
			}
		};
		mSyncThread.start();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mSyncThread.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Outgoing-call broadcasts are received but ignored; for phone-state broadcasts the
			// state is read from TelephonyManager rather than from the intent.
			if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// Overwritten on every phone-state broadcast, so getNumber returns whatever the
				// latest one carried, which may be null.
				mNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				TelephonyManager tManager = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
				switch(tManager.getCallState()){
					case TelephonyManager.CALL_STATE_IDLE:
						// 挂电话时也没有呼入号码
						sIsRinging = false;
						hideCallScreenView();
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						// 来电响铃时显示来电界面
						if (!sIsRinging) {
							sIsRinging = true;
							if (PreferenceUtils.showCallScreen(CallScreenService.this)) {
								showCallScreenView();
							}
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (!sIsRinging) {
							sIsRinging = true;
						}
						break;
				}
			}

		}
	};
	
	private CallRecordStatus getCallRecordStatus() throws AppException {
		AppContext ac = (AppContext)getApplication();
		return ac.getCallRecordStatus();
	}
	
	private Result syncCallRecordStatus(long duration) throws AppException {
		AppContext ac = (AppContext)getApplication();
		return ac.syncCallRecordStatus(duration);
	}
	
	// 获取指定时间段的通话时间
	private long getCallDurationIncreasement(long last, long now) {
		// Scans the whole call log and adds up durations whose date TimeUtils.isValidTime accepts
		// for [last, now]. Any exception, or no cursor, discards the partial sum and returns -1.
		long duration = 0;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					CallLog.Calls.CONTENT_URI, new String[] { Calls.NUMBER,
							Calls.DURATION, Calls.TYPE, Calls.DATE, }, null,
					null, Calls.DEFAULT_SORT_ORDER);
			boolean iscontinue = cursor.moveToFirst();
			while (iscontinue) {
				int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
				if (type == 5) {
					type--;
				}
				long callDuration = cursor.getLong(cursor
						.getColumnIndex(Calls.DURATION));
				long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
				// DURATION is in seconds, so two calls of 60 and 125 seconds inside the window add
				// 185 to the total.
				if (TimeUtils.isValidTime(date, last, now)) {
					duration += callDuration;
				}
				iscontinue = cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			duration = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return duration;
	}
	
	/**
	 * Copies total time, last sync time and rank from the server status into preferences; a null
	 * status or AppException leaves them unchanged, so a stored time of 0 stays 0 and is fetched
	 * again on the next pass.
	 */
	private void saveCallRecordStatus(){
		CallRecordStatus crs = null;
		try {
			crs = getCallRecordStatus();
			if (crs != null) {
				PreferenceUtils.setCallRecordDuration(CallScreenService.this,
						crs.getTotalTime());
				PreferenceUtils.setCallRecordStatusTime(CallScreenService.this,
						crs.getLastSynTime());
				PreferenceUtils.setCallRecordRank(CallScreenService.this,
						crs.getRank());
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	private void showCallScreenView() {
		// The mShow guard matters because adding a view that is already attached makes
		// WindowManager throw.
		if (!mShow) {
			mShow = true;
			if (null == mCallScreenView) {
				mCallScreenView = new CallScreenView(this);
			}

			if (mWindowManagerParams == null) {
				mWindowManagerParams = new WindowManager.LayoutParams();
			}
			// A TYPE_PHONE window at the top-left that matches the parent in both directions, so
			// the overlay covers the whole screen, held in portrait with the soft keyboard hidden.
			mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mWindowManagerParams.format = PixelFormat.TRANSLUCENT;
			mWindowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowManagerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowManagerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mWindowManagerParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
			mWindowManagerParams.x = 0;
			mWindowManagerParams.y = 0;
			mWindowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
			mWindowManagerParams.alpha = 1.0f;
			mWindowManager.addView(mCallScreenView, mWindowManagerParams);
		}
	}
	
	/**
	 * Does nothing when the overlay is not shown, so an idle broadcast without a preceding ring
	 * makes no removeView call.
	 */
	public void hideCallScreenView() {
		if (mShow) {
			mShow = false;
			mWindowManager.removeView(mCallScreenView);
		}
	}
	
	public String getNumber(){
		return mNumber;
	}
	
}
