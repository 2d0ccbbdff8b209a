/*
 * Shows news headlines for the current quote code in a fragment that loads its data when it
 * becomes visible. When the fragment turns visible, a background thread waits until onCreateView
 * has built the views and then posts message 201. _refreshUI handles 201 by calling getData, which
 * shows the loading panel, fetches and parses headlines on another thread, and posts message 1 so
 * the list is filled on the handler's thread. Tapping a row stores the news id and timestamp in
 * NewsCommonUtil and saves the list's scroll state. It then asks the news-content fragment of the
 * quote screen that matches the login mode to open, and changeTitleBtn swaps that screen's title
 * buttons.
 */
package com.talrotia.android.quote;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.NewsAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.NewsFormatter;
import com.talrotia.android.news.NewsCommonUtil;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuoteRelatedNewsFrag extends RefreshContentFragment {
	private ListView list;
	private NewsAdapter adapter;
	private ArrayList<HashMap<String, Object>> listItem;
	public String url = "";
	/**
	 * Scroll position of the list, saved when a row is tapped, restored and cleared when the list
	 * is next filled, and cleared by getData before a new load.
	 */
	private Parcelable state;
	private LayoutInflater mInflater;
	public String curCode;
	private LinearLayout loading;
	private LinearLayout news_list;
	/**
	 * Points at the fragment most recently created in onCreateView, so other code can reach it
	 * statically.
	 */
	public static QuoteRelatedNewsFrag instance;
	private View view;
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// Posted by getData's worker once listItem holds the parsed headlines, so views are
		// touched only on the handler's thread.
		case 1:
			// If parsing gave null, the loading panel stays visible and the list stays hidden.
			if (listItem != null) {
				loading.setVisibility(View.GONE);
				news_list.setVisibility(View.VISIBLE);
				adapter.setData(listItem);
				list.setAdapter(adapter);
				// The saved state is applied once and then dropped, so a later fill does not jump
				// back to the old position.
				if(state != null){
					list.onRestoreInstanceState(state);
					state = null;
				}
			}
		break;
			// Posted by setUserVisibleHint once the views exist.
			case 201:
				getData();
				break;
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// setUserVisibleHint can run before onCreateView, and getData uses loading and
			// news_list, which are null until initViews runs, so the thread polls isPrepared every
			// 100 ms first.
			new Thread() {
				@Override
				public void run() {
					// wait until the views have been created before loading
					while (!isPrepared) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(201);
				}
			}.start();
		} else {
			isVisible = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		instance = this;
		// isPrepared is false while the views are being built and becomes true only after
		// initViews, which releases the waiting thread.
		isPrepared = false;
		mInflater = inflater;
		view = inflater.inflate(R.layout.news, null, false);
		initViews();
		isPrepared = true;
		return view;
	}


	
	private void initViews() {
		loading = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		news_list = (LinearLayout)view.findViewById(R.id.data_ll);
		list = (ListView) view.findViewById(R.id.data_list);
		adapter = new NewsAdapter(mInflater);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					try {
						HashMap<String, Object> hs = (HashMap<String, Object>) adapter.getItem(position);
						NewsCommonUtil.news_ID = (String) hs.get("newsid");
						NewsCommonUtil.news_time =(String) hs.get("timestamp");
						// Saved before switching to the article, so the list can return to the
						// same place.
						state = list.onSaveInstanceState();
						// Uses the same branch order as changeTitleBtn: the Bmp screen serves
						// logged-out users and the fallback, and the streaming check comes before
						// the RT check.
						if (!MQS.isLoginOn) {
							QuoteBmpMainFM.instance.news_Content.mHandler.sendEmptyMessage(201);
						} else if (MQS.isStreamingUser()) {
							QuoteSSMainFM.instance.news_Content.mHandler.sendEmptyMessage(201);
						} else if (MQS.isRTUser()) {
							QuoteRTMainFM.instance.news_Content.mHandler.sendEmptyMessage(201);
						} else {
							QuoteBmpMainFM.instance.news_Content.mHandler.sendEmptyMessage(201);
						}
						// false hides the search, portfolio and refresh buttons and shows the
						// back, zoom and share buttons for the article view.
						changeTitleBtn(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
	}
	
	/**
	 * b true shows the quote controls and hides back, zoom and share, and false does the reverse.
	 * For streaming and RT users, refresh appears only when b is true and
	 * SettingHandler.updateType is "0". The Bmp screen shows refresh whenever b is true.
	 */
	public void changeTitleBtn(boolean b) {
		if (!MQS.isLoginOn) {
			QuoteBmpMainFM.search_rl.setVisibility(b ? View.VISIBLE : View.GONE);
			QuoteBmpMainFM.add_protfolio.setVisibility(b ?View.VISIBLE: View.GONE);
			QuoteBmpMainFM.refresh.setVisibility(b ?View.VISIBLE: View.GONE);
			QuoteBmpMainFM.re_back.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.zoomin.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.zoomout.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.share.setVisibility(b ? View.GONE:View.VISIBLE);
		} else if (MQS.isStreamingUser()) {
			QuoteSSMainFM.dual_quote.setVisibility(b ? View.VISIBLE : View.GONE);
			QuoteSSMainFM.search_rl.setVisibility(b ? View.VISIBLE : View.GONE);
			QuoteSSMainFM.alert.setVisibility(b ?View.VISIBLE: View.GONE);
			QuoteSSMainFM.add_protfolio.setVisibility(b? View.VISIBLE:View.GONE);
			QuoteSSMainFM.refresh.setVisibility((b && SettingHandler.updateType.equals("0"))? View.VISIBLE:View.GONE);
			QuoteSSMainFM.re_back.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteSSMainFM.zoomin.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteSSMainFM.zoomout.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteSSMainFM.share.setVisibility(b ? View.GONE:View.VISIBLE);
		} else if (MQS.isRTUser()) {
			QuoteRTMainFM.search_rl.setVisibility(b ? View.VISIBLE : View.GONE);
			QuoteRTMainFM.add_protfolio.setVisibility(b?View.VISIBLE: View.GONE);
			QuoteRTMainFM.refresh.setVisibility((b&& SettingHandler.updateType.equals("0"))?View.VISIBLE:View.GONE);
			QuoteRTMainFM.re_back.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteRTMainFM.zoomin.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteRTMainFM.zoomout.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteRTMainFM.share.setVisibility(b ? View.GONE:View.VISIBLE);
		} else {
			QuoteBmpMainFM.search_rl.setVisibility(b ? View.VISIBLE : View.GONE);
			QuoteBmpMainFM.add_protfolio.setVisibility(b ?View.VISIBLE: View.GONE);
			QuoteBmpMainFM.refresh.setVisibility(b ?View.VISIBLE: View.GONE);
			QuoteBmpMainFM.re_back.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.zoomin.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.zoomout.setVisibility(b ? View.GONE:View.VISIBLE);
			QuoteBmpMainFM.share.setVisibility(b ? View.GONE:View.VISIBLE);
		}
	}
	
	/**
	 * RT users take the code from QuoteRTMainFM and skip the load when it is null, and everyone
	 * else uses MQS.searchCode.
	 */
	private void getData() {
		if (!MQS.isRTUser()) {
			curCode = MQS.searchCode;
		} else {
			curCode = QuoteRTMainFM.curCode;
			if (curCode == null) return;
		}
		// Cleared so a newly loaded list opens at its top.
		state = null;
		loading.setVisibility(View.VISIBLE);
		news_list.setVisibility(View.GONE);
		new Thread(){
			public void run() {
				NewsFormatter nf = new NewsFormatter();
				url = MQS.overall_resources.getString(R.string.newsurl_rt);
				// The query appends the code to the news URL; for example, code 0005 requests the
				// URL followed by "?code=0005".
				listItem = nf.getHeadlineFromJson_NewsForNew(ConnectionTool.GetFromHttpServerForFree(url + "?code=" + curCode));
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	
}
