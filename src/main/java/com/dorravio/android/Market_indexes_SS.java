/*
 * Shows a three-tab screen of market index quotes. Tabs 0 and 2 are filled from a TCP quote
 * subscription, and tab 1 from an HTTP fetch. Tab clicks, the refresh button and onResume all lead
 * to getData or sendRequest, chosen by pageIndex and ConnectionTool.updateType. For updateType "2"
 * or "3", a timer repeats the request every 3 or 5 seconds instead. Results always return on the
 * UI thread through mHandler: the HTTP list replaces the adapter directly, while each queued
 * QuoteQueue is merged by _refresh into resultMap, which MyAdapter reads to draw its rows. onPause
 * removes the subscription or stops the timer that onResume set up.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.market.MarketFormatter;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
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

public class Market_indexes_SS extends Activity {

	// various views & layouts
	ImageView market_indexes_local, market_indexes_china, market_indexes_global, refresh;

	ListView market_indexes_listview;

	/**
	 * Rows parsed from the HTTP response for tab 1; reassigned on the worker thread in getData and
	 * read by the handler once NEW_INDEX_C arrives.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	String urlString_local, urlString_global;
	/**
	 * localKeys[i] is the name key for localCodeList[i]; getView picks both by row position, so
	 * the two arrays must keep the same order and length.
	 */
	String[] localKeys = { "AOI", "HSI", "CEI", "CCI", "FSI", "USI", "PSI", "CSI" };
	/**
	 * Parallel to globalCodeList in the same way, so a row's name and its quote come from the same
	 * index.
	 */
	String[] globalKeys = { "NKI", "KSI", "TWI", "SETI", "DJI", "SPI", "NDI", "GDAX", "FCAC" };

	public Handler mHandler = initHandler();

	LinearLayout fullscreen_loading_style, footer;

	TextView footerTv;

	/**
	 * Selected tab: 0 local, 1 china, 2 global, as set by the three tab click listeners.
	 */
	int pageIndex;

	TableRow tablerow_fortest;

	ArrayList<String> localCodes;
	ArrayList<String> globalCodes;
	ArrayList<String> globalCodes1;

	String[] localCodeList = {"HSIS.AOI", "HSIS.HSI", "HSIS.CEI", "HSIS.CCI", "HSIS.FSI", "HSIS.USI", "HSIS.PSI", "HSIS.CSI" };

	String[] globalCodeList = {"NIKKEI.NKI", "GLOBAL.KSI", "GLOBAL.TWI", "GLOBAL.SETI","GLOBAL.DJI", "GLOBAL.SPI", "GLOBAL.NDI", "GLOBAL.GDAX", "GLOBAL.FCAC"};
	/**
	 * Entry i is a second code for the same index as globalCodeList[i]; initResultMap ties each
	 * pair to one DataStruct, so quotes under either code fill the same row.
	 */
	String[] globalCodeList1 = {"GLOBAL.NKI", "KRX.KSI", "TSEC.TWI", "SET.SETI","DJI.DJI", "S&P.SPI", "NASDAQ.NDI", "DBG.GDAX", "EURONX.FCAC"};

	/**
	 * Latest formatted values per quote code; MyAdapter reads only this map, and _refresh is its
	 * only writer after initResultMap.
	 */
	Map<String, DataStruct> resultMap = new HashMap<String, DataStruct>();
	ArrayList<String> fieldIDs;
	MarketFormatter mf;

	/**
	 * Static queue of quote batches; the handler consumes it oldest first, one entry per message,
	 * while tab 1 is not shown.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;

	/**
	 * Set by changePageIndex so the next _refresh builds a fresh MyAdapter, since tab 1 may have
	 * replaced the list's adapter.
	 */
	boolean isChangingPage;

	/**
	 * Screen width in pixels; every column width below is a fraction of it.
	 */
	int sreemWidth;

	TimerTask quoteTask;
	Timer quoteTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_indexes);

		mf = new MarketFormatter();
		footer = new LinearLayout(this);
		footerTv = new TextView(this);
		market_indexes_local = (ImageView) findViewById(R.id.market_indexes_iv1);
		market_indexes_china = (ImageView) findViewById(R.id.market_indexes_iv2);
		market_indexes_global = (ImageView) findViewById(R.id.market_indexes_iv3);
		market_indexes_listview = (ListView) findViewById(R.id.market_indexes_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		pageIndex = 0;
		addFooter(pageIndex);
		urlString_local = getResources().getString(R.string.indexurl) + "?type=local";
		urlString_global = getResources().getString(R.string.indexurl) + "?type=global";
		// The cast requires this activity to run inside a MarketMain parent; otherwise it fails
		// here.
		refresh = (ImageView) ((MarketMain) this.getParent()).findViewById(R.id.refresh);

		isChangingPage = false;

		quoteQueueList = new ArrayList<QuoteQueue>();
		
		Display display = getWindowManager().getDefaultDisplay();
		sreemWidth = display.getWidth();

		System.out.println(market_indexes_listview.getWidth() + " and " + sreemWidth);

		// The header columns take 2/5 and three times 1/5 of the width, filling it exactly; on a
		// 480-pixel screen that is 192, 96, 96 and 96, the same widths getView gives each row.
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth(2 * sreemWidth / 5);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(1 * sreemWidth / 5);
		((TextView) tablerow_fortest.getChildAt(2)).setWidth(1 * sreemWidth / 5);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth(1 * sreemWidth / 5);

		// initCodes must run first, because initResultMap iterates the code lists it builds.
		initCodes();
		initResultMap();

		// On older Android versions a footer must be added before setAdapter; passing false makes
		// the footer unselectable.
		market_indexes_listview.addFooterView(footer, null, false);
		myAdapter = new MyAdapter();
		market_indexes_listview.setAdapter(myAdapter);

		market_indexes_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicking the tab already shown does nothing, so no request is repeated.
				if (pageIndex != 0) {
					pageIndex = 0;

					// The count check keeps a second copy of the footer from being added.
					if (market_indexes_listview.getFooterViewsCount() <= 0)
						market_indexes_listview.addFooterView(footer, null, false);

					market_indexes_local.setImageResource(R.drawable.tab_local_s_selected);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);
					changePageIndex(pageIndex);
				}
			}

		});

		market_indexes_china.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (pageIndex != 1) {
					pageIndex = 1;

					if (market_indexes_listview.getFooterViewsCount() <= 0)
						market_indexes_listview.addFooterView(footer, null, false);

					market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_selected);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);

					changePageIndex(pageIndex);
				}
			}
		});

		market_indexes_global.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageIndex != 2) {
					pageIndex = 2;

					market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
					market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
					market_indexes_global.setImageResource(R.drawable.tab_global_s_selected);

					changePageIndex(pageIndex);
				}
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tab 1 reloads over HTTP; tabs 0 and 2 resend the subscription with request type
				// "1".
				switch (pageIndex) {
				case 1:
					getData("C", urlString_local);
					break;

				default:
					sendRequest(pageIndex, "1");
					break;
				}
			}
		});
	}

	
	private void initCodes(){
		localCodes = new ArrayList<String>();
		globalCodes = new ArrayList<String>();
		globalCodes1 = new ArrayList<String>();

		// globalCodes ends up with 18 entries: the 9 of globalCodeList first, then the 9 of
		// globalCodeList1. Subscriptions send all 18, but MyAdapter shows size()/2 rows and reads
		// only the first half.
		localCodes.addAll(Arrays.asList(localCodeList));
		globalCodes.addAll(Arrays.asList(globalCodeList));
		globalCodes.addAll(Arrays.asList(globalCodeList1));
		globalCodes1.addAll(Arrays.asList(globalCodeList1));

		fieldIDs = new ArrayList<String>();
		// _refresh maps these ids to columns: 34 nominal, 40 change, 36 change percent, 37
		// turnover.
		fieldIDs.add("34");
		fieldIDs.add("40");
		fieldIDs.add("36");
		fieldIDs.add("37");
	}
	private MyAdapter myAdapter;
	
	private void initResultMap() {
		resultMap.clear();
		for(String code:localCodes) {
			resultMap.put(code, new DataStruct());
		}
		// both code variants of a global index share one entry
		for (int i = 0; i < globalCodes1.size(); i++) {
			// One instance under two keys: an update for "NIKKEI.NKI" or "GLOBAL.NKI" changes the
			// same object, which is why _refresh merges with lastRefreshCode.
			DataStruct dataStruct = new DataStruct();
			resultMap.put(globalCodes.get(i), dataStruct);
			resultMap.put(globalCodes1.get(i), dataStruct);
		}
	}

	private void changePageIndex(int index){
		isChangingPage = true;
		if(index == 1){
			getData("C", urlString_local);
		}else{
			// updateType "1" and "0" send a single request, with types "2" and "1". "2" and "3"
			// poll through the timer, with the first run after zero delay. Any other value sends
			// nothing.
			if (ConnectionTool.updateType.equals("1"))
				sendRequest(index, "2");
			else if (ConnectionTool.updateType.equals("0"))
				sendRequest(index, "1");
			else if (ConnectionTool.updateType.equals("2")){
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
			}else if (ConnectionTool.updateType.equals("3")){
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
			}
		}
	}

	/**
	 * Merges one quote batch into resultMap on the UI thread, then redraws. Codes without a
	 * resultMap entry are skipped.
	 */
	private void _refresh(QuoteQueue quoteQueue){
		//footer textview change
		if(pageIndex == 0){
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_hk));
		}else if(pageIndex == 2){
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
		}

		List<QuoteStruct> list = quoteQueue.getQueue();
		for(QuoteStruct qs:list){
			String code = qs.getCode();
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();

			if(resultMap.containsKey(code)){
				DataStruct ds = resultMap.get(code);

				// Local codes have a single variant, so each present field overwrites the stored
				// one, and a null value becomes "".
				if(localCodes.contains(code)){
					if(fieldValueMap.containsKey("34"))
						ds.setNominal(fieldValueMap.get("34") == null ? "":StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
					// A "+" is added only when the value is above zero; zero and negative values
					// keep whatever sign the formatter gives.
					if(fieldValueMap.containsKey("36"))
						ds.setChange_per(fieldValueMap.get("36") == null ? "" : ((Double)fieldValueMap.get("36") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%"));

					if(fieldValueMap.containsKey("40"))
						ds.setChange(fieldValueMap.get("40") == null ? "" : (((Double)fieldValueMap.get("40"))>0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40"))));


					if(fieldValueMap.containsKey("37")){
						ds.setTurnover(fieldValueMap.get("37") == null ? "": StringUtil.bigNumVolumeFormatEx((Long) fieldValueMap.get("37"), Market_indexes_SS.this.getBaseContext()));
					}
				}else{
					// an empty value from the other code variant does not overwrite the stored one
					if (fieldValueMap.containsKey("34")) {
						// A field is written when nothing has been stored yet, when the same code
						// sent the last update, or when the other code sends a non-empty value.
						// Example: NIKKEI.NKI stores nominal 100; GLOBAL.NKI then sends 34 as
						// null, the third test fails, and 100 stays.
						if ("".equals(ds.getLastRefreshCode()) || code.equals(ds.getLastRefreshCode()) || 
								(!code.equals(ds.getLastRefreshCode()) && fieldValueMap.get("34") != null && !"".equals((fieldValueMap.get("34").toString())))) {
							if (fieldValueMap.get("34") != null && !"".equals(fieldValueMap.get("34").toString())) {
								ds.setNominal(StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
							} else {
								ds.setNominal("");
							}
						}							
					}

					if (fieldValueMap.containsKey("36")) {
						if ("".equals(ds.getLastRefreshCode()) || code.equals(ds.getLastRefreshCode()) || 
								(!code.equals(ds.getLastRefreshCode()) && fieldValueMap.get("36") != null && !"".equals((fieldValueMap.get("36").toString())))) {
							if (fieldValueMap.get("36") != null && !"".equals(fieldValueMap.get("36").toString())) {
								ds.setChange_per(((Double)fieldValueMap.get("36") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%"));
							} else {
								ds.setChange_per("");
							}
						}
					}

					if (fieldValueMap.containsKey("40")) {
						if ("".equals(ds.getLastRefreshCode()) || code.equals(ds.getLastRefreshCode()) || 
								(!code.equals(ds.getLastRefreshCode()) && fieldValueMap.get("40") != null && !"".equals((fieldValueMap.get("40").toString())))) {
							if (fieldValueMap.get("40") != null && !"".equals(fieldValueMap.get("40").toString())) {
								ds.setChange(((Double)fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40"))));								
							} else {
								ds.setChange("");
							}
						}
					}

					if (fieldValueMap.containsKey("37")) {
						if ("".equals(ds.getLastRefreshCode()) || code.equals(ds.getLastRefreshCode()) || 
								(!code.equals(ds.getLastRefreshCode()) && fieldValueMap.get("37") != null && !"".equals((fieldValueMap.get("37").toString())))) {
							if (fieldValueMap.get("37") != null && !"".equals(fieldValueMap.get("37").toString())) {
								ds.setTurnover(StringUtil.bigNumVolumeFormatEx((Long) fieldValueMap.get("37"), Market_indexes_SS.this.getBaseContext()));								
							} else {
								ds.setTurnover("");
							}
						}
					}

					// Recorded after all four fields, so within one quote the checks compare
					// against the code that sent the previous update.
					if(code != null)
						ds.setLastRefreshCode(code);
				}
			}
		}
		//listview
		if(market_indexes_listview.getVisibility() == View.GONE){
			if(isChangingPage){
				isChangingPage = false;
				myAdapter = new MyAdapter();
				market_indexes_listview.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
			showListView(true);
		}else{
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A cancelled TimerTask or Timer cannot be scheduled again, so both are rebuilt. destoryTimer
	 * runs first so at most one polling timer is kept.
	 */
	private void initTimer(){
		destoryTimer();
		// Timer(true) runs its task on a daemon background thread, so the task only posts a
		// message and the request is sent from the UI thread.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MessageType._refresh);
			}
		};
	}
	private void destoryTimer(){
		if(quoteTask != null){
			quoteTask.cancel();
			quoteTask = null;
		}
		if(quoteTimer != null){
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}

	// get data from the server
	private void getData(String type, final String url_) {

		// The loading view is shown on the calling thread before the worker starts; the handler
		// hides it again when the result arrives.
		showListView(false);

		final String type_ = type;
		new Thread() {
			public void run() {
				super.run();

				// Only type "C" is handled; any other type fetches nothing and sends no message,
				// leaving the loading view up.
				if (type_.equals("C")) {
					listItem = mf.formatIndexesChina(ConnectionTool.onlyTestForNewsGetFromHttpServer(url_));
					Message msg = new Message();
					msg.what = MessageType.NEW_INDEX_C;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	//TCP Request
	public void sendRequest(int pageIndex,String requestType) {
		// The pageIndex parameter shadows the field. Without a network, the list is restored and
		// the error is passed to ProcessorController with code 1.
		showListView(false);
		if(!ConnectionTool.checkNetwork()){
			showListView(true);
			ProcessorController.processorNetError(1);
		}else{
			ArrayList<String> codeList = new ArrayList<String>();
			// Both code sets are removed before one is added, so after a tab switch only the new
			// tab's codes stay subscribed; page 1 adds nothing here.
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(localCodes, fieldIDs);
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(globalCodes, fieldIDs);
			switch (pageIndex) {
			case 0:
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", localCodes, fieldIDs,requestType);
				break;
			case 2:
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", globalCodes, fieldIDs,requestType);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends nothing if the controller or sender is null; any exception is caught and the list is
	 * made visible again.
	 */
	public void removeRequest() {
		try {
			if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(localCodes, fieldIDs);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(globalCodes, fieldIDs);
			}

		} catch (Exception e) {
			showListView(true);
			e.printStackTrace();
		}
	}

	// handler instance
	private Handler initHandler() {
		// Created while the field initialises, so it binds to the Looper of the thread building
		// the activity, and every message is handled there.
		Handler temp = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// A tab 1 result that arrives after the user left tab 1 is dropped, since
				// pageIndex no longer matches.
				if (msg.what == MessageType.NEW_INDEX_C && pageIndex == 1) {
					showListView(true);
					footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
					market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes_SS.this, listItem, sreemWidth));
				} else if (msg.what == MessageType._refresh){
					if (pageIndex == 1) {
						getData("C", urlString_local);
					} else {
						sendRequest(pageIndex, "1");
					}
				}
				else if (quoteQueueList.size() > 0 && pageIndex != 1){
					_refresh(quoteQueueList.get(0));
					quoteQueueList.remove(0);
				}
			}
		};
		return temp;
	}

	// show listview ,and hide loading words
	private void showListView(boolean b) {
		// The list and the loading view are always opposite: exactly one of them is visible.
		if (b) {
			fullscreen_loading_style.setVisibility(View.GONE);
			market_indexes_listview.setVisibility(View.VISIBLE);
		} else {
			market_indexes_listview.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity with ProcessorController each time it returns to the front.
		ProcessorController.activity = this;
		// The refresh button stays visible only in manual mode, updateType "0".
		refresh.setVisibility(View.GONE);

		if(pageIndex == 1){
			getData("C", urlString_local);
		}else{
			if (ConnectionTool.updateType.equals("1"))
				sendRequest(pageIndex, "2");
			else if (ConnectionTool.updateType.equals("0")){
				refresh.setVisibility(View.VISIBLE);
				sendRequest(pageIndex, "1");
			}else if (ConnectionTool.updateType.equals("2")){
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
			}else if (ConnectionTool.updateType.equals("3")){
				initTimer();
				quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Undoes what onResume started: the subscription for "1", the timer for "2" and "3".
		if (ConnectionTool.updateType.equals("1"))
			removeRequest();
		else if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3"))
			destoryTimer();

		fullscreen_loading_style.setVisibility(View.GONE);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false marks every key as unhandled by this activity.
		return false;

	}

	// inner class for handler message declare
	private static class MessageType {
		/**
		 * NEW_INDEX_C carries the tab 1 HTTP result; _refresh is the timer's polling tick.
		 */
		public static final int NEW_INDEX_C = 1;
		public static final int _refresh = 201;
	}

	// tab footer definitions
	public void addFooter(int pageIndex) {
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footerTv.setTextSize(13);
		footerTv.setTextColor(getResources().getColor(R.color.Grey));
		if (pageIndex == 0) {
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_hk));
		} else if (pageIndex == 1) {
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
		} else if (pageIndex == 2) {
			footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
		}
		footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		footer.setGravity(Gravity.CENTER);
	}

	// End tab footer

	//Classes
	class DataStruct{
		/**
		 * Every field starts as "", so rows show blanks until the first quote arrives.
		 */
		String nominal = "";
		String change = "";
		String change_per = "";
		String turnover = "";
		/**
		 * The code whose quote last updated this entry; "" means no update yet.
		 */
		String lastRefreshCode = "";

		public DataStruct(){}
		public DataStruct(String n, String c, String c_per, String t) {
			nominal = n;
			change = c;
			change_per = c_per;
			turnover = t;
		}

		private String getNominal() {
			return nominal;
		}

		private void setNominal(String nominal) {
			this.nominal = nominal;
		}

		private String getChange() {
			return change;
		}

		private void setChange(String change) {
			this.change = change;
		}

		private String getChange_per() {
			return change_per;
		}

		private void setChange_per(String change_per) {
			this.change_per = change_per;
		}

		private String getTurnover() {
			return turnover;
		}

		private void setTurnover(String turnover) {
			this.turnover = turnover;
		}

		public String getLastRefreshCode() {
			return lastRefreshCode;
		}

		public void setLastRefreshCode(String lastRefreshCode) {
			this.lastRefreshCode = lastRefreshCode;
		}

	}
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater = LayoutInflater.from(Market_indexes_SS.this);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// Gives 8 rows for tab 0, 18/2 = 9 for tab 2, and 0 for tab 1, whose rows come from
			// MarketIndexesAdapter instead.
			return pageIndex == 0 ? localCodes.size() :
				(pageIndex == 2 ? globalCodes.size()/2 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView's ViewHolder when given, so the four findViewById calls happen
			// only for newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.market_indexes_list, null);
				holder = new ViewHolder();
				holder.indexname = (TextView) convertView.findViewById(R.id.market_indexes_list_index);
				holder.nominal = (TextView) convertView.findViewById(R.id.market_indexes_list_newest);
				holder.change = (TextView) convertView.findViewById(R.id.market_indexes_list_change);
				holder.percentagechange = (TextView) convertView.findViewById(R.id.market_indexes_list_changeper);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String indexname = "";
			DataStruct ds;
			if (pageIndex == 0) {
				String key = localCodes.get(position);
				ds = resultMap.get(key);
				
				// Each indexNameMap entry holds three names: slot 1 for "sc", slot 2 for "en", and
				// slot 0 for any other language.
				if (ConnectionTool.checkLan("sc")) {
					indexname =  ConnectionTool.indexNameMap.get(localKeys[position])[1];
				} else if (ConnectionTool.checkLan("en")) {
					indexname =  ConnectionTool.indexNameMap.get(localKeys[position])[2];
				} else {
					indexname =  ConnectionTool.indexNameMap.get(localKeys[position])[0];
				}
			}else if(pageIndex == 2){
				String key = globalCodes.get(position);
				ds = resultMap.get(key);
				
				if (ConnectionTool.checkLan("sc")) {
					indexname =  ConnectionTool.indexNameMap.get(globalKeys[position])[1];
				} else if (ConnectionTool.checkLan("en")) {
					indexname =  ConnectionTool.indexNameMap.get(globalKeys[position])[2];
				} else {
					indexname =  ConnectionTool.indexNameMap.get(globalKeys[position])[0];
				}
			}else {
				// Any other tab gets a blank DataStruct and an empty name.
				ds = new DataStruct();
			}

			holder.indexname.setWidth(2 * sreemWidth / 5);
			holder.indexname.setText(indexname);
			// The first row's value column is 1/4 of the width instead of 1/5; on a 480-pixel
			// screen that is 120 instead of 96.
			if (position == 0) {
				holder.nominal.setWidth((sreemWidth * 1) / 4);
			} else {
				holder.nominal.setWidth(1 * sreemWidth / 5);
			}
			
			// The first local row puts its turnover, not the nominal, in the value column, always
			// in black.
			if(pageIndex == 0 && position == 0){
				holder.nominal.setText(ds.getTurnover());
				holder.nominal.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.nominal.setText(ds.getNominal());

				// With no change value the text is black; otherwise ColorArrowUtil picks the
				// colour from the change string, with black as the fallback.
				if(ds.getChange() == null || ds.getChange().equals("")){
					holder.nominal.setTextColor(getResources().getColor(R.color.black));
				}else{
					holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(Market_indexes_SS.this, ds.getChange(), R.color.black));
				}
			}
			
			holder.change.setWidth(1 * sreemWidth / 5);
			holder.change.setText(ds.getChange());

			holder.percentagechange.setWidth(1 * sreemWidth / 5);
			holder.percentagechange.setText(ds.getChange_per());

			return convertView;
		}

		private class ViewHolder {
			TextView indexname;
			TextView nominal;
			TextView change;
			TextView percentagechange;
		}
	}
}
