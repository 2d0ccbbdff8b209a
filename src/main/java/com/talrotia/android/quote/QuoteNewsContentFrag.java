/*
 * Shows one news article inside a news panel that belongs to a quote main screen. The host screen
 * is chosen the same way each time: QuoteBmpMainFM when not logged in, QuoteSSMainFM for a
 * streaming user, QuoteRTMainFM for a real-time user, and QuoteBmpMainFM otherwise. The host's
 * zoom, share and return buttons are wired to this fragment. getData fetches the article for
 * NewsCommonUtil.news_ID on a background thread and posts message 1, which fills the views, while
 * message 201 clears the views and reloads. Text size lives in NewsCommonUtil, so it carries over
 * between articles, and tapping a stock in the content opens an order ticket popup.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.NewsFormatter;
import com.talrotia.android.news.NewsCommonUtil;
import com.talrotia.components.TextView_newsContent;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;

import java.util.HashMap;
import java.util.List;

public class QuoteNewsContentFrag extends RefreshContentFragment implements View.OnClickListener{
	
	public static QuoteNewsContentFrag instance;
	private View view;	
	
	/**
	 * Parsed article from the last fetch, written by the loader thread and read when message 1 is
	 * handled; the keys used are "headline" and "content".
	 */
	private HashMap<String, Object> listItem;
	
	/**
	 * Base URL from resources; getData appends "?newsid=" and the id.
	 */
	private String urlString;
	private String news_id;

	// widgets
	private TextView time,headline;
	private LinearLayout news_content,  loading;
	private TextView_newsContent content;	
	private ScrollView scrollView;	
	BidAskTicketForQuoteFM ticket;	
	private PopupWindow mSNS;
	private LayoutInflater mInflater;	
	/**
	 * Kept from the last shown article so the mail share can use them.
	 */
	private String headlineStr, contentStr;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	@Override
	public void _refreshUI(Message msg) {	
		// The loading view is hidden for every message, including when the article turns out
		// empty.
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 1:
			// With no parsed article or no headline it returns with the content still hidden,
			// because getData hid it before loading.
			if (listItem == null || listItem.get("headline") == null) return;			
			// show content
			news_content.setVisibility(View.VISIBLE);
			// The time comes from NewsCommonUtil, not from the fetched item.
			time.setText(NewsCommonUtil.news_time);
			headlineStr = (String) listItem.get("headline");
			contentStr = (String) listItem.get("content");
			headline.setText(headlineStr);
			content.setText(contentStr);
			break;
		case 201:
			clearAll();
			// The host panel is made visible before getData, which would otherwise return at once
			// while the panel is gone.
			if (!MQS.isLoginOn) {
				QuoteBmpMainFM.instance.news_content.setVisibility(View.VISIBLE);
			} else if (MQS.isStreamingUser()) {
				QuoteSSMainFM.instance.news_content.setVisibility(View.VISIBLE);
			} else if (MQS.isRTUser()) {
				QuoteRTMainFM.instance.news_content.setVisibility(View.VISIBLE);
			} else {
				QuoteBmpMainFM.instance.news_content.setVisibility(View.VISIBLE);
			}
			getData();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, but only while the host's news panel is visible.
		getData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		mInflater = inflater;
		view = inflater.inflate(R.layout.news_content, null, false);
		initViews();		
		return view;
	}
	
	private void initViews() {
		// find widgets		
		news_content = (LinearLayout) view.findViewById(R.id.news_content);
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		time = (TextView) view.findViewById(R.id.time);
		headline = (TextView) view.findViewById(R.id.headline);
		// getTextSize returns pixels and setTextSize(float) takes sp, so each size is divided by
		// density and then scaled by MQS.resize. For example, 30 px at density 2.0 and resize 1.2
		// gives 15 * 1.2 = 18.
		time.setTextSize((time.getTextSize() / MQS.density) * MQS.resize);
		headline.setTextSize((headline.getTextSize() / MQS.density) * MQS.resize);
		
		content = (TextView_newsContent) view.findViewById(R.id.content);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		
		// Listeners go on the host's static buttons, and the host chosen here must be the one
		// whose button ids onClick receives.
		if(!MQS.isLoginOn){			
			QuoteBmpMainFM.zoomin.setOnClickListener(this);
			QuoteBmpMainFM.zoomout.setOnClickListener(this);
			QuoteBmpMainFM.share.setOnClickListener(this);
			QuoteBmpMainFM.re_back.setOnClickListener(this);
		}else if(MQS.isStreamingUser()){			
			QuoteSSMainFM.zoomin.setOnClickListener(this);
			QuoteSSMainFM.zoomout.setOnClickListener(this);
			QuoteSSMainFM.share.setOnClickListener(this);
			QuoteSSMainFM.re_back.setOnClickListener(this);
		}else if(MQS.isRTUser()){			
			QuoteRTMainFM.zoomin.setOnClickListener(this);
			QuoteRTMainFM.zoomout.setOnClickListener(this);
			QuoteRTMainFM.share.setOnClickListener(this);
			QuoteRTMainFM.re_back.setOnClickListener(this);
		}else{
			QuoteBmpMainFM.zoomin.setOnClickListener(this);
			QuoteBmpMainFM.zoomout.setOnClickListener(this);
			QuoteBmpMainFM.share.setOnClickListener(this);
			QuoteBmpMainFM.re_back.setOnClickListener(this);
		}
		
		// Icons and content size are set from the shared level and size, so a new fragment starts
		// where the last zoom left off.
		setZoomBackground();
		content.setTextSize(NewsCommonUtil.textSize);
		urlString = MQS.overall_resources.getString(R.string.newsurl_rt_content);
		
		content.setNewsContentCallBack(new TextView_newsContent.NewsContentCallBack() {
			
			@Override
			public void onNewsContentCallbale(String code, double price) {
				Bundle bundle = new Bundle();
				bundle.putString("STOCK_CODE", code);
				bundle.putBoolean("NEWS_CONTENT", true);
				bundle.putBoolean("SET_NOMINAL_PRICE", false);
				bundle.putString("ALLOW_ACTION", "C");
				bundle.putDouble("PRICE", price);
				bundle.putBoolean("FLOAT_WIN", true);
				bundle.putBoolean("RT_QUOTE", true);
				bundle.putString("ORDER_ACTION", "N");
				bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_NEWS);
				bundle.putBoolean("ISFOCUS", true);
				openTicketWindow(bundle);
			}
		});
	}
	
	private void clearAll() {
		time.setText("");
		headline.setText("");
		content.setText("");
	}
	
	private void getData() {
		if (!MQS.isLoginOn) {
			// A gone host panel means the article is not on screen, so nothing is fetched.
			if (QuoteBmpMainFM.instance.news_content.getVisibility() == View.GONE) return;
		} else if (MQS.isStreamingUser()) {
			if (QuoteSSMainFM.instance.news_content.getVisibility() == View.GONE) return;
		} else if (MQS.isRTUser()) {
			if (QuoteRTMainFM.instance.news_content.getVisibility() == View.GONE) return;
		} else {
			if (QuoteBmpMainFM.instance.news_content.getVisibility() == View.GONE) return;
		}
		// Registers for back presses before loading; onBackPressed clears the registration.
		backHandlerInterface.setSelectedFragment(this);
		loading.setVisibility(View.VISIBLE);
		news_content.setVisibility(View.GONE);
		// The id is read on the calling thread before the loader starts, so the thread uses the id
		// current at this call.
		news_id = NewsCommonUtil.news_ID;
		scrollView.smoothScrollTo(0, 0);
		new Thread() {
			@Override
			public void run() {
				// The network call and the parsing run off the UI thread, and the result is handed
				// back only through mHandler as message 1.
				listItem = new NewsFormatter().getContentFromJson_News(ConnectionTool.GetFromHttpServerForFree(urlString + "?newsid=" + news_id));
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {		
			// These ids belong to the host buttons wired in initViews.
			case R.id.btn_zoomout:
				zoomout();
				break;
			case R.id.btn_zoomin:
				zoomin();
				break;
			case R.id.btn_sns:			
				showSNS();
				break;			
			case R.id.news_return:
				onBackPressed();
				break;
			
		}		
	}
	
	private void zoomout() {
		// The level stays within -1 to 1, and each step changes textSize by 3 * MQS.resize. With
		// resize 1, level 0 and size 18, one zoomout gives level -1 and size 15, and a second
		// zoomout is ignored.
		if (NewsCommonUtil.textSizeLevel > -1) {
			NewsCommonUtil.textSizeLevel--;
			// Called after the level changes so the icons show the new level.
			setZoomBackground();			
			NewsCommonUtil.textSize -= 3 * MQS.resize;
			content.setTextSize(NewsCommonUtil.textSize);
		}
	}
	
	private void zoomin() {
		if (NewsCommonUtil.textSizeLevel < 1) {
			NewsCommonUtil.textSizeLevel++;
			setZoomBackground();			
			NewsCommonUtil.textSize += 3 * MQS.resize;
			content.setTextSize(NewsCommonUtil.textSize);
		}

	}
	
	private void showSNS() {
		// The popup is built on first use and kept for later calls.
		if (mSNS == null) {
			View sns = mInflater.inflate(R.layout.popup_sns, null);
			ImageView btn_facebook = (ImageView)sns.findViewById(R.id.btn_facebook);
			ImageView btn_twitter = (ImageView)sns.findViewById(R.id.btn_twitter);
			ImageView btn_mail = (ImageView)sns.findViewById(R.id.btn_mail);
			// Only the mail button stays visible, and it is the only id the listener acts on.
			btn_facebook.setVisibility(View.GONE);
			btn_twitter.setVisibility(View.GONE);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The popup closes on any tap before the action runs.
					mSNS.dismiss();
					switch (arg0.getId()) {	
						case R.id.btn_mail:
							Intent i = new Intent(Intent.ACTION_SEND);
							// "message/rfc822" narrows the chooser to mail apps. The body is the
							// article text followed by a download line from resources.
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_SUBJECT, headlineStr);
							i.putExtra(Intent.EXTRA_TEXT, contentStr + MQS.overall_resources.getString(R.string.sns_download));
							startActivity(Intent.createChooser(i, "Select email application."));
							break;
					}
				}
			};
			btn_facebook.setOnClickListener(listener);
			btn_twitter.setOnClickListener(listener);
			btn_mail.setOnClickListener(listener);
			mSNS = new PopupWindow(sns, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mSNS.setBackgroundDrawable(new PaintDrawable());
		}
		// Anchored under the share button of the same host that initViews chose.
		if (!MQS.isLoginOn) {
			mSNS.showAsDropDown(QuoteBmpMainFM.share);
		}else if(MQS.isStreamingUser()){
			mSNS.showAsDropDown(QuoteSSMainFM.share);
		}else if(MQS.isRTUser()){
			mSNS.showAsDropDown(QuoteRTMainFM.share);				
		} else{
			mSNS.showAsDropDown(QuoteBmpMainFM.share);
		}		
	}
	
	private void setZoomBackground() {
		if (!MQS.isLoginOn) {
			// At level -1 the zoom-out button gets font_small02, and at level 1 the zoom-in button
			// gets font_large02. Level 0 uses the default icons for both.
			if (NewsCommonUtil.textSizeLevel == -1) {
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
			} else if (NewsCommonUtil.textSizeLevel == 1) {				
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			} else {
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			}
		} else if (MQS.isStreamingUser()) {
			if (NewsCommonUtil.textSizeLevel == -1) {
				QuoteSSMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteSSMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
			} else if (NewsCommonUtil.textSizeLevel == 1) {
				QuoteSSMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
				QuoteSSMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			} else {
				QuoteSSMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteSSMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			}
		} else if(MQS.isRTUser()){
			if (NewsCommonUtil.textSizeLevel == -1) {
				QuoteRTMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteRTMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
			} else if (NewsCommonUtil.textSizeLevel == 1) {
				QuoteRTMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
				QuoteRTMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			} else {
				QuoteRTMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteRTMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			}
		} else {
			if (NewsCommonUtil.textSizeLevel == -1) {
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
			} else if (NewsCommonUtil.textSizeLevel == 1) {
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			} else {
				QuoteBmpMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
				QuoteBmpMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The back registration is cleared first, even when the method then returns false.
		backHandlerInterface.setSelectedFragment(null);
		if(QuoteRelatedNewsFrag.instance!= null){
			QuoteRelatedNewsFrag.instance.changeTitleBtn(true);
		}
		// Returns false when the host panel is already gone, which leaves the back press to
		// others; otherwise it hides the panel and reports the press as handled.
		if (!MQS.isLoginOn) {
			if (QuoteBmpMainFM.instance.news_content.getVisibility() == View.GONE) return false;
			QuoteBmpMainFM.instance.news_content.setVisibility(View.GONE);
		} else if (MQS.isStreamingUser()) {
			if (QuoteSSMainFM.instance.news_content.getVisibility() == View.GONE) return false;
			QuoteSSMainFM.instance.news_content.setVisibility(View.GONE);
		} else if (MQS.isRTUser()) {
			if (QuoteRTMainFM.instance.news_content.getVisibility() == View.GONE) return false;
			QuoteRTMainFM.instance.news_content.setVisibility(View.GONE);
		} else {
			if (QuoteBmpMainFM.instance.news_content.getVisibility() == View.GONE) return false;
			QuoteBmpMainFM.instance.news_content.setVisibility(View.GONE);
		}
		return true;		
	}
	
	void openTicketWindow(Bundle data) {
		final Intent intent = new Intent();
		intent.putExtras(data);
		// One ticket is reused while it is open; the dismiss listener drops it, so the next tap
		// builds a new one.
		if (ticket == null) {
			ticket = new BidAskTicketForQuoteFM(this);
		}
		ticket.showPopupWindow(intent,getActivity());
		ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The current main fragment goes back to the host for the user type. There is no
				// login check here, so a logged-out user reaches the else branch and gets
				// QuoteBmpMainFM.
				if(MQS.isStreamingUser()){
					MQS.currentMainFragment = QuoteSSMainFM.instance;
				}else if(MQS.isRTUser()){
					MQS.currentMainFragment = QuoteRTMainFM.instance;
				}else{
					MQS.currentMainFragment = QuoteBmpMainFM.instance;
				}
				ticket = null;
				ticket = null;
			}
		});
	}

}
