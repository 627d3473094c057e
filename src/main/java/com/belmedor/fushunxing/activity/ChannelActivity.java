/*
 * Opens the channel page from ServerURL in a WebView. The plain WebViewClient makes links load
 * inside the view rather than in another app.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.util.ServerURL;

/**
 * 频道
 */
public class ChannelActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ServerURL.url_pindao);
	}
}
