/*
 * Shows a list of stock pairs from DataLoadScreen.AHMAP, with one row per map key, and keeps each
 * row's quote fields up to date. onResume and changeCode call sendRequest. sendRequest empties the
 * shared resultMap, codes and AH_hkcodes, rebuilds them with initCodes, creates one resultMap
 * entry per code through AShareTool.structureData, and starts MyThread to request the rows chosen
 * by AShareTool.getTempList. Pushed data arrives in _refresh. It is merged into resultMap by
 * MyRunnable on MQS.refreshExecutorService. Every background step reports back only by posting
 * REFRESH_ADAPTER or REFRESH_TIME to mHandler, and _refreshUI applies those to the views. When
 * scrolling stops, the rows AShareTool.getTempList then returns are requested again.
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
import com.talrotia.android.adapter.AShareAHAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AShareAhBmpFrag extends RefreshContentFragment implements
		AbsListView.OnScrollListener {
	private MyListViewItemNoMove listView;
	/**
	 * returnCode is a fragment field rather than a local, so each QuoteStruct that MyRunnable
	 * handles overwrites it on the executor thread.
	 */
	private String listUrl, returnCode;
	/**
	 * Holds what the last request returned. MyThread assigns it before posting REFRESH_TIME, and
	 * the REFRESH_TIME branch hands it to AShareTool.setRefreshTime.
	 */
	private String[] times;
	private LinearLayout loading;
	private View view, industrytop20;
	private LayoutInflater mInflater;
	private TransTextView updated;
	private AShareAHAdapter adapter;
	/**
	 * Set by MyRunnable when at least one row of the current queue changed, and reset before
	 * REFRESH_ADAPTER is posted, so each changed queue causes one redraw.
	 */
	private boolean isNeedRefresh;
	private String updatedTitle;

	/**
	 * Row list of the adapter: one key per AHMAP entry, sorted. The clicked position indexes this
	 * list, and requests are built from it.
	 */
	private List<String> AH_hkcodes = new ArrayList<String>();

	/**
	 * Message codes that the background threads post to mHandler and that _refreshUI switches on.
	 */
	private final int REFRESH_TIME = 1;
	private final int REFRESH_ADAPTER = 2;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_ah_main, null);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		sendRequest();
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		sendRequest();
	}
	
	private void initViews() {
		if (view != null) {
			updatedTitle = MQS.overall_resources
					.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView) view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			listUrl = MQS.overall_resources
					.getString(R.string.ashare_right_list_quote);
			listView = (MyListViewItemNoMove) view
					.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout) view
					.findViewById(R.id.fullscreen_loading_style);
			industrytop20 = view.findViewById(R.id.industrytop20);
			// The adapter is given the same AH_hkcodes and resultMap objects, so rows show
			// whatever MyRunnable last wrote into resultMap.
			adapter = new AShareAHAdapter(AH_hkcodes, resultMap, mInflater);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Looks up the paired code of the clicked row and keeps only the text after
					// its first dot. For example, "A.123" becomes "123"; when there is no dot,
					// indexOf gives -1 and the whole string is kept.
					MQS.searchCode = DataLoadScreen.AHMAP.get(AH_hkcodes
							.get(position));
					MQS.searchCode = MQS.searchCode.substring(MQS.searchCode
							.indexOf(".") + 1);
					if (DataLoadScreen.isAShareCode(MQS.searchCode)) {
						// Only when that code passes DataLoadScreen.isAShareCode is it prefixed
						// with "SH." and the main menu switched to the quote screen; otherwise the
						// click has no effect.
						MQS.searchCode = "SH." + MQS.searchCode;
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				}
			});
		}
	}

	/**
	 * The lists are emptied and the adapter rebound to the empty list before the loading view is
	 * shown, so no stale rows appear. structureData must run after initCodes, because MyRunnable
	 * only updates codes that already have a resultMap entry.
	 */
	private void sendRequest() {
		resultMap.clear();
		codes.clear();
		AH_hkcodes.clear();
		adapter.setList(AH_hkcodes);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);

		initCodes();
		AShareTool.structureData(codes, resultMap);

		List<String> tempList = new ArrayList<String>();
		// AShareTool.getTempList selects, from listView and AH_hkcodes, the keys to request. This
		// call passes true; the scroll handler passes false.
		tempList = AShareTool.getTempList(listView, AH_hkcodes, true);
		new MyThread(tempList).start();

	}

	/**
	 * Each AHMAP entry adds its trimmed key to both codes and AH_hkcodes, and its trimmed value
	 * only to codes. For example, key " K1 " and value "A1" give codes [K1, A1] and AH_hkcodes
	 * [K1]. A blank key creates no row, but its value is still added to codes.
	 */
	private void initCodes() {
		AH_hkcodes.clear();
		codes.clear();
		Iterator<Map.Entry<String, String>> iter1 = DataLoadScreen.AHMAP
				.entrySet().iterator();
		while (iter1.hasNext()) {
			Map.Entry<String, String> entry = iter1.next();
			String hkStock1 = entry.getKey().toString().trim();
			String aStock1 = entry.getValue().toString().trim();
			if (hkStock1 != null && !"".equals(hkStock1)) {
				codes.add(hkStock1);
				AH_hkcodes.add(hkStock1);
			}
			if (aStock1 != null && !"".equals(aStock1)) {
				codes.add(aStock1);
			}
		}
		// The rows are sorted with MyCodeAscComapre, so their order does not depend on the map's
		// iteration order.
		Collections.sort(AH_hkcodes, new MyCodeAscComapre());
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_TIME:
			AShareTool.setRefreshTime(times, updated, updatedTitle);
			break;
		case REFRESH_ADAPTER:
			adapter.setList(AH_hkcodes);
			loading.setVisibility(View.GONE);
			industrytop20.setVisibility(View.VISIBLE);
			break;
		}
	}

	class MyThread extends Thread {

		List<String> reqList;

		public MyThread(List<String> reqList) {
			super();
			this.reqList = reqList;
		}

		@Override
		public void run() {
			super.run();
			String str = "";
			// Builds the request body as key, paired code, and so on, with a trailing comma. For
			// example, [K1, K2] with pairs A1 and A2 gives "K1,A1,K2,A2,".
			for (String s : reqList) {
				String acode = DataLoadScreen.AHMAP.get(s);
				str += s + "," + acode + ",";
			}
			// The request blocks this worker thread. REFRESH_ADAPTER is posted before
			// REFRESH_TIME, so the rows are redrawn first.
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, str);
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
			mHandler.sendEmptyMessage(REFRESH_TIME);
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

		/**
		 * Entries that are not QuoteQueue, and empty queues, are skipped. A QuoteStruct is merged
		 * into its resultMap entry with AShareTool.setReturnCodeDataForAH only if its code is
		 * non-empty, is in the codes snapshot, and already has a PorDataStruct.
		 */
		public void run() {
			PorDataStruct ds;
			List<QuoteStruct> list;
			Map<String, Object> fieldValueMap;
			QuoteQueue quoteQueue;
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							fieldValueMap = qs.getFieldValueMap();
							if (returnCode != null
									&& !"".equals(returnCode)
									&& codes.contains(returnCode)) {
								ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeDataForAH(
											returnCode, ds, fieldValueMap);
									isNeedRefresh = true;
								}
							}
						}
						// One redraw per queue that changed any row, rather than one per
						// QuoteStruct.
						if (isNeedRefresh) {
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
		// Only the transition to idle requests data, so a fling triggers one request for the rows
		// AShareTool.getTempList then returns, not one per scroll event.
		if (scrollState == SCROLL_STATE_IDLE) {
			List<String> currentList = new ArrayList<String>();
			currentList = AShareTool.getTempList(listView, AH_hkcodes, false);
			new MyThread(currentList).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
