/*
 * Shows the stocks of one A-share industry, chosen from a spinner, as a list sorted on field "1"
 * in order "A" and capped at 1000 rows. Choosing an industry, a later resume or changeCode runs
 * sendRequest, which clears the shared codes and resultMap, fetches the sorted list on
 * MQS.executorService, posts REFRESH_ADAPTER, then starts a MyThread that requests quotes for the
 * chosen rows. Pushed quote data reaches _refresh and is merged into resultMap by MyRunnable on
 * MQS.refreshExecutorService. A sequence number guarded by requestLock lets only the newest sort
 * response replace codes, and background work reaches the views only through mHandler and
 * _refreshUI.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.android.adapter.SpinerArrayAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareIndustryBmpFrag extends RefreshContentFragment implements AbsListView.OnScrollListener{
	private View view;
	private LayoutInflater mInflater;
	/**
	 * Static, so shared by every instance; nothing here changes either value, so each sort request
	 * uses field "1" with order "A".
	 */
	private static String sortFieldID = "1";
	private static String sort = "A";
	private Spinner spinner;
	private SpinerArrayAdapter spinner_adapter;
	private LinearLayout loading;
	private View industrytop20;
	private MyListViewItemNoMove listView;
	private AShareNominalChgAdapter adapter;
	
	private TransTextView updated;
	private String updatedTitle;
	private List<String> industryCodes = new ArrayList<String>();
	private String sorturl;
	private String listUrl;
	private String industryCode;
	private String returnCode;
	private List<String> list_name = new ArrayList<String>();
	
	/**
	 * Message codes posted to mHandler and handled in _refreshUI.
	 */
	private final int REFRESH_TIME = 1;
	private final int REFRESH_ADAPTER = 2;
	/**
	 * Written by MyThread on its own thread and read in _refreshUI once REFRESH_TIME arrives.
	 */
	private String[] times;
	/**
	 * Row count for each sort request, always fetched from offset 0.
	 */
	private int size = 1000;
	/**
	 * Reset in onCreateView so that the first onResume after the view is built sends nothing.
	 */
	private boolean isFirst = true;
	private boolean isNeedRefresh;
	private final Object requestLock = new Object();
	/**
	 * Incremented once per sendRequest; a worker whose captured id no longer equals this value
	 * drops its response.
	 */
	private int requestSeq;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_ranking_main, null);
		isFirst = true;
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume after onCreateView is skipped; later resumes reload the current
		// industry.
		if(isFirst){
			isFirst = false;
		}else{
			sendRequest();
		}
	}
	
	@Override
	public void changeCode(String pageCode) {
		super.changeCode(pageCode);
		sendRequest();
	}
	
	private void initViews(){
		if(view!=null){
			updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView)view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			sorturl = MQS.overall_resources.getString(R.string.bmp_sort_url);
			listUrl = MQS.overall_resources.getString(R.string.ashare_right_list_quote);

			industryCodes = AShareTool.getAShareIndustryOrderByEnName(industryCodes);
			// With no industry codes, industryCode stays null and the spinner has no entries.
			if(industryCodes!=null&&industryCodes.size()>0){
				industryCode = industryCodes.get(0);
			}
			list_name.clear();
			for (String code : industryCodes) {
				// globalLan is parsed as an int here, so a non-numeric value throws
				// NumberFormatException while the views are being set up.
				list_name.add(DataLoadScreen.getAShareIndustryName(code,Integer.parseInt(SettingHandler.globalLan)));
			}
			spinner = (Spinner) view.findViewById(R.id.industrytop20_spinner);
			listView = (MyListViewItemNoMove)view.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			industrytop20 = view.findViewById(R.id.industrytop20);
			spinner_adapter = new SpinerArrayAdapter(MQS.overall_activity, R.layout.spinner_layout, list_name);
			spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinner_adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// list_name was built in the same order as industryCodes, so the spinner
					// position indexes both.
					industryCode = industryCodes.get(position);
					sendRequest();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// The adapter is given the shared codes and resultMap, and rows are filled from
			// resultMap entries keyed by code.
			adapter = new AShareNominalChgAdapter(codes,resultMap,mInflater);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked position indexes codes directly, so codes must match what the
					// adapter is showing.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	private void sendRequest(){
		updated.setText(updatedTitle);

		final int requestId;
		// The id is taken and the lists are cleared under the same lock the worker uses, so a late
		// response from an older request can't refill them after this reset.
		synchronized (requestLock) {
			requestId = ++requestSeq;
			codes.clear();
			resultMap.clear();
		}
		// Resetting the adapter to the emptied list blanks the rows while the loading view is
		// shown.
		adapter.setList(codes);
		listView.setAdapter(adapter);

		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
		
		MQS.executorService.submit(new Runnable() {			
			@Override
			public void run() {
				String result = ConnectionTool.sendSortRequestForBmp(sorturl, "15", industryCode, sortFieldID, sort, 0, size, "", "","rt");
				synchronized (requestLock) {
					// For example, selecting two industries quickly gives ids 1 and 2; when the
					// first reply arrives requestSeq is 2, so that task returns without touching
					// codes or posting a refresh.
					if(requestId != requestSeq){
						return;
					}
					if(result!=null){
						// codes is replaced with a new list rather than refilled, so the adapter
						// only sees it when REFRESH_ADAPTER calls setList.
						codes = AShareTool.getList(AShareTool.getArry(result));
						AShareTool.structureData(codes, resultMap);
					}
				}
				// Posted even when result is null, which hides the loading view over an empty
				// list.
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				List<String> reqList = new ArrayList<String>();
				// The quote request runs on its own thread, so this executor task ends once it is
				// started.
				reqList = AShareTool.getTempList(listView, codes, true);

				MyThread mThread = new MyThread(reqList);
				mThread.start();
			}
		});
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable mRunnable = new MyRunnable();
		mRunnable.setDataStructs(dataStructList);
		// MyRunnable copies both lists, so a later sendRequest clearing or replacing codes doesn't
		// change this pass.
		mRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(mRunnable);
	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_TIME:
			AShareTool.setRefreshTime(times, updated, updatedTitle);
			break;
		case REFRESH_ADAPTER:
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			industrytop20.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	class MyRunnable implements Runnable{
		private List<DataStruct> dataStructList;
		private List<String> codes;
		
		public void setCodes(List<String> codes){
			this.codes = new ArrayList<String>(codes);
		}
		public void setDataStructs(List<DataStruct> dataStructList){
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		@Override
		public void run() {
			PorDataStruct quoteStruct;
			for (DataStruct dataStruct : dataStructList) {
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue)dataStruct;
					if(quoteQueue.size()>0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> map = qs.getFieldValueMap();
							// Only codes in the copied list that already have an entry in
							// resultMap are updated; other codes in the queue are ignored.
							if(returnCode!=null&&!"".equals(returnCode)&&codes.contains(returnCode)){
								quoteStruct = (PorDataStruct) resultMap.get(returnCode);
								if(quoteStruct!=null){
									//设值，标记刷新
									AShareTool.setReturnCodeData(returnCode, quoteStruct, map);
									isNeedRefresh = true;
								}
							}
						}
						// One REFRESH_ADAPTER is posted per non-empty queue that changed at least
						// one entry.
						if(isNeedRefresh){
							isNeedRefresh = false;
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends one quote request for the given codes and stores the returned times for the refresh
	 * label.
	 */
	class MyThread extends Thread{
		List<String> reqList;
		public MyThread(List<String> reqList) {
			this.reqList = reqList;
		}
		public void run() {
			super.run();
			String result = "";
			for (String code : reqList) {
				// Each code is followed by a comma, so codes c1 and c2 give "c1,c2," with a
				// trailing comma; an empty list sends "".
				result += code+",";
			}
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, result);
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Only when scrolling stops is a quote request sent, built from getTempList with false
		// instead of true.
		case SCROLL_STATE_IDLE:
			//重新请求当前可见的code
			List<String> reqList = new ArrayList<String>();
			reqList = AShareTool.getTempList(listView, codes, false);
			MyThread mThread = new MyThread(reqList);
			mThread.start();
			break;
		}
	}
}
