/*
 * Shows a top-20 list for the current market type under three tabs (turnover, gainers, losers),
 * each tied to a URL that initUrl builds. A tab tap or a resume calls getData, which hides the
 * list, shows the loading view and fetches on a worker thread. The worker formats the reply and,
 * if its request is still the latest, publishes listItem and codes under requestLock. It then
 * sends REFRESH_ADAPTER, and _refreshUI rebuilds the adapter. onCreateView must run first, because
 * getData uses the views that initView finds.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketTop20BMPFrag extends RefreshContentFragment implements
		View.OnClickListener {
	private View view;
	MarketFormatter mf;
	public final int REFRESH_ADAPTER = 1;
	String urlString_turnover;
	String urlString_up;
	String urlString_down;

	String url = "";
	/**
	 * Row codes in the same order as listItem, so a list position indexes both; the worker
	 * replaces the whole list rather than editing it.
	 */
	private List<String> codes = new ArrayList<String>();
	private final Object requestLock = new Object();
	/**
	 * Raised by each getData call; only the worker whose id still equals it may publish results.
	 */
	private int requestSeq;
	private LinearLayout loadingLayout;
	private TransTextView[] btn_titles;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	TransTextView time;
	String timestamp;
	TransTextView market_top_turnover,market_top_gainers,market_top_losers,title4;
	ImageView iv_arrow;
	/**
	 * Tab number 1, 2 or 3 for turnover, up or down, kept alongside pageIndex 0, 1 or 2.
	 */
	int type;
	private int pageIndex;

	public ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_top20_bmp_main, null);
		initView();
		return view;
	}

	private void initView() {
		if (view != null) {
			// Must come before url is set from urlString_turnover below, or url would keep the
			// empty initial value.
			initUrl(MQS.market_type);
			pageIndex = 0;
			time = (TransTextView) view.findViewById(R.id.time);
			listView = (ListView) view.findViewById(R.id.market_top_listview);
			loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			market_top_turnover = (TransTextView) view.findViewById(R.id.market_top_turnover);
			market_top_gainers = (TransTextView) view.findViewById(R.id.market_top_gainers);
			market_top_losers = (TransTextView) view.findViewById(R.id.market_top_losers);
			title4 = (TransTextView) view.findViewById(R.id.item4);
			btn_titles = new TransTextView[]{market_top_turnover,market_top_gainers,market_top_losers};
			iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
			mf = new MarketFormatter();
			type = 1;
			url = urlString_turnover;

			market_top_turnover.setOnClickListener(this);
			market_top_gainers.setOnClickListener(this);
			market_top_losers.setOnClickListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// Parsing as an integer strips leading zeros, so a code of "00700" is searched
					// as "700"; a non-numeric code throws NumberFormatException.
					String code = Integer.valueOf(codes.get(arg2)).toString();
					MQS.searchCode = code;
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
			AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
		}
	}

	/**
	 * Example: with "war" the turnover URL is the base plus "?subtype=turnover&maintype=war". An
	 * unknown type gives empty strings, and null leaves the earlier URLs as they were.
	 */
	public void initUrl(String type){
		if (type!=null){
			String url =MQS.overall_resources.getString(R.string.top20_up_dl);
			if(type.equals("stk")){
				urlString_turnover =url+"?subtype=turnover";
				urlString_up =url+"?subtype=up";
				urlString_down =url+"?subtype=down";
			}else if(type.equals("war")){
				urlString_turnover = url+"?subtype=turnover&maintype=war";
				urlString_up = url+"?subtype=up&maintype=war";
				urlString_down = url+"?subtype=down&maintype=war";
			}else if(type.equals("cbbc")){
				urlString_turnover = url+"?subtype=turnover&maintype=cbbc";
				urlString_up = url+"?subtype=up&maintype=cbbc";
				urlString_down = url+"?subtype=down&maintype=cbbc";
			}else{
				urlString_turnover = "";
				urlString_up = "";
				urlString_down = "";
			}
		}
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		getData(type, url);
	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built each time with pageIndex, so its columns follow the selected
			// tab.
			listView.setAdapter(new MarketTop20BMPAdapter(
						MQS.overall_context,
						listItem,
						pageIndex));
			time.setVisibility(View.VISIBLE);
            time.setText(MQS.overall_resources.getString(R.string.tip_market_dl15min2));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.market_top_turnover:
				// Tapping the tab already shown does nothing, so no reload is started.
				if (pageIndex != 0) {
					pageIndex = 0;
					AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
					title4.setText(MQS.overall_resources.getString(R.string.turnover));
					// The old codes are dropped at once; the worker later installs a fresh list
					// that matches the new rows.
					codes.clear();
					type = 1;
					url = urlString_turnover;
					getData(type, url);
				}
				break;
			case R.id.market_top_gainers:
				if (pageIndex != 1) {
					pageIndex = 1;
					AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
					title4.setText(MQS.overall_resources.getString(R.string.changeper));
					codes.clear();
					type = 2;
					url = urlString_up;
					getData(type, url);
				}
				break;
			case R.id.market_top_losers:
				if (pageIndex != 2) {
					pageIndex = 2;
					AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
					title4.setText(MQS.overall_resources.getString(R.string.changeper));
					codes.clear();
					type = 3;
					url = urlString_down;
					getData(type, url);
				}
				break;
		}
	}
	
	/**
	 * Results come back through listItem and codes rather than a return value.
	 */
	public void getData(int pageno, final String url) {
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		final int requestId;
		synchronized (requestLock) {
			// Example: tapping turnover and then gainers gives ids 1 and 2; if the turnover reply
			// arrives last, 1 != 2 and it is dropped.
			requestId = ++requestSeq;
		}
		new Thread(){
			public void run() {
				super.run();
				ArrayList<HashMap<String, Object>> items = null;

				items = mf.formatTop20(ConnectionTool
						.GetFromHttpServerForFree(url));
				synchronized (requestLock) {
					// A reply to a request that a later tab tap or reload has replaced is dropped.
					if (requestId != requestSeq) {
						return;
					}
					listItem = items;

					// A null from formatTop20 becomes an empty list, so the adapter shows no rows
					// and codes stays empty.
					if (listItem == null)
						listItem = new ArrayList<HashMap<String, Object>>();
					// keep codes in step with the freshly loaded list, built apart so that the
					// list a row tap or a tab tap uses is never changed under it
					List<String> loaded = new ArrayList<String>();
					for (HashMap<String, Object> hs : listItem) {
						loaded.add((String)hs.get("code"));
					}
					codes = loaded;
				}
				// Sent after the lock is released, and only by the worker that published its
				// results.
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
			};
		}.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		// Reloads the tab currently shown, using its stored url.
		getData(type,url);
	}
}
