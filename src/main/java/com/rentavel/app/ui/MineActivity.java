/*
 * Account page built as an expandable list of nine fixed groups. Some groups open other screens
 * and the rest expand in place. Deleting a number, changing user info and switching voice mail run
 * on worker threads and report back through message codes. mHandler then dismisses the progress
 * dialog, toasts most outcomes and refreshes the list. The phone list lives in MainPageActivity's
 * single instance, which this page reads and updates, and onResume reloads it so changes made on
 * other screens show up.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.MineAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocializeController;

import java.util.ArrayList;

/**
 * 我的：分组 0 资料、1 号码、2 会员、3 来电秀、4 邮箱提醒、5 语音信箱、6 分享、7 意见、8 关于。
 */
public class MineActivity extends BaseActivity {
	/**
	 * Message codes shared by the worker threads and mHandler; OK, FAIL and ERROR also reach the
	 * handler passed to setPhoneInfo.
	 */
	public static final int SET_PHONE_OK = 1;
	public static final int SET_PHONE_FAIL = 0;
	public static final int SET_PHONE_ERROR = -1;
	public static final int DELETE_PHONE_OK = 2;
	public static final int MODIFY_USER_OK = 3;
	public static final int GET_PHONES_OK = 4;

	public Handler mHandler;
	public SocializeController mController = new SocializeController();
	private MineAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		XLayoutHeader top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("我的");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultFinish();
			}
		});

		// The adapter receives only the position numbers 0 through 8 as its groups.
		ArrayList<Integer> groups = new ArrayList<Integer>();
		for (int i = 0; i <= 8; i++) {
			groups.add(i);
		}
		mAdapter = new MineAdapter(groups, this);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.mine_list);
		list.setGroupIndicator(null);
		list.setAdapter(mAdapter);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click so the group does not expand. Group 3 toggles
				// the call-screen preference in place and redraws the list.
				switch (groupPosition) {
				case 0:
					openActivity(MyInfoActivity.class);
					return true;
				case 3:
					PreferenceUtils.setShowCallScreen(MineActivity.this,
							!PreferenceUtils.showCallScreen(MineActivity.this));
					mAdapter.notifyDataSetChanged();
					return true;
				case 4:
					openActivity(NewNoticeActivity.class);
					return true;
				case 7:
					openActivity(AdviceActivity.class);
					return true;
				case 8:
					openActivity(AboutOurActivity.class);
					return true;
				}
				// 1、2、5、6 展开
				return false;
			}
		});

		// Created on the UI thread without an explicit looper, so it runs on the main looper and
		// may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every code, including those that came without a progress dialog;
				// closeLoadView does nothing when no dialog is held.
				closeLoadView();
				switch (msg.what) {
				case SET_PHONE_OK:
					// Writing "0" over the phone list cache makes the next getMyPhones fetch from
					// the server.
					FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
					UIHelper.ToastMessage(getApplicationContext(), "设置成功");
					break;
				case DELETE_PHONE_OK:
					FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
					UIHelper.ToastMessage(getApplicationContext(), "号码已删除");
					// arg1 carries the deleted position, which is removed from the shared list.
					// The current selection then moves to the first entry, and the voice page is
					// refreshed to match.
					MainPageActivity.getInstance().getPis().remove(msg.arg1);
					MainPageActivity.getInstance().setCurNum(0);
					MainPageActivity.getInstance().refreshVoiceActivity();
					break;
				case GET_PHONES_OK:
					// Replaces the shared list with the one just read; the unchecked cast relies
					// on onResume sending an ArrayList of PhoneInfoEntity.
					MainPageActivity.getInstance().setPis((ArrayList<PhoneInfoEntity>) msg.obj);
					break;
				case MODIFY_USER_OK:
					UIHelper.ToastMessage(getApplicationContext(), "设置成功");
					break;
				// For FAIL, obj is the server Result and its text is shown. For ERROR, obj is the
				// AppException, whose toString is the user message.
				case SET_PHONE_FAIL:
					UIHelper.ToastMessage(getApplicationContext(), ((Result) msg.obj).getResult_text());
					break;
				case SET_PHONE_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					break;
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 资料、会员等可能在其他页面被修改；号码新增后缓存为 "0"，重新获取号码表
		mAdapter.notifyDataSetChanged();
		// getMyPhones may call the server, so it runs off the UI thread. Errors are only logged,
		// and a null list sends no message.
		new Thread() {
			public void run() {
				try {
					ArrayList<PhoneInfoEntity> pis = ((AppContext) getApplication()).getMyPhones();
					if (pis != null)
						mHandler.obtainMessage(GET_PHONES_OK, pis).sendToTarget();
				} catch (AppException e) {
					LogUtil.e("MineActivity", e.toString());
				}
			}
		}.start();
	}

	/** 当前号码 */
	public String getPhoneNum() {
		MainPageActivity main = MainPageActivity.getInstance();
		// Precondition: the shared list is not empty and the current index is in range; otherwise
		// get throws IndexOutOfBoundsException.
		return main.getPis().get(main.getCurNum()).getPhone();
	}

	public void deletePhone(final int position) {
		// checkNet only toasts when offline; the dialog and the request still start.
		checkNet();
		showLoadView("正在删除...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The id is read inside the worker thread, so the position must still be valid
					// in the shared list when the thread runs.
					int id = MainPageActivity.getInstance().getPis().get(position).getId();
					Result result = ((AppContext) getApplication()).deletePhoneByID(id);
					if (result.OK()) {
						msg.what = DELETE_PHONE_OK;
						// The position travels in arg1 so that the handler removes the same entry
						// that was deleted on the server.
						msg.arg1 = position;
					} else {
						msg.what = SET_PHONE_FAIL;
					}
					msg.obj = result;
				} catch (AppException e) {
					LogUtil.e("MineActivity", e.toString());
					msg.what = SET_PHONE_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 修改提醒方式，成功后保存到本地登录信息 */
	public void modifyUserInfo(final User user) {
		checkNet();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.ModifyUserInfo(user);
					if (result.OK()) {
						// The new user is stored locally only after the server accepts it.
						// saveLoginInfo also sets the login flag and starts CallScreenService
						// again.
						ac.saveLoginInfo(user);
						msg.what = MODIFY_USER_OK;
					} else {
						msg.what = SET_PHONE_FAIL;
					}
					msg.obj = result;
				} catch (AppException e) {
					LogUtil.e("MineActivity", e.toString());
					msg.what = SET_PHONE_ERROR;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 语音信箱开关：发送该号码无法接通的设置及其 IsLeaveWord */
	public void setPhoneInfo(final Handler handler, final PhoneInfoEntity pi) {
		checkNet();
		// The entity is changed in place before the thread starts: it is marked as the unreachable
		// case and given that case's sound id, so the caller's object keeps these values.
		pi.setType(PhoneInfoEntity.NoReachable);
		pi.setVoiceRecordID(pi.getUnable_soundID());
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result result = ((AppContext) getApplication()).setPhoneInfoSingle(pi);
					msg.what = result.OK() ? SET_PHONE_OK : SET_PHONE_FAIL;
					msg.obj = result;
				} catch (AppException e) {
					LogUtil.e("MineActivity", e.toString());
					msg.what = SET_PHONE_ERROR;
					msg.obj = e;
				}
				// The result goes to the caller's handler, not mHandler, so this page's cache
				// reset and toasts do not run for it.
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void directShare(SHARE_MEDIA platform) {
		// Passes this page's shared controller to ShareActivity along with the chosen platform.
		ShareActivity.directShare(this, mController, platform);
	}
}
