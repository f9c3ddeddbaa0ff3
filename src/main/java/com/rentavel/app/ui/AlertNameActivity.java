/*
 * Shows the profile-editing screen with a titled header whose left button closes the activity; its
 * onClick from OnClickListener has an empty body, so only the header button responds.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

public class AlertNameActivity extends BaseActivity implements OnClickListener{
	XLayoutHeader top=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_name);
		top=(XLayoutHeader)findViewById(R.id.top);

		top.setTopTitle("修改资料");
		top.setLeftButton(-1, null, new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
