/*
 * Shows a fixed-layout screen whose header carries the title field's constant text and a back
 * button that closes it through defaultFinish.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;

import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

public class AboutOurActivity extends BaseActivity {
	private XLayoutHeader top = null;
	/**
	 * Fixed header title; unlike the other about screen, no intent extra can change it.
	 */
	String title="关于我们";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_about_our); 
	    initView();
	}	
	
	private void initView(){
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle(title);
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				defaultFinish();
			}
		});
	}
}
