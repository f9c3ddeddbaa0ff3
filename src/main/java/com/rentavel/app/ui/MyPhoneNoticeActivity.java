/*
 * Lists the user's phone numbers and changes their call notice settings, running each network call
 * on a worker thread. getMyPhones and setPhoneInfo each show the header's progress indicator, call
 * the application object off the main thread and post a result code to a handler. That handler,
 * built in initData, hides the progress and acts on the code. A fetched list is kept in pis and
 * wrapped in a new adapter, and a successful change reloads the list.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.PhoneNoticeAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.NewDataToast;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;

public class MyPhoneNoticeActivity extends BaseActivity{

	/**
	 * The fetch and the update post to the same handler, so these four codes must stay distinct
	 * for its switch to tell them apart.
	 */
	public static final int GET_MY_PHONES_OK = 1;
	public static final int GET_MY_PHONES_ERROR = -1;
	public static final int SET_MY_PHONES_OK = 1001;
	public static final int SET_MY_PHONES_ERROR = -1001;

	
	private XLayoutHeader top = null;
	private ListView phoneList = null;
	private PhoneNoticeAdapter phoneAdapter = null;
	public Handler mHandler;
	/**
	 * The fetch thread assigns this before sending its message, and the handler reads it on the
	 * main thread when it builds the adapter.
	 */
	ArrayList<PhoneInfoEntity> pis=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_notice);
        initView();
	}
	
	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("来电提示管理");
        top.setLeftButton(R.drawable.h_title_btn_back, null,
		new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        phoneList = (ListView) findViewById(R.id.phoneList);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, so the handler is rebuilt and the list is
		// fetched again each time.
		initData();
	}
	
	private void initData(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				top.closeProgress();
				switch (msg.what) {
				case GET_MY_PHONES_OK:
					phoneAdapter= new PhoneNoticeAdapter(pis,MyPhoneNoticeActivity.this);
					phoneList.setAdapter(phoneAdapter);
					break;
				case GET_MY_PHONES_ERROR:
					// obj holds either the fixed failure text or the AppException caught in
					// getMyPhones, and toString works for both.
					UIHelper.ToastMessage( getApplicationContext(), msg.obj.toString());
					break;
				case SET_MY_PHONES_OK:
					Result result = (Result) msg.obj;
					if (result != null) {
						// Records "0" in the local phone-list file after the server accepts the
						// change.
						FileUtils.write(getApplicationContext(), AppConfig.FILE_PHONELIST, "0");
						NewDataToast.makeText(getApplicationContext(), "设置成功", true).show();
						getMyPhones(mHandler);
						phoneAdapter.notifyDataSetChanged();
					}
					break;
				case SET_MY_PHONES_ERROR:
					// the error message may carry an AppException instead of a Result
					if (msg.obj instanceof Result) {
						Result errorResult = (Result) msg.obj;
						UIHelper.ToastMessage( getApplicationContext(), errorResult.getResult_text());
					}
					// the adapter flipped its entry before sending: the reload shows the number's
					// state as it stands, so a retry asks for the same change
					getMyPhones(mHandler);
					break;
				}
			}
		};
	getMyPhones(mHandler);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		getMyPhones(mHandler);
	}
	
private void getMyPhones(final Handler handler) {
	top.showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					// A null list and a thrown AppException both become GET_MY_PHONES_ERROR,
					// carrying different objects.
					pis = ac.getMyPhones();
					if (pis != null) {
						msg.what = GET_MY_PHONES_OK;

					} else {
						msg.what = GET_MY_PHONES_ERROR;
						msg.obj = "获取电话失败";
					}
				} catch (AppException e) {
					msg.what = GET_MY_PHONES_ERROR;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

public void setPhoneInfo(final Handler handler,final PhoneInfoEntity pi){
	checkNet();
	top.showProgress();
	new Thread() {
		public void run() {
			Message msg = new Message();
			try {
				AppContext ac = (AppContext) getApplication();
				Result r = ac.setPhoneInfo(pi);
				// Both outcomes carry the Result, so the handler can show the server's error text
				// on failure.
				if(r.OK()) {
				msg.what = SET_MY_PHONES_OK;
				msg.obj = r;		
			}
			else{
				msg.what = SET_MY_PHONES_ERROR;
				msg.obj = r;
	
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
}
