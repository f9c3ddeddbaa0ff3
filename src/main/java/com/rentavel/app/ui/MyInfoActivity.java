/*
 * Shows the logged-in user's profile and sends edits on to other screens. onResume reloads the
 * user from AppContext, so changes saved by those screens show when the user comes back. A picked
 * and cropped photo lands in tempFile and is uploaded on a worker thread, and logout wipes local
 * data on another worker. Each worker reports back with a Message whose what is 1, 0 or -1, sent
 * to a Handler made on the UI thread. Leaving by the header button or Back first sends the whole
 * user to the server.
 */
package com.rentavel.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.AppManager;
import com.rentavel.app.R;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class MyInfoActivity extends BaseActivity implements OnClickListener {
	private XLayoutHeader top = null;

	private FrameLayout item_myphoto;
	private ImageView item_myphoto_;
	private FrameLayout item_myname;
	private TextView item_myname_;
	private FrameLayout item_myemail;
	private TextView item_myemail_;
	private FrameLayout item_mysex;
	private TextView item_mysex_;
	private FrameLayout item_mycity;
	private TextView item_mycity_;
	private FrameLayout item_setpsd;
	private FrameLayout item_exit;
	private FrameLayout weixin_login;

	/**
	 * Loaded in initData on every onResume; onClick, both back paths and the upload handler all
	 * read or change this one object.
	 */
	public User user;
	private String headImgPath = "";
	/**
	 * Fixed crop target for every photo pick, so each pick overwrites it; onActivityResult reads
	 * it back by path.
	 */
	File tempFile = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "tmp.jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initView();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("个人信息");
		// The header's back button saves before closing, the same path as onBackPressed; the
		// handler in ModifyUserInfo does the finish().
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ModifyUserInfo(user);
					}
				});

		item_myphoto = (FrameLayout) findViewById(R.id.item_myphoto);
		item_myphoto.setOnClickListener(this);
		item_myphoto_ = (ImageView) findViewById(R.id.item_myphoto_);

		item_myname = (FrameLayout) findViewById(R.id.item_myname);
		item_myname.setOnClickListener(this);
		item_myname_ = (TextView) findViewById(R.id.item_myname_);

		item_myemail = (FrameLayout) findViewById(R.id.item_myemail);
		item_myemail.setOnClickListener(this);
		item_myemail_ = (TextView) findViewById(R.id.item_myemail_);

		item_mysex = (FrameLayout) findViewById(R.id.item_mysex);
		item_mysex.setOnClickListener(this);
		item_mysex_ = (TextView) findViewById(R.id.item_mysex_);

		item_mycity = (FrameLayout) findViewById(R.id.item_mycity);
		item_mycity.setOnClickListener(this);
		item_mycity_ = (TextView) findViewById(R.id.item_mycity_);

		item_setpsd = (FrameLayout) findViewById(R.id.item_setpsd);
		item_setpsd.setOnClickListener(this);

		item_exit = (FrameLayout) findViewById(R.id.item_exit);
		item_exit.setOnClickListener(this);

		
		weixin_login = (FrameLayout) findViewById(R.id.weixin_login);
		weixin_login.setOnClickListener(this);
	}

	/**
	 * An empty name, email or address leaves the layout's own text in place. Sex 1 picks the first
	 * label and any other value the second, so 0 and 2 look alike. The face is fetched only when
	 * the stored path is longer than five characters, and that path is appended to a fixed server
	 * base address.
	 */
	private void initData() {
		AppContext ac = (AppContext) getApplication();
		user = ac.getLoginInfo();
		String name = user.getName();
		if (!name.equals(""))
			item_myname_.setText(name);
		String email = user.getEmail();
		if (!email.equals(""))
			item_myemail_.setText(email);
		String city = user.getAddress();
		if (!city.equals(""))
			item_mycity_.setText(city);
		item_mysex_.setText(user.getSex() == 1 ? "男" : "女");
		if (user.getHeadImg().toString().length() > 5)
			UIHelper.showUserFace(
					item_myphoto_,
					"http://api.server.example:80" + user.getHeadImg().toString());
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloading here rather than in onCreate shows edits that child screens such as
		// MyInfoSexActivity save into the login info.
		initData();
	}

	private IWXAPI mWeixinAPI;

	/**
	 * Creates the WeChat API object once and reuses it. If WeChat is not installed it returns
	 * without a message. Otherwise it registers the app and sends an authorization request for the
	 * user-info scope with a fixed state string.
	 */
	public void initWechat() {
		if (mWeixinAPI == null)
			mWeixinAPI = WXAPIFactory.createWXAPI(this,
					"YOUR_WECHAT_APP_ID", false);
		if (!mWeixinAPI.isWXAppInstalled()) {
			return;
		} else {
			mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_dhms";
		mWeixinAPI.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		if (v == item_setpsd) {
			openActivity(SetPsdActivity.class);
		} else if (v == item_myname || v == item_mycity) {
			Bundle extras = new Bundle();
			// Name and city share ItemEditActivity and differ only in the title and starting value
			// passed in the extras.
			extras.putString("title", v == item_myname ? "修改名字" : "修改地址");
			extras.putString("value", v == item_myname ? user.getName() : user.getAddress());
			openActivity(ItemEditActivity.class, extras);
		} else if (v == item_mysex) {
			openActivity(MyInfoSexActivity.class);
		} else if (v == item_myemail) {
			openActivity(EmailActivity.class);
		} else if (v == item_exit) {
			JPushInterface.stopPush(getApplicationContext());
			clear();
		} else if (v == item_myphoto) {
			// 选一张图，裁剪后写入 tempFile，onActivityResult 上传
			tempFile.getParentFile().mkdirs();
			// Request code 1 is the only one this screen uses. The crop output goes to tempFile
			// through EXTRA_OUTPUT, so the returned Intent is never read.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true")
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)), 1);
		} else if (v == weixin_login) {
			initWechat();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode is not checked, so any OK result decodes tempFile. The preview is set before
		// the upload starts and stays even if the upload fails.
		if (resultCode == RESULT_OK) {
			Bitmap picked_photo = BitmapFactory.decodeFile(tempFile
					.getAbsolutePath());
			item_myphoto_.setImageBitmap(picked_photo);
			if (tempFile.isFile() && tempFile.exists()) {
				uploadPortrait();
			}
		}
	}

	/**
	 * Runs ApiClient.updatePortrait on a new thread. The outcome goes to a Handler built here,
	 * whose no-argument constructor binds it to the UI thread's looper. The loading view is closed
	 * for all three outcomes.
	 */
	private void uploadPortrait() {
		checkNet();
		showLoadView("正在上传...");

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoadView();
				if (msg.what == 1) {
					UIHelper.ToastMessage(getApplicationContext(), "上传成功");
					// On success the result text is the new face path. It is kept both in the user
					// and in the app property user.HeadImg, so the next initData shows it.
					headImgPath = msg.obj.toString();
					user.setHeadImg(headImgPath);
					AppContext ac = (AppContext) getApplication();
					ac.setProperty("user.HeadImg", user.getHeadImg() + "");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MyInfoActivity.this,
							msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(),
							msg.obj.toString());
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ApiClient.updatePortrait(ac, tempFile);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getResult_text();
					} else {
						msg.what = 0;
						msg.obj = res.getResult_text();
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = "发生异常";
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Wipes local data for the account on a worker thread, then on the UI thread closes every
	 * activity and opens login; the worker sends its message only after the last wipe step.
	 */
	private void clear() {
		checkNet();

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AppManager.getAppManager().finishAllActivity();
					openLogin();
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
				FileUtils.write(getApplicationContext(), AppConfig.FILE_MY_COIN, "0");

				// Rows are deleted by the account read from the login info, so this must run
				// before cleanLoginInfo below clears it.
				MissPhoneDB missDB = new MissPhoneDB(getApplicationContext());
				missDB.deleteAll(ac.getLoginInfo().getAccount());
				ac.cleanLoginInfo();// 清理登陆包

				FileUtils
						.clearFileWithPath(AppConfig.DEFAULT_SAVE_IMAGE_PATH);

				PreferenceUtils.clear(getApplicationContext());

				MainActivity.resetEnterCount();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sends the whole user through AppContext.ModifyUserInfo on a worker. 1 means success and 0 a
	 * refusal carried as the Result; on an AppException it logs and sends -1.
	 */
	private void ModifyUserInfo(User user) {
		checkNet();

		// Result -1, an exception, closes the screen with the exception's message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// the screen is closed whatever the result
				finish();
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
				} else if (msg.what == 0) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(),
								result.getResult_text());
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(),
							msg.obj.toString());
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.ModifyUserInfo(user);// 修改个人信息返回result.消息参数
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;

					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("OpenPhoneActivity", e.toString());
					msg.what = -1; // 修改个人信息返回异常2.消息参数
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Back takes the same save-then-close path as the header button; the handler's finish()
		// ends the screen.
		ModifyUserInfo(user);
	}

}
