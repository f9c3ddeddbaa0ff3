/*
 * Full-screen incoming-call panel built in code: a centred vertical stack of contact name, number
 * and a tap hint. It belongs to CallScreenService, which supplies the current number and removes
 * the panel when tapped.
 */
package com.rentavel.app.callscreen;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.message.ContactService;

/**
 * 来电时的全屏界面：来电号码及联系人名，点击隐藏
 */
public class CallScreenView extends LinearLayout {
	private CallScreenService mService;
	private TextView mName;
	private TextView mNumber;

	public CallScreenView(CallScreenService service) {
		super(service);
		mService = service;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xee000000);

		mName = new TextView(service);
		mName.setTextColor(Color.WHITE);
		mName.setTextSize(30);
		addView(mName);
		mNumber = new TextView(service);
		mNumber.setTextColor(Color.WHITE);
		mNumber.setTextSize(20);
		addView(mNumber);
		TextView hint = new TextView(service);
		hint.setTextColor(Color.GRAY);
		hint.setPadding(0, 60, 0, 0);
		hint.setText("点击隐藏");
		addView(hint);

		// A tap anywhere on the panel asks the service to hide it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.hideCallScreenView();
			}
		});
	}

	/**
	 * 同一个View每次来电都重新加到窗口，显示时取当前号码
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String number = mService.getNumber();
		// The lookup returns the number itself when no contact matches, so both lines can show the
		// same text. A null or empty number shows the unknown-number text as the name and leaves
		// the number line blank.
		mName.setText(new ContactService(getContext()).getContactNameByPhoneNumber(number));
		mNumber.setText(number == null ? "" : number);
	}
}
