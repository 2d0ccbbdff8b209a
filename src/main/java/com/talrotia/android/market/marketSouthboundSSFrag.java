/*
 * Shows a list of southbound stock codes with live quote fields, and a tap on a row opens the
 * quote screen for that code. onResume clears all state and then, depending on
 * SettingHandler.updateType, either sends one request or starts futuresTask on a timer.
 * sendRequest loads and sorts the codes off the UI thread, fills resultMap and curList, then on
 * the UI thread appends the codes and starts MyThread. Quote batches arrive in _refresh, which
 * hands copies to a MyRunnable on MQS.refreshExecutorService; it updates resultMap entries and
 * posts REFRESH_ADAPTER to mHandler. _refreshUI handles that message by swapping codes into the
 * adapter and showing the list or the no-data text, while isNeedRefresh is shared across these
 * threads.
 */
package com.talrotia.android.market;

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
import com.talrotia.android.ashare.AShareSSBaseFrag;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.ashare.MyCodeAscComapre;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class marketSouthboundSSFrag extends AShareSSBaseFrag {
	
	private LayoutInflater mInflater;
	/**
	 * This is a switch case in _refreshUI, so its value has to differ from 201 and SHOW_LOADING.
	 */
	private final int REFRESH_ADAPTER = 2;
	private View view;
	private View industrytop20;
	private AShareNominalChgAdapter adapter;
	private TransTextView noDta;
	/**
	 * initViews turns these quote field ids into fieldList, and the same fieldList is passed to
	 * removeQuoteRequest on pause.
	 */
	private String[] fieldIds = new String[] { "2", "3", "4", "34", "36", "315", "327" };
	private String returnCode;
	/**
	 * Set to true once codes finish loading and whenever MyRunnable updates an entry; MyRunnable
	 * resets it after posting the refresh message.
	 */
	private boolean isNeedRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.market_southbound_main, null);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		clearAll();
		// Values "0" and "1" send a single request with commandType "1" and "2". Values "2" and
		// "3" poll through futuresTask every 3000 or 5000 ms, starting at once. Any other value
		// sends nothing.
		if (SettingHandler.updateType.equals("1")) {
			commandType = "2";
			sendRequest();
		} else if (SettingHandler.updateType.equals("2")) {
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
		} else if (SettingHandler.updateType.equals("0")) {
			commandType = "1";
			sendRequest();
		}

	}

	@Override
	public void changeCode(String exchangeCode) {
		super.changeCode(exchangeCode);
		// Clearing comes first because sendRequest appends to codes, so codes from the previous
		// exchange would otherwise stay in the list.
		clearAll();
		sendRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Requests are removed before clearAll runs, because clearAll empties preList and removal
		// would then get an empty list.
		removeAllRequest();
		clearAll();
	}

	private void removeAllRequest() {
		removeQuoteRequest(preList, fieldList);
	}

	private void initViews() {
		if (view != null) {
			listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			noDta = (TransTextView) view.findViewById(R.id.no_data);
			industrytop20 = view.findViewById(R.id.industrytop20);

			adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes codes directly, so codes has to stay the list the
					// adapter shows.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
			fieldList = AShareTool.getList(fieldIds);
		}
	}

	/**
	 * Loads the southbound code list in the background, then starts the quote request thread.
	 */
	private void sendRequest() {
		MQS.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread: the loaded codes are sorted ascending in a local list, and
				// each gets its resultMap entry before the visible subset is taken for curList. The
				// list is appended to codes on the UI thread.
				final List<String> loaded = new ArrayList<String>(DataLoadScreen.getAShare_ConState_HList());
				Collections.sort(loaded, new MyCodeAscComapre());
				AShareTool.structureData(loaded, resultMap);
				List<String> tempList = AShareTool.getCurrentCodeListWithCache(listView, loaded);
				// curList is cleared and refilled here, on the worker thread.
				curList.clear();
				curList.addAll(tempList);
				listView.post(new Runnable() {
					@Override
					public void run() {
						// codes backs the adapter, so it is appended on the UI thread, and
						// MyThread starts only after codes is filled.
						codes.addAll(loaded);
						isNeedRefresh = true;
						new MyThread().start();
					}
				});
			}
		});
	}

	private void clearAll() {
		codes.clear();
		preList.clear();

		resultMap.clear();

		// Setting the adapter again makes the list redraw with the now empty codes.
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
	class MyRunnable implements Runnable {
		private  List<DataStruct>dataStructList;
		private List<String> codes;

		public void setCodes(List<String> codes) {
			// The copy gives run a snapshot, so _refreshUI clearing codes on the UI thread cannot
			// change the list being checked.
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
							// A quote is skipped when its code is null or empty, when the code is
							// not in the snapshot, or when the code has no resultMap entry.
							if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
									isNeedRefresh = true;
								}
							}
						}

					}
				}
			}
			// The message also goes out when sendRequest set the flag, so the first batch after
			// loading refreshes the list even if no quote matched.
			if (isNeedRefresh) {
				isNeedRefresh = false;
				Message msg = new Message();
				// The snapshot is sent as msg.obj and becomes the new contents of codes in
				// _refreshUI.
				msg.obj = codes;
				msg.what = REFRESH_ADAPTER;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// refresh request
		case 201:
			sendRequest();
			break;
		case REFRESH_ADAPTER:
			codes.clear();
			codes.addAll((List<String>) msg.obj);
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			// An empty code list shows the no-data text in place of the list.
			if (codes.size() != 0) {
				industrytop20.setVisibility(View.VISIBLE);
				noDta.setVisibility(View.GONE);
			} else {
				industrytop20.setVisibility(View.GONE);
				noDta.setVisibility(View.VISIBLE);
			}
			// The global MQS.isRefresh flag is cleared once the adapter holds new data.
			MQS.isRefresh = false;
			break;
		// show loading
		case SHOW_LOADING:
			loading.setVisibility(View.VISIBLE);
			industrytop20.setVisibility(View.GONE);
			noDta.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
