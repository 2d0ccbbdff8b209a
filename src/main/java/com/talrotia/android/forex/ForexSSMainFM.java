/*
 * Shows live quotes for nine fixed USD currency pairs through a subscription instead of one HTTP
 * fetch. sendSSAndHttpRequest asks for fields 52, 53, 40 and 36 for the codes in forexCode.
 * Incoming data reaches _refresh, which copies it and hands it to a MyRunnable on
 * MQS.refreshExecutorService. Each quote updates a ForexData in resultMap and posts REFRESH, and
 * _refreshUI then passes codes and resultMap to the adapter. SettingHandler.updateType decides
 * whether a Timer re-sends the request every 3 or 5 seconds (message 201) and whether the manual
 * refresh button is shown.
 */
package com.talrotia.android.forex;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.ForexAdapter;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.marketstruct.ForexData;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页外汇模块布局控制类
 */
public class ForexSSMainFM extends BaseFragment {
	private View ForexView;
	private LayoutInflater mInflater;

	private ListView forex_listview;
	private ForexAdapter adapter;
	private ImageView refresh;
	private LinearLayout loading;

	/**
	 * Keyed by the full subscription code, such as "FOREX.USD/HKD". Entries persist across
	 * requests, so a quote that lacks a field keeps that field's previous value.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	/**
	 * Replaced with fresh copies of forexCode and forexField on each request; onPause passes the
	 * same lists to removeQuoteRequest to end the subscription.
	 */
	private List<String> codes;
	private List<String> fieldIDs;
	private final int REFRESH = 1;
	private Timer quoteTimer;
	private TimerTask quoteTask;
	private String[] forexCode = new String[]{
			"FOREX.USD/HKD","FOREX.USD/CNY","FOREX.USD/JPY","FOREX.EUR/USD","FOREX.GBP/USD","FOREX.USD/CHF","FOREX.AUD/USD","FOREX.NZD/USD","FOREX.USD/CAD"
	};
	/**
	 * Field IDs as setReturnCodeData reads them: 52 is ask, 53 is bid, 40 is change and 36 is
	 * percent change.
	 */
	private String[] forexField = new String[]{
			"52","53","40","36"
	};

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// isRefresh stays true from here until _refreshUI handles its next message.
		MQS.isRefresh = true;
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	private class MyRunnable implements Runnable{
		private List<DataStruct> dataStructList ;

		public void setDataStructList(List<DataStruct> dataStructList) {
			// Copies the list so the caller can reuse or clear its own list while the executor
			// works through this one.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			for(DataStruct ds : dataStructList){
				if(ds instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue) ds;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						// Each quote with a non-empty code is applied separately, and each
						// successful update posts its own REFRESH.
						for(QuoteStruct qs : list){
							String code = qs.getCode();
							Map<String,Object> map = qs.getFieldValueMap();
							if(code != null && !"".equals(code)){
								setReturnCodeData(code, map);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// 201 comes from the timer task and re-sends the whole subscription request; REFRESH (1)
		// comes from setReturnCodeData after a quote is stored.
		case 201:
			sendSSAndHttpRequest();
			break;
		case REFRESH:
			showListView(true);
			adapter.setData(codes, resultMap);
			break;
		default:
			break;
		}
		// Runs after every message, including unrecognised ones.
		MQS.isRefresh = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		mInflater = inflater;
		ForexView = inflater.inflate(R.layout.forex_main, null, false);
		initViews();
		return ForexView;
	}

	private void initViews() {
		refresh = (ImageView) ForexView.findViewById(R.id.refresh);
		forex_listview = (ListView) ForexView.findViewById(R.id.forex_listview);
		loading = (LinearLayout) ForexView.findViewById(R.id.fullscreen_loading_style);
		// The manual refresh button appears only when updateType is "0"; the timed modes "2" and
		// "3" re-request by themselves.
		refresh.setVisibility(SettingHandler.updateType.equals("0") ? View.VISIBLE : View.GONE);
		adapter = new ForexAdapter(mInflater);
		forex_listview.setAdapter(adapter);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendSSAndHttpRequest();
			}
		});
	}
	
	private void sendSSAndHttpRequest() {
		codes = new ArrayList<String>(Arrays.asList(forexCode));
		fieldIDs = new ArrayList<String>(Arrays.asList(forexField));
		showListView(false);
		// The request type argument is "2" only when updateType is "1", and "1" in every other
		// mode.
		if(SettingHandler.updateType.equals("1"))
			sendQuoteRequest(codes, fieldIDs, "2");
		else
			sendQuoteRequest(codes, fieldIDs, "1");
	}
	
	private void initTimer() {
		// Cancels any earlier timer first, so repeated resumes never leave two timers posting 201.
		// The new timer is only created here; the caller does the scheduling.
		destoryTimer();
		// A daemon timer thread does not keep the process alive.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}
	
	private void destoryTimer() {
		if (quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}
	
	private void showListView(boolean flag){
		if(flag){
			loading.setVisibility(View.GONE);
			forex_listview.setVisibility(View.VISIBLE);
		}else{
			loading.setVisibility(View.VISIBLE);
			forex_listview.setVisibility(View.GONE);
		}
	}
	
	private void setReturnCodeData(String returnCode, Map<String, Object> fieldValueMap){
		try{
			ForexData fd = (ForexData) resultMap.get(returnCode);
			if(fd == null){
				fd = new ForexData();
				resultMap.put(returnCode, fd);
			}
			// For "FOREX.USD/HKD", currCode is the text after "/", which is "HKD", and
			// againCurrCode is the text between "." and "/", which is "USD". The name is then
			// built as againCurrCode/currCode, giving the localized USD/HKD.
			String currCode = returnCode.substring(returnCode.indexOf("/") + 1);
			String againCurrCode = returnCode.substring(returnCode.indexOf(".") + 1, returnCode.indexOf("/"));
			if(MQS.checkLan("en")){
				currCode = MQS.indexNameMap.get(currCode)[2];
				againCurrCode = MQS.indexNameMap.get(againCurrCode)[2];
			}else if(MQS.checkLan("sc")){
				currCode = MQS.indexNameMap.get(currCode)[1];
				againCurrCode = MQS.indexNameMap.get(againCurrCode)[1];
			}else{
				currCode = MQS.indexNameMap.get(currCode)[0];
				againCurrCode = MQS.indexNameMap.get(againCurrCode)[0];
			}
			fd.setName(againCurrCode + "/" + currCode);
			// Each field is written only if its key is present, and a present key with a null
			// value clears the field to an empty string.
			if(fieldValueMap.containsKey("52")){
				fd.setAsk(fieldValueMap.get("52") == null ? "" : StockFormatter.formatRoundNumber4DB(fieldValueMap.get("52").toString()));
			}
			if(fieldValueMap.containsKey("53")){
				fd.setBid(fieldValueMap.get("53") == null ? "" : StockFormatter.formatRoundNumber4DB(fieldValueMap.get("53").toString()));
			}
			if(fieldValueMap.containsKey("40")){
				fd.setChange(fieldValueMap.get("40") == null ? "" : StockFormatter.formatChg(StockFormatter.formatRoundNumber4DB(fieldValueMap.get("40").toString())));
			}
			if(fieldValueMap.containsKey("36")){
				// The percent value is rounded and passed through formatChg like the change, then
				// gets "%" appended.
				fd.setChangeper(fieldValueMap.get("36") == null ? "" : StockFormatter.formatChg(StockFormatter.formatRoundNumber4DB(fieldValueMap.get("36").toString())) + "%");
			}
			mHandler.sendEmptyMessage(REFRESH);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// In mode "2" the timer posts 201 every 3000 ms, and in mode "3" every 5000 ms, both with
		// no initial delay. The direct request below also runs in every mode.
		if(SettingHandler.updateType.equals("2")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
		sendSSAndHttpRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(SettingHandler.updateType.equals("2") || SettingHandler.updateType.equals("3"))
			destoryTimer();
		// Runs in every mode, so the subscription made in onResume is withdrawn whether or not a
		// timer was used.
		removeQuoteRequest(codes, fieldIDs);
	}
}
