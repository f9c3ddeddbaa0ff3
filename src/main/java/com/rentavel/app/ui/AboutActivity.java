/*
 * Shows a screen whose header title and body text come from the launching intent's "title" and
 * "content" extras, with a header back button that closes it.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

public class AboutActivity extends BaseActivity {
	private XLayoutHeader top = null;
	String title;
	String content;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_about); 
	    // Each extra is read only when present; otherwise the field stays null and that null
	    // reaches the header and text view.
	    if (hasExtra("title")){
	    	title=getIntent().getStringExtra("title");
	    }
	    if (hasExtra("content")){
	    	content=getIntent().getStringExtra("content");
	    }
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
		
		TextView tv=(TextView)findViewById(R.id.notice_content);
		tv.setText(content);
	}
}
