/*
 * Lets the user choose a sex. The value in AppContext's login info decides which check mark shows,
 * and each tap saves the new value into the login info at once, with no server call. 1 is the
 * first choice and 2 the second.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavel.app.AppContext;
import com.rentavel.app.R;
import com.rentavel.app.bean.User;

public class MyInfoSexActivity  extends BaseActivity  implements OnClickListener {
	private LinearLayout my_info_sex_bg;
	private FrameLayout my_info_sex_title;
	
	private FrameLayout my_info_man;
	private FrameLayout my_info_woman;
	private ImageView accept_man;
	private ImageView accept_woman;
	
	private User user;
	/**
	 * Any stored value other than 1 shows the second check mark, so 0 displays like 2.
	 */
	private int sex =1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_sex);

		initView();
	}
	
	private void initView() {
		my_info_sex_bg = (LinearLayout) findViewById(R.id.my_info_sex_bg);
		my_info_sex_bg.setOnClickListener(this);
		my_info_sex_title = (FrameLayout) findViewById(R.id.my_info_sex_title);
		my_info_sex_title.setOnClickListener(this);
		
		accept_man = (ImageView) findViewById(R.id.accept_man);
		accept_woman = (ImageView) findViewById(R.id.accept_woman);
		
		my_info_man = (FrameLayout) findViewById(R.id.my_info_man);
		my_info_man.setOnClickListener(this);
		
		my_info_woman = (FrameLayout) findViewById(R.id.my_info_woman);
		my_info_woman.setOnClickListener(this);
		
		AppContext ac = (AppContext)getApplication();
		User user = ac.getLoginInfo();
		sex = user.getSex();
		
		if(sex==1){
			accept_man.setVisibility(View.VISIBLE);
			accept_woman.setVisibility(View.INVISIBLE);
		}else{
			accept_man.setVisibility(View.INVISIBLE);
			accept_woman.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each tap writes through saveLoginInfo. MyInfoActivity reloads the user in onResume and
		// sends it to the server when that screen is left.
		if (v == my_info_man) {
			sex = 1;
			accept_man.setVisibility(View.VISIBLE);
			accept_woman.setVisibility(View.INVISIBLE);
			
			AppContext ac = (AppContext)getApplication();
			User user =  ac.getLoginInfo();
			user.setSex(sex);
			ac.saveLoginInfo(user);
		} else if (v == my_info_woman) {
			sex = 2;
			accept_man.setVisibility(View.INVISIBLE);
			accept_woman.setVisibility(View.VISIBLE);
			
			AppContext ac = (AppContext)getApplication();
			User user =  ac.getLoginInfo();
			user.setSex(sex);
			ac.saveLoginInfo(user);
		}else if(v == my_info_sex_bg){
			defaultFinish();
		}
	}

}
