/*
 * Shows a help screen for new users, with a fixed guide title and a header back button that closes
 * it through defaultFinish.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

public class HelpActivity extends BaseActivity {
	
	private XLayoutHeader top = null;
	/**
	 * This is the header text, set once in initView.
	 */
	String title = "新用户使用引导";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}
	
	private void initView(){
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle(title);
		top.setLeftButton(R.drawable.h_title_btn_back, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	defaultFinish();
            }
		});
	}
}
