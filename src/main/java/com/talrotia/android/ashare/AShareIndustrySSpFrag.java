/*
 * Lists the stocks of one A-share industry chosen from a spinner, using the sort and quote
 * subscription helpers inherited from AShareSSBaseFrag. onResume picks the command type and either
 * a single request or a 3 s or 5 s timer from SettingHandler.updateType, while sendRequest submits
 * sendSortRequest on MQS.executorService. Sort results and quote updates both arrive through
 * _refresh, where MyRunnable rebuilds a private copy of codes or merges fields into resultMap,
 * then posts REFRESH_ADAPTER so _refreshUI copies the new order into the shared codes on the UI
 * thread. Changing industry and pausing cancel the current sort and quote requests before the
 * lists they depend on are cleared.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.android.adapter.SpinerArrayAdapter;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareIndustrySSpFrag extends AShareSSBaseFrag {
	private View view;
	private LayoutInflater mInflater;
	/**
	 * Static, so shared by every instance; nothing here changes either value, so every sort and
	 * removal uses field "1" and order "A".
	 */
	private static String sortFieldID = "1";
	private static String sort = "A";
	private Spinner spinner;
	private SpinerArrayAdapter spinner_adapter;
	private AShareNominalChgAdapter adapter;
	
	private List<String> industryCodes = new ArrayList<String>();
	private String industryCode;
	private List<String> list_name = new ArrayList<String>();

	private final int REFRESH_ADAPTER = 2;
	private int size = 1000;
	/**
	 * Reset in onCreateView; while true, the next sendRequest only clears it and sends nothing.
	 */
	private boolean isFirst = true;
	private String returnCode;
	private boolean isNeedRefresh;
	/**
	 * Seven field ids, turned into fieldList in initViews and passed to removeQuoteRequest when
	 * quote requests are cancelled.
	 */
	private String[] fieldIds = {"2","3","4","34","36","315","327"};
	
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
		// Lists are emptied and the loading view shown before any mode is chosen, so stale rows
		// never appear after resuming.
		clearAll();
		// updateType "1" sends once with commandType "2", "0" sends once with commandType "1", and
		// "2" and "3" start a timer with commandType "1"; any other value sends nothing.
		if(SettingHandler.updateType.equals("1")){
			commandType = "2";
			sendRequest();
		}else if(SettingHandler.updateType.equals("2")){
			//3s
			commandType = "1";
			initTimer();
			// Fixed-rate task with no initial delay, so the first run is immediate and later runs
			// follow every 3000 ms.
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			//5s
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
		}else if(SettingHandler.updateType.equals("0")){
			commandType = "1";
			sendRequest();
		}
	}
	
	@Override
	public void changeCode(String pageCode) {
		super.changeCode(pageCode);
		// Unlike onPause and industry changes, this path clears without calling removeAllRequest
		// first.
		clearAll();
		sendRequest();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// removeAllRequest must run before clearAll, because removeQuoteRequest reads preList and
		// clearAll empties it.
		removeAllRequest();
		clearAll();
	}
	
	private void initViews(){
		if(view!=null){
			industryCodes = AShareTool.getAShareIndustryOrderByEnName(industryCodes);
			if(industryCodes!=null&&industryCodes.size()>0){
				industryCode = industryCodes.get(0);
			}
			list_name.clear();
			for (String code : industryCodes) {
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
					// Cancelling before changing industryCode and clearing keeps the same order as
					// onPause, so the old subscriptions are removed using the old preList.
					removeAllRequest();
					industryCode = industryCodes.get(position);
					clearAll();
					sendRequest();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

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
		}
	}
	
	private void sendRequest(){
		// The first call after onCreateView is consumed here, so whichever caller comes first
		// sends no sort request.
		if(isFirst){
			isFirst = false;
		}else{
			MQS.executorService.submit(new Runnable() {			
				@Override
				public void run() {
					sendSortRequest("15", industryCode, sortFieldID, sort, 0, size, "", "");
				}
			});
		}
	}
	
	private void removeAllRequest(){
		// Uses the inherited seqNo of the current sort request together with the fixed sort field.
		removeSortRequest("15", seqNo, sortFieldID);
		removeQuoteRequest(preList, fieldList);
	}
	
	private void clearAll(){
		codes.clear();
		resultMap.clear();
		preList.clear();

		// Re-setting the adapter on the emptied list blanks the rows until REFRESH_ADAPTER
		// arrives.
		adapter.setList(codes);
		listView.setAdapter(adapter);

		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable mRunnable = new MyRunnable();
		mRunnable.setDataStructs(dataStructList);
		mRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(mRunnable);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			// The list in msg.obj is MyRunnable's private copy after a sort result, so it is
			// copied into the shared codes here on the UI thread; quote updates send null.
			if (msg.obj != null) {
				codes.clear();
				codes.addAll((List<String>)msg.obj);
			}
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			industrytop20.setVisibility(View.VISIBLE);
			// Cleared each time the list is redrawn from a sort or quote update.
			MQS.isRefresh = false;
			break;
		// Code 201 resends the sort request; SHOW_LOADING shows the loading view again. Both messages
		// are posted from outside this class.
		case 201:
			sendRequest();
			break;
		case SHOW_LOADING:
			loading.setVisibility(View.VISIBLE);
			industrytop20.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Works on copies of codes and of the pushed batch, so it can run on
	 * MQS.refreshExecutorService while the UI thread keeps using the shared list.
	 */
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
			boolean sorted = false;
			for (DataStruct dataStruct : dataStructList) {
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue)dataStruct;
					if(quoteQueue.size()>0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> map = qs.getFieldValueMap();
							// Membership is checked against the copy; if a SortStruct appears
							// earlier in the same batch, later quotes are matched against the new
							// order, and earlier ones against the old.
							if(returnCode!=null&&!"".equals(returnCode)&&codes.contains(returnCode)){
								quoteStruct = (PorDataStruct) resultMap.get(returnCode);
								if(quoteStruct!=null){
									//设值，标记刷新
									AShareTool.setReturnCodeData(returnCode, quoteStruct, map);
									isNeedRefresh = true;
								}
							}
						}
					}
				}else if(dataStruct instanceof SortStruct){
					SortStruct sortStruct = (SortStruct)dataStruct;
					// oldList keeps the previous order so structureData can compare it with the
					// new sort list.
					List<String> oldList = new ArrayList<String>();
					if(codes!=null){
						oldList.addAll(codes);
						codes.clear();
						if(sortStruct.getList()!=null){
							codes.addAll(sortStruct.getList());
						}
					}
					structureData(sortStruct.getList(),oldList);
					
					// curList is rebuilt from the list view and the new order, replacing its
					// previous contents.
					List<String> allList = AShareTool.getCurrentCodeListWithCache(listView, codes);
					curList.clear();
					curList.addAll(allList);
					isNeedRefresh = true;
					sorted = true;
					new MyThread().start();
				}
			}
			if(isNeedRefresh){
				isNeedRefresh = false;
				Message msg = new Message();
				// The copy goes to the UI thread only after a sort; plain quote updates send null
				// so _refreshUI leaves codes unchanged.
				msg.obj = sorted ? codes : null;
				msg.what = REFRESH_ADAPTER;
				mHandler.sendMessage(msg);
			}
		}
	}
}
