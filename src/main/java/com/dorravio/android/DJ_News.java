/*
 * Displays a news page in a WebView, picking one of three page addresses from the language
 * ConnectionTool reports: "sc" is checked first, then "tc", and anything else gets the English
 * page. MyWebViewClient keeps every followed link inside the same WebView and shows the loading
 * overlay from page start until page finish. The back key walks the WebView history first and only
 * then goes to the grandparent ScrollableTabActivity.
 */
package com.dorravio.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 新聞網頁
 * 
 */
public class DJ_News extends Activity {
	String url_gb = "http://www.securities-news.example/MobileApps/News/DJNewsTop5.aspx?lang=gb";
	String url_big5 = "http://www.securities-news.example/MobileApps/News/DJNewsTop5.aspx?lang=big5";
	String url_en = "http://www.securities-news.example/MobileApps/News/DJNewsTop5.aspx?lang=en";
	RelativeLayout my_linearlayout_loading;
	private WebView mywebview;
	Button newsContent_returnbutton;
	LinearLayout.LayoutParams params;
	PopupWindow popupWindow;
	ProgressBar myprogressbar;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_news);
		mywebview = (WebView) this.findViewById(R.id.myWebView);

		this.mywebview.setScrollBarStyle(0);
		this.mywebview.getSettings().setJavaScriptEnabled(true);
		this.mywebview.getSettings().setUseWideViewPort(false);
		this.mywebview.getSettings().setPluginsEnabled(true);
		this.mywebview.setWebViewClient(new MyWebViewClient());
		this.my_linearlayout_loading = (RelativeLayout) this
				.findViewById(R.id.fullscreen_linearlayout);
		
		if (ConnectionTool.checkLan("sc")) {
			this.mywebview.loadUrl(this.url_gb);
		} else if (ConnectionTool.checkLan("tc")) {
			this.mywebview.loadUrl(this.url_big5);
		} else {
			this.mywebview.loadUrl(this.url_en);
		}
		this.mywebview.requestFocus();
	}

	
	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		boolean flag=false;
		// Back with history goes back one page; back with none is handed to the grandparent; other
		// keys get default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack()) {
			mywebview.goBack();
			flag=true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			flag = ((ScrollableTabActivity)this.getParent().getParent()).onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public class MyWebViewClient extends WebViewClient {
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DJ_News.this.my_linearlayout_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link here and returns true, so navigation stays in this WebView rather
			// than leaving for another app.
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			DJ_News.this.my_linearlayout_loading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		/**
		 * Empty, so load errors are not shown; the overlay is hidden only by onPageFinished.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
}
