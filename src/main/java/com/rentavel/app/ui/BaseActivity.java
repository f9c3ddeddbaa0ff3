/*
 * Base for the app's screens. It registers each screen with AppManager for its whole lifetime and
 * offers shared helpers: opening screens, toasts, one progress dialog at a time, confirm dialogs,
 * checks for members and opened numbers, and hook methods that subclasses override.
 */
package com.rentavel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppManager;
import com.rentavel.app.MessageConfig;
import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;

import java.util.ArrayList;

/**
 * Base of every screen. Dialogs use the parent window when the screen is a child of
 * MainPageActivity's LocalActivityManager.
 */
public class BaseActivity extends Activity {
	private ProgressDialog mLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding in onCreate and removing in onDestroy keeps AppManager's stack in line with live
		// screens; subclasses must call super in both.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	private Context dialogContext() {
		return getParent() != null ? getParent() : this;
	}

	public boolean hasExtra(String key) {
		return getIntent().hasExtra(key);
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void defaultFinish() {
		AppManager.getAppManager().finishActivity(this);
	}

	public void openLogin() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("LOGINTYPE", MainActivity.LOGIN_MESSAGE);
		startActivity(intent);
	}

	public void checkNet() {
		if (!((AppContext) getApplication()).isNetworkConnected()) {
			showToast(getString(R.string.network_not_connected), this);
		}
	}

	public void showLoadView(String text) {
		// Any dialog already showing is dismissed first, so each screen has at most one. The
		// dialog is indeterminate and the user cannot cancel it.
		closeLoadView();
		mLoadView = ProgressDialog.show(dialogContext(), null, text, true, false);
	}

	public void closeLoadView() {
		if (mLoadView != null && mLoadView.isShowing()) {
			mLoadView.dismiss();
		}
		// The reference is dropped even when the dialog was not showing, so a repeated close does
		// nothing.
		mLoadView = null;
	}

	public void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showAlertDialog(String title, String message, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {
		new AlertDialog.Builder(dialogContext()).setTitle(title).setMessage(message)
				.setPositiveButton("确定", positive).setNegativeButton("取消", negative)
				.setOnCancelListener(cancel).show();
	}

	public void isExitAlert() {
		showAlertDialog("提示", "确定要退出吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming finishes every tracked activity, which closes the app's screens.
				AppManager.getAppManager().finishAllActivity();
			}
		}, null, null);
	}

	public boolean CheckIsVip() {
		// Reads the stored profile on each call. A type above 1 counts as member, so 0 and 1 do
		// not.
		return ((AppContext) getApplication()).getLoginInfo().getType() > 1;
	}

	public void showVipNotice() {
		showVipNotice(false);
	}

	/**
	 * @param isFinish 确认开通后是否关闭当前页面
	 */
	public void showVipNotice(final boolean isFinish) {
		showAlertDialog("提示", "该功能仅限会员使用，是否开通会员？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openActivity(ReChargeActivity.class);
				if (isFinish) {
					defaultFinish();
				}
			}
		}, null, null);
	}

	public boolean checkIsOpen(ArrayList<PhoneInfoEntity> pis) {
		if (pis != null) {
			// True as soon as one number has IsOpen equal to 1; a null or empty list gives false.
			for (int i = 0; i < pis.size(); i++) {
				if (pis.get(i).getIsOpen() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public void ShowOpenNotice(ArrayList<PhoneInfoEntity> pis) {
		// The list argument is not used; the notice text comes from MessageConfig.
		ShowOpenNotice(this);
	}

	public void ShowOpenNotice(final Activity activity) {
		// Uses the given activity's parent as dialog context when there is one, the same rule
		// dialogContext applies to this screen.
		Context context = activity.getParent() != null ? activity.getParent() : activity;
		new AlertDialog.Builder(context).setTitle("开通提醒")
				.setMessage(new MessageConfig(activity).getNoticeContent())
				.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, OpenPhoneActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 回到主页面的指定标签 */
	public void bottomSwitch(int index) {
		// Switches the tab on the existing MainPageActivity first, then brings it to the front.
		// CLEAR_TOP with SINGLE_TOP reuses that instance and closes the screens above it.
		MainPageActivity.getInstance().switchActivity(index);
		startActivity(new Intent(this, MainPageActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/** 呼叫转移设置，由消息页面实现 */
	public void setToCall(int type, String number, boolean isOpen) {
	}

	/** 提示音设置，由提示音页面实现 */
	public void setPhoneInfo(PhoneInfoEntity pi) {
	}
}
