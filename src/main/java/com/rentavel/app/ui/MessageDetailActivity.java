/*
 * Shows one caller passed in as a serialized MissPhoneEntity extra. The header rows show the
 * caller's name, number and area, and three buttons dial the number, start an SMS or open the
 * add-contact screen. DealDateTask loads that number's record list in the background and hands it
 * to an MDetailAdapter on the list. Without the extra the screen only shows a toast, and the list
 * and buttons are never set up.
 */
package com.rentavel.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.MDetailAdapter;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends BaseActivity implements
		OnClickListener {

	private XLayoutHeader top = null;
	private ListView messageList = null;
	private MDetailAdapter messageAdapter = null;
	private MissPhoneEntity mpe;
	private LinearLayout mcall;
	private LinearLayout mmsg;
	private LinearLayout mmore;
	private TextView item_photo_head;
	private TextView name_phone;
	private TextView name_city;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		initView();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("未知");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						defaultFinish();
					}
				});
		// Every view below, and the click listeners, are wired only when the extra exists; without
		// it mpe stays null.
		if (hasExtra("MissPhoneEntity")) {
			mpe = (MissPhoneEntity) getIntent().getSerializableExtra(
					"MissPhoneEntity");
			top.setTopTitle(mpe.getName());
			messageList = (ListView) findViewById(R.id.mdetailList);
			// Inflated with the list as parent but not attached, so it gets list layout params,
			// then added as a header before any adapter is set, which older Android versions
			// require.
			header = getLayoutInflater().inflate(
					R.layout.messaged_header, messageList, false);
			messageList.addHeaderView(header);
			messageList.setHeaderDividersEnabled(false);
			messageList.setDivider(null);
			item_photo_head = (TextView) header
					.findViewById(R.id.item_photo_head);
			// The first character of the caller's name serves as the avatar text.
			item_photo_head.setText(mpe.getName().substring(0, 1));
			name_phone = (TextView) header.findViewById(R.id.name_phone);
			name_phone.setText(mpe.getName() + "(" + mpe.getCaller() + ")");
			name_city = (TextView) header.findViewById(R.id.name_city);
			name_city.setText("号码归属地：" + mpe.getArea());
			mcall = (LinearLayout) findViewById(R.id.mcall);
			mcall.setOnClickListener(this);
			mmsg = (LinearLayout) findViewById(R.id.mmsg);
			mmsg.setOnClickListener(this);
			mmore = (LinearLayout) findViewById(R.id.mmore);
			mmore.setOnClickListener(this);
			// The first argument is the result key that doInBackground and onPostExecute share;
			// the second is the caller number to query.
			new DealDateTask().execute("load_list", mpe.getCaller());
		} else {
			UIHelper.ToastMessage(getApplicationContext(), "数据传输异常");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mcall) {
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + mpe.getCaller()));
			startActivity(intent);
		} else if (v == mmsg) {
			Uri uri = Uri.parse("smsto:" + mpe.getCaller());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", "");
			startActivity(it);
		} else if (v == mmore) {
			// Opens the system contact editor prefilled with the caller's name, number and a fixed
			// job title.
			Intent it = new Intent(
					Intent.ACTION_INSERT,
					Uri.withAppendedPath(
							Uri.parse("content://com.android.contacts"),
							"contacts"));
			it.setType("vnd.android.cursor.dir/person");
			it.putExtra("name", mpe.getName());
			it.putExtra("phone", mpe.getCaller());
			it.putExtra("job_title", "来电提醒添加");
			startActivity(it);
		}
	}

	/**
	 * 异步加载该号码的详单
	 */
	@SuppressLint("NewApi")
	private class DealDateTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Runs on the UI thread before the background work: checks the network, then shows the
		 * header's progress indicator.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkNet();
			top.showProgress();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			String param = params[0];
			// contains rather than equals, so any action string holding "load_list" takes this
			// branch and uses that whole string as the key.
			if (param.contains("load_list")) {
				AppContext ac = (AppContext) getApplication();
				try {
					ArrayList<MissPhoneEntity> temp_mList = ac
							.getOnePhoneDetail(params[1], 1, 1000);
					map.put(param,
							temp_mList);
				} catch (AppException e) {
					e.printStackTrace();
					// A null list under the key makes onPostExecute show the failure.
					map.put(param, null);
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			top.closeProgress();
			if (result.containsKey("load_list")) {
				@SuppressWarnings("unchecked")
				ArrayList<MissPhoneEntity> temp_mList = (ArrayList<MissPhoneEntity>) result
						.get("load_list");
				if (temp_mList != null) {
					messageAdapter = new MDetailAdapter(temp_mList,
							MessageDetailActivity.this);
					messageList.setAdapter(messageAdapter);
				} else {
					UIHelper.ToastMessage(getApplicationContext(), "获取详单失败");
				}
			}
		}
	}
}
