/*
 * Lets the user sign in with an account and password, or request a verification code for a phone
 * number typed into the account field. Both requests run on a plain background thread that posts a
 * Message whose what code (1 success, 0 refused by the server, negative on AppException) to a
 * Handler built in the calling UI method, and that Handler closes the loading view and reacts.
 * After a successful login the typed credentials are saved and two services are started. The
 * LOGINTYPE extra read in onCreate then decides which MainPageActivity tab is opened.
 */
package com.rentavel.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.message.LDTXPushService;
import com.rentavel.app.callscreen.CallScreenService;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private static final String Tag = "LoginActivity";

	private XLayoutHeader top = null;
	private EditText user;
	private EditText pass;
	private Button go_login;
	private TextView get_newpsd;
	private Button getCode;
	private InputMethodManager imm;
	/**
	 * Values a caller may pass in the LOGINTYPE extra; the login handler opens MainPageActivity
	 * only for LOGIN_MESSAGE, LOGIN_SOUND and LOGIN_MY (tabs 0, 1, 2), while any other value just
	 * finishes this screen.
	 */
	public static final int LOGIN_MESSAGE = 10001;
	public static final int LOGIN_OTHER = 10000;
	public static final int LOGIN_SOUND = 10002;
	public static final int LOGIN_SET = 10003;
	public static final int LOGIN_MY = 10004;

	private int curLoginType = LOGIN_MESSAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Falls back to LOGIN_MESSAGE when the starting Intent carries no LOGINTYPE extra.
		curLoginType = getIntent().getIntExtra("LOGINTYPE", LOGIN_MESSAGE);
		initView();
		initData();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("注册登录");
		// The header gets a title but is hidden, so this screen shows no title bar.
		top.setVisibility(View.GONE);
		user = (EditText) findViewById(R.id.user);
		pass = (EditText) findViewById(R.id.pass);
		go_login = (Button) findViewById(R.id.go_login);
		go_login.setOnClickListener(this);

		getCode = (Button) findViewById(R.id.getCode);
		getCode.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Prefills both fields from the stored login info, mapping a null account or password to an
	 * empty string so the fields never show the text "null".
	 */
	private void initData() {
		AppContext ac = (AppContext) getApplication();
		User ur = ac.getLoginInfo();
		user.setText(ur.getAccount() != null ? ur.getAccount() : "");
		pass.setText(ur.getPassword() != null ? ur.getPassword() : "");
	}

	@Override
	public void onClick(View v) {
		// The account is checked before the password, so with both empty only the account toast
		// appears; the analytics event is recorded only when login is actually started.
		if (v == go_login) {
			String account = user.getText().toString();
			String pwd = pass.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_login_email_null));
			} else if (StringUtils.isEmpty(pwd)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_login_pwd_null));
			} else {
				login(account, pwd);
				MobclickAgent.onEvent(this, "login");
			}
		} else if (v == getCode) {
			// The verification code request reuses the account field as the phone number, and it
			// must pass the phone format check and a connectivity check before any network call.
			String phone = user.getText().toString();
			if (!StringUtils.isMobliePhone(phone)) {
				UIHelper.ToastMessage(v.getContext(), "请输入正确的手机号");
			} else {
				AppContext ac = (AppContext) getApplication();
				if (ac.isNetworkConnected()) {
					getCode(phone);
				} else {
					UIHelper.ToastMessage(getApplicationContext(),
							R.string.network_not_connected);
				}
			}
		}
	}

	private void getCode(final String phone) {
		showLoadView("正在获取验证码...");
		// Created on the UI thread that runs onClick, so handleMessage runs there and may touch
		// views; the loading view is closed first, whatever the outcome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoadView();
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(LoginActivity.this,
								"获取验证码成功，请等待");
					}
				} else if (msg.what == 0) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(LoginActivity.this,
								result.getResult_text());
					}
				} else if (msg.what == -999) {
					UIHelper.ToastMessage(LoginActivity.this,
							R.string.load_error);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.getMobileMessageCode(phone);
					// A reply that is not OK still arrives as what 0 with the Result, letting the
					// handler toast the server's own text.
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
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

	private void login(final String account, final String pwd) {
		checkNet();
		showLoadView("正在登陆请稍后...");
		// Codes here match the worker below: 1 carries the User, 0 the error description string,
		// -1 the AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoadView();
				if (msg.what == 1) {
					// This local User hides the account EditText field of the same name inside
					// this block.
					User user = (User) msg.obj;
					if (user != null) {
						Intent i = new Intent(getApplicationContext(),
								CallScreenService.class);
						startService(i);
						Intent pushService = new Intent(getApplicationContext(),
								LDTXPushService.class);// 推送服务
						startService(pushService);
						ApiClient.cleanCookie();
						// Example: started with LOGIN_SOUND, this opens MainPageActivity and, if
						// its instance already exists, switches it to tab 1; a null instance skips
						// the switch.
						if (curLoginType == LOGIN_MESSAGE) {
							openActivity(MainPageActivity.class);
							if (MainPageActivity.getInstance() != null) {
								MainPageActivity.getInstance().switchActivity(0);
							}
							LoginActivity.this.defaultFinish();
						} else if (curLoginType == LOGIN_SOUND) {
							openActivity(MainPageActivity.class);
							if (MainPageActivity.getInstance() != null) {
								MainPageActivity.getInstance().switchActivity(1);
							}
							LoginActivity.this.defaultFinish();
						} else if(curLoginType== LOGIN_MY){
							openActivity(MainPageActivity.class);
							if (MainPageActivity.getInstance() != null) {
								MainPageActivity.getInstance().switchActivity(2);
							}
							LoginActivity.this.defaultFinish();
						}
						// Runs for every successful login, including LOGIN_OTHER and LOGIN_SET,
						// which skip the branches above.
						LoginActivity.this.finish();
					}
				} else if (msg.what == 0) {
					// On a refused login the verification code button is shown and the server's
					// error description is toasted.
					getCode.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(getApplicationContext(),
							msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), "网络异常，请稍后再试");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// The typed account and password are set on the returned User before
					// validation, so saveLoginInfo stores exactly what was entered and initData
					// prefills it next time.
					User user = ac.loginVerify(account, pwd, true);
					user.setAccount(account);
					user.setPassword(pwd);
					Result res = user.getValidate();
					if (res.OK()) {
						ac.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;
					} else {
						// A rejected login clears the stored info, so the fields start empty on
						// the next visit.
						ac.cleanLoginInfo();
						msg.what = 0;
						msg.obj = res.getError_description();
					}
				} catch (AppException e) {
					LogUtil.e(Tag, e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
