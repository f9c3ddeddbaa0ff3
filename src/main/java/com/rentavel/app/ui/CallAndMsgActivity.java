/*
 * Shows a small action sheet for the phone number passed in the intent: one choice opens the
 * dialer, another opens the SMS composer. Touching the cancel area or the background closes the
 * sheet, and each action also finishes it after starting the external screen. The called-number
 * line appears only when MainPageActivity's current instance holds more than one PhoneInfoEntity.
 */
package com.rentavel.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;

import java.util.ArrayList;

public class CallAndMsgActivity extends BaseActivity {
	private TextView cam_info;
	private String phoneNum;
	private String calledNum;
	//布局
	private RelativeLayout cam_info_bg,cam_call,cam_msg,cam_bg;
	//取消按钮
	private LinearLayout cam_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_and_msg);
		// Both values come from intent extras named "phoneNum" and "calledNum", which the starting
		// intent must supply.
		phoneNum = getIntent().getStringExtra("phoneNum");
		calledNum = getIntent().getStringExtra("calledNum");
		initView();
	}

	private void initView() {
		cam_info_bg = (RelativeLayout) findViewById(R.id.cam_info_bg);
		cam_info = (TextView) findViewById(R.id.cam_info);
		
		// Reads the list from the main page instance with no null check, so that activity must
		// already have set its instance.
		ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		// With exactly one entry the info row is hidden; with 0 or 2+ entries it shows "被叫号码"
		// followed by calledNum.
		if(pis.size() == 1){
			cam_info_bg.setVisibility(View.GONE);
		}else{
			cam_info.setText("被叫号码"+calledNum);
		}
		
		cam_cancel = (LinearLayout) findViewById(R.id.cam_cancel);cam_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		cam_bg = (RelativeLayout) findViewById(R.id.cam_bg);
		cam_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		cam_call = (RelativeLayout) findViewById(R.id.cam_call);cam_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+phoneNum));
				startActivity(intent);
				finish();
			}
		});
		
		cam_msg = (RelativeLayout) findViewById(R.id.cam_msg);cam_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to phoneNum.
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:"+phoneNum));
				startActivity(intent);
				finish();
			}
		});
	}
}
