/*
 * Runs the app's launch screen: a ViewPager shows a splash page, then on first launch six guide
 * pages, then a login page, and a delayed message on a main-thread handler picks where the pager
 * goes after two seconds. onCreate reads the caller's login type, initView builds the page list
 * and wires the buttons, and initData schedules the jump: guide when the stored open count is
 * zero, login page when no account and password are saved, otherwise straight to MainPageActivity.
 * Login and SMS-code requests run on plain background threads and post a what-coded Message back
 * to a Handler created on the UI thread, which updates views and navigates. The login type chosen
 * at start decides which MainPageActivity tab opens after a successful login.
 */
package com.rentavel.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.StringUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.RightOnlyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends BaseActivity{
    /**
     * Log tag for errors from the login and code requests below.
     */
    private static final String Tag = "LoginActivity";
    private TextView get_newpsd;
    private LinearLayout go_login;
    private LinearLayout getCode;
    private LinearLayout main_cover;
    
    /**
     * Filled in initData from the saved login info; it stays an empty User on first launch, where
     * that lookup is skipped.
     */
    private User lastUser = new User();
	private EditText user, pass;
	/**
	 * Values for the LOGINTYPE intent extra; after a successful login only MESSAGE and MAIN, SOUND
	 * and MY lead anywhere, opening MainPageActivity tabs 0, 0, 1 and 2.
	 */
	public static final int LOGIN_OTHER = 10000;	//默认值
	public static final int LOGIN_MESSAGE = 10001;	//信息
    public static final int LOGIN_SOUND = 10002;    //声音
    public static final int LOGIN_SET = 10003;		//设置
    public static final int LOGIN_MY = 10004;		//我的资料
    public static final int LOGIN_MAIN = 10005;		//程序启动时的主启动界面
    public static final int LOGIN_SETTING = 10006;	//登录页面
    
    private LinearLayout guide_indicator;
	private RightOnlyViewPager mViewPager;
	/**
	 * Pages in pager order: index 0 is the splash page; on first launch 1 to 6 are guide pages and
	 * the login page is appended at 7 only when the start button is tapped, otherwise the login
	 * page sits at 1.
	 */
	private ArrayList<View> mList = new ArrayList<View>();
	/**
	 * The adapter reads mList directly, so any change to mList must be followed by
	 * notifyDataSetChanged.
	 */
	MyPageAdapter mAdapter = new MyPageAdapter();
	private ViewGroup group;

	private InputMethodManager imm;
	private ImageView dot0, dot1, dot2, dot3, dot4, dot5;
	
	/**
	 * Set from the LOGINTYPE extra; stays LOGIN_MAIN when the activity is started without it.
	 */
	private int curLoginType = LOGIN_MAIN;
	
	/**
	 * Static, so it outlives this activity and is shared by every instance; reset on back press.
	 */
	private static int mEnterCount = 0;
	
	public static void resetEnterCount() {
		mEnterCount = 0;
	}
	
	/**
	 * what codes for mHandler, each mapped to one navigation step in handleMessage.
	 */
	private static final int OPEN_GUIDE = 0;
	private static final int OPEN_LOGIN = 1;
	private static final int OPEN_NOTICE = 2;
	/**
	 * Delay in milliseconds before the scheduled splash jump fires.
	 */
	private int SPLASH_TIME = 2000; 
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; unknown what
	 * codes are ignored.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == OPEN_GUIDE) {
        		goGuide();
            } else if (msg.what == OPEN_LOGIN) {
            	goLogin();
            } else if (msg.what == OPEN_NOTICE) {
            	goNotice();
            }
        }
    };
    
	/**
	 * Order matters: initView must run before initData, which writes into the user and pass fields
	 * that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    /* Full screen, hide the status bar. */
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_main);
		
		/*
		 * JPushInterface
		 */
		JPushInterface.init(getApplicationContext());
		
		//接收从其他页面的Intent返回的Extra信息
		Intent intent = getIntent();
		curLoginType = intent.getIntExtra("LOGINTYPE", LOGIN_MAIN);
		
		initView();
		initData();
	}
	
	/**
	 * The login page is inflated up front even when it is not yet in mList, so its fields and
	 * buttons can be wired now.
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		mViewPager = (RightOnlyViewPager) findViewById(R.id.splash_screen_viewpager);
        LayoutInflater inflater = getLayoutInflater();
        
        View page0 = inflater.inflate(R.layout.page_splash_screen_0, null);
        mList.add(page0);
        
        final View page1 = inflater.inflate(R.layout.page_splash_screen_1, null);
        
        // First launch: six guide pages follow the splash, and the login page is held back until
        // the last guide's start button.
        if (isRookie()) {
        	//引导 图片
            View guide_0 = inflater.inflate(R.layout.page_guide_0, null);
            mList.add(guide_0);

            View guide_1 = inflater.inflate(R.layout.page_guide_1, null);
            mList.add(guide_1);
            
            View guide_2 = inflater.inflate(R.layout.page_guide_2, null);
            mList.add(guide_2);
            
            View guide_3 = inflater.inflate(R.layout.page_guide_3, null);
            mList.add(guide_3);
            
            View guide_4 = inflater.inflate(R.layout.page_guide_4, null);
            mList.add(guide_4);
            
            View guide_5 = inflater.inflate(R.layout.page_guide_5, null);
            mList.add(guide_5);
            //立即体验，开启应用
            Button start = (Button)guide_5.findViewById(R.id.btn_start_app);  
            start.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	// Appending and then notifying lets getCount grow to 8 before goLogin moves
                	// from guide index 6 to the new login page at 7; setIsNotRookie then raises
                	// openTimes so later launches skip the guide.
                	mList.add(page1);
                	mAdapter.notifyDataSetChanged();
					goLogin();
					//设置非第一次打开的标识
					setIsNotRookie();
                }  
            });  
        }else {
        	// Not first launch: the login page sits at index 1, reached by goLogin from the splash
        	// at 0.
        	mList.add(page1);
		}

		user = (EditText) page1.findViewById(R.id.user);
		pass = (EditText) page1.findViewById(R.id.pass);
		
		go_login = (LinearLayout) page1.findViewById(R.id.go_login);
		go_login.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View view) {  
            	// Both fields must be non-empty before a request is made; the account is checked
            	// first, so an empty account masks an empty password.
            	String account = user.getText().toString();
            	String pwd = pass.getText().toString();
            	if(StringUtils.isEmpty(account)) {
            		UIHelper.ToastMessage(MainActivity.this, getString(R.string.msg_login_email_null));
            	}else if(StringUtils.isEmpty(pwd)) {
            		UIHelper.ToastMessage(MainActivity.this, getString(R.string.msg_login_pwd_null));
            	}else {
                	login(account, pwd);
                	//umeng 统计
                	MobclickAgent.onEvent(MainActivity.this, "login");
            	}
            }  
        });
		
		getCode = (LinearLayout) page1.findViewById(R.id.getCode);
		getCode.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View view) {  
            	String phone = user.getText().toString();
            	// The account field doubles as the phone number; network state is checked only
            	// after the number passes the format test.
            	if(!StringUtils.isMobliePhone(phone)) {
            		UIHelper.ToastMessage(MainActivity.this, "请输入正确的手机号");
            	}else {
		            AppContext ac = (AppContext)getApplication();
		            if(ac.isNetworkConnected()) {
		            	getCode(phone);
		            }else {
		            	UIHelper.ToastMessage(getApplicationContext(), R.string.network_not_connected);
		            }
            	}
            }  
        });
		
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Replaces the pager's private mScroller by reflection so page changes animate in a fixed
		// 200 ms on an accelerating curve; any exception is swallowed and leaves the default
		// scroller in place.
		try {
            Field field = ViewPager.class.getDeclaredField("mScroller");  
            field.setAccessible(true);  
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),  
                    new AccelerateInterpolator());  
            field.set(mViewPager, scroller);  
            scroller.setmDuration(200);  
      
        } catch (Exception e) {  
        }  
		
		// A fresh pager already sits at item 0; the pending splash message from initData still
		// decides where it moves next.
		if (curLoginType != MainActivity.LOGIN_MAIN) {
			mViewPager.setCurrentItem(0, true);
		}
		
		guide_indicator = (LinearLayout)findViewById(R.id.guide_indicator);
		// dot0 to dot5 match the guide pages at pager positions 1 to 6; see onPageSelected.
		dot0 = (ImageView)findViewById(R.id.iv_vp0);
        dot1 = (ImageView)findViewById(R.id.iv_vp1);
        dot2 = (ImageView)findViewById(R.id.iv_vp2);
        dot3 = (ImageView)findViewById(R.id.iv_vp3);
        dot4 = (ImageView)findViewById(R.id.iv_vp4);
        dot5 = (ImageView)findViewById(R.id.iv_vp5);
        
        main_cover = (LinearLayout) findViewById(R.id.main_cover);
        // The empty listener makes the cover clickable, so it takes touches meant for the views
        // beneath it until the pager first settles and hides it.
        main_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
	}
	
	/**
	 * Increments the stored openTimes counter; a missing or non-numeric value counts as 0, so the
	 * first call stores 1.
	 */
	private void setIsNotRookie() {
		AppContext ac = (AppContext)this.getApplication();
		//非第一次打开
		ac.setProperty("openTimes", ""+(StringUtils.toInt(ac.getProperty("openTimes"), 0)+1));
	}
	
	/**
	 * True while openTimes parses to 0, including when it is missing or not a number; only the
	 * guide's start button changes it, so leaving the guide without tapping it shows the guide
	 * again next launch.
	 */
	private boolean isRookie() {
		AppContext ac = (AppContext)this.getApplication();
		int openTimes = StringUtils.toInt(ac.getProperty("openTimes"), 0);
		if (openTimes == 0) {
			return true;
		}
		return false;
	}
	
	private void initData() {
		/*
		 * umeng 统计
		 * 更新也是用友盟
		 */
		if(!LogUtil.isDebug) {
			// Umeng online config is fetched only in release builds.
			MobclickAgent.updateOnlineConfig(getApplicationContext());
		}
		UpdateConfig.setDebug(LogUtil.isDebug);
		// The update check runs on every start and also over mobile data.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(getApplicationContext());
		//数据初始化
		AppContext ac = (AppContext) getApplication();
		// Exactly one delayed jump is queued: guide, login page or main screen; removeMessages
		// first drops any pending message of the same kind.
		if (isRookie()) {
			//是第一次打开
			mHandler.removeMessages(OPEN_GUIDE);
    		mHandler.sendEmptyMessageDelayed(OPEN_GUIDE, SPLASH_TIME);
		}else {//不是
			//获取上次登录信息
	        lastUser = ac.getLoginInfo();
	        // Both account and password must be saved to skip the login page; either one missing
	        // sends the user to the login form.
	        if(StringUtils.isEmpty(lastUser.getAccount()) || StringUtils.isEmpty(lastUser.getPassword())){//没有登录信息
	        	mHandler.removeMessages(OPEN_LOGIN);
	    		mHandler.sendEmptyMessageDelayed(OPEN_LOGIN, SPLASH_TIME);
			}else {
				/*
				 * JPushInterface
				 */
				//设置标签,别名
				JPushInterface.setAliasAndTags(getApplicationContext(), lastUser.getAccount(), null, mAliasCallback);
				//若暂停,则开启JPush
				JPushInterface.resumePush(getApplicationContext());
				
				// The saved account was registered as the push alias just above, with no tags; the
				// main screen opens after the same splash delay.
				mHandler.removeMessages(OPEN_NOTICE);
	    		mHandler.sendEmptyMessageDelayed(OPEN_NOTICE, SPLASH_TIME);
			}
		}
		
		// Runs in every branch, so the login form shows the saved account and password when
		// present, or empty text for either one that is null.
		User ur = ac.getLoginInfo();
		//设置上次登录的账户与密码
        user.setText(ur.getAccount()!=null?ur.getAccount():"");
        pass.setText(ur.getPassword()!=null?ur.getPassword():"");
	}
	
	/**
	 * Requests an SMS code for phone off the main thread; the Handler is created here on the UI
	 * thread so its replies can show toasts: 1 is success, 0 a failure carrying the server's text,
	 * -999 a thrown AppException.
	 */
	private void getCode(final String phone){
		/* 显示进度条 */
		showLoadView("正在获取验证码...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				/* 关闭进度条 */
				closeLoadView();
				
				if (msg.what == 1) {
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(MainActivity.this, "获取验证码成功，请等待");
					}
				} else if (msg.what == 0) {  
					Result result = (Result) msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(MainActivity.this, result.getResult_text());
					}
				} else if (msg.what == -999) {
					UIHelper.ToastMessage(MainActivity.this, R.string.load_error);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					Result result  = ac.getMobileMessageCode(phone);
					if (result.OK()) {
						msg.what = 1;// 成功
						msg.obj = result;// 获取验证码成功
					} else {
						msg.what = 0;
						msg.obj = result;// 获取验证码失败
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
	
	/**
	 * Verifies account and pwd on a background thread and answers through a UI-thread Handler: 1
	 * carries the User, 0 the error text, -1 an AppException; closeLoadView runs for every reply.
	 */
	private void login(final String account, final String pwd){
		checkNet();
		/* 显示进度条 */
		showLoadView("正在登陆请稍候...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				/* 关闭进度条 */
				closeLoadView();
				
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						/*
						 * 清除Cookie
						 */
						ApiClient.cleanCookie();
						/*
						 * JPushInterface
						 */
						//设置标签,别名
						JPushInterface.setAliasAndTags(getApplicationContext(), account, null, mAliasCallback);
						//若暂停,则开启JPush
						JPushInterface.resumePush(getApplicationContext());
						// The login type picks the MainPageActivity tab: MESSAGE or MAIN gives 0,
						// SOUND 1, MY 2; switchActivity is called only if an instance already
						// exists, and for any other type nothing navigates and this screen stays
						// open.
						if (curLoginType == MainActivity.LOGIN_MESSAGE||curLoginType==MainActivity.LOGIN_MAIN) {
							openActivity(MainPageActivity.class);
              				if (MainPageActivity.getInstance() != null) {
              					MainPageActivity.getInstance().switchActivity(0);
							}
              				MainActivity.this.defaultFinish();
						} else if (curLoginType == MainActivity.LOGIN_SOUND) {
							openActivity(MainPageActivity.class);
              				if (MainPageActivity.getInstance() != null) {
              					MainPageActivity.getInstance().switchActivity(1);
							}
              				MainActivity.this.defaultFinish();
						} else if (curLoginType == MainActivity.LOGIN_MY){
							openActivity(MainPageActivity.class);
              				if (MainPageActivity.getInstance() != null) {
              					MainPageActivity.getInstance().switchActivity(2);
							}
              				MainActivity.this.defaultFinish();
						}
					}
				} else if (msg.what == 0) {  
					// A rejected login reveals the code button and shows the server's description;
					// cleanLoginInfo was already called on the worker thread.
					getCode.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), "网络异常，请稍后再试");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					User user = ac.loginVerify(account, pwd, true);
					// Account and password are set on the returned User so the object passed to
					// saveLoginInfo carries the typed credentials.
					user.setAccount(account);
					user.setPassword(pwd);
					Result res = user.getValidate();
					if(res.OK()){
						ac.saveLoginInfo(user);//保存登录信息
						msg.what = 1;
						msg.obj = user;
					}else{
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
	
	/**
	 * JPush session statistics hooks, called before the superclass lifecycle step.
	 */
	protected void onResume() {
		/*
		 * JPush统计
		 */
		JPushInterface.onResume(this);
		super.onResume();
	};
	
	/**
	 * Pairs with the JPush call in onResume.
	 */
	protected void onPause() {
		/*
		 * JPush统计
		 */
		JPushInterface.onPause(this);
		super.onPause();
	};
	
	@Override
	protected void onDestroy() {
		// A splash jump still queued must not open a screen after this one is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Jumps to the first guide page at index 1 and shows the dot row; reached only on first
	 * launch.
	 */
	private void goGuide() {
		mViewPager.setCurrentItem(1, true);
		guide_indicator.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Advances one page: from the splash at 0 to the login page at 1, or from the last guide at 6
	 * to the login page appended at 7; the dots are hidden either way.
	 */
	private void goLogin() {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		guide_indicator.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Taken by a returning user with saved credentials: opens the main screen and closes this one.
	 */
	private void goNotice() {
		// 跳转至消息页面
		openActivity(MainPageActivity.class);
		defaultFinish();
	}
	
	/**
	 * Resets the static enter counter and finishes instead of running the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		MainActivity.resetEnterCount();
		finish();
	}
	
	//启动页适配器
	class MyPageAdapter extends PagerAdapter {

		/**
		 * Serves the prebuilt views in mList; each page's view is also its key object, which is
		 * why isViewFromObject compares identity.
		 */
		@Override
		public int getCount() {
			return mList.size();
		}
		/**
		 * 判断是否由对象生成界面
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages and
		 * only picks up the new count.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Uses the older View-based overloads; the page leaves the pager but stays in mList, and
		 * instantiateItem adds the same view back.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mList.get(arg1));

		}

		/**
		 * 这个方法用来实例化页卡
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mList.get(arg1));
			
			return mList.get(arg1);
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No adapter state is saved or restored; the page list is rebuilt in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Hides the cover whenever a scroll settles; after the first settle it stays gone.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE)
			{
				main_cover.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Position p from 1 to 6 highlights dot p-1; positions 0 (splash) and 7 (login) match
			// no case and leave the dots as they were, so reaching 7 from 6 keeps dot5 lit.
			switch (arg0) {
			case 1:
				dot0.setImageResource(R.drawable.page_indicator_focused);
				dot1.setImageResource(R.drawable.page_indicator);
				dot2.setImageResource(R.drawable.page_indicator);
				dot3.setImageResource(R.drawable.page_indicator);
				dot4.setImageResource(R.drawable.page_indicator);
				dot5.setImageResource(R.drawable.page_indicator);
				break;
			case 2:
				dot0.setImageResource(R.drawable.page_indicator);
				dot1.setImageResource(R.drawable.page_indicator_focused);
				dot2.setImageResource(R.drawable.page_indicator);
				dot3.setImageResource(R.drawable.page_indicator);
				dot4.setImageResource(R.drawable.page_indicator);
				dot5.setImageResource(R.drawable.page_indicator);
				break;
			case 3:
				dot0.setImageResource(R.drawable.page_indicator);
				dot1.setImageResource(R.drawable.page_indicator);
				dot2.setImageResource(R.drawable.page_indicator_focused);
				dot3.setImageResource(R.drawable.page_indicator);
				dot4.setImageResource(R.drawable.page_indicator);
				dot5.setImageResource(R.drawable.page_indicator);
				break;
			case 4:
				dot0.setImageResource(R.drawable.page_indicator);
				dot1.setImageResource(R.drawable.page_indicator);
				dot2.setImageResource(R.drawable.page_indicator);
				dot3.setImageResource(R.drawable.page_indicator_focused);
				dot4.setImageResource(R.drawable.page_indicator);
				dot5.setImageResource(R.drawable.page_indicator);
				break;
			case 5:
				dot0.setImageResource(R.drawable.page_indicator);
				dot1.setImageResource(R.drawable.page_indicator);
				dot2.setImageResource(R.drawable.page_indicator);
				dot3.setImageResource(R.drawable.page_indicator);
				dot4.setImageResource(R.drawable.page_indicator_focused);
				dot5.setImageResource(R.drawable.page_indicator);
				break;               
			case 6:
				dot0.setImageResource(R.drawable.page_indicator);
				dot1.setImageResource(R.drawable.page_indicator);
				dot2.setImageResource(R.drawable.page_indicator);
				dot3.setImageResource(R.drawable.page_indicator);
				dot4.setImageResource(R.drawable.page_indicator);
				dot5.setImageResource(R.drawable.page_indicator_focused);
				break;
			}

		}

	}
	
    /**
     * Scroller whose scrolls all last mDuration ms, ignoring any duration the caller passes; the
     * default is 1500, set to 200 in initView.
     */
    private class FixedSpeedScroller extends Scroller{  
        private int mDuration = 1500;  
          
        public FixedSpeedScroller(Context context) {  
            super(context);  
        }  
        public FixedSpeedScroller(Context context, Interpolator interpolator) {  
            super(context, interpolator);  
        }  
        @Override  
        public void startScroll(int startX, int startY, int dx, int dy, int duration){  
            super.startScroll(startX, startY, dx, dy, mDuration);  
        }  
        @Override  
        public void startScroll(int startX, int startY, int dx, int dy){  
            super.startScroll(startX, startY, dx, dy, mDuration);  
        }  
        public void setmDuration(int time){  
            mDuration = time;  
        }  
        public int getmDuration(){  
            return mDuration;  
        }  
    }
    
	/*
	 * JPush 设置 Tag, Alias回调
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Reports the push alias and tag result: 0 is success, 6002 a timeout, anything else a
        // numbered failure; no retry happens here, and every outcome is only logged.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                LogUtil.e("Login", logs);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                LogUtil.e("Login", logs);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                LogUtil.e("Login", logs);
            }
        }
        
    };
}
