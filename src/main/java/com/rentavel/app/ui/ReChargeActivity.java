/*
 * Lets the user pick one of three top-up options and hands the chosen amount and type to a payment
 * screen. A tap on an option calls select, which records the count, sets money and marks that
 * option's icon. The tap also sets type. The vip_go tap sends money and type as int extras to the
 * payment activity and closes this screen.
 */
package com.rentavel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

public class ReChargeActivity extends BaseActivity implements OnClickListener {
	private XLayoutHeader top = null;
	private FrameLayout vip_1m ;
	private FrameLayout vip_3m ;
	private FrameLayout vip_12m ;
	private ImageView vip_1m_s ;
	private ImageView vip_3m_s ;
	private ImageView vip_12m_s ;
	private Button vip_go ;
	/**
	 * The starting values match the first option: count 300 pairs with money 3 and type 2.
	 * onCreate then calls select(300) to draw the icons to match.
	 */
	private int myCount = 300 ;
	private int money = 3;
	private int type = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		initView();
		initData() ;
	}

	/**
     * 初始化控件 
     */
	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("充值");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ReChargeActivity.this.finish();
					}
				});
		vip_1m = (FrameLayout) findViewById(R.id.vip_1m) ;
		vip_1m.setOnClickListener(this) ;
		vip_3m = (FrameLayout) findViewById(R.id.vip_3m) ;
		vip_3m.setOnClickListener(this) ;
		vip_12m = (FrameLayout) findViewById(R.id.vip_12m) ;
		vip_12m.setOnClickListener(this) ;
		vip_1m_s = (ImageView) findViewById(R.id.vip_1m_s) ;
		vip_3m_s = (ImageView) findViewById(R.id.vip_3m_s) ;
		vip_12m_s = (ImageView) findViewById(R.id.vip_12m_s) ;
		vip_go = (Button) findViewById(R.id.vip_go) ;
		vip_go.setOnClickListener(this) ;
	}
	
	private void initData(){
		select(myCount) ;
	}

	@Override
	public void onClick(View v) {
		if(v == vip_1m){
			// select sets only money, so each branch sets type itself. Both must be changed
			// together when an option is added or altered.
			select(300) ;
			type = 2 ;
		}else if(v == vip_3m){
			select(800) ;
			type = 3 ;
		}else if(v == vip_12m){
			select(2000) ;
			type = 4 ;
		}else if(v == vip_go){
			Intent intent = new Intent(this, PayDemoActivity.class) ;
			intent.putExtra("money", money) ;
			intent.putExtra("type", type) ;
			startActivity(intent) ;
			// Finishing removes this screen from the back stack, so leaving the payment screen
			// does not return here.
			finish() ;
		} 
		
	}
	
	/**
	 * Maps a count to money and shows select_g on exactly one option icon. For example,
	 * select(800) gives money 8 with only vip_3m_s selected. Any other count updates myCount but
	 * leaves money and the icons unchanged.
	 */
	private void select(int count) {
		myCount = count ;
		if(myCount == 300){
			money = 3 ;
			vip_1m_s.setImageResource(R.drawable.select_g);
			vip_3m_s.setImageResource(R.drawable.unselect_g);
			vip_12m_s.setImageResource(R.drawable.unselect_g);
		}else if(myCount == 800){
			money = 8 ;
			vip_1m_s.setImageResource(R.drawable.unselect_g);
			vip_3m_s.setImageResource(R.drawable.select_g);
			vip_12m_s.setImageResource(R.drawable.unselect_g);
		}else if(myCount == 2000){
			money = 20 ;
			vip_1m_s.setImageResource(R.drawable.unselect_g);
			vip_3m_s.setImageResource(R.drawable.unselect_g);
			vip_12m_s.setImageResource(R.drawable.select_g);
		}
	}
}
