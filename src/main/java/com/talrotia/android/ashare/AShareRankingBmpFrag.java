/*
 * Shows a top-20 list of one of three rankings, chosen by a spinner, and fetches its data by
 * direct requests. A spinner selection stores the index in currentIndex and calls sendRequest,
 * which clears the shared codes and resultMap and shows the loading view. A worker on
 * MQS.executorService then fetches the sorted codes, keeps them only if no newer request has
 * started, posts REFRESH_ADAPTER and starts MyThread for the time request. Pushed quotes reach
 * _refresh, which updates resultMap entries off the UI thread through MyRunnable. _refreshUI
 * applies both kinds of message on the UI thread.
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

public class AShareRankingBmpFrag extends RefreshContentFragment {

	private LayoutInflater mInflater;
	private MyListViewItemNoMove listView;
	private View view;
	private String sorturl, listUrl;
	/**
	 * Entry i pairs with sortOders[i] and with the spinner entry list_name[i]: turnover uses "37"
	 * descending, gainer uses "36" descending, and loser uses "36" ascending.
	 */
	private String[] sortFieldIDs = { "37", "36", "36" };
	private String[] sortOders = { "D", "D", "A" };
	/**
	 * Static, so the last chosen ranking outlives this instance, and onResume restores it on a new
	 * view.
	 */
	private static int currentIndex = -1;
	private String returnCode;
	private TransTextView updated;
	private List<String> list_name = new ArrayList<String>();
	private SpinerArrayAdapter spinner_adapter;
	private Spinner spinner;
	private LinearLayout loading;
	private View industrytop20;
	private String[] times;

	/**
	 * The values 1 and 2 must match the case labels in _refreshUI, which switches on the literals.
	 */
	public AShareRankingBmpFrag() {
		REFRESH_TIME = 1;
		REFRESH_ADAPTER = 2;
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
		// The first resume after onCreateView sends nothing and leaves the first request to the
		// spinner listener. Later resumes resend when the spinner already shows currentIndex, and
		// otherwise call setSelection, whose listener sends the request.
		if(isFirst){
			isFirst = false;
		}else{
			if(spinner.getSelectedItemPosition() == currentIndex){
				sendRequest();
			}else{
				spinner.setSelection(currentIndex);
			}
		}
	}

	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		sendRequest();
	}

	private void initViews() {
		if (view != null) {
			// updatedTitle is shown in the time label while a request is pending, and it is passed
			// again when the refresh time is set.
			updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView) view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			sorturl = MQS.overall_resources.getString(R.string.bmp_sort_url);
			listUrl = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
			list_name.clear();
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
					currentIndex = position;
					sendRequest();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The adapter reads the inherited codes and resultMap, so the list rows follow those
			// shared collections.
			adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes codes, so a tap opens the quote page for that row's code.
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
		synchronized (requestLock) {
			// Each call gets a new id under the lock. If the turnover request (id 1) answers after
			// a switch to gainer (id 2), requestSeq is already 2, so the older result is dropped.
			requestId = ++requestSeq;
			codes.clear();
			resultMap.clear();
		}
		// The adapter gets the emptied list, so old rows vanish while the new ranking loads.
		adapter.setList(codes);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
		MQS.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				String codeStr = ConnectionTool.sendSortRequestForBmp(sorturl, "6", "9", sortFieldIDs[currentIndex],
						sortOders[currentIndex], 0, 20, "", "", "rt");
				synchronized (requestLock) {
					if(requestId != requestSeq){
						// A stale worker returns before posting any message or starting MyThread,
						// so only the newest request updates the screen.
						return;
					}
					// On a null response codes stays empty, yet REFRESH_ADAPTER is still posted to
					// hide the loading view, and MyThread receives null.
					if(codeStr != null){
						codes = AShareTool.getList(AShareTool.getArry(codeStr));
						AShareTool.structureData(codes, resultMap);
					}
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				new MyThread(codeStr).start();
			}
		});
	}
	
	/**
	 * Runs the quote request for the fetched codes on its own thread. It stores the reply in the
	 * shared times field before posting REFRESH_TIME, so _refreshUI reads the filled value.
	 */
	class MyThread extends Thread {
		String codeStr;

		public MyThread(String codeStr) {
			this.codeStr = codeStr;
		}

		@Override
		public void run() {
			super.run();
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, codeStr);
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	/**
	 * Works on copies, so a later sendRequest that clears the shared codes cannot change the list
	 * this task iterates.
	 */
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
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// A quote changes a row only if its code is in the snapshot and
							// already has an entry in resultMap. Codes from an old ranking are
							// ignored.
							if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
									isNeedRefresh = true;
								}
							}
						}
						// The flag is reset for each queue, so at most one refresh message is sent
						// per queue that changed.
						if (isNeedRefresh) {
							isNeedRefresh = false;
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					}
				}
			}
		}
	}

	private boolean isNeedRefresh;
	/**
	 * Guards requestSeq and the clearing or replacement of codes and resultMap between sendRequest
	 * and its worker.
	 */
	private final Object requestLock = new Object();
	private int requestSeq;
	private AShareNominalChgAdapter adapter;
	private final int REFRESH_TIME, REFRESH_ADAPTER;
	private boolean isFirst;
	private String updatedTitle;

	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		case 1:// REFRESH_TIME
			// Writes the fetched times into the label, with updatedTitle passed along.
			AShareTool.setRefreshTime(times, updated, updatedTitle);
			break;
		case 2:// REFRESH_ADAPTER
			// Rebinds the adapter, because the worker may have replaced codes with a new list
			// object.
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			industrytop20.setVisibility(View.VISIBLE);
			break;
		}
	}

}
