/*
 * Lets the user register a mobile number in two steps: request a verification code, then submit
 * the number with that code. Each button tap validates the input and checks connectivity before
 * calling getCode or addPhone. Each of those methods shows a loading view and builds a Handler on
 * the UI thread. It then starts a worker thread that calls AppContext and posts one Message back:
 * what 1 for an accepted Result, 0 for a refused Result, and -1 for an AppException. The handler
 * closes the loading view and reports the outcome in a toast.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

public class OpenPhoneActivity extends BaseActivity implements OnClickListener {
	private EditText open_phone;
	private EditText open_code ;
	private Button getCode ;
	private Button go_open ;
	private XLayoutHeader top = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openphone);
		initView();
	}

	/**
     * 初始化控件 
     */
	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("开通号码");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		open_phone = (EditText)findViewById(R.id.open_phone) ;
		open_code = (EditText)findViewById(R.id.open_code) ;
		getCode = (Button)findViewById(R.id.getCode) ;
		getCode.setOnClickListener(this) ;
		go_open = (Button)findViewById(R.id.go_open) ;
		go_open.setOnClickListener(this) ;
	}

	@Override
	public void onClick(View v) {
		// Requesting a code needs only a valid mobile number. The code field is ignored here, and
		// a bad number returns before any network check or loading view.
		if(v == getCode){
			String phone = open_phone.getText().toString() ;
			if(!StringUtils.isMobliePhone(phone)){
				UIHelper.ToastMessage(v.getContext(), "请输入正确的手机号") ;
				return ;
			}
			AppContext ac = (AppContext) getApplication(); 
			if (ac.isNetworkConnected()) { 
				getCode(phone);
		    } else {
		    	UIHelper.ToastMessage(getApplicationContext(), R.string.network_not_connected);
		    }
		}else if (v == go_open){
			// Submitting checks the number before the code, so a malformed number is reported even
			// when a code has been typed.
			String phone = open_phone.getText().toString() ;
			String code = open_code.getText().toString() ;
			if(!StringUtils.isMobliePhone(phone)){
				UIHelper.ToastMessage(v.getContext(), "请输入正确的手机号") ;
				return ;
			}
			if(StringUtils.isEmpty(code)){
				UIHelper.ToastMessage(v.getContext(), "请输入验证码") ;
				return ;
			}
			AppContext ac = (AppContext) getApplication(); 
			if (ac.isNetworkConnected()) {
				addPhone(phone,code);
		    } else {
		    	UIHelper.ToastMessage(getApplicationContext(), R.string.network_not_connected);
		    }
		}
		
	}
	
	private void getCode(final String phone){
		checkNet() ;
		showLoadView("正在获取验证码...");
		// The handler is created here on the UI thread, so handleMessage runs there and may touch
		// views and show toasts. A fresh handler is made for each request and captured by that
		// request's worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading view is closed before the message is inspected, so every outcome
				// code dismisses it, including -1.
				closeLoadView() ;
				if (msg.what == 1) {//返回数据
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), "获取验证码成功，请等待");
					}
				} else if (msg.what == 0) {//返回错误信息
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
					}
				} else {//异常
					// For -1 the message object is the AppException itself, so the toast shows its
					// toString text.
					if (msg.what == -1) {
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					}
				}
				
			}
		};
		// The network call runs off the UI thread. The message is filled by whichever branch ran
		// and is sent once at the end.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication() ;
					Result result = ac.getMobileMessageCode(phone);
					// OK() splits a reply into code 1 (accepted) or code 0 (refused). Both keep
					// the Result, so a refusal's result text can be shown.
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("OpenPhoneActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	
	private void addPhone(final String phone,final String code){
		checkNet() ;
		showLoadView("正在添加新号码...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoadView() ;
				if (msg.what == 1) {//返回数据
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), "添加成功");
						// After a successful add, "0" is written to the file named by
						// AppConfig.FILE_PHONELIST before the screen closes.
						FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0") ;
						OpenPhoneActivity.this.finish();
					}
				} else if (msg.what == 0) {//返回错误信息
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
						// A refusal also closes the screen. An exception (-1) leaves it open with
						// the entered number and code, so the user can try again.
						OpenPhoneActivity.this.finish();
					}
				} else {//异常
					if (msg.what == -1) {
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					}
				}
				
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication() ;
					Result result = ac.addPhone(phone,code);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("OpenPhoneActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
	}

}
