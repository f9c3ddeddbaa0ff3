/*
 * Shows one number's details from the serializable "phoneInfo" extra and lets the user switch its
 * service on or off. A tap on close_server flips isOpen on the shared pie entity and sends the
 * whole entity through setPhoneInfoAll on a worker thread. The outcome comes back to mHandler as
 * SET_MY_PHONES_OK or SET_MY_PHONES_ERROR. Success writes "0" to the phone-list file and closes
 * the screen, while an error restores isOpen.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.NewDataToast;
import com.rentavel.app.widget.XLayoutHeader;

/**
 * 号码详情activity
 * 
 */
public class PhoneDetailActivity extends BaseActivity implements OnClickListener {

	private XLayoutHeader top = null;
	/**
	 * The field starts as an empty entity so initView still has an object to read the title from
	 * when the extra is absent. It is replaced by the intent's entity when present.
	 */
	private PhoneInfoEntity pie = new PhoneInfoEntity() ;
	private TextView p_opendate ;
	private TextView p_amount ;
	private TextView p_lasttime ;
	private TextView p_road ;
	private TextView p_voice ;
	private FrameLayout item_road ;
	private Button close_server ;
	private Handler mHandler;
	/**
	 * These are the two outcome codes for a state change. ERROR covers both a refused Result and
	 * an AppException.
	 */
	public final static int SET_MY_PHONES_OK = 0x01;
	public final static int SET_MY_PHONES_ERROR = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonedetail);
		initView();
	}
	/**
     * 初始化控件 
     */
	private void initView() {
		p_opendate = (TextView) findViewById(R.id.p_opendate) ;
		p_amount = (TextView) findViewById(R.id.p_amount) ;
		p_lasttime = (TextView) findViewById(R.id.p_lasttime) ;
		p_road = (TextView) findViewById(R.id.p_road) ;
		item_road = (FrameLayout) findViewById(R.id.item_road) ;
		item_road.setOnClickListener(this) ;
		close_server = (Button) findViewById(R.id.close_server) ;
		close_server.setOnClickListener(this) ;
		
		if(hasExtra("phoneInfo")){
			pie = (PhoneInfoEntity) getIntent().getSerializableExtra("phoneInfo") ;
			p_opendate.setText(pie.getDate()) ;
			p_amount.setText(""+pie.getAllTimes()) ;
			p_lasttime.setText(pie.getLastTime()) ;
			// The button label names the action a tap performs: isOpen 0 offers to open the
			// service, and any other value offers to close it.
			if(pie.getIsOpen() == 0){
				close_server.setText("开通此号码的服务") ;
			}else{
				close_server.setText("关闭此号码的服务") ;
			}
		}else{
			showToast("数据异常，请稍后重试",this) ;
		}
		
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle(pie.getPhone());
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PhoneDetailActivity.this.finish();
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData() ;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The handler is rebuilt in each onResume, which runs after onCreate has wired the views,
		// so mHandler is set before close_server can be tapped. It is created on the UI thread, so
		// handleMessage may show toasts and finish the activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Result result = null ;
				switch (msg.what) {
				case SET_MY_PHONES_OK://设置号码的开通与关闭状态
					result = (Result) msg.obj ;
					if(result != null){
						// The file write and toast need a non-null Result, but the screen closes
						// after an OK message either way.
						FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0") ;
						NewDataToast.makeText(getApplicationContext(), "设置成功", true).show() ;
					}
					PhoneDetailActivity.this.finish() ;
					break;
				case SET_MY_PHONES_ERROR:
					// a refusal carries its Result, an exception the exception; the number keeps
					// its state, so the flip is undone and a retry asks for the same change
					if(pie.getIsOpen() == 1 || pie.getIsOpen() == 0){
						// For example, isOpen 1 becomes 1 - 1 = 0, and 0 becomes 1. Any other
						// value was never flipped, so it is left alone.
						pie.setIsOpen(1 - pie.getIsOpen()) ;
					}
					// The type of the message object tells the two failure kinds apart. For an
					// exception, its toString text is shown.
					if(msg.obj instanceof Result){
						result = (Result) msg.obj ;
						UIHelper.ToastMessage(getApplicationContext(), result.getResult_text()) ;
					}else if(msg.obj != null){
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString()) ;
					}
					break;
				default:
					break;
				}
			}
		};
		
	}
	/**
	 * 设置号码的接口 
	 * @param handler
	 * @param pi
	 */
	private void setPhoneInfo(final Handler handler, final PhoneInfoEntity pi) {
		checkNet() ;
		// The full entity is sent, not just the flag. The handler passed in gets the single
		// message built by whichever branch ran.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.setPhoneInfoAll(pi);
					if (result.OK()) {
						msg.what = SET_MY_PHONES_OK;
						msg.obj = result;
					} else {
						// A refusal reuses the error code, so the handler's rollback of isOpen
						// covers refusals as well as exceptions.
						msg.what = SET_MY_PHONES_ERROR;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("PhoneDetailActivity", e.toString());
					msg.what = SET_MY_PHONES_ERROR;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		if (v == close_server) {
			// Flips isOpen between 1 and 0 on the shared entity before sending it (a failure flips
			// it back). Any other value is sent unchanged.
			if(pie.getIsOpen() == 1){
				pie.setIsOpen(0) ;
			}else if(pie.getIsOpen() == 0){
				pie.setIsOpen(1) ;
			}
			setPhoneInfo(mHandler, pie) ;
		} else if (v == item_road) {

		} 
	}

}
