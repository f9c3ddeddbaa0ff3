/*
 * Lets the logged-in user bind an email address for reminders in two steps: request a verification
 * code for the typed address, then submit that address with the code. Each network call runs on a
 * new thread and reports back through a Handler created on the UI thread. The message code is 1
 * for an OK result, 0 for a refused Result and -1 for an AppException. A successful validation
 * chains into a profile update. When that update succeeds, the email and remind type 2 are written
 * into the stored login info and the screen closes.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

public class EmailActivity extends BaseActivity implements OnClickListener {
	
	private XLayoutHeader top = null;
	
	private EditText myEmail,myCode;
	private Button getCode,go_open;
	private TextView emailNotice;
	
	private User user;
	private LinearLayout layout_code;
	private boolean emailOK = false;
	/**
	 * Holds the address read from the input on the last button click; the handlers read this field
	 * rather than their method argument.
	 */
	private String email = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		// initView must run first, because initData writes text into the views it looks up.
		initView();
		initData();
	}
	
	/**
	 * Prefills the form from the logged-in user. A stored email containing "@" produces the notice
	 * that it is already bound and can be changed; anything else, null included, produces the
	 * prompt to bind one for leakage alerts.
	 */
	private void initData(){
    	AppContext ac = (AppContext) this.getApplication();
        user = ac.getLoginInfo();
        email =  ac.getProperty("email");		
        email = user.getEmail();
        if(email != null && email.contains("@")){
        	emailNotice.setText("您已绑定"+email+"可以修改");        	
        }else{
        	emailNotice.setText("绑定邮箱账户可以接收漏电提醒");         	
        }
        myEmail.setText(email == null?"":email);
        
        // The code row, the editable input and the submit button are shown whatever the binding
        // state, so first binding and change use the same flow.
        layout_code.setVisibility(View.VISIBLE);
        myEmail.setEnabled(true);
        getCode.setText("获取验证码");
        go_open.setVisibility(View.VISIBLE);
        
        go_open.setOnClickListener(this);
        getCode.setOnClickListener(this);
    }
	
	private void initView(){
		 top = (XLayoutHeader) findViewById(R.id.top);
		 top.setTopTitle("邮箱提醒");
		 top.setLeftButton(R.drawable.h_title_btn_back, null, new OnClickListener() {
	            @Override
	            public void onClick(View v) {	            	
	            	EmailActivity.this.finish();
	            }
	      });
		 
		myEmail = (EditText) findViewById(R.id.myEmail);
		myCode = (EditText) findViewById(R.id.myCode);
		getCode = (Button) findViewById(R.id.getCode);
		go_open = (Button) findViewById(R.id.go_open);
		emailNotice = (TextView) findViewById(R.id.emailNotice);
		layout_code = (LinearLayout) findViewById(R.id.layout_code);		
	}
	
	
	/**
	 * Both buttons re-read the email and stop with a toast if StringUtils.isEmail rejects it.
	 * Submit also requires a non-empty code before any network call.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0 == getCode) {
			email = myEmail.getText().toString();			
			if(!StringUtils.isEmail(email)){
				UIHelper.ToastMessage(arg0.getContext(), "请输入正确的邮箱格式");
			}else{
				checkNet();
				getCode(email);
			}
		} else if (arg0 == go_open) {
			email = myEmail.getText().toString();
			String code = myCode.getText().toString();
				
			if(!StringUtils.isEmail(email)){
				UIHelper.ToastMessage(arg0.getContext(), "请输入正确的邮箱格式");
			}else if (StringUtils.isEmpty(code)) {
				UIHelper.ToastMessage(arg0.getContext(), "请输入验证码");
			} else {
				checkNet();
				ValidateEmailCode(email, code);
			}
		}		
	}
	
	/**
	 * Shows a loading view, requests a code on a worker thread and lets the handler close the view
	 * and report the outcome.
	 */
	private void getCode(final String Email) {
		checkNet();
		showLoadView("正在获取验证码...");
		// Created here on the UI thread, so handleMessage runs there and may show toasts and touch
		// views.
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				closeLoadView();
				// A what of -1, from an AppException, matches neither branch, so only the loading
				// view is closed.
				if(msg.what == 1) {
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), "获取验证码成功，请前往邮箱查询后输入");
						
						AppContext ac = (AppContext) EmailActivity.this.getApplication();
						// The address is stored in the app properties only after the server
						// accepted the code request.
						ac.setProperty("email",email);
					}
				} else if(msg.what ==0){
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
					}
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) EmailActivity.this.getApplication();
					Result result = ac.getEmailMessageCode(Email);
					if(result.OK()) {
						msg.what = 1;
						msg.obj = result;
					}else{
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("OpenPhoneActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				// Sent once, whichever branch filled msg, so handleMessage can close the loading
				// view.
				handler.sendMessage(msg);
			}
		}.start();							
	}
	
	
	/**
	 * Follows the same thread-and-handler pattern as getCode. On success it does not finish; it
	 * updates the in-memory user and hands it to ModifyUserInfo.
	 */
	private void ValidateEmailCode(final String Email, final String Code) {
		checkNet();
		showLoadView("正在处理...");
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				closeLoadView();
				if(msg.what == 1) {
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), "验证成功，正更新到会员");
						user.setEmail(email);
						// Remind type 2 is set together with the email, and this user object is
						// what ModifyUserInfo sends.
						user.setRemindType(2);
						ModifyUserInfo(user);
					}
				} else if(msg.what ==0){
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
						// A refused code shows the server's text and then closes the screen.
						finish();
					}
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) EmailActivity.this.getApplication();
					Result result = ac.ValidateEmailCode(Email, Code);
					if(result.OK()){
						msg.what = 1;
						msg.obj = result;
					}else{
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
	
	/**
	 * Unlike the two calls above, this shows no loading view and handles -1 by toasting the
	 * exception text.
	 */
	private void ModifyUserInfo(final User user) {
		checkNet();
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), "更新成功");
						
						AppContext ac = (AppContext) EmailActivity.this.getApplication();
						// Re-reads the login info and applies the same two changes before saving,
						// so the persisted copy matches what was sent.
						User user = ac.getLoginInfo();
						user.setEmail(email);
						user.setRemindType(2);
						ac.saveLoginInfo(user);
						finish();
					}
				} else if(msg.what ==0){
					Result result=(Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
					}
				} else if(msg.what == -1){
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) EmailActivity.this.getApplication();
					Result user_result = ac.ModifyUserInfo(user);
					if(user_result.OK()){
						msg.what = 1;
						msg.obj = user_result;
					}else{
						msg.what = 0;
						msg.obj = user_result;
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
