/*
 * Lists each H-share with its paired A-share from DataLoadScreen.AHMAP, filled from quotes
 * streamed over TCPCommunicate. initCodeListAndFields builds the code lists and one PorDataStruct
 * per code, and sendRequest drops the previous subscription and requests the hField fields for
 * every H and A code. Incoming data arrives in _refresh, and MyRunnable writes it into hresultMap
 * and aresultMap on MQS.refreshExecutorService. It then posts REFRESH_ADAPTER so MyAdapter
 * redraws. onResume picks the update mode from SettingHandler.updateType: a single request for "0"
 * and "1", or a timer for "2" and "3" that re-requests every 3 or 5 seconds until onPause cancels
 * it.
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
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.MyCodeAscComapre;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketAhFrag extends RefreshContentFragment{
	private View view;
	/**
	 * hcodes holds the AHMAP keys sorted for display, acodes the matching values in map order, and
	 * allcodes both, used as the subscription list.
	 */
	ArrayList<String> hcodes,acodes,allcodes;
	List<String> hFieldList;
	MyAdapter adapter;
	ListView listView;
	LinearLayout loadingLayout;
	TextView timestamp_textview;
	String Timestamp ="--";
	String requestType; 
	MarketFormatter mf;
	ArrayList<HashMap<String, Object>> listItem= new ArrayList<HashMap<String,Object>>();
	private final int REFRESH_ADAPTER=70003;
	/**
	 * Field ids sent with every request and removal. MyRunnable reads the same keys: 2, 3 and 4
	 * for the name, 34 and 40 for both sides, and 107 only on the A side.
	 */
	String []hField=new String[]{
			"2", //zh-tw name
			"3", //zh-cn name
			"4", //en name
			"34",//last
			"40",//change
			"107",//premium
	};
	/**
	 * Pre-filled with one PorDataStruct per code in initCodeListAndFields, so MyAdapter and
	 * MyRunnable find an entry for every mapped code before any quote arrives.
	 */
	Map<String, PorDataStruct> hresultMap = new HashMap<String, PorDataStruct>();
	Map<String, PorDataStruct> aresultMap = new HashMap<String, PorDataStruct>();
	public MarketAhFrag() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initCodeListAndFields();
		view = inflater.inflate(R.layout.market_ah, null);
		initView();
		return view;
	}
	
	private void initView(){
		if(view!=null){
			listView = (ListView)view.findViewById(R.id.market_ah_listview);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			loadingLayout = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			mf = new MarketFormatter();
			requestType = "1";//Full Request Type for first request
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MQS.searchCode = hcodes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	private void initCodeListAndFields(){
		hcodes = new ArrayList<String>();
		acodes = new ArrayList<String>();
		hFieldList = new ArrayList<String>();
		allcodes = new ArrayList<String>();
		
		for (Iterator<Map.Entry<String, String>> it = DataLoadScreen.AHMAP.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			hcodes.add(entry.getKey());
			acodes.add(entry.getValue());
		}
		
		for (String field : hField) {
			hFieldList.add(field);
		}
		
		allcodes.addAll(hcodes);
		allcodes.addAll(acodes);
		for (String code : hcodes) {
			hresultMap.put(code, new PorDataStruct());
		}

		for (String code : acodes) {
			aresultMap.put(code, new PorDataStruct());
		}
		// Only hcodes is sorted, after allcodes and acodes were filled, so acodes no longer lines
		// up with hcodes by index; getView finds the A code through AHMAP instead.
		Collections.sort(hcodes, new MyCodeAscComapre());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The refresh control is hidden by default and shown only in manual mode "0".
		MarketMainFM.refresh.setVisibility(View.GONE);
		if (SettingHandler.updateType.equals("1")) {
			requestType = "2";// when onresume init be request type will update to "2" for partly request type
			sendRequest();
		} else if (SettingHandler.updateType.equals("0")) {
			MarketMainFM.refresh.setVisibility(View.VISIBLE);
			sendRequest();
		} else if(SettingHandler.updateType.equals("2")){
			// initTimer first cancels any running timer, so resuming twice does not leave two
			// timers; the delay of 0 sends the first request at once, then every 3000 ms.
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		destoryTimer();
	}
	
	Timer quoteTimer;
	TimerTask quoteTask ;
	/**
	 * Builds a daemon Timer whose task only posts 201, which _refreshUI turns into sendRequest,
	 * rather than calling sendRequest and its view changes from the timer thread.
	 */
	private void initTimer(){
		destoryTimer();
		quoteTimer = new Timer(true);
		quoteTask =new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}
	
	/**
	 * Cancels and clears both task and timer, and does nothing when neither exists, so onPause and
	 * initTimer can call it at any time.
	 */
	private void destoryTimer(){
		if(quoteTask!=null){
			quoteTask.cancel();
			quoteTask=null;
		}
		if(quoteTimer!=null){
			quoteTimer.cancel();
			quoteTimer=null;
		}
	}
	
	/**
	 * newCode is ignored; the same full AH list is requested again.
	 */
	@Override
	public void changeCode(String newCode ) {
		sendRequest();
	}
	
	/**
	 * The loading view is shown first, then the old subscription is removed before the new one is
	 * sent; responses refill the maps and REFRESH_ADAPTER reveals the list again.
	 */
	public void sendRequest(){
		showListView(false);
		removeRequest();
		sendQuoteRequest(allcodes, hFieldList, requestType);
	}
	
	/**
	 * Skipped when no TCP controller or sender exists; if the removal throws, the list is shown
	 * again so the loading view does not stay up.
	 */
	public void removeRequest() {
		try {
			if (TCPCommunicate.tcpConnectController != null
					&& TCPCommunicate.tcpConnectController.getTCPSender() != null) {
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(allcodes,hFieldList);
			}
		} catch (Exception e) {
			showListView(true);
			e.printStackTrace();
		}
	}
	
	private void showListView(boolean flag){
		if(flag){
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The list is copied into the runnable and parsed on the shared executor rather than on
		// the calling thread.
		MyRunnable r = new MyRunnable();
		r.setDataStructs(dataStructList);
		MQS.refreshExecutorService.execute(r);
	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 201:
			sendRequest();
			break;
		case REFRESH_ADAPTER: 
			adapter.notifyDataSetChanged();
			// Only the first update after sendRequest switches from the loading view to the list;
			// later ones just redraw.
			if(listView.getVisibility()==View.GONE)
			showListView(true);
			break;
		}
	}
	
	/**
	 * Rows follow the sorted hcodes, and each row's item id is its code's hash.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return hcodes.size();
		}

		@Override
		public Object getItem(int position) {
			return hcodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return hcodes.get(position).hashCode();
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(MQS.overall_context).inflate( R.layout.market_ah_list, null);
				holder = new ViewHolder();
				holder.name = (TransTextView) v.findViewById(R.id.market_ah_list_name);
				holder.nominal = (TransTextView) v.findViewById(R.id.market_ah_list_nominal);
				holder.anominal = (TransTextView) v.findViewById(R.id.market_ah_list_anominal);
				holder.premium = (TransTextView) v.findViewById(R.id.market_ah_list_premium);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			String hcode = hcodes.get(position);
			// The A code is looked up through AHMAP because acodes is not in the sorted order of
			// hcodes. The premium is read from the A-side struct, since field 107 is stored only
			// there.
			String acode = DataLoadScreen.AHMAP.get(hcode);
			PorDataStruct hds = hresultMap.get(hcode);
			PorDataStruct ads = aresultMap.get(acode);
			holder.name.setText(hds.getName());
			holder.nominal.setText(hds.getNominal());
			holder.anominal.setText(ads.getNominal());
			holder.premium.setText(ads.getS_Premium());
			// A non-empty change takes its colour from ColorArrowUtil; a null or empty change
			// falls back to black.
			if(hds.getChg()!=null && !hds.getChg().equals("")){
			holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context,hds.getChg()));
			}
			else
				holder.nominal.setTextColor(Color.BLACK);
			
			if(ads.getChg()!=null  && !ads.getChg().equals("") )
				holder.anominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, ads.getChg()));
			else
				holder.anominal.setTextColor(Color.BLACK);
			return v;
		}
		
		private class ViewHolder {
			TransTextView name;
			TransTextView nominal;
			TransTextView anominal;
			TransTextView premium;
		}

	}
	
	/**
	 * Writes one batch of quote data into the result maps. An H code gets name, nominal and
	 * change, an A code gets nominal, change and premium, and a code in neither map is skipped.
	 */
	class MyRunnable implements Runnable {
		private List<String> hcodes;
		private List<DataStruct> dataStructList;

		public void setCodes(List<String> codes) {
			this.hcodes = new ArrayList<String>(codes);
		}
		
		public void setDataStructs(List<DataStruct> list) {
			this.dataStructList = new ArrayList<DataStruct>(list);
		}

		@Override
		public void run() {
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					List<QuoteStruct> list = ((QuoteQueue) dataStruct).getQueue();
					for (QuoteStruct qs : list) {
						String code = qs.getCode();
						Map<String, Object> map = qs.getFieldValueMap();
						// The H map is checked first, so a code present in both maps is treated as
						// an H code.
						if(hresultMap.containsKey(code)){
							PorDataStruct ds = hresultMap.get(code);
							ds.setCode(code);
							// The name follows the app language. Traditional Chinese uses field 2
							// and Simplified field 3, each falling back to English field 4, while
							// English falls back to field 2. A missing fallback gives an empty
							// name, and the name changes only if that language's key is in this
							// update.
							if (map.containsKey("2") && MQS.checkLan("tc")) {
								ds.setName(map.get("2") == null?(map.get("4")==null?"":(String)map.get("4")):(String) map.get("2"));
							}
							if (map.containsKey("3") && MQS.checkLan("sc")) {
								ds.setName(map.get("3") == null?(map.get("4")==null?"":(String)map.get("4")):(String) map.get("3"));
							}
							if (map.containsKey("4") && MQS.checkLan("en")) {
								ds.setName(map.get("4") == null?(map.get("2")==null?"":(String)map.get("2")):(String) map.get("4"));
							}
							if (map.containsKey("34")) {
								ds.setNominal(map.get("34")==null?"":StockFormatter.formatnormal(String.valueOf(map.get("34"))));
							}
							if (map.containsKey("40")) {
								// Positive changes get a leading "+", so 0.5 becomes "+" followed
								// by format3decimals(3, 0.5). Zero and negative values get no
								// added "+", and a null value becomes an empty string.
								ds.setChg(map.get("40")==null?"":((Double)map.get("40"))>0?"+"+StockFormatter.format3decimals(3, (Double) map.get("40")): StockFormatter.format3decimals(3,(Double) map.get("40")));
							}
						}else if(aresultMap.containsKey(code)){
							PorDataStruct ds = aresultMap.get(code);
							if (map.containsKey("34")) {
								ds.setNominal(map.get("34")==null?"":StockFormatter.formatnormal(String.valueOf(map.get("34"))));
							}
							if (map.containsKey("40")) {
								ds.setChg(map.get("40")==null?"":((Double)map.get("40"))>0?"+"+StockFormatter.format3decimals(3, (Double) map.get("40")): StockFormatter.format3decimals(3,(Double) map.get("40")));
							}
							if (map.containsKey("107")) {
								// The premium is formatted like the change, with "%" appended, so
								// a positive value reads "+…%".
								ds.setS_Premium(map.get("107")==null?"":((Double)map.get("107"))>0?"+"+StockFormatter.format3decimals(3, (Double) map.get("107"))+"%": StockFormatter.format3decimals(3,(Double) map.get("107"))+"%");
							}
						}
					}
					// One REFRESH_ADAPTER is posted per QuoteQueue in the batch, after all its
					// quotes are applied.
					mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				}
			}
		}
	}
}
