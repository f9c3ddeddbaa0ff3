/*
 * Loads the page named by the "url" extra into a WebView under a header whose left button finishes
 * the activity; without that extra the WebView stays empty.
 */
package com.rentavel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavel.app.R;
import com.rentavel.app.widget.XLayoutHeader;

/**
 * 推荐页面：在 WebView 中打开 "url"。
 */
public class RecommendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		XLayoutHeader top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("推荐");
		top.setLeftButton(R.drawable.h_title_btn_back, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultFinish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// Only a present extra is loaded, so the WebView is never handed a null URL.
		if (hasExtra("url")) {
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}
}
