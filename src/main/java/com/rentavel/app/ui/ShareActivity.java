/*
 * Maps three buttons to WeChat friends, WeChat moments and QQ, and passes each platform to the
 * static directShare. directShare hands the platform to the SocializeController and turns the
 * reported status into a toast.
 */
package com.rentavel.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rentavel.app.R;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.SocializeController;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享页面：微信好友、微信朋友圈、QQ。
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One controller per activity instance, reused for every share from this screen.
	 */
	private SocializeController mController = new SocializeController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		XLayoutHeader top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("分享");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultFinish();
			}
		});
		findViewById(R.id.s_weixin).setOnClickListener(this);
		findViewById(R.id.s_fri).setOnClickListener(this);
		findViewById(R.id.s_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.s_weixin) {
			directShare(this, mController, SHARE_MEDIA.WEIXIN);
		} else if (v.getId() == R.id.s_fri) {
			directShare(this, mController, SHARE_MEDIA.WEIXIN_CIRCLE);
		} else {
			directShare(this, mController, SHARE_MEDIA.QQ);
		}
	}

	/** 分享到指定平台并提示结果（MineActivity 也用），200 为成功 */
	static void directShare(final Context context, SocializeController controller, SHARE_MEDIA platform) {
		// The final context is captured by the listener, so the result toast uses the caller's
		// context; onStart does nothing.
		controller.directShare(context, platform, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				// A status of 500, for example, shows 分享失败[500].
				UIHelper.ToastMessage(context, status == 200 ? "分享成功" : "分享失败[" + status + "]");
			}
		});
	}
}
