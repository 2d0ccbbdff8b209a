/*
 * Shows the same three top-20 rankings as a list, but gets them through subscriptions.
 * sendSortRequest returns a seqNo, and sort results and quotes arrive together in _refresh as
 * SortStruct and QuoteQueue items. onResume reads SettingHandler.updateType and either sends one
 * request or schedules a timer every 3 or 5 seconds. onPause and every spinner change remove the
 * sort and quote subscriptions before clearing the lists. MyRunnable rebuilds the code order from
 * each sort result, updates resultMap from quotes, and sends the new order to the UI thread, which
 * owns the shared codes list.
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
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareRankingSSFrag extends AShareSSBaseFrag {

	private LayoutInflater mInflater;
	private View view;
	/**
	 * Index i pairs with sortOders[i] and list_name[i]: turnover is "37" descending, gainer is
	 * "36" descending, and loser is "36" ascending.
	 */
	private String[] sortFieldIDs = { "37", "36", "36" };
	private String[] sortOders = { "D", "D", "A" };
	/**
	 * Static, so the chosen ranking is kept across instances. It starts at turnover.
	 */
	private static int currentIndex = 0;
	private String returnCode;
	private List<String> list_name = new ArrayList<String>();
	private SpinerArrayAdapter spinner_adapter;
	private Spinner spinner;
	private LinearLayout loading;
	private View industrytop20;

	public AShareRankingSSFrag() {
		REFRESH_ADAPTER = 2;
		// These field IDs become fieldList in initViews, which removeAllRequest uses to cancel the
		// quote subscriptions.
		fieldIds = new String[]{"2","3","4","34","36","315","327"};
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_ranking_main, null, false);
		isFirst = true;
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts from empty lists and the loading view.
		clearAll();
		// For "1", commandType is "2" and one request is sent. For "2" and "3", commandType is "1"
		// and the timer starts at once and repeats every 3000 or 5000 ms. For "0", commandType is
		// "1" and one request is sent. Any other value sends nothing.
		if (SettingHandler.updateType.equals("1")) {
			commandType = "2";
			sendRequest();
		} else if (SettingHandler.updateType.equals("2")) {// 3s
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000L);
		} else if (SettingHandler.updateType.equals("3")) {// 5s
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000L);
		} else if (SettingHandler.updateType.equals("0")){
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
		// Subscriptions are removed before clearAll, because removeQuoteRequest needs preList, and
		// clearAll empties it.
		removeAllRequest();
		clearAll();
	}
	
	private void initViews() {
		if (view != null) {
			list_name.add(MQS.overall_resources.getString(R.string.a_top20_turnover));
			list_name.add(MQS.overall_resources.getString(R.string.a_top20_gainer));
			list_name.add(MQS.overall_resources.getString(R.string.a_top20_loser));
			spinner = (Spinner) view.findViewById(R.id.industrytop20_spinner);
			listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			industrytop20 = view.findViewById(R.id.industrytop20);
			spinner_adapter = new SpinerArrayAdapter(MQS.overall_activity, R.layout.spinner_layout, list_name);
			spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinner_adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// removeAllRequest runs before currentIndex changes, so it cancels the old
					// sort field. For example, going from turnover to gainer removes the "37" sort
					// and then requests "36" descending.
					removeAllRequest();
					currentIndex = position;
					clearAll();
					sendRequest();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);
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
			// Derived once here, because removeAllRequest needs it on every pause or spinner
			// change.
			fieldList = AShareTool.getList(fieldIds);
		}
	}
	
	private void clearAll(){
		codes.clear();
		resultMap.clear();
		curList.clear();
		preList.clear();
		adapter.setList(codes);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
	}

	private void sendRequest() {
		// The first call after onCreateView only clears the flag. Later calls submit the request
		// on the executor.
		if (isFirst) {
			isFirst = false;
		} else {
			MQS.executorService.submit(new Runnable() {

				@Override
				public void run() {
					// seqNo is kept so that removeSortRequest can cancel this subscription later.
					seqNo = sendSortRequest("6", "9", sortFieldIDs[currentIndex], sortOders[currentIndex], 0, 20, "", "");
				}
			});
		}
	}

	private void removeAllRequest(){
		removeSortRequest("6", seqNo, sortFieldIDs[currentIndex]);
		removeQuoteRequest(preList, fieldList);
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	class MyRunnable implements Runnable {
		private List<DataStruct> dataStructList;
		private List<String> codes;

		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}

		public void setDataStructs(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			// Set only when this batch held a sort result. It decides whether the new order is
			// sent to the UI thread.
			boolean sorted = false;
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
									isNeedRefresh = true;
								}
							}
						}
					}
				} else if (dataStruct instanceof SortStruct) {
					SortStruct sortStruct = (SortStruct) dataStruct;
					// The previous order is kept and passed with the new one to structureData.
					List<String> oldList = new ArrayList<String>();
					if (codes != null) {
						oldList.addAll(codes);
						codes.clear();
						if (sortStruct.getList() != null) {
							codes.addAll(sortStruct.getList());
						}
					}
					structureData(sortStruct.getList(), oldList);
					// curList is replaced with the codes AShareTool derives from listView and the
					// new order.
					List<String> tempList = AShareTool.getCurrentCodeListWithCache(listView, codes);
					curList.clear();
					curList.addAll(tempList);
					isNeedRefresh = true;
					sorted = true;
					new MyThread().start();
				}
			}
			// At most one message is sent per batch, after all items have been handled.
			if (isNeedRefresh) {
				isNeedRefresh = false;
				Message msg = new Message();
				// The runnable's own copy of codes is passed only after a sort result; the UI
				// thread copies it into the shared list so the adapter is only changed on that
				// thread. Quote updates pass null.
				msg.obj = sorted ? codes : null;
				msg.what = REFRESH_ADAPTER;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private boolean isNeedRefresh;
	private AShareNominalChgAdapter adapter;
	private final int REFRESH_ADAPTER;
	private String[] fieldIds;
	private boolean isFirst;

	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		case 2:// REFRESH_ADAPTER
			// A non-null obj carries a new sort order. Quote-only updates reuse the current codes.
			if (msg.obj != null) {
				codes.clear();
				codes.addAll((List<String>) msg.obj);
			}
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			industrytop20.setVisibility(View.VISIBLE);
			MQS.isRefresh = false;
			break;
		// Message 201 asks for a new sort request.
		case 201:
			sendRequest();
			break;
		}
	}

}
