/*
 * Hosts three child activities (messages, voice and call records) as the pages of one ViewPager,
 * started through a LocalActivityManager under the ids "A", "B" and "C", with a row of three
 * indicators that marks the selected page. Tab taps and swipes both go through selPage, which
 * refreshes a child when its page is newly selected and resets its list when the already selected
 * page is chosen again. On resume it checks the stored login: it may log in again on a worker
 * thread, or it loads the phone list into mPis, which fills the settings popup and ends in
 * refreshChildren. A broadcast receiver, registered only between onStart and onStop, shows or
 * hides the notice tip.
 */
package com.rentavel.app.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.MyViewPagerAdapter;
import com.rentavel.app.adapter.SetNoticeAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends BaseActivity {
	private ViewPager mViewpager;
	private List<View> mViewList;
	/**
	 * Stays -1 until onCreate marks page 0 as current. selPage compares against it to choose
	 * between refreshing and resetting.
	 */
	private int mCurIndex = -1;
	/**
	 * Only stored and returned through setCurNum and getCurNum; nothing in this class reads it
	 * otherwise.
	 */
	private int mCurNum = 0; 
	private LocalActivityManager mManager = null;

	/**
	 * Set to the most recently created instance in onCreate and handed out by getInstance.
	 */
	private static MainPageActivity sIntance = null;
	private XLayoutHeader mHeader;


	private PopupWindow window;
	private LinearLayout pop_gray;
	private ImageView mNoticeTip;
	
	/**
	 * Indicator layouts in page order, so index i belongs to ViewPager page i; pageSelected relies
	 * on this order.
	 */
	private ArrayList<LinearLayout> mTopSelector=new ArrayList<LinearLayout>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		// The manager has to exist and have dispatchCreate called before initViewPager starts the
		// child activities in it.
		mManager = new LocalActivityManager(this, true);
		mManager.dispatchCreate(savedInstanceState);

		sIntance = this;

		initView();
		initViewPager();
		// Calls pageSelected directly rather than selPage, so no child refresh runs at creation.
		// The first refresh arrives when getMyPhones succeeds and calls refreshChildren.
		pageSelected(0);//默认选择第一项
		mCurIndex = 0;
	}

	private void initView() {
		mHeader = (XLayoutHeader) findViewById(R.id.top);
		// The right button toggles the phone settings popup; the popup code swaps this icon while
		// the popup is open and after it closes.
		mHeader.setRightButton(R.drawable.msg_set, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPopWindow();
					}
				});
		mHeader.setLeftButton(R.drawable.msg_more, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,
						MineActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		// Tapping the title opens MineActivity, the same as the left button.
		mHeader.setTopTitle("",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainPageActivity.this,
								MineActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});
		TextView name = (TextView) mHeader.findViewById(R.id.h_top_name);
		name.getPaint().setFakeBoldText(true);
		LinearLayout l1=(LinearLayout) findViewById(R.id.l1);
		mTopSelector.add(l1);
		LinearLayout l2=(LinearLayout) findViewById(R.id.l2);
		mTopSelector.add(l2);
		LinearLayout l3=(LinearLayout) findViewById(R.id.l3);
		mTopSelector.add(l3);
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.r1);
		// The three tab areas pass fixed page indices 0, 1 and 2 to switchActivity, matching the
		// order of pages in initViewPager.
		r1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchActivity(0);
			}
		});
		RelativeLayout r2 = (RelativeLayout) findViewById(R.id.r2);
		r2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchActivity(1);
			}
		});
		RelativeLayout r3 = (RelativeLayout) findViewById(R.id.r3);
		r3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchActivity(2);
			}
		});

		mNoticeTip = (ImageView) findViewById(R.id.notice_tip);
	}

	/**
	 * Only page selection is used; it is forwarded to selPage, so swiping and tapping share one
	 * path.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			selPage(arg0);
		}

	}

	private void initViewPager() {
		mViewpager = (ViewPager) findViewById(R.id.viewpager);
		mViewList = new ArrayList<View>();
		
		// The order of the adds sets the page indices: "A" is page 0, "B" is page 1 and "C" is
		// page 2. The same ids are used later with getActivity to reach each child.
		mViewList.add(mManager.startActivity("A",
				new Intent(this, MessageActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		mViewList.add(mManager.startActivity("B",
				new Intent(this, VoiceActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		mViewList.add(mManager.startActivity("C",
				new Intent(this, MyCallRecordActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		.getDecorView());

		mViewpager.setAdapter(new MyViewPagerAdapter(mViewList));
		mViewpager.setCurrentItem(0);
		mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * When the page actually changes, ViewPager also reports it to MyOnPageChangeListener. selPage
	 * can then run twice for the same index, and the second call takes the reset branch because
	 * mCurIndex already matches.
	 */
	public void switchActivity(int selectIndex) {
		mViewpager.setCurrentItem(selectIndex);
		selPage(selectIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext ac = (AppContext) getApplicationContext();
		// With no stored account the activity finishes and opens login. With an account but no
		// active login, it logs in again only if the password is non-empty as well. Otherwise it
		// reloads the phone list.
		if (null != ac.getLoginInfo().getAccount()
				&& !"".equals(ac.getLoginInfo().getAccount())) {
			if (!ac.isLogin()) {
				if (!StringUtils.isEmpty(ac.getLoginInfo().getAccount())
						&& !StringUtils.isEmpty(ac.getLoginInfo().getPassword())) {
					login(ac.getLoginInfo().getAccount(),
							ac.getLoginInfo().getPassword());
				}
			} else {
				// 获取电话列表
				getMyPhones();
			}
		} else {
			finish();
			openLogin();
		}
	}
	SetNoticeAdapter mSetNoticeAdapter;

	/**
	 * Builds the popup only on first use, then refills its list from mPis on every call and
	 * toggles whether it is shown.
	 */
	private void initPopWindow() {
		// The popup is built on first use; its list is filled from the current mPis each time.
		if (window == null) {
			LinearLayout lv = (LinearLayout) View.inflate(this,
					R.layout.pop_setphones, null);
			pop_gray = (LinearLayout) lv.findViewById(R.id.pop_gray);
			pop_gray.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(window!=null&&window.isShowing()){
						window.dismiss();
					}
				}
			});

			ListView phoneListView = (ListView) lv
					.findViewById(R.id.phoneListView);
			mSetNoticeAdapter = new SetNoticeAdapter(new ArrayList<PhoneInfoEntity>(), this);			
			phoneListView.setAdapter(mSetNoticeAdapter);

			window = new PopupWindow(lv, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			window.setFocusable(true);
			window.setOutsideTouchable(false);
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tm));
			// After dismissal the right button shows icon_settings, not the msg_set icon set in
			// initView.
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mHeader.setRightButton(R.drawable.icon_settings, null,
							null);
				}
			});
			window.update();
		}
		// Each stored phone number is looked up again through getPhonesInfo. One marker entry is
		// then appended, with id -1 when the login type is above 1 and id -2 otherwise. For
		// example, two phones with type 2 give three rows, the last with id -1.
		ArrayList<PhoneInfoEntity> _pis = new ArrayList<PhoneInfoEntity>();
		if (mPis != null && mPis.size() > 0) {
			AppContext ac = (AppContext) getApplicationContext();
			for (int i = 0; i < mPis.size(); i++) {
				PhoneInfoEntity pie = ac.getPhonesInfo(mPis.get(i)
						.getPhone());
				_pis.add(pie);
			}
		}
		AppContext ac = (AppContext) getApplication();
		if(ac.getLoginInfo().getType()>1){
			PhoneInfoEntity pe=new PhoneInfoEntity();
			pe.setId(-1);
			_pis.add(pe);
		}else{
			PhoneInfoEntity pe=new PhoneInfoEntity();
			pe.setId(-2);
			_pis.add(pe);
		}
		mSetNoticeAdapter.setList(_pis);
		mSetNoticeAdapter.notifyDataSetChanged();

		// A second call while the popup is showing dismisses it. Otherwise the popup drops below
		// the h_top view and the right button switches to the up arrow.
		if (window != null) {
			if (window.isShowing()) {
				window.dismiss();
			} else {
				window.showAsDropDown(mHeader.findViewById(R.id.h_top), 0, 0);
				mHeader.setRightButton(R.drawable.mine_phones_arrow_up, null,
						null);
			}
		}
	}

	private void selPage(int index) {
		// A new index moves the indicator and refreshes that child. Message page 0 refreshes on
		// every switch; voice and call record refresh only on their first switch, guarded by the
		// flags below.
		if(index!=mCurIndex){
			pageSelected(index);
			mCurIndex = index;
			switch (index) {
			case 0:
				// 消息页面 刷新列表
				Activity activityA = mManager.getActivity("A");
				if (activityA != null && activityA instanceof MessageActivity) {
					((MessageActivity) activityA).refresh();
				}
				break;
			case 1:
				// 语音页面，刷新列表
				Activity activityB = mManager.getActivity("B");
				if (activityB != null && activityB instanceof VoiceActivity&&!mVoiceInited) {
					((VoiceActivity) activityB).refresh();
					mVoiceInited=true;
				}
				break;
			case 2:
				Activity activityC=null;
				// 电话，刷新界面
				activityC = mManager.getActivity("C");					
				if(activityC!=null&&activityC instanceof MyCallRecordActivity&&!mCallRecordInited){
					((MyCallRecordActivity)activityC).refresh();
					mCallRecordInited=true;
				}
			default:
				break;
			}
		}else{
			switch (index) {
			case 0:
				// 消息页面 重置列表
				Activity activityA = mManager.getActivity("A");
				if (activityA != null && activityA instanceof MessageActivity) {
					((MessageActivity) activityA).resetListView();
				}
				break;
			case 1:
				// 语音页面，重置列表
				Activity activityB = mManager.getActivity("B");
				if (activityB != null && activityB instanceof VoiceActivity) {
					((VoiceActivity) activityB).resetListView();
				}
				break;
			case 2:
				Activity activityC=null;
				activityC = mManager.getActivity("C");					
				if(activityC!=null&&activityC instanceof MyCallRecordActivity){
				}
			default:
				break;
			}
		}

	}

	/**
	 * Once set in selPage these flags are not cleared in this class. Later switches skip the
	 * refresh, but refreshChildren ignores the flags.
	 */
	private boolean mVoiceInited=false;
	private boolean mCallRecordInited=false;
	@Override
	public void onBackPressed() {
		isExitAlert();
	}

	public static MainPageActivity getInstance() {
		return sIntance;
	}

	public int getCurNum() {
		return mCurNum;
	}

	public void setCurNum(int num) {
		mCurNum = num;
	}

	/**
	 * Refreshes only the child on the page currently shown, whatever the init flags say.
	 */
	public void refreshChildren() {
		switch (mViewpager.getCurrentItem()) {
		case 0:
			// 消息页面 刷新列表
			Activity activityA = mManager.getActivity("A");
			if (activityA != null && activityA instanceof MessageActivity) {
				((MessageActivity) activityA).refresh();
			}
			break;
		case 1:
			// 语音页面，刷新列表
			Activity activityB = mManager.getActivity("B");
			if (activityB != null && activityB instanceof VoiceActivity) {
				((VoiceActivity) activityB).refresh();
			}
			break;
		case 2:
			// 电话，刷新界面
			final Activity activityC = mManager.getActivity("C");
			if(activityC!=null&&activityC instanceof MyCallRecordActivity){
				((MyCallRecordActivity)activityC).refresh();
			}
		default:
			break;
		}
	}

	public void refreshVoiceActivity(){
		// 语音页面，刷新列表
		Activity activityB = mManager.getActivity("B");
		if (activityB != null && activityB instanceof VoiceActivity) {
			((VoiceActivity) activityB).refresh();
		}
	}

	/**
	 * Makes only the indicator at index visible. The others become INVISIBLE and keep their space.
	 * For index 1: l1 hidden, l2 shown, l3 hidden. An index outside 0 to 2 hides all three.
	 */
	private void pageSelected(int index){
		for(int i=0;i<mTopSelector.size();i++){
			if(i==index){
				mTopSelector.get(i).setVisibility(View.VISIBLE);
			}else{
				mTopSelector.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Reads the "msg" extra; values other than the two handled strings leave the tip unchanged.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd = intent.getExtras();
			String msg = bd.getString("msg");
			if (msg.compareTo("show_notice_tip") == 0) {
				mNoticeTip.setVisibility(View.VISIBLE);
			} else if (msg.compareTo("hide_notice_tip") == 0) {
				mNoticeTip.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means the notice tip only reacts while the
		// activity is started.
		registerReceiver(mReceiver, new IntentFilter("com.rentavel.notice"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 登陆验证
	 */
	private void login(final String account, final String pwd) {
		checkNet();// 检验网络
		// The handler is created on the calling thread, which is the main thread when login comes
		// from onResume, so the results are handled there. what 1 loads the phones; 0 (rejected)
		// and -1 (exception) both open login and finish.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						// 获取电话列表
						getMyPhones();
					}
				} else {
					openLogin();
					defaultFinish();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User user = ac.loginVerify(account, pwd, true);
					// Account and password are put on the returned user before saving, so the
					// saved login info keeps the credentials that onResume checks.
					user.setAccount(account);
					user.setPassword(pwd);
					Result res = user.getValidate();
					if (res.OK()) {
						// 保存登陆信息
						ac.saveLoginInfo(user);
						msg.what = 1;// 登陆成功
						msg.obj = user;
					} else {
						// Clearing the saved login means the next onResume finds no account and
						// goes to the login screen.
						ac.cleanLoginInfo();// 清除登陆信息
						msg.what = 0;// 登陆错误
						msg.obj = res.getError_description();
					}
				} catch (AppException e) {
					LogUtil.e("MainActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public final static int GET_MY_PHONES_OK = 1;
	public final static int GET_MY_PHONES_ERROR = -1;
	private ArrayList<PhoneInfoEntity> mPis = null;

	private void getMyPhones() {
		// On success the title shows the login name, or "微信登录" when the name is empty, and then
		// the visible child is refreshed. A null list or an AppException shows an error toast
		// instead.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {				
				case GET_MY_PHONES_OK:
					AppContext ac=(AppContext)getApplication();
					String userName=ac.getLoginInfo().getName();
					if(userName.length()==0){
						userName="微信登录";
					}
					mHeader.setTopTitle(userName);
					refreshChildren();
					break;
				case GET_MY_PHONES_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "无法获取电话列表");
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					// mPis is written on this worker thread and read later on the main thread by
					// initPopWindow and getPis.
					mPis = ac.getMyPhones();
					if (mPis != null) {// 获取成功
						msg.what = GET_MY_PHONES_OK;
					} else {
						msg.what = GET_MY_PHONES_ERROR;
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GET_MY_PHONES_ERROR;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void setToCall(int type, String number, boolean isOpen) {
		((BaseActivity) mManager.getActivity("A")).setToCall(type, number, isOpen);
	}

	/**
	 * Returns whatever getMyPhones or setPis stored last; it is null before the first successful
	 * load.
	 */
	public ArrayList<PhoneInfoEntity> getPis() {
		return mPis;
	}

	public void setPis(ArrayList<PhoneInfoEntity> mPis) {
		this.mPis = mPis;
	}
}
