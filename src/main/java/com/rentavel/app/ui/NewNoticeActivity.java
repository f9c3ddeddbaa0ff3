/*
 * Toggles notification settings. The new-message, sound and vibration flags are stored locally
 * through AppContext setters as soon as they flip. The email reminder is the user's RemindType and
 * has to be saved on the server. onResume rereads every flag, and each flag mirrors its check
 * mark: VISIBLE when on, GONE when off.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

public class NewNoticeActivity extends BaseActivity implements OnClickListener {

	private XLayoutHeader top = null;

	private ImageView accept_new;
	private FrameLayout accept_new_l;
	
	private ImageView accept_sound;
	private FrameLayout accept_sound_l;
	
	private ImageView accept_v;
	private FrameLayout accept_v_l;
	
	private ImageView accept_email;
	private FrameLayout accept_email_l;

	private Boolean new_open = true;
	private Boolean sound_open = true;
	private Boolean v_open = true;
	private Boolean email_open = true;

	/**
	 * Set in initData, which runs from onResume before any click can happen, so onClick can use it
	 * for the email check.
	 */
	AppContext ac;
	/**
	 * 1 means email reminders off and 2 on; initData treats any value other than 2 as off.
	 */
	int RemindType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newnotice);
		initView();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("通知管理");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						defaultFinish();
					}
				});

		accept_new = (ImageView) findViewById(R.id.accept_new);
		accept_sound = (ImageView) findViewById(R.id.accept_sound);
		accept_v = (ImageView) findViewById(R.id.accept_v);
		accept_email = (ImageView) findViewById(R.id.accept_email);
		
		accept_new_l = (FrameLayout) findViewById(R.id.accept_new_l);
		accept_new_l.setOnClickListener(this);

		accept_sound_l = (FrameLayout) findViewById(R.id.accept_sound_l);
		accept_sound_l.setOnClickListener(this);

		accept_v_l = (FrameLayout) findViewById(R.id.accept_v_l);
		accept_v_l.setOnClickListener(this);
		
		accept_email_l = (FrameLayout) findViewById(R.id.accept_email_l);
		accept_email_l.setOnClickListener(this);
	}

	private void initData() {
		ac = (AppContext) getApplication();
		accept_email_l.setVisibility(View.VISIBLE);
		RemindType = ac.getLoginInfo().getRemindType();
		email_open = RemindType==2?true:false;
		if (email_open) {
			accept_email.setVisibility(View.VISIBLE);
		} else {
			accept_email.setVisibility(View.GONE);
		}
		
		new_open = ac.isAppNotice();
		sound_open = ac.isAppSound();
		v_open = ac.isAppVibration();

		if (new_open) {
			accept_new.setVisibility(View.VISIBLE);
		} else {
			accept_new.setVisibility(View.GONE);
		}

		if (sound_open) {
			accept_sound.setVisibility(View.VISIBLE);
		} else {
			accept_sound.setVisibility(View.GONE);
		}

		if (v_open) {
			accept_v.setVisibility(View.VISIBLE);
		} else {
			accept_v.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();

	}

	@Override
	public void onClick(View v) {
		if (v == accept_new_l) {
			if (new_open) {
				accept_new.setVisibility(View.GONE);
			} else {
				accept_new.setVisibility(View.VISIBLE);
			}
			// The three local toggles follow the same order: flip the icon, flip the flag, then
			// save the new flag.
			new_open = new_open?false:true;
			AppContext ac = (AppContext) getApplication();
			ac.setConfigNotice(new_open);
		} else if (v == accept_sound_l) {
			if (sound_open) {
				accept_sound.setVisibility(View.GONE);
			} else {
				accept_sound.setVisibility(View.VISIBLE);
			}
			sound_open = sound_open?false:true;
			AppContext ac = (AppContext) getApplication();
			ac.setConfigVoice(sound_open);
		} else if (v == accept_v_l) {
			if (v_open) {
				accept_v.setVisibility(View.GONE);
			} else {
				accept_v.setVisibility(View.VISIBLE);
			}
			v_open = v_open?false:true;
			AppContext ac = (AppContext) getApplication();
			ac.setConfigVibration(v_open);
		} else if (v == accept_email_l) {
			// Email reminders need an address first. Without an '@' the toggle is left alone and
			// the email screen opens instead.
			if(!ac.getLoginInfo().getEmail().contains("@")){
				UIHelper.ToastMessage(getApplicationContext(), "请先设置邮箱");
				openActivity(EmailActivity.class);
			}else{
			if (email_open) {
				accept_email.setVisibility(View.GONE);
			} else {
				accept_email.setVisibility(View.VISIBLE);
			}
			
			email_open = email_open?false:true;
			// The flag and icon change before the server answers, and change back if it fails. The
			// stored login info is updated only on success.
			RemindType = email_open == true?2:1;
	
			// Example: stored RemindType 2, so email_open starts true. A tap sets it false and
			// RemindType to 1, and this user is sent. If the reply is not 1, the handler flips
			// email_open back to true and shows the mark again.
			AppContext ac = (AppContext) getApplication();
			User user =  ac.getLoginInfo();
			user.setRemindType(RemindType);
			
			ModifyUserInfo(user);
		}
		}
	}
	
	/**
	 * Sends the user on a worker thread and reports 1, 0 or -1 to a Handler on the UI thread. Only
	 * a 1 saves into the login info, and what it saves is the field RemindType, not the user
	 * argument.
	 */
	private void ModifyUserInfo(User user){
		checkNet();
		
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result result = (Result)msg.obj;			
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), "更新成功");
						AppContext ac = (AppContext)getApplication();
						User user =  ac.getLoginInfo();
						user.setRemindType(RemindType);
						ac.saveLoginInfo(user);
					}
				}
				else if(msg.what == 0){
					Result result = (Result)msg.obj;	
					if(result != null)
					UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
				}
				if (msg.what != 1) {
					// the server kept the old setting, and so do the flag and the icon
					email_open = !email_open;
					accept_email.setVisibility(email_open ? View.VISIBLE : View.GONE);
				}
			}		
		};
		
		// -1 carries the AppException. The handler shows no message for it and only rolls the
		// toggle back.
		new Thread(){
			public void run() {	
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					Result result = ac.ModifyUserInfo(user);//修改个人信息返回result.消息参数
					if(result.OK()){
						msg.what = 1;
						msg.obj = result;
						
					}else{
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("OpenPhoneActivity", e.toString());
					msg.what = -1; //修改个人信息返回异常2.消息参数
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();	
	}

}
