/*
 * Changes the signed-in user's password. onClick checks the three fields in order (old password
 * present, new one at least 6 characters, both new entries equal) and requires a network
 * connection before setPassWord sends the request on a worker thread. The result returns through a
 * main-thread handler. Success finishes every activity, opens login and clears stored login info;
 * a rejected result shows its text, and an AppException shows a load error.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.AppManager;
import com.rentavel.app.R;
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

/**
 * 修改密码界面
 */
public class SetPsdActivity extends BaseActivity implements View.OnClickListener {
	private static final String Tag = "SetPsdActivity";
    private EditText oldPsd;
    private EditText newPsd1;
    private EditText newPsd2;
	private Button go_submit;
	private InputMethodManager imm;
	private XLayoutHeader top = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpsd);
		this.initView();
	}
	
	private void initView(){
		top = (XLayoutHeader)findViewById(R.id.top);
		top.setTopTitle("修改密码");
		// The back button only finishes this screen.
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPsdActivity.this.finish();
			}
		});
		this.oldPsd = (EditText)findViewById(R.id.oldPsd);
		this.newPsd1 = (EditText)findViewById(R.id.newPsd1);
		this.newPsd2 = (EditText)findViewById(R.id.newPsd2);
		this.go_submit = (Button)findViewById(R.id.go_submit);
		this.go_submit.setOnClickListener(this);
		this.imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		if(v == this.go_submit){
			String old = oldPsd.getText().toString();
			String new1 = newPsd1.getText().toString();
			String new2 = newPsd2.getText().toString();
			// Only the first failing check is reported. A six-character new password passes the
			// length check; a five-character one fails it.
			if(StringUtils.isEmpty(old)){
				UIHelper.ToastMessage(v.getContext(), "输入旧密码");
			} else if(StringUtils.isEmpty(new1) || !(new1.length() >= 6)) {
				UIHelper.ToastMessage(v.getContext(), "新密码需不少于6位");
			} else if (!new2.equals(new1)) {
				UIHelper.ToastMessage(v.getContext(), "两次密码输入不一致");
			} else {
				AppContext ac = (AppContext)getApplication();
                if(ac.isNetworkConnected()){
                	// new2 is sent, which equals new1 once the match check has passed.
                	this.setPassWord(old, new2);
	            } else{
	                UIHelper.ToastMessage(v.getContext(), getString(R.string.network_not_connected));
	            }
			}
		}
	}
	
	private void setPassWord(final String old, final String new1) {
        // Created on the main thread, so its callbacks can show toasts and start activities.
        final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){//修改密码成功
					final Result result = (Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(SetPsdActivity.this, "修改密码成功，请重新登录");
						//清空session
    					AppManager.getAppManager().finishAllActivity();
    					SetPsdActivity.this.openLogin();
    					AppContext ac = (AppContext)getApplication();
						ac.cleanLoginInfo();
					}
				}else if(msg.what == 0){//修改密码失败
					Result result = (Result)msg.obj;
					if(result != null){
						UIHelper.ToastMessage(SetPsdActivity.this, result.getResult_text());
					}
				}else if(msg.what == -999){
					UIHelper.ToastMessage(SetPsdActivity.this, R.string.load_error);
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					// An AppException becomes what -999, which shows the generic load error; a
					// result that is not OK carries its own text as what 0.
					Result result = ac.SetPassword(old, new1);
					if(result.OK()){
						msg.what = 1;//修改成功
						msg.obj = result;
					}
					else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e(Tag, e.toString());
					msg.what = -999;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
