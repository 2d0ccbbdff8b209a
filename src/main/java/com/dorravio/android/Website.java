/*
 * Screen that shows the page named by the website string resource in a JavaScript-enabled WebView.
 * Link navigation stays inside the WebView, and a loading overlay shows while pages load. The back
 * key walks WebView history before handing over to the parent ScrollableTabActivity. The return
 * button goes to the home or more page depending on the "from" extra.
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
import android.widget.TextView;

public class Website extends Activity {
	private WebView mywebview;
	ProgressBar myprogressbar;
	RelativeLayout my_linearlayout_loading;
	View view;
	TextView title;
	PopupWindow popupWindow;
	LinearLayout.LayoutParams params;
	String frompage;
	Button newsContent_returnbutton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// May be null when the intent has no "from" extra; only the exact value "home" sends the
		// return button to the home page.
		frompage = getIntent().getStringExtra("from");
		setContentView(R.layout.website);
		mywebview = (WebView) findViewById(R.id.myWebView);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.menu_website));
		mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mywebview.getSettings().setJavaScriptEnabled(true); // enable javascript
		mywebview.getSettings().setUseWideViewPort(false);
		mywebview.getSettings().setPluginsEnabled(true);

		mywebview.setWebViewClient(new MyWebViewClient());
		my_linearlayout_loading=(RelativeLayout) findViewById(R.id.fullscreen_linearlayout);
		mywebview.loadUrl(getResources().getString(R.string.website)); 

		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (frompage != null && frompage.equals("home")) {
					((ScrollableTabActivity) getParent()).forHomeBackPage();
				} else {
					((ScrollableTabActivity) getParent()).forMoreBackPage();
				}
				
			}
		});
		mywebview.requestFocus();
	}


	/**
	 * Shows the loading overlay in onPageStarted and hides it in onPageFinished.
	 */
	public class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			my_linearlayout_loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			my_linearlayout_loading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Loads every link in this same WebView and returns true, so no external browser is
		 * opened.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; at the first page it is passed to the
		// parent tab activity, and other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack()) {
			mywebview.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return ((ScrollableTabActivity)getParent()).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
