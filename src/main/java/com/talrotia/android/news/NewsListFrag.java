/*
 * Shows the headline list for the category in NewsCommonUtil.news_type. Each resume fetches the
 * headlines on a background thread, and message 0 hands them to NewsAdapter. A tap stores the
 * item's id and time in NewsCommonUtil and asks the host to open the article, first saving the
 * list's scroll position in the static state so the next load can restore it once.
 */
package com.talrotia.android.news;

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
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsListFrag extends RefreshContentFragment {
	/**
	 * Shared with NewsTalrotiaFrag, which clears it when the category changes so a position does
	 * not carry over to another list.
	 */
	public static Parcelable state;
	private String postString = "newstype=", urlString;
	private View view;
	private LayoutInflater mInflater;
	private ListView list;
	private LinearLayout loading;
	private LinearLayout data_ll;
	private NewsAdapter adapter;
	private ArrayList<HashMap<String, Object>> listItem;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public void _refreshUI(Message msg) {
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			// A null result keeps data_ll hidden, while an empty list still shows it.
			if (listItem != null) {
				data_ll.setVisibility(View.VISIBLE);
				adapter.setData(listItem);
				if(state!=null){ // for restore state
					list.onRestoreInstanceState(state);
					state=null;
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.news, null);
		initViews();
		return view;
	}

	private void initViews() {
		data_ll = (LinearLayout) view.findViewById(R.id.data_ll);
		list = (ListView) view.findViewById(R.id.data_list);
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		adapter = new NewsAdapter(mInflater);
		list.setAdapter(adapter);
		// The host is recorded here, and NewsContentFrag and the back handling read whichBase
		// later.
		NewsCommonUtil.whichBase = NewsCommonUtil.getBaseFragMentName();
		switch (NewsCommonUtil.whichBase) {
		case NewsCommonUtil.NewsMain:
			// The article's back and title buttons stay hidden while the list shows, and
			// NewsContentFrag makes them visible again.
			NewsMainFM.re_back.setVisibility(View.GONE);
			NewsMainFM.title_btns.setVisibility(View.GONE);
			break;
		case NewsCommonUtil.IpoMain:
			IPOMainFM.re_back.setVisibility(View.GONE);
			IPOMainFM.title_btns.setVisibility(View.GONE);
			break;
		}

		urlString = MQS.overall_resources.getString(R.string.newsurl);
		// For English rumors the path switches from /eng/ to /tc/, e.g. ".../eng/news" becomes
		// ".../tc/news".
		if (MQS.checkLan("en") && NewsCommonUtil.news_type.equals("rumors")) {
			urlString = urlString.replace("/eng/", "/tc/");
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					HashMap<String, Object> hs = (HashMap<String, Object>) adapter.getItem(arg2);
					// news_ID must be set before the content fragment is created, because
					// NewsContentFrag copies it in initViews.
					NewsCommonUtil.news_ID = (String) hs.get("newsid");
					NewsCommonUtil.news_time = (String) hs.get("timestamp");
					// Saved before the switch replaces this fragment, so a return to the list can
					// restore the position.
					state = list.onSaveInstanceState();
					switch (NewsCommonUtil.whichBase) {
					case NewsCommonUtil.NewsMain:
						// With base NewsMain, whichRefresh COMMENT opens nothing from this list.
						switch (NewsCommonUtil.whichRefresh) {
						case NewsCommonUtil.Talrotia: // TalroTia
							NewsTalrotiaFrag.instance.changeSubMenu(1);
							break;
						case NewsCommonUtil.RUMOR:
							NewsMainFM.instance.changeMenu(4);
							break;
						}
						break;

					case NewsCommonUtil.IpoMain:
						IPOMainFM.instance.changeMenu(4);
						break;
					}

				} catch (Exception e) {
					// Any failure here is only logged, and the tap then opens nothing.
					e.printStackTrace();
				}
			}
		});
		
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		data_ll.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				NewsFormatter nf = new NewsFormatter();
				// The request body is "newstype=" plus the category, e.g. "newstype=editor".
				listItem = nf.getHeadlineFromJson_News(ConnectionTool.GetFromHttpServerForFree(urlString, (postString + NewsCommonUtil.news_type)));
				mHandler.sendEmptyMessage(0);
			}

		}.start();
	};
	
}
