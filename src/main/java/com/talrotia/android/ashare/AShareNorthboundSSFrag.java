/*
 * Shows the same filtered instrument list and quota figure as a direct-request screen, but through
 * the subscription calls of AShareSSBaseFrag. sendRequest subscribes to sort type "6" with the
 * current filter and to field "37" of SDQ. Replies come into _refresh as SortStruct or QuoteQueue
 * items, and MyRunnable turns them into REFRESH_ADAPTER or REFRESH_QUOTA messages for _refreshUI.
 * onResume chooses the update mode from SettingHandler.updateType. onPause and tab switches remove
 * the subscriptions and then clear state, so replies for the old filter are not asked for again.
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

public class AShareNorthboundSSFrag extends AShareSSBaseFrag implements View.OnClickListener {
	
	private TransTextView noDta; //无数据
	private View view;
	private View industrytop20;
	private AShareNominalChgAdapter adapter;
	private TransTextView[] title_btns;
	private LayoutInflater mInflater;
	private TransTextView quotaTrans; // 北水额度
	private final int REFRESH_TIME = 1;
	private final int REFRESH_ADAPTER = 2;
	private final int REFRESH_QUOTA = 3;
	private String returnCode;
	private boolean isNeedRefresh;
	private int size = 1000;
	private static int temClickId = R.id.northbound;
	private static int currentIndex = 0;
	private LinearLayout quota_ly;
    private static String sortFieldID = "1";
    private static String sort = "A";
    private static String filter = "319=C";

    /**
     * Turned into fieldList in initViews; fieldList and preList together make up the list
     * subscription that removeAllRequest drops.
     */
    private String[] fieldIds = new String[]{"2","3","4","34","36","315","327"};
	/**
	 * The quota subscription keeps lists of its own, so it can be added and removed apart from the
	 * list quotes.
	 */
	private List<String> quotaFieldList = new ArrayList<String>();
	private List<String> quotaCodeList = new ArrayList<String>();
	private String SDQ = "HSIS.SDQ";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_northbound_main, null);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// State is cleared and the loading view shown before any request, so rows from the
		// previous visit do not appear.
		clearAll();
		AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
		 // "1" sends one request with commandType "2"; "2" and "3" start the timer task at once
		 // and repeat it every 3000 or 5000 ms with commandType "1"; "0" sends one request with
		 // commandType "1"; any other value sends nothing here and leaves the loading view up.
		 if(SettingHandler.updateType.equals("1")){
		      commandType = "2";
		      sendRequest();
		      }else if(SettingHandler.updateType.equals("2")){
		      commandType = "1";
		      initTimer();
		      futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
              }else if(SettingHandler.updateType.equals("3")){
		      commandType = "1";
		      initTimer();
		      futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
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
		// Subscriptions are dropped before the lists they were built from are cleared.
		removeAllRequest();
		clearAll();
	}
	
	private void removeAllRequest(){
	  	removeSortRequest("6", seqNo, sortFieldID);
	    removeQuoteRequest(preList, fieldList);
	    removeQuoteRequest(quotaCodeList, quotaFieldList);
	}
	
	 private void initViews(){
			if(view != null){
				quota_ly = (LinearLayout) view.findViewById(R.id.quota_ly);
				quotaTrans = (TransTextView) view.findViewById(R.id.northbound_quota);
				title_btns = new TransTextView[]{
					(TransTextView) view.findViewById(R.id.northbound),
					(TransTextView) view.findViewById(R.id.ex_northbound),
				};
				for (TransTextView view : title_btns) {
					view.setOnClickListener(this);
				}
				listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
				loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
				noDta = (TransTextView) view.findViewById(R.id.no_data);
				industrytop20 = view.findViewById(R.id.industrytop20);
				adapter = new AShareNominalChgAdapter(codes,resultMap,mInflater);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(this);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MQS.searchCode = codes.get(position);
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				});
				fieldList = AShareTool.getList(fieldIds);
				// Clearing first means repeated initViews calls still leave "37" as the single
				// quota field.
				quotaFieldList.clear();
				quotaFieldList.add("37"); // 仅获取额度字段37
			}
	 }
	 
	 private void sendRequest() {
	   MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				sendSortRequest("6", "9", sortFieldID, sort, 0, size, "", filter);
				// The list is rebuilt on every call, so it holds exactly one SDQ entry.
				quotaCodeList.clear();
				quotaCodeList.add(SDQ);
				sendQuoteRequest(quotaCodeList, quotaFieldList, "2");
			}
		});
	}
	 
	    private void clearAll(){
	    	if(currentIndex == 0){
	 		   quota_ly.setVisibility(View.VISIBLE);
	 	    }else{
	 	 	   quota_ly.setVisibility(View.GONE);
	 	    }
	    	quotaTrans.setText("");
	        // Unlike the sort path, codes is cleared in place, so the adapter keeps the same list
	        // object.
	        codes.clear();
	        preList.clear();
	        resultMap.clear();	
	        adapter.setList(codes);
	        listView.setAdapter(adapter);
	        loading.setVisibility(View.VISIBLE);
			industrytop20.setVisibility(View.GONE);
			noDta.setVisibility(View.GONE);
	    }
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			if (msg.obj != null) {
				codes.clear();
				// The posted list is copied into the fragment's own codes, keeping the list
				// instance the adapter and the click handler use.
				codes.addAll((List<String>) msg.obj);
			}
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			if(codes.size() != 0){
	        industrytop20.setVisibility(View.VISIBLE);
	        noDta.setVisibility(View.GONE);
			}else{
	    	industrytop20.setVisibility(View.GONE);
		    noDta.setVisibility(View.VISIBLE);
			}
			MQS.isRefresh = false;
			break;
		case REFRESH_QUOTA:
			quotaTrans.setText(msg.obj + "");
			MQS.isRefresh = false;
			break;
		// 201 requests the data again; SHOW_LOADING puts the screen back into the loading state.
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
		private List<DataStruct> dataStructList;

		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}

		public void setDataStructs(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		@Override
		public void run() {
			// Records whether this batch held a sort result, which decides what REFRESH_ADAPTER
			// carries.
			boolean sorted = false;
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							if (returnCode != null && !"".equals(returnCode)
									&& codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode,ds,fieldValueMap);
									isNeedRefresh = true;
								}
							}
							if(SDQ.equals(returnCode) && fieldValueMap.containsKey("37")){
							   String str =  AShareTool.formatterTurnover((Long) fieldValueMap .get("37"));
							   Message msg = new Message();
							   msg.obj = str;
							   msg.what = REFRESH_QUOTA;
							   mHandler.sendMessage(msg);
							}
						}
					}
				} else if (dataStruct instanceof SortStruct) {
					SortStruct sortStruct = (SortStruct) dataStruct;
					// oldList keeps the previous codes for structureData; if the sort list is null
					// the runner's codes stays empty.
					List<String> oldList = new ArrayList<String>();
					if(codes != null){
					   oldList.addAll(codes);
					   codes.clear();
					   if (sortStruct.getList() != null) {
					   codes.addAll(sortStruct.getList());
						}
					}
					structureData(sortStruct.getList(),oldList);
					// curList is refilled with the codes currently visible in the list view.
					List<String> tempList = AShareTool.getCurrentCodeListWithCache(listView,codes);
					curList.clear();
					curList.addAll(tempList);
					// A sort result always requests an adapter refresh, even when empty, so the
					// no-data view can be shown.
					isNeedRefresh = true;
					sorted = true;
					new MyThread().start();
				}
			}
			if (isNeedRefresh) {
				isNeedRefresh = false;
				Message msg = new Message();
				// The runner's own codes list is posted only after a sort result, and _refreshUI
				// copies it into the fragment's codes; quote updates post null.
				msg.obj = sorted ? codes : null;
				msg.what = REFRESH_ADAPTER;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (temClickId != v.getId()) {
			switch (v.getId()) {
			case R.id.northbound:
				// Subscriptions for the old filter are removed before the filter and index change.
				removeAllRequest();
				   currentIndex = 0;
				   temClickId = v.getId();
				   AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
				   filter = getFilter(currentIndex);
				   clearAll();
				   sendRequest();
				break;
			case R.id.ex_northbound:
				removeAllRequest();
				   currentIndex = 1;
				   temClickId = v.getId();
				   AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
				   filter = getFilter(currentIndex);
				   clearAll();
				   sendRequest();
				break;
		 }
	  }
	}

	/**
	 * Any index other than 0 or 1 gives an empty filter.
	 */
	private String getFilter(int index){
		if(index == 0){
		   return "319=C";
		}else if(index == 1){
		   return "319=E";
		}else{
		return "";
		}
	}
	

}
