/*
 * Lets the user choose a membership tier that the coin balance can pay for and open it. currentvip
 * uses 1 for no choice and 2, 3 or 4 for the vip_1m, vip_3m and vip_12m tiers, priced vip1, vip3
 * and vip12. initData runs on each resume and preselects the dearest affordable tier; tier clicks
 * check the balance first, and vip_go calls OpenMembership. OpenMembership calls
 * AppContext.OpenMembership on a worker thread and posts the result to a main-thread Handler. On
 * success it calls loginV, which logs in again with the stored credentials to refresh the cached
 * user. Both Handlers read what as 1 success, 0 server refusal and -1 AppException.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

public class VipOpenActivity extends BaseActivity implements View.OnClickListener {
	private XLayoutHeader top = null;
	/**
	 * Balance loaded in initData from the cached login info; every tier click compares against it.
	 */
	private int myCount = 0;
	/**
	 * Prices in coins checked against myCount for the vip_1m, vip_3m and vip_12m choices.
	 */
	private int vip1 = 200;
	private int vip3 = 500;
	private int vip12 = 1000;
	/**
	 * Starts at 1, meaning nothing chosen; selectPage stores 2–4, and that value is sent to
	 * OpenMembership as the type.
	 */
	private int currentvip = 1;
	private FrameLayout vip_cz, vip_1m, vip_3m, vip_12m;
	private ImageView vip_1m_s, vip_3m_s, vip_12m_s;
	private Button vip_go;
	private TextView vip_mycount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipdetail);
		this.initView();

	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		this.top.setTopTitle("开通会员");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		vip_cz = (FrameLayout) findViewById(R.id.vip_cz);
		vip_cz.setOnClickListener(this);
		vip_1m = (FrameLayout) findViewById(R.id.vip_1m);
		vip_1m.setOnClickListener(this);
		vip_3m = (FrameLayout) findViewById(R.id.vip_3m);
		vip_3m.setOnClickListener(this);
		vip_12m = (FrameLayout) findViewById(R.id.vip_12m);
		vip_12m.setOnClickListener(this);

		vip_1m_s = (ImageView) findViewById(R.id.vip_1m_s);
		vip_3m_s = (ImageView) findViewById(R.id.vip_3m_s);
		vip_12m_s = (ImageView) findViewById(R.id.vip_12m_s);

		vip_go = (Button) findViewById(R.id.vip_go);
		vip_go.setOnClickListener(this);

		vip_mycount = (TextView) findViewById(R.id.vip_mycount);
	}

	private void initData() {
		AppContext ac = (AppContext) getApplication();
		myCount = ac.getLoginInfo().getMembershipBalance();
		vip_mycount.setText(myCount + "");
		// A balance of 600 fails the 1000 test and passes 500, so tier 3 is preselected; a balance
		// of 150 preselects nothing.
		if (myCount >= vip12) {
			selectPage(4);

		} else if (myCount >= vip3) {
			selectPage(3);

		} else if (myCount >= vip1) {
			selectPage(2);
		}

	}

	/**
	 * Only the three check images change; any value outside 2–4 is stored but leaves the images as
	 * they were.
	 */
	private void selectPage(int vip) {
		currentvip = vip;
		if (currentvip == 2) {
			vip_1m_s.setImageResource(R.drawable.select_g);
			vip_3m_s.setImageResource(R.drawable.unselect_g);
			vip_12m_s.setImageResource(R.drawable.unselect_g);
		} else if (currentvip == 3) {
			vip_1m_s.setImageResource(R.drawable.unselect_g);
			vip_3m_s.setImageResource(R.drawable.select_g);
			vip_12m_s.setImageResource(R.drawable.unselect_g);
		} else if (currentvip == 4) {
			vip_1m_s.setImageResource(R.drawable.unselect_g);
			vip_3m_s.setImageResource(R.drawable.unselect_g);
			vip_12m_s.setImageResource(R.drawable.select_g);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == vip_1m) {
			if (myCount < vip1) {
				UIHelper.ToastMessage(getApplicationContext(), "金币不足，请充值");
			} else {
				selectPage(2);
			}
		} else if (v == vip_3m) {
			if (myCount < vip3) {
				UIHelper.ToastMessage(getApplicationContext(), "金币不足，请充值");
			} else {
				selectPage(3);
			}
		} else if (v == vip_12m) {
			if (myCount < vip12) {
				UIHelper.ToastMessage(getApplicationContext(), "金币不足，请充值");
			} else {
				selectPage(4);
			}
		} else if (v == vip_cz) {
			openActivity(ReChargeActivity.class);
		} else if (v == vip_go) {
			// A value of 1 means no tier was picked, so no request is sent.
			if (currentvip == 1) {
				UIHelper.ToastMessage(getApplicationContext(), "请选择一个会员类型");
			} else {
				OpenMembership(currentvip);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void loginV() {
		checkNet();
		top.showProgress();
		// A no-argument Handler binds to the current thread's Looper; loginV is called from a
		// main-thread handleMessage, so this one also runs on the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				top.closeProgress();
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res != null) {
						UIHelper.ToastMessage(getApplicationContext(), "更新会员资料完成，恭喜您成为会员");
						finish();
					}
				} else if (msg.what == 0) {
					Result res = (Result) msg.obj;
					if (res != null) {
						UIHelper.ToastMessage(getApplicationContext(), res.getResult_text());
						finish();
					}
				} else if (msg.what == -1) {
					// An AppException shows its text and keeps the screen open, while codes 1 and
					// 0 close it.
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User user = ApiClient.login(ac, ac.getLoginInfo().getAccount(), ac.getLoginInfo().getPassword(), false);
					// The stored password is copied onto the returned user so that saveLoginInfo
					// below keeps it.
					user.setPassword(ac.getLoginInfo().getPassword());
					Result res = user.getValidate();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
						// Only a successful login overwrites the cached login info, so the next
						// read of the balance sees the new state.
						ac.saveLoginInfo(user);
					} else {
						msg.what = 0;
						msg.obj = res;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void OpenMembership(final int Type) {
		checkNet();
		top.showProgress();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				top.closeProgress();
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res != null) {
						UIHelper.ToastMessage(getApplicationContext(), "成功开通会员,正更新会员资料");
						// Success chains the refresh login instead of finishing; loginV shows the
						// progress again that was just closed.
						loginV();
					}
				} else if (msg.what == 0) {
					Result res = (Result) msg.obj;
					if (res != null) {
						UIHelper.ToastMessage(getApplicationContext(), res.getResult_text());
						finish();
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// Type is the currentvip value 2, 3 or 4 chosen on this screen.
					Result res = ac.OpenMembership(Type);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is posted per run, whichever branch set what and obj.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
