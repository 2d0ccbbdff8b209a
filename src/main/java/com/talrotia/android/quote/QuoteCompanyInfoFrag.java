/*
 * Shows company-information web pages for the current stock code in a WebView, chosen from a
 * horizontally scrolling menu that has seven pages. Menu ids map to urls indexes in onClick, and
 * responseOnClinkMenuNum highlights the button, loads urls[index] plus the raw MQS.searchCode and
 * scrolls the button into view. lastBtn holds the selection (-1 means none) across onResume and
 * the visibility reload. setUserVisibleHint waits on a background thread for isPrepared, then
 * sends message 201 through mHandler.
 */
package com.talrotia.android.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.MyWebView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class QuoteCompanyInfoFrag extends RefreshContentFragment implements View.OnClickListener {	
	private MyWebView webview;
	private CustomHorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left, scrollmenu_right;
	private LinearLayout scroll_ll;
	private View view;
	/**
	 * Selected menu index, or -1 before any choice; initViews resets it to -1.
	 */
	private int lastBtn;
	private TransTextView[] btn_titles;
	/**
	 * Parallel to btn_titles; each page address is urls[i] followed by the code.
	 */
	private String curCode = "", urls[];
	@Override
	public void _refresh(List<DataStruct> updatedList) {}
	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		// Reloads the page at lastBtn once the visibility thread sees the views are built.
		case 201:{
			responseOnClinkMenuNum(lastBtn);	
			break;		
		}
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// wait until the view is built, then reload the selected page
			new Thread(){
				@Override
				public void run() {
					// Sleeps in 100 ms steps until onCreateView finishes, so the handler never
					// runs before the views exist.
					while(!isPrepared){try {sleep(100);} catch (Exception e) {e.printStackTrace();}}
					mHandler.sendEmptyMessage(201);	
				}
			}.start();
		} else {
			isVisible = false;	
		}	
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// Kept false during inflation and initViews so the waiting thread does not proceed early.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_company_info_main, null, false);
		initViews();
		isPrepared = true;
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		initScrollMenu();
		// The first resume after view creation shows page 0; later resumes restore the last page.
		if(lastBtn == -1)responseOnClinkMenuNum(0);
		else responseOnClinkMenuNum(lastBtn);
	 }
	private void initViews(){
		RelativeLayout scroll_line = (RelativeLayout)view.findViewById(R.id.scroll_line);
		ViewGroup.LayoutParams params = scroll_line.getLayoutParams();
		// Scales the bar height by MQS.resize, e.g. 40 px × 1.5 = 60 px.
		params.height = (int)((float)params.height * MQS.resize);
		scroll_line.setLayoutParams(params);
		scroll_ll = (LinearLayout)view.findViewById(R.id.scroll_ll);
		scrollmenu = (CustomHorizontalScrollView)view.findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView)view.findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView)view.findViewById(R.id.scrollmenu_right);
		scrollmenu.setIv_left(scrollmenu_left);
		scrollmenu.setIv_right(scrollmenu_right);
		// Only the left arrow is hidden here; the right arrow's visibility is set later by the
		// posted check.
		scrollmenu_left.setVisibility(View.INVISIBLE);
		scrollmenu_left.setOnClickListener(this);
		scrollmenu_right.setOnClickListener(this);		
		int btnCount = scroll_ll.getChildCount();
		btn_titles = new TransTextView[btnCount];
		// Takes the children of scroll_ll in layout order; each must be a TransTextView.
		for(int i=0; i<btnCount; i++){
			btn_titles[i] = (TransTextView)scroll_ll.getChildAt(i);
			btn_titles[i].setOnClickListener(this);
		}
		lastBtn = -1;
		// Seven addresses are set, so the layout needs at least seven buttons; onClick's numbers
		// index into this array.
		urls = new String[btnCount];
		urls[0] = MQS.overall_resources.getString(R.string.company_profile_url);
		urls[1] = MQS.overall_resources.getString(R.string.business_review_url);
		urls[2] = MQS.overall_resources.getString(R.string.financial_ratio_url);
		urls[3] = MQS.overall_resources.getString(R.string.profit_loss_url);
		urls[4] = MQS.overall_resources.getString(R.string.financial_position_url);
		urls[5] = MQS.overall_resources.getString(R.string.short_sell_url);
		urls[6] = MQS.overall_resources.getString(R.string.profit_estimation_url);
		// Runs after layout, so the scroll range counts the measured buttons; the right arrow
		// shows only when the content is at least as wide as the screen.
		view.post(new Runnable(){
			public void run(){
				if(MQS.screenWidth <= scrollmenu.computeHorizontalScrollRange()){
					scrollmenu_right.setVisibility(View.VISIBLE);
				}else{
					scrollmenu_right.setVisibility(View.INVISIBLE);
				}			
			}		
		});
		webview = (MyWebView)view.findViewById(R.id.mywebview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(false);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {}
		});	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.company_profile:responseOnClinkMenuNum(0);break;
		case R.id.scrollmenu_left:{
			scrollmenu.arrowScroll(View.FOCUS_LEFT);
			break;
		}
		case R.id.scrollmenu_right:{
			scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			break;		
		}
		// The mapping does not follow source order: business_review is 1, financial_ratio 2,
		// profit_loss 3, financial_position 4, short_sell 5 and profit_estimation 6.
		case R.id.profit_loss:responseOnClinkMenuNum(3);break;
		case R.id.financial_position:responseOnClinkMenuNum(4);break;
		case R.id.financial_ratio:responseOnClinkMenuNum(2);break;
		case R.id.business_review:responseOnClinkMenuNum(1);break;
		case R.id.short_sell:responseOnClinkMenuNum(5);break;
		case R.id.profit_estimation:responseOnClinkMenuNum(6);break;

		}
	}
	private void responseOnClinkMenuNum(int num){
		// With no searched code, defaults MQS.searchCode to "1" and calls MQS.setIsACode.
		if(MQS.searchCode == null){
			MQS.searchCode = "1";
			MQS.setIsACode();
		}
		// Used as-is, with no prefix stripping, when it is appended to the address.
		curCode = MQS.searchCode;
		changeMenuBackground(num);
		loadURL(num, curCode);
		TransTextView scrollButton = btn_titles[num];
		lastBtn = num;
		// scroll the menu so the selected button is fully visible
		if (scrollButton.getWidth() > 0){
			// Window bounds in content coordinates, minus the arrow width. Example: right 400,
			// scrollX 0, arrow 30 gives max 370; a button ending at 420 is scrolled to 420 − 370 +
			// 0 = 50.
			int scrollBarRangeMin = scrollmenu.getLeft() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
			int scrollBarRangeMax = scrollmenu.getRight() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
			if ((scrollBarRangeMin > scrollButton.getLeft()) || (scrollButton.getRight() > scrollBarRangeMax) ){
				if (scrollButton.getLeft() < scrollBarRangeMin){
					scrollmenu.scrollTo(scrollButton.getLeft() - scrollBarRangeMin + scrollmenu.getScrollX(), 0);
				} else if (scrollBarRangeMax < scrollButton.getRight()){
					scrollmenu.scrollTo(scrollButton.getRight() - scrollBarRangeMax + scrollmenu.getScrollX(), 0);
				}
			}
		}
	}
	private void loadURL(int btnNumber, String code){
		String url = urls[btnNumber] + code;
		if(url != null && !url.equals("")){
			webview.loadUrl(url);
		}	
	}
	private void changeMenuBackground(int btnNum){
		// Removes the previous highlight unless nothing was selected yet.
		if(lastBtn != -1){
			btn_titles[lastBtn].setBackgroundResource(R.color.transparent);
		}
		btn_titles[btnNum].setBackgroundResource(R.drawable.company_info_menu_selected);
		lastBtn = btnNum;
	}
	private void initScrollMenu(){
		// Restores the highlight from lastBtn; when it is -1, every button is transparent.
		for(int i=0; i<btn_titles.length; i++){
			if(i == lastBtn){
				btn_titles[i].setBackgroundResource(R.drawable.company_info_menu_selected);
			}else{
				btn_titles[i].setBackgroundResource(R.color.transparent);
			}	
		}
	}
}
