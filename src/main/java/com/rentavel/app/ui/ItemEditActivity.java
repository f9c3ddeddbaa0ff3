/*
 * Edits one text field of the logged-in user's profile; the header title, initial value and hint
 * come from optional intent extras. When the header back button or the system back key is used, a
 * non-empty entry is saved into the stored login info. It becomes the name if the title contains
 * 名字, the address if it contains 地址, and is discarded otherwise.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.rentavel.app.AppContext;
import com.rentavel.app.R;
import com.rentavel.app.bean.User;
import com.rentavel.app.widget.UserDefineEditText;
import com.rentavel.app.widget.XLayoutHeader;

public class ItemEditActivity extends BaseActivity {

	private XLayoutHeader top = null;
	private UserDefineEditText itemEdit;
	private String title;
	private String value;
	private String info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemedit);
		initView();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		// This placeholder title is replaced when a title extra is present.
		top.setTopTitle("关于");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Empty input leaves the stored user untouched; in every case the screen then
            	// closes.
            	if(itemEdit.getText().length()!=0){
                	if(title.contains("名字")){
                		AppContext ac = (AppContext) ItemEditActivity.this.getApplication();
                        User user = ac.getLoginInfo();
                        user.setName(itemEdit.getText());  
                        ac.saveLoginInfo(user);
                	}else if(title.contains("地址")){
                		AppContext ac = (AppContext) ItemEditActivity.this.getApplication();
                        User user = ac.getLoginInfo();
                        user.setAddress(itemEdit.getText());                        
                        ac.saveLoginInfo(user);
                	}
                }            	
                defaultFinish();
            }
        }); 
		
		itemEdit = (UserDefineEditText)findViewById(R.id.useEdit);
		// Each extra is optional; a missing one leaves the matching field null and the view as
		// inflated.
		if(hasExtra("title")){
			title = getIntent().getStringExtra("title");
			top.setTopTitle(title);
		}
		if(hasExtra("value")){
			value = getIntent().getStringExtra("value");
			itemEdit.setEditText(value.toString());
		}
		if(hasExtra("info")){
			info = getIntent().getStringExtra("info");
			itemEdit.setInfoText(info);
		}
		
		
	}
	
	/** 捕获返回键按下事件 */
	public void onBackPressed() {
		// Runs the default back handling first and then applies the same save as the header
		// button, without its explicit defaultFinish.
		super.onBackPressed();
		if(itemEdit.getText().length()!=0){
        	if(title.contains("名字")){
        		AppContext ac = (AppContext) getApplication();
                User user = ac.getLoginInfo();
                user.setName(itemEdit.getText());  
                ac.saveLoginInfo(user);
        	}else if(title.contains("地址")){
        		AppContext ac = (AppContext) getApplication();
                User user = ac.getLoginInfo();
                user.setAddress(itemEdit.getText());  
                ac.saveLoginInfo(user);
        	}
        }
	} 
}
