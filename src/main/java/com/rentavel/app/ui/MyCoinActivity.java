/*
 * Shows the logged-in user's coin balance in a list header above a paged list of coin records from
 * AppContext.ConsumptionGetList. onResume and pull-to-refresh reset to page 1, and load-more
 * advances the page. Each then runs a DealDateTask that fetches the page in the background and,
 * back on the main thread, either replaces the adapter or appends to it. currentPage is shared
 * between these callbacks and the task, so it is set before each execute. The header buttons open
 * the recharge or share screens.
 */
package com.rentavel.app.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.App;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.adapter.CoinRecordAdapter;
import com.rentavel.app.bean.CoinRecordEntity;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;
import com.rentavel.app.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCoinActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XLayoutHeader top = null;
	private XListView coinList = null;
	private View header;
	private CoinRecordAdapter coinAdapter = null;
	private ArrayList<CoinRecordEntity> mList = null;
	/**
	 * 1-based page read by DealDateTask in the background: onResume and onRefresh set 1,
	 * onLoadMore adds 1, and a failed load steps back.
	 */
	private int currentPage = 1;
	/**
	 * A page returning fewer rows than this is taken as the last, which turns load-more off.
	 */
	private int pageSize = 20;
	private TextView current_amount;
	private FrameLayout current_coin_btn;
	private LinearLayout coin_spread, coin_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoin);
		// Views must exist before onResume runs initData, which writes current_amount.
		this.initView();

	}

	private void initData() {
		currentPage = 1;
		AppContext ac = (AppContext) getApplication();
		// The balance comes from the cached login info, not from the server.
		current_amount.setText(ac.getLoginInfo().getMembershipBalance() + "个");
		checkNet();
		mList = null;
		new DealDateTask().execute("load_list");
		coinList.setRefreshTime(App.getCurrentTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes both balance and list after returning from the
		// recharge or share screens.
		initData();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		this.top.setTopTitle("我的金币");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		coinList = (XListView) findViewById(R.id.coinList);
		coinList.setXListViewListener(this);
		// Inflated against coinList without attaching it, so list layout params apply and
		// addHeaderView can add it; current_amount is looked up inside this header.
		header = getLayoutInflater().inflate(R.layout.mycoin_header, coinList, false);
		coinList.addHeaderView(header);
		current_amount = (TextView) header.findViewById(R.id.current_amount);
		current_coin_btn = (FrameLayout) findViewById(R.id.current_coin_btn);
		current_coin_btn.setOnClickListener(this);
		coin_spread = (LinearLayout) findViewById(R.id.coin_spread);
		coin_spread.setOnClickListener(this);
		coin_buy = (LinearLayout) findViewById(R.id.coin_buy);
		coin_buy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == coin_buy) {
			openActivity(ReChargeActivity.class);
		} else if (v == coin_spread) {
			openActivity(ShareActivity.class);
		} else if (v == current_coin_btn) {
			openActivity(ReChargeActivity.class);
		}
	}

	@Override
	public void onRefresh() {
		coinList.setRefreshTime(App.getCurrentTime());
		currentPage = 1;
		new DealDateTask().execute("load_list");
	}

	@Override
	public void onLoadMore() {
		coinList.setRefreshTime(App.getCurrentTime());
		// Incremented before the task starts, so after page 1 the task asks for page 2.
		currentPage++;
		new DealDateTask().execute("load_list");
	}

	@SuppressLint("NewApi")
	private class DealDateTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			top.showProgress();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The command string is also the result key, which lets onPostExecute find the list
			// under "load_list".
			String param = params[0];
			Message msg = new Message();
			AppContext ac = (AppContext) getApplication();
			/********* 获取金币操作 ********/
			ArrayList<CoinRecordEntity> TempCoinList = null;
			if (param.contains("load_list")) {
				try {
					// If this throws, TempCoinList stays null and is still stored, which
					// onPostExecute treats as a failed load.
					TempCoinList = ac.ConsumptionGetList(currentPage, pageSize);
				} catch (AppException e) {
					e.printStackTrace();
				}
				map.put(param, TempCoinList);
			}
			/********* 获取金币操作 ********/
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			top.closeProgress();
			if (result.containsKey("load_list")) {
				ArrayList<CoinRecordEntity> temp_mList = (ArrayList<CoinRecordEntity>) result.get("load_list");
				if (temp_mList == null) {
					UIHelper.ToastMessage(getApplicationContext(), "获取我的金币失败");
					// the failed page is asked again by the next load-more
					if (currentPage > 1)
						currentPage--;
					coinList.stopRefresh();
					coinList.stopLoadMore();
				} else {
					// With pageSize 20, a page of 13 rows turns load-more off; exactly 20 keeps it
					// on even if the next page is empty.
					if (temp_mList.size() < pageSize) {
						coinList.setPullLoadEnable(false);
					} else {
						coinList.setPullLoadEnable(true);
					}
					// Page 1 builds a new adapter, dropping earlier rows; later pages append to
					// the existing adapter.
					if (currentPage == 1) {
						coinAdapter = new CoinRecordAdapter(temp_mList, MyCoinActivity.this);
						coinList.setAdapter(coinAdapter);
					} else {
						coinAdapter.appendToList(temp_mList);
					}
					coinList.stopRefresh();
					coinList.stopLoadMore();
				}
			}
		}
	}

}
