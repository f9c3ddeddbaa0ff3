// Stand-in for Umeng social share: no share service; every call reports the platform's app not installed.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class SocializeController {
	public static final int STATUS_NOT_INSTALLED = 40000;

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		answer(listener);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		answer(listener);
	}

	private void answer(final SocializeListeners.SocializeClientListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				// Always completes with status 40000; Umeng's controller actually shares or
				// deauthorizes and reports the real status.
				listener.onComplete(STATUS_NOT_INSTALLED, new SocializeEntity());
			}
		});
	}
}
