/*
 * A fragment that shows a web page under a title, with the title and URL read from its arguments.
 * It runs in a normal mode or a notice mode. In notice mode the return button is hidden and a
 * login button appears while no user is logged in. Back in notice mode leads to the home page
 * instead of the previous page. When ConnectionTool.clickUrl is non-empty, taps open that URL in
 * an external viewer.
 */
package com.talrotia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.home.HomeFragment;
import com.talrotia.android.home.WebViewUtil;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;

import java.util.List;

public class WebViewFrag extends RefreshContentFragment {
	private WebView mywebview;
	private TransTextView titleOne;
	private String title, url, frompage;
	private RelativeLayout my_linearlayout_loading;
	private View view;
	private LinearLayout.LayoutParams params;
	private ProgressBar myprogressbar;
	private Button newsContent_returnbutton,loginbutton;
	private View webViewView;
	private PopupWindow popupWindow;
	private boolean isNotice = false;

	/**
	 * This variant leaves isNotice false. The other variant sets isNotice on the instance itself
	 * rather than in the arguments bundle.
	 */
	public static WebViewFrag newInstance(String title, String url) {
		WebViewFrag frag = new WebViewFrag();
		Bundle b = new Bundle();
		b.putString("TITLE", title);
		b.putString("URL", url);
		frag.setArguments(b);

		return frag;
	}
	public static WebViewFrag newInstance(String title, String url,boolean isNotice) {
		WebViewFrag frag = new WebViewFrag();
		Bundle b = new Bundle();
		b.putString("TITLE", title);
		b.putString("URL", url);
		frag.setArguments(b);
		frag.isNotice=isNotice;

		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		webViewView = inflater.inflate(R.layout.webview_website, null);
		// Without arguments, title and url stay null and are passed on as they are.
		if (getArguments()!=null){
			title = getArguments().getString("TITLE");
			url = getArguments().getString("URL");

		}

		initViews(webViewView);

		return webViewView;
	}

	/**
	 * Both refresh hooks are empty, so pushed data updates do not change this page.
	 */
	@Override
	public void _refresh(List<DataStruct> diffList) {

	}

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public boolean onBackPressed() {
		// Back is always consumed. In notice mode, the main menu is switched to HOME unless HOME
		// is already the last checked item. In that case a new HomeFragment replaces main_content
		// instead.
		if (isNotice){
			if (MenuFragment.lastCheckId != MenuFragment.HOME){
				MenuFragment.changeMainMenu(MenuFragment.HOME);
			}else{
				MQS.switchFragment(MQS.overall_activity, R.id.main_content, new HomeFragment());
			}
		}else{
			MQS.backToPrePage();
		}
		return true;
	}

	private void initViews(View parentView) {

		mywebview = (WebView) parentView.findViewById(R.id.myWebView);
		titleOne = (TransTextView)parentView.findViewById(R.id.title_one);
		titleOne.setText(title);
		my_linearlayout_loading = (RelativeLayout) parentView.findViewById(R.id.fullscreen_linearlayout);
		// The last argument is the opposite of notice mode.
		WebViewUtil.handleWebView(mywebview, my_linearlayout_loading,url,!isNotice);
		newsContent_returnbutton = (Button) parentView.findViewById(R.id.newsContent_returnbutton);
		loginbutton = (Button)parentView.findViewById(R.id.loginbutton);
		if(isNotice){
			newsContent_returnbutton.setVisibility(View.GONE);
		}else{
			newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MQS.backToPrePage();
				}
			});
		}
		// The login listener is attached in both cases, but the button can only be tapped when it
		// is shown: in notice mode while logged out.
		if(isNotice && !MQS.isLoginOn){
			loginbutton.setVisibility(View.VISIBLE);
		}else{
			loginbutton.setVisibility(View.GONE);
		}
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment.changeMainMenu(MenuFragment.LOGIN);
			}
		});

		// The touch override applies only in notice mode with a non-empty clickUrl. clickUrl is
		// read again on every touch, not captured here.
		if (isNotice && !TextUtils.isEmpty(ConnectionTool.clickUrl)) {
			mywebview.setClickable(false);
			mywebview.setVerticalScrollBarEnabled(false); //　屏蔽垂直滚动条
			mywebview.setHorizontalScrollBarEnabled(false); //　屏蔽水平滚动条
			// ACTION_UP opens clickUrl with an ACTION_VIEW intent. Only ACTION_MOVE returns true,
			// which consumes moves so the page does not scroll while down and up still reach the
			// WebView. A tap (DOWN then UP) and a finished drag both end in UP, so both open the
			// URL.
			mywebview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.d("event.getAction()", event.getAction() + "");
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectionTool.clickUrl));
						mywebview.getContext().startActivity(browserIntent);
					}
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
		}
	}

}
