/*
 * Shows market index quotes on three tabs (local, China and global) as one list whose row order
 * follows `codes`, with each row's values held in a `PorDataStruct` in `resultMap` keyed by code.
 * Switching tab drops the old subscriptions, replaces `codes` and `resultMap`, and asks for fresh
 * data. China codes go out as one comma-joined request from a background thread. The other tabs
 * subscribe to the four field ids, either once, as a push, or by a timer whose period
 * `SettingHandler.updateType` picks. Incoming quotes are copied into a `MyRunnable` on
 * `MQS.refreshExecutorService`, which formats them into `resultMap` and posts message 2 so
 * `_refreshUI` redraws the list on the handler thread.
 */
package com.talrotia.android.market;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketIndexFrag extends RefreshContentFragment implements
		View.OnClickListener {

	private TransTextView time;
	private TransTextView market_indexes_local;
	private TransTextView market_indexes_china;
	private TransTextView market_indexes_global;
	private ListView market_indexes_listview;
	private LinearLayout loadingLayout;
	private MarketIndexesAdapter adapter;
	/**
	 * Tab views in the order local, China, global, so `btn_titles[pageIndex]` is the tab on show;
	 * `onClick` relies on this to ignore taps on the current tab.
	 */
	private TransTextView[] btn_titles;

	/**
	 * Read only by `_refreshUI` case 1, where entry i supplies the values for `chinaCodes` entry i
	 * under the keys indexname, nominal, change and percentagechange.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Field ids sent with each subscription and removed on pause; `MyRunnable` shows 34 as the
	 * value, 36 as percent change, 37 as turnover and 40 as change.
	 */
	private String[] fidldID = { "34", "36", "37", "40" };

	/**
	 * 0 is the local tab, 1 China, 2 global; starts at 0.
	 */
	private int pageIndex;

	/**
	 * Name keys for `MQS.indexNameMap`, matched to `localCodeList` by position, so both arrays
	 * must keep the same order and length.
	 */
	String[] localKeys = { "AOI", "HSI", "CEI", "CCI", "FSI", "USI", "PSI",
			"CSI", "VHS" };
	/**
	 * Name keys matched by position to `globalCodeList`, used when `MQS.isShow3Index` is false.
	 */
	String[] globalKeys = { "NKI", "KSI", "TWI", "SETI", "DJI", "SPI", "NDI",
			"GDAX", "FCAC" };
	/**
	 * Twelve keys matched by position to `globalCodeListWith3Index`, used when `MQS.isShow3Index`
	 * is true.
	 */
	String[] globalKeysWith3Index = { "NKI", "KSI", "TWI", "SETI", "KLSE","STI", "DJI", "SPI","NDI","FTSE", "GDAX", "FCAC" };

	String[] localCodeList = new String[] { "HSIS.AOI", "HSIS.HSI", "HSIS.CEI", "HSIS.CCI",
			"HSIS.FSI", "HSIS.USI", "HSIS.PSI", "HSIS.CSI", "HSIS.VHS" };

	/**
	 * Serves both as the China tab's request codes and as its name keys in `MQS.indexNameMap`.
	 */
	private String[] chinaIndex = { "GLOBAL.CS300", "GLOBAL.SHCI",
			"GLOBAL.SH180", "GLOBAL.SH380", "GLOBAL.SHEA", "GLOBAL.SHEB" };

	String[] globalCodeList = new String[] { "NIKKEI.NKI", "GLOBAL.KSI", "GLOBAL.TWI",
			"GLOBAL.SETI", "GLOBAL.DJI", "GLOBAL.SPI", "GLOBAL.NDI",
			"GLOBAL.GDAX", "GLOBAL.FCAC" };
	String[] globalCodeListWith3Index = new String[] { "NIKKEI.NKI", "GLOBAL.KSI", "GLOBAL.TWI",
			"GLOBAL.SETI", "GLOBAL.KLSE","GLOBAL.STI", "GLOBAL.DJI", "GLOBAL.SPI", "GLOBAL.NDI","GLOBAL.FTSE", "GLOBAL.GDAX",
			"GLOBAL.FCAC" };
	
	String[] globalCodeList1 = new String[] { "GLOBAL.NKI", "KRX.KSI", "TSEC.TWI",
			"SET.SETI", "DJI.DJI", "S&P.SPI", "NASDAQ.NDI",
			"DBG.GDAX", "EURONX.FCAC" };

	/**
	 * Code of the highlighted local row; it starts equal to `localCodeList[1]`, the same code
	 * `initView` stores in `MQS.market_Inedx_code`.
	 */
	private String currentCode = "HSIS.HSI";

	/**
	 * Written by `MyRunnable` on the executor thread and read by `getView` on the UI thread; only
	 * codes already present as keys receive quote updates.
	 */
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();

	ArrayList<String> localCodes;
	ArrayList<String> globalCodes,globalCodes1;
	ArrayList<String> chinaCodes;
	/**
	 * Codes of the tab on show; its order gives each row's position, and it must line up with the
	 * name-key array for the same tab.
	 */
	private List<String> codes = new ArrayList<String>();
	private ArrayList<String> fieldList = new ArrayList<String>();
	private View view;
	/**
	 * Exists only while `updateType` is "2" or "3"; `destoryTimer` cancels and clears it together
	 * with `quoteTask`.
	 */
	Timer quoteTimer;
	TimerTask quoteTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment always opens on the local tab, and `getView` only highlights a row while
		// this flag is true.
		MQS.isLocalIndex = true;
		view = inflater.inflate(R.layout.market_indexes, null);
		// `initCodes` must run before `initView`, which copies `localCodes` into `codes`.
		initCodes();
		initField();
		initView();
		return view;
	}

	private void initCodes() {
		localCodes = new ArrayList<String>();
		globalCodes = new ArrayList<String>();
		globalCodes1 = new ArrayList<String>();
		chinaCodes = new ArrayList<String>();
		localCodes.addAll(Arrays.asList(localCodeList));
		// The global list is fixed here from `MQS.isShow3Index`: twelve codes if true, nine if
		// false.
		if(MQS.isShow3Index){
			globalCodes.addAll(Arrays.asList(globalCodeListWith3Index));
		}else{
			globalCodes.addAll(Arrays.asList(globalCodeList));
		}
		
		globalCodes1.addAll(Arrays.asList(globalCodeList1));
		chinaCodes.addAll(Arrays.asList(chinaIndex));
	}

	private void initField() {
		for (String id : fidldID) {
			fieldList.add(id);
		}
	}

	/**
	 * Fresh empty structs per code blank out the previous tab's rows. Pushes for codes that are no
	 * longer keys are skipped by `MyRunnable`.
	 */
	private void initResultMap() {
		resultMap.clear();
		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			resultMap.put(code, new PorDataStruct());
		}
	}

	private void initView() {
		time = ((TransTextView) view.findViewById(R.id.time));
		time.setText(MQS.overall_resources
				.getString(R.string.tip_market_indexes_hk));
		market_indexes_listview = ((ListView) view
				.findViewById(R.id.market_indexes_listview));
		adapter = new MarketIndexesAdapter();
		market_indexes_listview.setAdapter(adapter);

		market_indexes_local = ((TransTextView) view.findViewById(R.id.market_indexes_iv1));
		market_indexes_china = ((TransTextView) view.findViewById(R.id.market_indexes_iv2));
		market_indexes_global = ((TransTextView) view.findViewById(R.id.market_indexes_iv3));
		btn_titles = new TransTextView[] { market_indexes_local,
				market_indexes_china, market_indexes_global };
		loadingLayout = ((LinearLayout) view
				.findViewById(R.id.fullscreen_loading_style));
		market_indexes_local.setOnClickListener(this);
		market_indexes_china.setOnClickListener(this);
		market_indexes_global.setOnClickListener(this);
		MarketMainFM.btn_chart.setOnClickListener(this);
		MarketMainFM.refresh.setOnClickListener(this);
		// The chart button appears only when `chartMode` is "1".
		if (SettingHandler.chartMode.equals("1")) {
			MarketMainFM.btn_chart.setVisibility(View.VISIBLE);

		} else {
			MarketMainFM.btn_chart.setVisibility(View.GONE);
		}

		codes.clear();
		codes.addAll(localCodes);
		// Index 1 is "HSIS.HSI", matching the initial `currentCode`, so the chart button opens the
		// highlighted row.
		MQS.market_Inedx_code = codes.get(1);
		initResultMap();
		market_indexes_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// only the local index page (except the first row) can be selected
						if (!currentCode.equals(codes.get(position))) {
							// Only local rows from position 1 on can be picked. Picking one stores
							// it as the chart code and resets the adapter list so the highlight
							// moves.
							if (pageIndex == 0) {
								if (position < 1)
									return;
								currentCode = codes.get(position);
								MQS.market_Inedx_code = currentCode;

								adapter.setList(codes);
							}
						}
					}
				});
		// `pageIndex` is 0 at first creation, so the local tab is marked.
		AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
	}

	private void getData() {
		new Thread() {
			public void run() {
				super.run();
				// Builds a list with a trailing comma, for example
				// "GLOBAL.CS300,GLOBAL.SHCI,...,GLOBAL.SHEB,". It is sent off the main thread
				// under the `market_chinaindex` request name.
				String codeStr = "";
				for (String code : codes) {
					codeStr += code + ",";
				}
				ConnectionTool.sendQuoteRequestBmp(
						MQS.overall_resources.getString(R.string.market_chinaindex),
						codeStr);
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the code lists if they were emptied. `codes` is refilled only when empty, so a
		// resumed fragment keeps its tab's codes.
		if(localCodes.size()==0){
			initCodes();
		}
		MQS.canShowChar = true;
		// 初始状态不显示刷新按钮
		MarketMainFM.refresh.setVisibility(View.GONE);
		// The China tab always asks once and shows the refresh button.
		if (pageIndex == 1) {
			if (codes.size() == 0) {
				codes.addAll(chinaCodes);
			}
			MarketMainFM.refresh.setVisibility(View.VISIBLE);
			getData();
		} else {
			if (pageIndex == 0) {
				if (codes.size() == 0) {
					codes.addAll(localCodes);
				}
			} else {
				if (codes.size() == 0) {
					codes.addAll(globalCodes);
				}
			}
			// `updateType` "1" asks for type "2", "0" asks for type "1" and shows refresh, and "2"
			// or "3" poll every 3000 or 5000 ms from the first tick. Any other value sends
			// nothing.
			if (SettingHandler.updateType.equals("1")) {
				sendRequest(pageIndex, "2");
			} else if (SettingHandler.updateType.equals("0")) {
				MarketMainFM.refresh.setVisibility(View.VISIBLE);
				sendRequest(pageIndex, "1");
			}else if (SettingHandler.updateType.equals("2")) {
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
			}else  if (SettingHandler.updateType.equals("3")) {
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
			}
			
		}
	}

	@Override
	public void changeCode(String code) {
		// China data is reloaded with a fresh request; the other tabs re-request their codes with
		// type "1".
		if (pageIndex == 1) {
			showListView(false);
			getData();
		} else {
			sendRequest(pageIndex, "1");
		}
	}

	@Override
	public void onPause() {
		MQS.canShowChar = false;
		super.onPause();
		// Subscriptions for the current codes are dropped when the fragment pauses. The polling
		// timer is cancelled here and started again in onResume.
		destoryTimer();
		removeQuoteRequest(codes, fieldList);
		loadingLayout.setVisibility(View.GONE);
	}

	// 显示或隐藏listView
	private void showListView(boolean b) {
		if (b) {
			time.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			market_indexes_listview.setVisibility(View.VISIBLE);
		} else {
			time.setVisibility(View.GONE);
			market_indexes_listview.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	private void initTimer(){
		// Stops any running timer first so at most one polls. A new `TimerTask` is built each time
		// because a cancelled or already scheduled task cannot be scheduled again.
		destoryTimer();
		// A daemon timer thread; each tick only posts message 201 to `mHandler`.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}
	private void destoryTimer(){
		// Can be called when nothing is scheduled. Nulling the fields lets `initTimer` and
		// `onPause` call it again.
		if (quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The runnable takes its own copies of `codes` and the data list, so later changes to them
		// do not reach the executor task.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setCodesList(codes);
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// Entry i of `listItem` is written into the struct of `chinaCodes` entry i, so the two
		// must share order, and `listItem` must not be longer than `chinaCodes`.
		case 1:
			for (int i = 0; i < listItem.size(); i++) {
				PorDataStruct ds = resultMap.get(chinaCodes.get(i));
				ds.setName((String) listItem.get(i).get("indexname"));
				ds.setNominal((String) listItem.get(i).get("nominal"));
				ds.setChg((String) listItem.get(i).get("change"));
				ds.setChgPercent((String) listItem.get(i)
						.get("percentagechange"));
			}

			if (market_indexes_listview.getVisibility() == View.GONE) {
				showListView(true);
			}
			// Sets `currentCode` to the first China code; `getView` highlights no China row
			// because `isLocalIndex` is false on that tab.
			currentCode = chinaCodes.get(0);
			adapter.setList(codes);
			break;
		// Posted by `MyRunnable` after it fills `resultMap`; resetting the list redraws the rows
		// with the new values and ends the loading state.
		case 2:
			if (market_indexes_listview.getVisibility() == View.GONE) {
				adapter.setList(codes);
				showListView(true);
			} else {
				adapter.setList(codes);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the tab already shown does nothing. Every other click first hides the list and
		// shows the loading layout. The list comes back when _refreshUI receives data.
		if (v == btn_titles[pageIndex])
			return;
		showListView(false);
		switch (v.getId()) {
		case R.id.refresh:
			// Refresh repeats the tab's request: a fresh China request, or a type "1" request for
			// the others.
			if (pageIndex == 1) {
				getData();
			} else {
				sendRequest(pageIndex, "1");
			}
			break;
		case R.id.btn_chart:
			// Opens the chart for the code last stored in `MQS.market_Inedx_code`.
			MQS.jumpToChartPage(MQS.overall_activity,MQS.market_Inedx_code);
			break;
		case R.id.market_indexes_iv1:
			if (pageIndex != 0) {
				MQS.isLocalIndex = true;
				if (SettingHandler.updateType.equals("0")) {
					MarketMainFM.refresh.setVisibility(View.VISIBLE);
				} else
					MarketMainFM.refresh.setVisibility(View.GONE);
				// Old codes must be unsubscribed before `codes` is replaced; `initResultMap` must
				// follow the replacement so its keys match the new tab.
				removeQuoteRequest(codes, fieldList);
				codes.clear();
				codes.addAll(localCodes);
				pageIndex = 0;
				if (SettingHandler.chartMode.equals("1")) {
					MarketMainFM.btn_chart.setVisibility(View.VISIBLE);

				} else {
					MarketMainFM.btn_chart.setVisibility(View.GONE);
				}
				AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
				initResultMap();
				changePageIndex(0);
				time.setText(MQS.overall_resources
						.getString(R.string.tip_market_indexes_hk));
			}
			break;
		case R.id.market_indexes_iv2:
			if (pageIndex != 1) {
				MQS.isLocalIndex = false;
				removeQuoteRequest(codes, fieldList);
				pageIndex = 1;
				MarketMainFM.btn_chart.setVisibility(View.GONE);
				// The China tab is always fetched on demand, so refresh is always shown there and
				// the chart button is hidden.
				MarketMainFM.refresh.setVisibility(View.VISIBLE);
				codes.clear();
				codes.addAll(chinaCodes);
				AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
				initResultMap();
				changePageIndex(1);
				time.setText(MQS.overall_resources
						.getString(R.string.tip_market_indexes_china));
			}
			break;
		case R.id.market_indexes_iv3:
			if (pageIndex != 2) {
				MQS.isLocalIndex = false;
				removeQuoteRequest(codes, fieldList);
				pageIndex = 2;
				MarketMainFM.btn_chart.setVisibility(View.GONE);
				// Refresh is offered only when `updateType` is "0"; the other modes update by push
				// or timer.
				if (SettingHandler.updateType.equals("0")) {
					MarketMainFM.refresh.setVisibility(View.VISIBLE);
				} else
					MarketMainFM.refresh.setVisibility(View.GONE);
				codes.clear();
				codes.addAll(globalCodes);
				AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
				initResultMap();
				changePageIndex(2);
				time.setText(MQS.overall_resources
						.getString(R.string.tip_market_indexes_global));
			}
			break;
		}
	}

	private void changePageIndex(int index) {
		// The China tab uses its own request. The other tabs pick a request type or polling period
		// from `updateType`, as in `onResume`, but subscribe the current `codes`.
		if (index == 1) {
			getData();
			return;
		}
		if (SettingHandler.updateType.equals("1")) {
			sendQuoteRequest(codes, fieldList, "2");
		} else if (SettingHandler.updateType.equals("0")) {
			sendQuoteRequest(codes, fieldList, "1");
		}else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else  if (SettingHandler.updateType.equals("3")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}

	/**
	 * Hides the list until data arrives. It subscribes `localCodes` or `globalCodes` directly;
	 * page 1 has no case here and only hides the list.
	 */
	private void sendRequest(int pageIndex, String requestType) {
		showListView(false);
		switch (pageIndex) {
		case 0:
			sendQuoteRequest(localCodes, fieldList, requestType);
			break;
		case 2:
			sendQuoteRequest(globalCodes, fieldList, requestType);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the flag `getView` checks before highlighting a row.
		MQS.isLocalIndex = false;
	}

	public class MarketIndexesAdapter extends BaseAdapter {
		private ArrayList<String> codesList = new ArrayList<String>();

		/**
		 * Copies the list, so changes to `codes` show only after the next `setList`.
		 */
		private void setList(List<String> codes) {
			codesList = new ArrayList<String>(codes);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return codesList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(
						R.layout.market_indexes_list_logout, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				// Row height in pixels; for example 40 × 2.0 × 1.0 gives 80, and the int cast cuts
				// off any fraction.
				params.height = (int) (MQS.sigleLineListItemHeight * MQS.density* MQS.resize);
				convertView.setLayoutParams(params);
				convertView.requestLayout();
				holder = new ViewHolder();
				holder.indexname = ((TransTextView) convertView
						.findViewById(R.id.market_indexes_list_index));
				holder.nominal = ((TransTextView) convertView
						.findViewById(R.id.market_indexes_list_newest));
				holder.change = ((TransTextView) convertView
						.findViewById(R.id.market_indexes_list_change));
				holder.percentagechange = ((TransTextView) convertView
						.findViewById(R.id.market_indexes_list_changeper));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String code = codesList.get(position);
			PorDataStruct ds = resultMap.get(code);
			// A row with no struct keeps whatever a recycled view last showed.
			if (ds != null) {

				// Highlighted only on the local tab, from position 1 on, when the row's code is
				// `currentCode`.
				if (code.equals(currentCode) && MQS.isLocalIndex&&position >= 1)
					convertView.setBackgroundColor(Color.BLUE);
				else
					convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.indexname.setText(ds.getName());
				String indexname = "";
				// Looks up the name key at this row's position in the tab's key array. Element 1
				// is used for "sc", element 2 for "en", and element 0 otherwise.
				if (pageIndex == 0) {
					if (MQS.checkLan("sc")) {
						indexname = MQS.indexNameMap.get(localKeys[position])[1];
					} else if(MQS.checkLan("en")){
						indexname = MQS.indexNameMap.get(localKeys[position])[2];
					} else {
						indexname = MQS.indexNameMap.get(localKeys[position])[0];
					}
				}else if (pageIndex == 1){
					if (MQS.checkLan("sc")) {
						indexname = MQS.indexNameMap.get(chinaIndex[position])[1];
					} else if(MQS.checkLan("en")){
						indexname = MQS.indexNameMap.get(chinaIndex[position])[2];
					} else {
						indexname = MQS.indexNameMap.get(chinaIndex[position])[0];
					}
				} else if (pageIndex == 2) {
					if(MQS.isShow3Index){
						if (MQS.checkLan("sc")) {
							indexname = MQS.indexNameMap.get(globalKeysWith3Index[position])[1];
						} else if(MQS.checkLan("en")){
							indexname = MQS.indexNameMap.get(globalKeysWith3Index[position])[2];
						} else {
							indexname = MQS.indexNameMap.get(globalKeysWith3Index[position])[0];
						}
					}else{
						if (MQS.checkLan("sc")) {
							indexname = MQS.indexNameMap.get(globalKeys[position])[1];
						} else if(MQS.checkLan("en")){
							indexname = MQS.indexNameMap.get(globalKeys[position])[2];
						} else {
							indexname = MQS.indexNameMap.get(globalKeys[position])[0];
						}
					}
					
				}
				holder.indexname.setText(indexname);

				// the first local row shows turnover instead of the index value
				if (pageIndex == 0 && position == 0) {

					holder.nominal.setText(ds.getTurnover());
				} else {
					holder.nominal.setText(ds.getNominal());
				}
				holder.change.setText(ds.getChg());
				holder.percentagechange.setText(ds
						.getChgPercent());
				// The colour comes from the sign of the change string, with black as the default
				// colour passed in. With no change value, the three fields keep the colours they
				// had.
				int[] arry = null;
				if (ds.getChg() != null)
					arry = ColorArrowUtil.getCurrentColorArrowInt(
							MQS.overall_activity, ds.getChg(), R.color.black);
				if (arry != null) {
					holder.change.setTextColor(arry[0]);
					holder.nominal.setTextColor(arry[0]);
					holder.percentagechange.setTextColor(arry[0]);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TransTextView indexname;
			TransTextView nominal;
			TransTextView change;
			TransTextView percentagechange;
		}

	}

	/**
	 * Turns one batch of quote updates into display strings in `resultMap`, then asks the UI to
	 * redraw.
	 */
	class MyRunnable implements Runnable {

		private List<DataStruct> dataStructList;
		private List<String> codes;

		private void setDataStructList(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		private void setCodesList(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}

		@Override
		public void run() {
			// Only non-empty `QuoteQueue` entries are read, and only quotes whose code is a
			// `resultMap` key.
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							String code = qs.getCode();
							Map<String, Object> fieldValueMap = qs
									.getFieldValueMap();
							PorDataStruct ds = resultMap.get(code);
							if (resultMap.containsKey(code)) {
								// A field missing from the quote leaves the earlier text in place,
								// while a null or empty value clears it to "". Values for 34, 36
								// and 40 must be `Double`.
								if (fieldValueMap.containsKey("34")) {
									if (fieldValueMap.get("34") != null
											&& !"".equals(fieldValueMap.get("34")
													.toString())) {
										ds.setNominal(StockFormatter
												.format3decimals(2,
														(Double) fieldValueMap
																.get("34")));
									} else {
										ds.setNominal("");
									}
								}

								if (fieldValueMap.containsKey("36")) {
									if (fieldValueMap.get("36") != null
											&& !"".equals(fieldValueMap.get("36")
													.toString())) {
										// A positive value gets a leading "+" and every value a
										// trailing "%", so 1.5 shows as "+" plus the formatted
										// number plus "%". Zero and negative values get no "+".
										ds.setChgPercent((Double) fieldValueMap
												.get("36") > 0 ? "+"
												+ StockFormatter
														.format3decimals(
																3,
																((Double) fieldValueMap
																		.get("36")).doubleValue())
												+ "%" : StockFormatter
												.format3decimals(3,
														((Double) fieldValueMap
																.get("36")).doubleValue())
												+ "%");
									} else {
										ds.setChgPercent("");
									}
								}

								if (fieldValueMap.containsKey("40")) {
									if (fieldValueMap.get("40") != null
											&& !"".equals(fieldValueMap.get("40")
													.toString())) {
										// The same sign rule as field 36, with two as the
										// formatting argument and no "%".
										ds.setChg((Double) fieldValueMap
												.get("40") > 0 ? "+"
												+ StockFormatter
														.format3decimals(
																2,
																((Double) fieldValueMap
																		.get("40")).doubleValue())
												: StockFormatter
														.format3decimals(
																2,
																((Double) fieldValueMap
																		.get("40")).doubleValue()));
									} else {
										ds.setChg("");
									}

								}
								if (fieldValueMap.containsKey("37")) {
									if (fieldValueMap.get("37") != null
											&& !"".equals(fieldValueMap.get("37")
													.toString())) {
										// Turnover must be a `Long`; English uses
										// `bigNumVolumeFormatEx1`, and other languages use
										// `bigNumVolumeFormatEx` with the context.
										if (MQS.checkLan("en"))
											ds.setTurnover(fieldValueMap.get("37") != null
													&& !fieldValueMap.get("37")
															.equals("") ? StringUtil
													.bigNumVolumeFormatEx1((Long) fieldValueMap
															.get("37")) : "");
										else
											ds.setTurnover(fieldValueMap.get("37") != null
													&& !fieldValueMap.get("37")
															.equals("") ? StringUtil
													.bigNumVolumeFormatEx(
															(Long) fieldValueMap
																	.get("37"),
															MQS.overall_context)
													: "");
									} else {
										ds.setTurnover("");
									}
								}
							}
						}
						// Sent once per non-empty queue, even when none of its codes matched a
						// row.
						mHandler.sendEmptyMessage(2);
					}
				}
			}

		}
	}
}
