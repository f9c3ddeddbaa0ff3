/*
 * Collects a suggestion title and body, checks them, and submits them on a worker thread through
 * the application object, then reports the outcome on the UI thread. onClick validates the input
 * and the network state before FeedBack runs. FeedBack shows a loading view, starts a thread that
 * calls AppContext.FeedBack, and passes the Result back through a Handler as what 1 (accepted) or
 * 0 (rejected or failed). The Handler closes the loading view and either finishes the activity or
 * shows an error toast.
 */
package com.rentavel.app.ui;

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
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

public class AdviceActivity extends BaseActivity implements OnClickListener {

	private static final String Tag="AdviceActivity";

	private XLayoutHeader top=null;

	private InputMethodManager imm;
	private EditText Title;
	private EditText Content;
	private Button submit;

	private TextView advice_qa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		initView();
	}

	private void initView() {

		top=(XLayoutHeader)findViewById(R.id.top);
		top.setTopTitle("建议");
		// The header's back button only closes this screen and submits nothing.
		top.setLeftButton(R.drawable.h_title_btn_back, null, new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		Title=(EditText)findViewById(R.id.Title);
		Content=(EditText)findViewById(R.id.Content);
		submit=(Button)findViewById(R.id.feedback_submit);
		submit.setOnClickListener(this);
		advice_qa=(TextView)findViewById(R.id.advice_qa);
		advice_qa.setText("Q. 怎样设置来电提醒？\n" +
				"A. 1 注册手机号;\n" +
				"     2 用注册手机拨打指定号码激活来电提醒，接下来享受免费便捷服务吧！\n" +
				"\n" +
				"Q.  为什么我绑定手机号的时候收不到短信验证码？\n" +
				"A.  手机收不到短信验证码，首先请您检查手机是否有垃圾短信过滤功能，如安装了360手机管家等，检查是否放置在垃圾短信中；其次，您的手机号码可能被运营商放置在黑名单中，请您直接反馈，客服会跟进帮您处理，感谢您的使用。\n" +
				"\n" +
				"Q.  来电提醒要收费吗？\n" +
				"A.  整个过程中，并不会接通电话，只传送呼叫信号，所以不会产生任何费用，请放心使用！\n" +
				"\n" +
				"Q.  电信用户拨号激活来电提醒时，提示没有开通此业务是怎么回事？\n" +
				"A.  电信手机部分用户没有开通呼叫转移业务，需要先拨打10000免费开通呼叫转移业务，然后才可以设置，确认开通呼叫转移业务后，请重新拨打*92005550100123将您的未接来电转入到云帆来电助理系统。\n" +
				"\n" +
				"Q.  移动和联通用户拨号激活来电提醒时，提示连接问题或MMI码无效怎么回事？\n" +
				"A.  部分移动手机用户和联通用户在拨打呼叫转移号码时遇到这个问题，需要拨打中国移动客服10086或者中国联通客服10010解决，确认开通呼叫转移业务后，再重新拨打**62*05550100123#将您的未接来电转入到云帆来电助理系统。\n" +
				"\n" +
				"Q.  如何验证我的来电提醒业务设置成功，可以正常使用了？\n" +
				"A.  请您确认：1、是否正确绑定手机；2、是否正确激活来电提醒。正确完成这两步设置后，您可以开启飞行模式，可以同时打开Wifi上网，使用另一部手机拨打测试，检查在微信里是否能够正常收到未接来电提醒。\n" +
				"\n" +
				"Q.  如何取消来电提醒？\n" +
				"A.  中国移动/联通号码请拨打##62#; 中国电信号码请拨打*920。\n" +
				"      另外几种情况类似，移动/联通手机拨打##61#和##67#取消对应的呼转，电信手机拨打*900取消占线时的呼转。\n" +
				"      如有疑问，可联系运营商客服解决。\n" +
				"\n" +
				"Q.  不能正常接收来电提醒？\n" +
				"A.  安卓手机请在手机设置中关于应用权限设置中，开启开机启动，后台运行以及推送许可的授权，不影响正常来电提醒的通知：\n" +
				"      苹果手机用户，需要授权来电提醒通知即可。");

	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the submit button, so other views never reach this
		// branch.
		if (v == submit) {
			String title = Title.getText().toString();
			String content = Content.getText().toString();
			// A blank title is replaced with one built from the logged-in account, e.g. account
			// "user1" gives "来自user1的建议".
			if (StringUtils.isEmpty(title)) {
				AppContext ac = (AppContext) getApplication();
				title = "来自" + ac.getLoginInfo().getAccount() + "的建议";
			}
			// The length counts UTF-16 chars, so "好好好好" (4) is rejected while five characters
			// pass.
			if (StringUtils.isEmpty(content) || content.length() < 5) {
				UIHelper.ToastMessage(v.getContext(), "请输入建议内容不少于5个字");
			} else {
				AppContext ac = (AppContext) getApplication();
				// Connectivity is checked before any thread or loading view is started, so offline
				// taps only show a toast.
				if (ac.isNetworkConnected()) {
					FeedBack(title, content);
				} else {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.network_not_connected));
				}
			}

		}
	}

	private void FeedBack(final String title, final String content) {
		showLoadView("正在提交...");
		// The no-argument Handler binds to the looper of the thread creating it, here the UI
		// thread, so handleMessage may touch views and toasts.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every message, so the loading view is dismissed whatever the outcome.
				closeLoadView();
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(AdviceActivity.this, "提交成功");
						AdviceActivity.this.finish();

					}
				} else if (msg.what == 0) {
					// A rejected request carries the server Result and its text is shown; the
					// AppException path sets no obj, so the generic failure text appears instead.
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(AdviceActivity.this, result.getResult_text());
					} else {
						UIHelper.ToastMessage(AdviceActivity.this, "提交失败，请稍后再试");
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The network call runs here, off the UI thread, and only a Message crosses back
				// to the Handler.
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.FeedBack(title, content);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				}catch(AppException e){
					// The exception is only logged; the user sees the generic failure toast.
					LogUtil.e(Tag, e.toString());
					msg.what = 0;
				}
				// Sent on both the Result and the AppException paths, so the loading view shown
				// earlier is closed.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
