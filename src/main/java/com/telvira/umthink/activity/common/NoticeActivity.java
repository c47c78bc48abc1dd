/*
 * Shows a bundled HTML page from the app's assets in a WebView under a toolbar whose back icon
 * closes the screen. The int extra "type" chooses the page: 0 or a missing extra gives the
 * operation-tips page, and any other value gives the privacy-policy page.
 */
package com.telvira.umthink.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

/**
 * Description:操作提示与隐私政策
 */

public class NoticeActivity extends BaseSwipeBackActivity{
	private Toolbar tb_title;
	private TextView tv_title;
	private WebView webview;

	@Override
	public int bindLayout() {
		return R.layout.act_notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tb_title=(Toolbar) findViewById(R.id.notice_tb);
		tv_title=(TextView) findViewById(R.id.notice_tb_tv);
		webview=(WebView) findViewById(R.id.notice_wb);
		tb_title.setNavigationIcon(R.drawable.icon_back);
		tb_title.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Defaults to 0, so an intent without the extra opens the tips page.
		int type=getIntent().getIntExtra("type",0);

		switch (type){
			case 0:
				tv_title.setText("操作提示");
				webview.loadUrl("file:///android_asset/touchme.html");
				// Lets the layout's background show through the page.
				webview.setBackgroundColor(Color.TRANSPARENT);
				break;
			default:
				tv_title.setText("隐私政策");
				webview.loadUrl("file:///android_asset/yinsi.html");
				webview.setBackgroundColor(Color.TRANSPARENT);
		}

	}
}
