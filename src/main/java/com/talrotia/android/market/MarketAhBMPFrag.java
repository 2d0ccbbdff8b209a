/*
 * Fetches a list of paired share rows over HTTP on a background thread and shows them in a
 * ListView through MarketAHAdapter. getData runs on resume and on each code change. It swaps the
 * list for a loading view, clears the code lists, downloads and formats the data, and fills codes
 * and aCodes in row order. It then posts REFRESH_ADAPTER, on which _refreshUI installs a fresh
 * adapter and hides the loading view. A row click stores a search code in MQS and switches the
 * main menu to the quote screen.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.MarketAHAdapter;
import com.talrotia.android.ashare.AShareBmpMainFM;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketAhBMPFrag extends RefreshContentFragment{
	private View view;
	ListView listView;
	LinearLayout loadingLayout;
	String Timestamp ="--";
	TransTextView time;
	MarketFormatter mf;
	String urlString;
	/**
	 * codes and aCodes are filled in the same loop that reads listItem, so index i in each belongs
	 * to list row i; the click handler relies on that to turn a position into a code.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> aCodes = new ArrayList<String>();
	
	ArrayList<HashMap<String, Object>> listItem= new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Shared between the message getData posts and the check in _refreshUI, so both must use the
	 * same value.
	 */
	private int REFRESH_ADAPTER=70003;
	
	public MarketAhBMPFrag() {
		 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_ah, null);
		initView();
		return view;
	}
	private void initView(){
		if(view!=null){
			time = (TransTextView) view.findViewById(R.id.time);
			listView = (ListView)view.findViewById(R.id.market_ah_listview);
			loadingLayout = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			urlString = MQS.overall_resources.getString(R.string.ahurl);
			mf = new MarketFormatter();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Under AShareBmpMainFM the A-share code is used instead: its first character
					// is dropped and, if DataLoadScreen.isAShareCode accepts the rest, "SH." is
					// prefixed, so "x600000" becomes "SH.600000". A null or rejected code leaves
					// the screen unchanged.
					if (MQS.currentMainFragment instanceof AShareBmpMainFM) {

						String code = aCodes.get(position);
						if (code != null) {
							code = code.substring(1);	
							if (DataLoadScreen.isAShareCode(code)) {
								MQS.searchCode = "SH." + code;
								MQS.jumpToQuote = MQS.isRTUser();
								MenuFragment.changeMainMenu(MenuFragment.QUOTE);
							}
						}
					} else {
						MQS.searchCode = codes.get(position);
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
	
	@Override
	public void changeCode(String newCode ) {
		super.changeCode(newCode);
		getData();
	}
	
	public void getData(){
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Cleared before the request starts so the new result's codes are not appended after the
		// previous ones, which would break the row-to-code index match.
		codes.clear();
		aCodes.clear();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The download and formatting run off the UI thread; only the message at the end
				// leads back to the view updates.
				String res = ConnectionTool.GetFromHttpServerForFree(urlString);
				listItem = mf.formatBlueRedChips(res);
				for(HashMap<String, Object> hs :listItem){
					codes.add((String) hs.get("code"));
					aCodes.add((String) hs.get("acode"));
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
			}
		}.start();
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
	}
	
	@Override
	public void _refreshUI(Message msg) {
		if(msg.what==REFRESH_ADAPTER){
			time.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built on each refresh from the listItem the worker thread just
			// replaced.
			listView.setAdapter(new MarketAHAdapter(MQS.overall_context, listItem, MQS.screenWidth));
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
