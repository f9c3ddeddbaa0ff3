/*
 * Background service that opens a push socket and sends the stored account each time it is
 * started.
 */
package com.rentavel.app.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentavel.app.AppContext;

/**
 * 推送服务：在工作线程中打开 SocketManager 通道，并发送登录账号
 */
public class LDTXPushService extends Service {
	private SocketManager mSocketManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mSocketManager = new SocketManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start runs on a new thread. Locking the manager keeps two starts from connecting at
		// the same time.
		new Thread() {
			@Override
			public void run() {
				synchronized (mSocketManager) {
					if (!mSocketManager.isConnect()) {
						mSocketManager.connect();
					}
					AppContext ac = (AppContext) getApplication();
					mSocketManager.sendmessage(ac.getLoginInfo().getAccount());
				}
			}
		}.start();
		// Sticky, so the system restarts the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
