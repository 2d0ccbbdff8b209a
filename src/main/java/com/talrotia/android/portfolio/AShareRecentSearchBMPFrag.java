/*
 * Shows the A-share codes from the search history as a quote list, fetched as one batch request.
 * onCreateView loads the history into the inherited codes list and builds the views, with the list
 * hidden behind a loading layout. onResume then starts MyThread, which fills resultMap with a
 * PorDataStruct per code and sends the request on a background thread. Quote pushes arrive through
 * _refresh and are merged into resultMap on the executor by MyRunnable. A REFRESH_ADAPTER message
 * then brings _refreshUI back to redraw the rows, reveal the list and show the refresh time held
 * in times.
 */
package com.talrotia.android.portfolio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AShareRecentSearchBMPFrag extends RefreshContentFragment {
	private View view;
	/**
	 * Maps each code to its PorDataStruct. It is written by MyThread and MyRunnable off the main
	 * thread and read by the adapter, set to null in onDestroyView and rebuilt in onCreateView.
	 */
	Map<String, Object> resultMap = new HashMap<String, Object>();
	private String url = "";
	private LinearLayout loadingLayout;
	private MyAdapter adapter;
	private TouchInterceptor listView;
	TransTextView timestamp_textview;

	private final int REFRESH_ADAPTER = 1;
	/**
	 * Result of the last sendQuoteRequestBmp call, passed with timeTitle to
	 * AShareTool.setRefreshTime when the list is redrawn; it starts as two null entries.
	 */
	private String[] times = new String[2];
	private String timeTitle = "";

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The merge runs on the shared executor so quote parsing stays off the main thread; codes
		// and the data list are copied first.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setCodes(codes);
		myRunnable.setDataStructs(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	/**
	 * Merges one batch of pushed quotes into resultMap, then asks the handler to redraw.
	 */
	class MyRunnable implements Runnable {
		private List<String> codes;
		private List<DataStruct> dataStructList;

		/**
		 * The copy lets the main thread change the fragment's list while run iterates over this
		 * one.
		 */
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
							String returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// Only codes still in the snapshot are merged, and only when resultMap
							// already holds an entry for them; other quotes are dropped.
							if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if(ds!=null)
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
							}
						}
					}
				}
			}
			// Sent even when no quote matched, so any push reveals the list.
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			// The first redraw after a request replaces the loading layout with the list.
			if (listView.getVisibility() == View.GONE) {
				showListView(true);
			}
			AShareTool.setRefreshTime(times, timestamp_textview, timeTitle);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout, null);
		// onDestroyView sets resultMap to null, so a recreated view needs a fresh map.
		if (resultMap == null)
			resultMap = new HashMap<String, Object>();
		initCode();
		initView();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		sendRequtst();
	}

	private void initCode() {
		// Appends the history to whatever the codes list already holds.
		codes.addAll(MQS.aShareSearchCodeHistory);
	}

	private void initView() {
		timestamp_textview = (TransTextView) view.findViewById(R.id.time);
		timeTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
		url = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
		loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		listView = (TouchInterceptor) view.findViewById(R.id.listView);
		// Starts on the loading layout; _refreshUI or a request with no codes reveals the list.
		showListView(false);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks the code from the fragment's own list by row position, sets the global
				// search state, then switches the main menu to the quote page.
				String code = codes.get(position);
				MQS.searchCode = code;
				MQS.isAShare = true;
				MQS.jumpToQuote = MQS.isRTUser();
				MenuFragment.changeMainMenu(MenuFragment.QUOTE);
			}
		});
	}

	private void showListView(boolean b) {
		if (b) {
			timestamp_textview.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			timestamp_textview.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the comma list by prepending each code, so the order is reversed and a comma trails:
	 * codes A, B give "B,A,". With no codes nothing is requested and the empty list is shown at
	 * once.
	 */
	private void sendRequtst() {
		String codeStr = "";
		for (String code : codes) {
			codeStr = code + "," + codeStr;
		}
		if (codeStr.equals("")) {
			showListView(true);
		} else {
			new MyThread(codeStr).start();
		}
	}

	/**
	 * Worker thread that prepares resultMap entries, then sends the blocking batch request.
	 */
	class MyThread extends Thread {
		String codeStr;

		public MyThread(String codeStr) {
			this.codeStr = codeStr;
		}

		public void run() {
			super.run();
			// Entries must exist before pushes arrive, since MyRunnable skips codes without one.
			AShareTool.structureData(codes, resultMap);
			times = ConnectionTool.sendQuoteRequestBmp(url, codeStr);
		}
	}

	/**
	 * Hides the list behind the loading layout and requests again for the current codes.
	 */
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		showListView(false);
		sendRequtst();
	}

	/**
	 * Draws rows from its own copy of the codes, set only in _refreshUI, so rows change only on a
	 * redraw.
	 */
	class MyAdapter extends BaseAdapter {
		List<String> codes = new ArrayList<String>();

		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the code string, so a duplicate code gives the same id.
			return codes.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.watch_list_adapter_layout, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout) convertView.findViewById(R.id.stock);
				holder.code = (TransTextView) convertView.findViewById(R.id.code);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
				holder.name = (TransTextView) convertView.findViewById(R.id.name);
				holder.change = (TransTextView) convertView.findViewById(R.id.change);
				holder.change_per = (TransTextView) convertView.findViewById(R.id.change_per);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String code = codes.get(position);
			// A listed code may have no entry in resultMap until MyThread has structured it.
			// Such a row is drawn blank.
			PorDataStruct ds = (PorDataStruct) resultMap.get(code);
			if (ds == null) {
				holder.code.setText("");
				holder.name.setText("");
				holder.nominal.setText("");
				holder.change.setText("");
				holder.change_per.setText("");
				holder.arrow.setVisibility(View.INVISIBLE);
				return convertView;
			}

			String str = "";
			if (ds.getCode() != null && !ds.getCode().equals(""))
				str = ds.getCode().replace("SH.", "").replace("SZ.", "");
			holder.code.setText(str);

			// English adds a space between the event marker and the name.
			if (MQS.checkLan("en")) {
				holder.name.setText(ds.getAshareEvent() + " " + ds.getName());
			} else {
				holder.name.setText(ds.getAshareEvent() + ds.getName());
			}

			holder.nominal.setText(ds.getNominal());

			holder.change.setText(ds.getChg());

			if (ds.getChgPercent().equals(""))
				holder.change_per.setText("");
			else
				holder.change_per.setText("(" + ds.getChgPercent() + ")");

			if (ds.getChg() != null && !ds.getChg().equals("")) {
				// The plus sign is stripped before the change goes to ColorArrowUtil; array[0]
				// colours the price fields, array[1] is the arrow drawable and array[2] its
				// visibility.
				int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg().replace("+", ""), R.color.black);
				holder.nominal.setTextColor(array[0]);
				holder.change.setTextColor(array[0]);
				holder.change_per.setTextColor(array[0]);
				holder.arrow.setBackgroundResource(array[1]);
				holder.arrow.setVisibility(array[2]);
			} else {
				holder.nominal.setTextColor(Color.BLACK);
				holder.arrow.setVisibility(View.INVISIBLE);
			}

			// Runs after the colour step, so whatever it sets on the arrow is what the row shows.
			AShareTool.checkLimitUpAndDown(ds.getLimitState(), holder.arrow);
			return convertView;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loadingLayout = null;
		adapter = null;
		view = null;
		listView = null;
		resultMap = null;
	}

	private class ViewHolder {
		LinearLayout stock;
		TransTextView code;
		ImageView arrow;
		TransTextView nominal;
		TransTextView name;
		TransTextView change;
		TransTextView change_per;
	}
}
