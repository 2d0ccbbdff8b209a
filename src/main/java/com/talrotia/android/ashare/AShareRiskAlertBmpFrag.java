/*
 * Shows the codes that match a fixed risk filter, fetched with one sort request, and keeps their
 * rows current from pushed quotes. sendRequest empties the inherited codes list and resultMap and
 * shows the loading view. Its background task fills them from ConnectionTool and AShareTool, posts
 * REFRESH_ADAPTER to mHandler, then starts a MyThread that requests quotes for the chosen rows and
 * posts REFRESH_TIME. Pushed data reaches _refresh, which hands copies to a MyRunnable on
 * MQS.refreshExecutorService; that updates matching resultMap entries and posts REFRESH_ADAPTER.
 * _refreshUI applies each message on the handler's thread, and the two title tabs change the extra
 * filter and resend.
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

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareRiskAlertBmpFrag extends RefreshContentFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	
	private LayoutInflater mInflater;
	private View view;
	private MyListViewItemNoMove listView;
	private AShareNominalChgAdapter adapter;
	private boolean isNeedRefresh;
	private TransTextView noDta;
	private View industrytop20;
	private LinearLayout loading;
	/**
	 * Tab views in index order: index 0 is northbound and index 1 is ex_northbound, which matches
	 * currentIndex.
	 */
	private TransTextView[] title_btns;
	
	/**
	 * Written by MyThread from the quote request and read when REFRESH_TIME is handled.
	 */
	private String[] times;
	private String listUrl;
	private String sorturl;

	private String updatedTitle ;
	private TransTextView updated;
	private final int REFRESH_TIME = 1;
	private final int REFRESH_ADAPTER = 2;
	/**
	 * Row count asked for in the sort request, which starts at offset 0.
	 */
	private int size = 1000;
	/**
	 * Always sent; the selected tab's filter is appended to it.
	 */
	private String riskFilter = "(315=ST|315=*ST|315=S*ST|315=SST)";
	private String returnCode;

	/**
	 * Static fields are shared by every instance and outlive the view, so onResume restores the
	 * last selected tab and filter.
	 */
	private static int currentIndex;
	/**
	 * Starts on northbound, so tapping that tab before any other has been chosen is ignored by
	 * onClick.
	 */
	private static int temClickId = R.id.northbound;
	
	private static String sortFieldID = "1";
	private static String sort = "A";
	private static String filter="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_risk_alert_main, null);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-highlights the tab from the static index, then reloads with the static filter.
		AShareTool.changeBlueTitleMenu( this.title_btns, currentIndex );
		sendRequest();
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		sendRequest();
	}
	
	
	private void initViews(){
		if(view != null){
			updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView)view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			sorturl = MQS.overall_resources.getString(R.string.bmp_sort_url); 
			listUrl = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
			title_btns = new TransTextView[] {
					(TransTextView) view.findViewById(R.id.northbound),
					(TransTextView) view.findViewById(R.id.ex_northbound)};
			for (TransTextView v : title_btns) {
				v.setOnClickListener(this);
			}
			listView = (MyListViewItemNoMove)view.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			noDta = (TransTextView)view.findViewById(R.id.no_data);
			industrytop20 =  view.findViewById(R.id.industrytop20);
			// The adapter is built on the current codes object, but the sort task later assigns a
			// new list to codes, so each REFRESH_ADAPTER passes it again through setList.
			adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);
			listView.setAdapter(adapter);
			//添加滑动事件
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes codes directly, so the adapter rows must stay in the same
					// order as codes.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	/**
	 *  清空列表并重新请求排序数据
	 */
	private void sendRequest() {
		updated.setText(updatedTitle);
		codes.clear();
		resultMap.clear();
		adapter.setList(codes);
		// Setting the adapter again redraws the list empty and resets its scroll position before
		// the new data arrives.
		listView.setAdapter(adapter);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
		noDta.setVisibility(View.GONE);
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The row range is 0 to size, and the filter is riskFilter plus the tab part; for
				// the second tab this is riskFilter followed by ",319=E".
				String szCommand = ConnectionTool.sendSortRequestForBmp(sorturl, "6",
						"9", sortFieldID, sort, 0, size, "", riskFilter + filter,"rt");
				
				// On a null reply codes stays empty from the clear above, so REFRESH_ADAPTER shows
				// the no-data view.
				if (szCommand != null) {
					codes = AShareTool.getList(AShareTool.getArry(szCommand));
					AShareTool.structureData( codes, resultMap );
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				List<String> tempList = new ArrayList<String>();
				// The empty list made above is discarded. The scroll-idle path calls getTempList
				// with false instead of true.
				tempList = AShareTool.getTempList(listView, codes,true);
				new MyThread(tempList).start();
			}
			
		});
		
	}
	/**
	 * 刷新数据
	 */
	@Override
	public void _refresh(List<DataStruct> dataStructs) {
		// MyRunnable copies both lists, so later changes to codes on other threads do not affect
		// this pass.
		MyRunnable easyRunnable = new MyRunnable();
		easyRunnable.setDataStructs(dataStructs);
		easyRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(easyRunnable);
		
	}
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_TIME:
		  // Shows the times from the most recent MyThread request.
		  AShareTool.setRefreshTime(times, updated, updatedTitle);
		  break;
		case REFRESH_ADAPTER:
			// Passed again because the sort task may have replaced codes with a new list object.
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			if(codes.size() != 0){
				industrytop20.setVisibility(View.VISIBLE);
				noDta.setVisibility(View.GONE);
			}else{
				industrytop20.setVisibility(View.GONE);
				noDta.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies pushed quote fields to resultMap entries for codes present in its snapshot. Codes
	 * with no PorDataStruct entry, and null or empty codes, are skipped.
	 */
	class MyRunnable implements Runnable {
		private List<String> codes;

		public void  setCodes(List<String> codes){
			this.codes = new ArrayList<String>(codes);
		}
		
		private List<DataStruct> dataStructs;
		public void setDataStructs(List<DataStruct> dataStructs) {
			this.dataStructs = new ArrayList<DataStruct>(dataStructs);
		}
		@Override
		public void run() {
			for (DataStruct dataStruct: dataStructs) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue nsq = (QuoteQueue) dataStruct;
					if (nsq.size() > 0) {
						List<QuoteStruct> list = nsq.getQueue();
						for (QuoteStruct qs: list) {
							 returnCode = qs.getCode();
							Map<String, Object> valueMap = qs.getFieldValueMap();
							 if(returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								 PorDataStruct result = (PorDataStruct) resultMap.get(returnCode);
		                         if (result != null) {
		                        	 AShareTool.setReturnCodeData(returnCode, result, valueMap);
		                             isNeedRefresh = true;
		                         }
		                     }
						}
						// Sends at most one REFRESH_ADAPTER per non-empty QuoteQueue, and only
						// when that queue updated an entry.
						if(isNeedRefresh){
							isNeedRefresh = false;
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops, quotes are requested again for the rows now chosen from the list
		// view.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			List<String> list = new ArrayList<String>();
			list = AShareTool.getTempList(listView, codes,false);
			new MyThread(list).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * Builds a comma-joined code string and sends one quote request, then posts REFRESH_TIME.
	 */
	class MyThread extends Thread{
		
		List<String> reqList;
		public MyThread(List<String> reqList) {
			super();
			this.reqList = reqList;
		}
		@Override
		public void run() {
			super.run();
			// Every code is followed by a comma, so ["A","B"] becomes "A,B,". An empty list sends
			// "".
			String str ="";
			for(String s : reqList){
				str += s + ",";
			}    
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, str);
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	}



	@Override
	public void onClick(View v) {
		
		// Tapping the tab that is already selected does nothing, so no request is sent again.
		if(temClickId == v.getId()){
			return;
		}else{
			switch (v.getId()) {
				case R.id.northbound:
					currentIndex = 0;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					filter = "";
					sendRequest();
					break;
				case R.id.ex_northbound:
					currentIndex = 1;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					filter = ",319=E";
					sendRequest();
					break;
			}
		}
	}
	
}
