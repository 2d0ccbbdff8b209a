/*
 * Shows a web page in a WebView under a title bar with a back button. The constructor only stores
 * the URL, title, origin type, request body and POST flag, and onCreateView reads them once to
 * either post the body or do a plain load. The inner WebViewClient shows a loading overlay from
 * page start until page finish and keeps followed links inside the same WebView. The back button
 * replaces the main content area with MoreFrag when type is "morefrag", otherwise with
 * PromotionFragment.
 */
package com.talrotia.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.setting.MoreFrag;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class PromotionContentFragment extends RefreshContentFragment {
	
 View view;
 String value="";
 String title1="";
 private WebView mywebview;
 RelativeLayout my_linearlayout_loading;
 PopupWindow popupWindow;
 LinearLayout.LayoutParams params;
 Button newsContent_returnbutton;
 ProgressBar myprogressbar;
 TransTextView title;
 private String type;
 private String urlparams;
 /**
  * A Boolean object, so passing null to the constructor makes the unboxing in onCreateView throw.
  */
 private Boolean isPost=false;
 
 public  PromotionContentFragment() {
}
 
 /**
  * Nothing is loaded here; the values take effect only when onCreateView runs.
  */
 public  PromotionContentFragment(String value, String title, String type,String params, Boolean isPost) {
	 this.value =value;
	 this.title1 = title;
	 this.type = type;
	 this.urlparams = params;
	 this.isPost = isPost;
}
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 view = inflater.inflate(R.layout.website2, null);
	 mywebview=(WebView) view.findViewById(R.id.myWebView);
	 title = (TransTextView)view.findViewById(R.id.title);
	title.setText(title1);
	 mywebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// webview的滚动方式
	 mywebview.getSettings().setBuiltInZoomControls(false);
	 mywebview.getSettings().setJavaScriptEnabled(true);
	 mywebview.getSettings().setUseWideViewPort(true);
	 mywebview.setWebViewClient(new MyWebViewClient());
	 my_linearlayout_loading = (RelativeLayout) view.findViewById(R.id.fullscreen_linearlayout);
	 // For a POST, urlparams must be non-null and is sent as the body using the platform default
	 // charset, e.g. "a=1&b=2" posted to value.
	 if(isPost){
		 mywebview.postUrl(value,urlparams.getBytes());
	 }else{
		 mywebview.loadUrl(value);
	 }
	
	 newsContent_returnbutton=(Button) view.findViewById(R.id.newsContent_returnbutton);
	 newsContent_returnbutton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calling equals on the literal keeps a null type safe; it simply falls
						// through to PromotionFragment.
						if ("morefrag".equals(PromotionContentFragment.this.type)) {
							MQS.switchFragment(MQS.overall_activity, R.id.main_content, new MoreFrag(), R.anim.push_right_in, R.anim.push_left_out);
						}
						else
						{
							MQS.switchFragment(MQS.overall_activity, R.id.main_content, new PromotionFragment(), R.anim.push_right_in, R.anim.push_left_out);							
						}
					}
				});
	 mywebview.requestFocus();
	 	return view;
 }

 /**
  * The refresh hooks of RefreshContentFragment do nothing here; content comes only from the
  * WebView.
  */
 @Override
 public void _refresh(List<DataStruct> dataStructList) { }

 @Override
 public void _refreshUI(Message msg) { }

 public class MyWebViewClient extends WebViewClient {
	 @Override
	 public void onLoadResource(WebView view, String url) { }

	 @Override
	 public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 // Shown at every page start, including followed links, and hidden again in
		 // onPageFinished.
		 my_linearlayout_loading.setVisibility(View.VISIBLE);
		 super.onPageStarted(view, url, favicon);
	 }

	 @Override
	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // Loading the URL here and returning true keeps every navigation inside this WebView;
		 // these follow-up loads are plain loads, never POSTs.
		 view.loadUrl(url);
		 return true;
	 }

	 @Override
	 public void onPageFinished(WebView view, String url) {

		 my_linearlayout_loading.setVisibility(View.GONE);
		 super.onPageFinished(view, url);
	 }

	 /**
	  * Load errors are ignored, so no error message is shown.
	  */
	 @Override
	 public void onReceivedError(WebView view, int errorCode, String description,
			 String failingUrl) { }
 }

 

}
