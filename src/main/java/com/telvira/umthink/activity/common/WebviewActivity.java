/*
 * Shows the page whose address arrives in the "url" extra, inside an in-app WebView from the
 * layout given by bindLayout.
 */
package com.telvira.umthink.activity.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvira.umthink.base.BaseActivity;
import com.smarthome.umthink.R;

/**
 * 显示一个网页（服务器维护公告等），地址由extra "url"传入
 */
public class WebviewActivity extends BaseActivity {
	private WebView webView;

	@Override
	public int bindLayout() {
		return R.layout.activity_webview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.webview_wv);
		// Without a WebViewClient, link clicks would go to an external browser; with the default
		// client they load inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing extra leaves the WebView blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
