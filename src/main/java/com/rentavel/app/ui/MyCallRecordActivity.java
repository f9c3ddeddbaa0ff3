/*
 * Shows the accumulated call duration and rank held in preferences, and can refresh them from the
 * app context. onCreate draws whatever the preferences already hold. refresh fetches a
 * CallRecordStatus on a background thread and writes its total time, sync time and rank back into
 * preferences. It then posts one message to a handler, which either redraws from those preferences
 * or shows a failure toast. The preferences are the state the two paths share, so the screen
 * always reads them rather than the fetched object.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.CallRecordStatus;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.TimeUtils;
import com.rentavel.app.util.UIHelper;

/**
 * 通话记录页面（主页面标签 C）：显示 CallScreenService 保存的累计通话时长和排名。
 */
public class MyCallRecordActivity extends BaseActivity {
	/**
	 * Codes the refresh thread sends to its handler; the message starts as the error code and
	 * becomes OK only after a non-null status has been stored.
	 */
	public static final int GET_STATUS_OK = 1;
	public static final int GET_STATUS_ERROR = -1;

	private TextView mDuration;
	private TextView mRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_record);
		mDuration = (TextView) findViewById(R.id.call_record_duration);
		mRank = (TextView) findViewById(R.id.call_record_rank);
		showStatus();
	}

	private void showStatus() {
		mDuration.setText("累计通话时长：" + TimeUtils.TimeFormat(PreferenceUtils.getCallRecordDuration(this)));
		mRank.setText("排名：第" + PreferenceUtils.getCallRecordRank(this) + "名");
	}

	public void refresh() {
		checkNet();
		// The handler is created on the thread that calls refresh, so when that is the UI thread,
		// handleMessage may touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GET_STATUS_OK) {
					showStatus();
				} else {
					UIHelper.ToastMessage(getApplicationContext(), "无法获取通话记录");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starting at the error code sends both a null status and an AppException to the
				// failure toast.
				msg.what = GET_STATUS_ERROR;
				try {
					CallRecordStatus crs = ((AppContext) getApplication()).getCallRecordStatus();
					if (crs != null) {
						// 与 CallScreenService 保存的相同
						PreferenceUtils.setCallRecordDuration(MyCallRecordActivity.this, crs.getTotalTime());
						PreferenceUtils.setCallRecordStatusTime(MyCallRecordActivity.this, crs.getLastSynTime());
						PreferenceUtils.setCallRecordRank(MyCallRecordActivity.this, crs.getRank());
						msg.what = GET_STATUS_OK;
					}
				} catch (AppException e) {
					LogUtil.e("MyCallRecordActivity", e.toString());
				}
				// Sent on every path, so each refresh produces exactly one message.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
