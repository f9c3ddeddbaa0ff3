/*
 * Lists the user's phone numbers and lets them open a number's details or add a new one.
 * getMyPhones loads the list from AppContext on a new thread and posts GET_MY_PHONES_OK or
 * GET_MY_PHONES_ERROR to mHandler. The handler hides the header progress and either rebuilds the
 * adapter or shows a toast. The list loads in onCreate and again in onRestart, and the worker
 * writes the shared pis field that the handler then reads.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.PhoneAdapter;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;

public class MyPhoneActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FrameLayout add;

	private XLayoutHeader top = null;
	private ListView phoneList = null;
	private PhoneAdapter phoneAdapter = null;
	/**
	 * Written by the loader thread and read by the handler once the message arrives; each load
	 * replaces it.
	 */
	ArrayList<PhoneInfoEntity> pis = null;
	private Handler mHandler;
	public static final int GET_MY_PHONES_OK = 1;
	public static final int GET_MY_PHONES_ERROR = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myphone);

		initView();
		// initView must run first, because the load calls top.showProgress and the handler touches
		// add and phoneList.
		initData();

	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("管理号码");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		phoneList = (ListView) findViewById(R.id.phoneList);
		phoneList.setOnItemClickListener(this);
		add = (FrameLayout) findViewById(R.id.item_add);
		add.setOnClickListener(this);

	}

	private void initData() {
		// Created on the main thread during onCreate, so its messages are handled on the main
		// thread, where views may be changed.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				top.closeProgress();
				switch (msg.what) {
				case GET_MY_PHONES_OK:
					// The add row hides at three or more phones, e.g. 2 phones show it and 3 hide
					// it.
					if (pis != null && pis.size() > 2) {
						add.setVisibility(View.GONE);
					} else {
						add.setVisibility(View.VISIBLE);
					}
					phoneAdapter = new PhoneAdapter(pis, MyPhoneActivity.this);
					phoneList.setAdapter(phoneAdapter);
					break;
				case GET_MY_PHONES_ERROR:
					// msg.obj holds either the failure text or the caught AppException, and its
					// toString becomes the toast text.
					UIHelper.ToastMessage(getApplicationContext(), msg.obj
							.toString());
					break;

				}
			}

		};
		getMyPhones(mHandler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the user returns from another screen, such as after adding a number, so the
		// list reflects changes.
		getMyPhones(mHandler);
	}

	private void getMyPhones(final Handler handler) {
		top.showProgress();

		new Thread() {
			@Override
			public void run() {
				// A fresh Message is made on each run, and sendMessage is the only path by which
				// results reach the UI.
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					pis = ac.getMyPhones();

					if (pis != null) {
						msg.what = GET_MY_PHONES_OK;

					} else {
						msg.what = GET_MY_PHONES_ERROR;
						msg.obj = "获取电话失败";
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = GET_MY_PHONES_ERROR;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == add) {
			openActivity(OpenPhoneActivity.class);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Reads the row as shown: a background reload can replace pis before the adapter gets it.
		PhoneInfoEntity pie = (PhoneInfoEntity) adapter.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("phoneInfo", pie);
		openActivity(PhoneDetailActivity.class, bundle);
	}
}
