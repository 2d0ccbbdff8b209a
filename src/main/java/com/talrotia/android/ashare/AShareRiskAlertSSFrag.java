/*
 * Shows the same risk-filtered list, but uses the sort and quote request helpers inherited from
 * AShareSSBaseFrag, and the update mode is chosen by SettingHandler.updateType. onResume clears
 * state and sends one sort request for types "0" and "1". For types "2" and "3" it instead
 * schedules futuresTask every 3 or 5 seconds. onPause removes the requests and clears state.
 * Replies reach _refresh. There MyRunnable applies quote fields to resultMap, and for a SortStruct
 * it rebuilds its code list, calls structureData, refills curList and starts MyThread. It then
 * posts REFRESH_ADAPTER, and _refreshUI copies any sorted list into codes on the handler's thread.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareRiskAlertSSFrag extends AShareSSBaseFrag implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private View view;
	private AShareNominalChgAdapter adapter;
	private boolean isNeedRefresh;
	private TransTextView noDta;
	private TransTextView[] title_btns;

	private final int REFRESH_ADAPTER = 2;
	private int size = 1000;
	private String riskFilter = "(315=ST|315=*ST|315=S*ST|315=SST)"; 
	private String returnCode;
	
	private static int currentIndex;
	private static int temClickId = R.id.northbound;
	/**
	 * Quote field ids. initViews turns them into fieldList once, and that list is used when quote
	 * requests are removed.
	 */
	private String[] fieldIds= new String[] { "2", "3", "4", "34", "36","315", "327"};
	
	/**
	 * Static, like the tab index and filter, so every instance shares the sort settings and they
	 * persist across recreation.
	 */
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
		// clearAll touches the views, so onResume relies on onCreateView having run first.
		clearAll();
		AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
		// commandType is set before each request is sent. If updateType matches none of the four
		// values, nothing is requested and the loading view stays up.
		if(SettingHandler.updateType.equals("1")){
			commandType = "2";
			sendRequest();
		}else if(SettingHandler.updateType.equals("2")){
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0,  3000);
		}else if(SettingHandler.updateType.equals("3")){
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0,  5000);
		}else if(SettingHandler.updateType.equals("0")){
			commandType = "1";
			sendRequest();
		}
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		clearAll();
		sendRequest();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Runs before clearAll because removeQuoteRequest reads preList, and clearAll empties
		// preList.
		removeAllRequest();
		clearAll();
	}
	
	private void initViews(){
		if(view != null){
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
			adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);
			listView.setAdapter(adapter);
			//添加滑动事件
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
			fieldList = AShareTool.getList(fieldIds);
		}
	}
	
	private void removeAllRequest(){
		// Removes the sort request by its seqNo and sortFieldID, and removes the quote request by
		// preList and fieldList.
		removeSortRequest( "6", seqNo, sortFieldID);
		removeQuoteRequest( preList, fieldList);
	}
	/**
	 *  发送排序请求
	 */
	private void sendRequest() {
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Only sends the request. The results come back through _refresh as a SortStruct.
				sendSortRequest( "6", "9", sortFieldID, sort, 0, size, "", riskFilter + filter );
			}
		});
	}
	
	private void clearAll(){
		codes.clear();
		resultMap.clear();
		preList.clear();
		adapter.setList(codes);
		listView.setAdapter(adapter);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
		noDta.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	public void _refresh(List<DataStruct> dataStructs) {
		MyRunnable easyRunnable = new MyRunnable();
		easyRunnable.setDataStructs(dataStructs);
		easyRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(easyRunnable);
	}
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			// msg.obj is the runnable's own copy of codes after a sort result, so the shown list
			// is replaced by the last sort result; quote updates send null.
			if (msg.obj != null) {
				codes.clear();
				codes.addAll((List<String>)msg.obj);
			}
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			if (codes.size() != 0) {
				industrytop20.setVisibility(View.VISIBLE);
				noDta.setVisibility(View.GONE);
			} else {
				industrytop20.setVisibility(View.GONE);
				noDta.setVisibility(View.VISIBLE);
			}
			// Reset after every adapter update, whether it came from a sort result or from a quote
			// result.
			MQS.isRefresh = false;
			break;
		// 201 triggers a new sort request; SHOW_LOADING switches back to the loading view.
		case 201:
			sendRequest();
			break;
		case SHOW_LOADING:
			loading.setVisibility(View.VISIBLE);
			industrytop20.setVisibility(View.GONE);
			noDta.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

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
			// Marks that this batch held a sort result, so the message carries the new list and
			// not null.
			boolean sorted = false;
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
					}
					// A QuoteQueue is never also handled as a SortStruct.
					continue;
				}
				if(dataStruct instanceof SortStruct){
					SortStruct nsq = (SortStruct) dataStruct;
					List<String> oldCodes = new ArrayList<String>();
					// codes here is this runnable's own copy. The old contents are kept in
					// oldCodes so that structureData receives both the new list and the previous
					// one.
					if (codes != null) {
						oldCodes.addAll(codes);
						codes.clear();
						// A null sort list leaves codes empty, and the UI then shows the no-data
						// view.
						if(nsq.getList() != null){
							codes.addAll(nsq.getList());
						}
					}
					structureData( nsq.getList(), oldCodes);
					// curList is refilled in place with the codes chosen from listView for the new
					// order before MyThread starts.
					List<String> tempList = AShareTool.getCurrentCodeListWithCache(listView, codes);
					curList.clear();
					curList.addAll(tempList);
					isNeedRefresh = true;
					sorted = true;
					new MyThread().start();
				}
			}
			// One message per batch. For example, two QuoteQueues and a SortStruct in the same
			// batch produce a single REFRESH_ADAPTER carrying the sorted codes.
			if (isNeedRefresh) {
				isNeedRefresh = false;
				Message msg = new Message();
				msg.what = REFRESH_ADAPTER;
				msg.obj = sorted ? codes : null;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		
		if(temClickId == v.getId()){
			return;
		}else{
			switch (v.getId()) {
				case R.id.northbound:
					// Requests are removed before clearAll empties preList and before the filter
					// changes.
					removeAllRequest();
					currentIndex = 0;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					filter = "";
					clearAll();
					sendRequest();
					break;
				case R.id.ex_northbound:
					removeAllRequest();
					currentIndex = 1;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					// The second tab appends "&319=E" to riskFilter. The first tab appends
					// nothing.
					filter = "&319=E";
					clearAll();
					sendRequest();
					break;
			}
		}
	}
}
