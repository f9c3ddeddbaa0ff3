/*
 * Shows the account screen. In onCreate, initView binds the row views and click listeners and
 * builds a popup menu once. initData then runs on every onResume, and again through refresh: it
 * reads the logged-in user from AppContext and fills the rows according to whether CheckIsVip
 * passes. onClick sends each row to its screen. It gates the personal info, phone, email and
 * notice rows first on checkIsOpen over the user's phone list, then on CheckIsVip. Both the about
 * text and the fee text are shown through AboutActivity, which receives a title and content
 * Bundle.
 */
package com.rentavel.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.api.URLs;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;

public class MyActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout item_person;
	private LinearLayout btn_my_member_coin;
	private LinearLayout btn_my_open_remind;
	private FrameLayout btn_my_advice;
	private FrameLayout btn_my_about;
	private FrameLayout ftl_phones;
	private FrameLayout ftl_email;
	private FrameLayout ftl_notice;

	private TextView item_person_name;
	private TextView item_person_vip;
	private TextView item_person_r;

	private TextView ftl_phones_text;
	private TextView ftl_email_text;
	private TextView ftl_notice_text;
	private TextView ftl_buy_text;
	private TextView ftl_spread_text;

	private ImageView item_person_img;

	/**
	 * Built once by initPopWindow; the popup's item listeners and openAboutActivity dismiss it, so
	 * it has to exist before any of them run.
	 */
	private PopupWindow window;
	private TextView my_zifei;
	private TextView my_advice;
	private TextView my_about;
	private User user;
	private ScrollView sms_scroll;
	private XLayoutHeader top = null;
	/**
	 * Set by initData on each resume to the latest CheckIsVip result; the click handlers call
	 * CheckIsVip again instead of reading this field.
	 */
	private boolean isVip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Views are only bound here and filled in onResume, which follows onCreate, so initData
		// finds them already looked up.
		initView();

	}

	private void initData() {
		// The user is read from AppContext on each call, so a login change shows the next time the
		// screen resumes.
		AppContext ac = (AppContext) getApplication();
		user = ac.getLoginInfo();
		if (!this.CheckIsVip()) {
			isVip = false;
			item_person_name.setText("非会员");
			// Clears any icon set on the name line, so a non-member does not keep the drawable the
			// layout may give it.
			item_person_name.setCompoundDrawables(null, null, null, null);
			item_person_vip.setText(user.getAccount());
			ftl_phones_text.setText("非会员未开启");
			ftl_email_text.setText("非会员未开启");
			ftl_notice_text.setText("非会员未开启");
		} else {
			String name = user.getName();
			isVip = true;
			// An empty name falls back to the account, e.g. name "" with account "abc" shows
			// "abc".
			item_person_name.setText(name.equals("") ? user.getAccount() : name);
			String Email = user.getEmail();
			item_person_vip.setText(Email.equals("") ? "请补充邮箱" : Email);
			// The count is shown with a unit character appended, e.g. a count of 2 gives "2个".
			ftl_phones_text.setText(user.getPhoneCount() + "个");
			ftl_email_text.setText(Email.equals("") ? "未设置" : Email);

			// Paths of five characters or fewer count as no picture and leave the view's current
			// image; longer ones are loaded from URLs.FILE_HOST on a fixed port with the path
			// appended.
			if (user.getHeadImg().length() > 5) {
				UIHelper.showUserFace(item_person_img,
						"http://" + URLs.FILE_HOST + ":8110" + user.getHeadImg());
			}

			// 判断电话是否开启
			ArrayList<PhoneInfoEntity> pis = null;
			// A failed load is only logged; pis then stays null and the notice row keeps its
			// previous text.
			try {
				pis = ac.getMyPhones();
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (pis != null) {
				if (pis.size() > 0) {
					// Only the first phone's open flag drives the notice row: 1 shows opened, any
					// other value shows not opened, and an empty list leaves the text unchanged.
					ftl_notice_text.setText(pis.get(0).getIsOpen() == 1 ? "开启"
							: "未开启");
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	// 初始化控件
	private void initView() {
		initPopWindow();
		sms_scroll = (ScrollView) findViewById(R.id.sms_scroll);
		// 我的个人信息
		item_person = (FrameLayout) findViewById(R.id.item_person);
		item_person_name = (TextView) findViewById(R.id.item_person_name);
		item_person_vip = (TextView) findViewById(R.id.item_person_vip);
		item_person_img = (ImageView) findViewById(R.id.item_person_img);
		item_person.setOnClickListener(this);
		// 金币充值
		btn_my_member_coin = (LinearLayout) findViewById(R.id.btn_my_member_coin);
		btn_my_member_coin.setOnClickListener(this);
		// 开通提醒
		btn_my_open_remind = (LinearLayout) findViewById(R.id.btn_my_open_remind);
		btn_my_open_remind.setOnClickListener(this);
		// 号码管理
		ftl_phones = (FrameLayout) findViewById(R.id.ftl_phones);
		ftl_phones_text = (TextView) findViewById(R.id.ftl_phones_text);
		ftl_phones.setOnClickListener(this);
		// 邮箱管理
		ftl_email = (FrameLayout) findViewById(R.id.ftl_email);
		ftl_email_text = (TextView) findViewById(R.id.ftl_email_text);
		ftl_email.setOnClickListener(this);
		// 通知管理信息
		ftl_notice = (FrameLayout) findViewById(R.id.ftl_notice);
		ftl_notice_text = (TextView) findViewById(R.id.ftl_notice_text);
		ftl_notice.setOnClickListener(this);

		// 意见建议
		btn_my_advice = (FrameLayout) findViewById(R.id.btn_my_advice);
		btn_my_advice.setOnClickListener(this);
		// 关于
		btn_my_about = (FrameLayout) findViewById(R.id.btn_my_about);
		btn_my_about.setOnClickListener(this);

		item_person_r = (TextView) findViewById(R.id.item_person_r);
		item_person_r.setOnClickListener(this);

	}

	// 单击事件
	@Override
	public void onClick(View v) {

		// The phone list is loaded before branching on every click; a load failure leaves pis null
		// when it is passed to checkIsOpen and ShowOpenNotice.
		AppContext ac = (AppContext) getApplication();
		ArrayList<PhoneInfoEntity> pis = null;
		try {
			pis = ac.getMyPhones();
		} catch (AppException e) {
			e.printStackTrace();
		}

		if (v == item_person) { // 我的个人信息
			// Opening is checked before membership, so a user without an opened phone gets the
			// open notice even when CheckIsVip would pass.
			if (!checkIsOpen(pis)) {
				ShowOpenNotice(pis);
			} else {
				if (!this.CheckIsVip()) {
					showVipNotice(false);
				} else {
					openActivity(MyInfoActivity.class);
				}
			}
		} else if (v == btn_my_advice) { // 意见建议
			openActivity(AdviceActivity.class);
		} else if (v == btn_my_about) { // 关于
			openAboutActivity();
		} else if (v == ftl_phones) {// 号码管理
			if (!checkIsOpen(pis)) {
				ShowOpenNotice(pis);
			} else {
				if (!this.CheckIsVip()) {
					showVipNotice(false);
				} else {
					openActivity(MyPhoneActivity.class);
				}
			}

		} else if (v == ftl_email) {// 邮箱
			if (!checkIsOpen(pis)) {
				ShowOpenNotice(pis);
			} else {
				if (!this.CheckIsVip()) {
					showVipNotice(false);
				} else {
					openActivity(EmailActivity.class);
				}
			}
		} else if (v == ftl_notice) {// 接听通知
			if (!checkIsOpen(pis)) {
				ShowOpenNotice(pis);
			} else {
				if (!this.CheckIsVip()) {
					showVipNotice(false);
				} else {
					openActivity(MyPhoneNoticeActivity.class);
				}
			}
		} else if (v == btn_my_member_coin) { // 金币商城

			openActivity(ShareActivity.class);
		} else if (v == btn_my_open_remind) { // 开通提醒
			openActivity(NewNoticeActivity.class);
		} else if (v == item_person_r) {
			openActivity(RecommendActivity.class);
		}
	}

	// 返回按钮
	@Override
	public void onBackPressed() {
		// Back does not finish the screen directly; isExitAlert decides whether to leave.
		isExitAlert();
	}

	private void initPopWindow() {
		// The null guard makes repeated calls reuse one popup and its listeners instead of
		// inflating a new layout.
		if (window == null) {
			FrameLayout lv = (FrameLayout) View.inflate(this,
					R.layout.pop_my, null);
			my_zifei = (TextView) lv.findViewById(R.id.my_zifei);
			my_zifei.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bd = new Bundle();
					// The fee item reuses AboutActivity, passing a title and a content text that
					// lists membership prices in coins.
					bd.putString("title", "资费");
					bd.putString(
							"content",
							"\t\t"
									+ getString(R.string.app_name)
									+ "致力于给用户提供优质的服务和更多的功能,同时也能满足普通用户的免费使用!"
									+ getString(R.string.app_name)
									+ "坚信,我们一定会为您做的更好!\n\n\t\t(一元=100金币)\n\t\t普通会员 免费使用\n\t\t月度会员 200金币\n\t\t季度会员 500金币\n\t\t年度会员 1000金币\n");
					openActivity(AboutActivity.class, bd);

					window.dismiss();
				}

			});
			my_advice = (TextView) lv.findViewById(R.id.my_advice);
			my_advice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openActivity(AdviceActivity.class);
					window.dismiss();
				}

			});
			my_about = (TextView) lv.findViewById(R.id.my_about);
			my_about.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Unlike the other two items, this listener does not dismiss the window
					// itself, because openAboutActivity does.
					openAboutActivity();
				}

			});

			window = new PopupWindow(lv, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Focusable lets the popup take touches and back presses while shown, and outside
			// touches are not set to close it.
			window.setFocusable(true);
			window.setOutsideTouchable(false);
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tm));
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					window.dismiss();
				}
			});
			window.update();
		}
		if (window.isShowing()) {
			window.dismiss();
		}
	}

	public void openAboutActivity() {
		// Stays empty if the package lookup fails, so the about text then shows "v" with no number
		// after it.
		String curVersionName = "";
		try {
			AppContext ac = (AppContext) getApplication();
			PackageInfo info = ac.getPackageManager().getPackageInfo(
					ac.getPackageName(), 0);
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		Bundle bd = new Bundle();
		bd.putString(
				"title",
				"关于");
		bd.putString(
				"content",
				"\t\t"
						+ getString(R.string.app_name)
						+ "是服务被叫用户,提供漏接电话提醒功能的一款应用.当被叫用户手机处于关机,忙时,无法接通状态时,来电会自动接入"
						+ getString(R.string.app_name)
						+ ",根据被叫用户设置的语言信息自动应答来电,同时将来电信息推送给被叫用户,提醒被叫用户来电情况,方便主被叫用户更好的沟通,不错失沟通的机会.\n\n"
						+ "[主要功能]\n\n"
						+ "\t\t关机时漏电提醒\n\t\t当您的手机在飞行模式/关机/无信号情况下,其他用户拨打您的电话时,"
						+ getString(R.string.app_name)
						+ "将自动把您设置的语音应答播放给来电,同时把来电提醒通过信息推送的方式告知您.\n\n"
						+ "\t\t忙时漏电提醒\n\t\t当您处于正在通话/拒绝等情况下,其他用户拨打您的电话,"
						+ getString(R.string.app_name)
						+ "将自动把您设置的语音应答播放给来电,同时把来电提醒通过信息推送的方式告知您.\n\n"
						+ "\t\t无法接通时漏电提醒\n\t\t当你的手机在无人应答或者免打扰的情况下,其他用户拨打您的电话时,"
						+ getString(R.string.app_name)
						+ "将自动把您设置的语音应答播放给来电,同时把来电提醒通过信息推送的方式告知您.\n\n"
						+ "\t\t语音应答\n\t\t当您设置提醒状态后,可以录制自己的来电提示语音,告知来电您的情况以及相关信息,方便对方及时了解您的情况,更好的跟您联系沟通.\n\n"
						+ "\t\t来电留言\n\t\t当您处于未接来电状态下,"
						+ getString(R.string.app_name)
						+ "将告知来电可以语音留言,系统将该来电语音以信息推送的方式告知您 ,您可以在来电信息中收听并回复!\n\n"
						+ "\t\t当前版本:v" + curVersionName + "\n\n"
						+ "\t\t联系我们\n\t\tcontact.example");

		openActivity(AboutActivity.class, bd);

		window.dismiss();
		window.dismiss();
	}

	/**
	 * Public entry that redraws the rows from the current login info, doing the same work as
	 * onResume.
	 */
	public void refresh() {
		initData();
	}

	public void resetSrollView() {
		// Scrolls the content back to its top-left corner.
		sms_scroll.scrollTo(0, 0);
	}
}
