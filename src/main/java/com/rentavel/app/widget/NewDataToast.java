/*
 * A toast whose view is built in code and shown near the top of the screen; show plays the default
 * notification ringtone first when the sound flag was set.
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 顶部提示，可同时播放通知提示音
 */
public class NewDataToast extends Toast {
	private Context mContext;
	private boolean mIsSound;

	private NewDataToast(Context context, boolean isSound) {
		super(context);
		mContext = context;
		mIsSound = isSound;
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast toast = new NewDataToast(context, isSound);
		TextView tv = new TextView(context);
		// Padding is 10dp, doubled horizontally; the toast sits 60dp below the top.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setBackgroundColor(0xcc000000);
		tv.setTextColor(0xffffffff);
		tv.setText(text);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, pad * 6);
		return toast;
	}

	@Override
	public void show() {
		if (mIsSound) {
			Ringtone ring = RingtoneManager.getRingtone(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// The ringtone is skipped when none is available.
			if (ring != null) {
				ring.play();
			}
		}
		super.show();
	}
}
