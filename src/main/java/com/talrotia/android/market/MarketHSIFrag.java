/*
 * Shows the constituent stocks of the selected index as a list of code, name, price and percent
 * change, kept current by push subscription, by a manual refresh or by a 3 or 5 second timer.
 * onResume sends a sort request over TCP for the index code set by initType. _refresh hands each
 * incoming batch to a background MyRunnable. That runnable rebuilds resultMap for a new sort
 * result, moves the quote subscription to the new codes, copies quote fields into resultMap and
 * posts REFRESH_ADAPTER to mHandler. _refreshUI handles that message and the timer's 201 code,
 * replacing codes and redrawing rows. resultMap is read by getView and written by the runnable,
 * and both sides synchronize on it.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketHSIFrag extends RefreshContentFragment {
    @SuppressWarnings("unused")
	String Timestamp = "--";
    private View view;
    /**
     * Ordered codes that the adapter shows; a list position indexes straight into it, and only
     * _refreshUI replaces its contents.
     */
    private List<String> codes = new ArrayList<String>();
    private LinearLayout loadingLayout;
    Timer quoteTimer;
    TimerTask quoteTask;
    MarketFormatter mf;
    MyAdapter adapter;
    String requestType;
    String type_code;
    ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	ListView listView;
	TextView timestamp_textview;
	
	/**
	 * The runnable posts this code with its results, which keeps it apart from the 201 code that
	 * the timer uses.
	 */
	final private int REFRESH_ADAPTER = 1;

	/**
	 * The sort request asks for at most totalnum rows starting at row startnum, so up to 200
	 * constituents.
	 */
	final int startnum = 0;
	final int totalnum = 200;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_hsicci, null);
		initField();
		initView();
		return view;
	}
	
	//---------------------
	// quote part
	String[] fids = { "2", "3", "4", "34", "36"};
	private ArrayList<String> fieldList = new ArrayList<String>();
	
	// ------------------------
	// show listview
	private void initView() {
		if (view != null) {
			listView = (ListView) view.findViewById(R.id.market_hsicci_listview);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);

        	loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			
			mf = new MarketFormatter();
			// Default request type; onResume switches it to "2" when updateType is "1".
			requestType = "1";
			initType();
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap stores the tapped row's code and opens the quote screen for it.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	private void initField() {
		for (String fid : fids) {
			fieldList.add(fid);
		}
	}
	
	/**
	 * Initialize the type of HSI, CCI, HFI, etc
	 */
	public void initType(){
		//Find out the type
		if (MQS.market_type.equals("cci")){
			type_code = "HSIS.CCI";
		}else if(MQS.market_type.equals("hfi")){
			type_code = "HSIS.CEI";
		}else{
			type_code = "HSIS.HSI";
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MarketMainFM.refresh.setVisibility(View.GONE);
		// updateType "1" subscribes with request type "2"; "0" sends one request and shows the
		// refresh button; "2" and "3" poll every 3000 or 5000 ms; any other value sends nothing.
		if (SettingHandler.updateType.equals("1")) {
			requestType="2";
			sendRequest();
		}else if (SettingHandler.updateType.equals("0")) {
			MarketMainFM.refresh.setVisibility(View.VISIBLE);
			sendRequest();
		}else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			// The initial delay is 0, so the first request goes out at once.
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Undoes what onResume started: the subscription for "1" and the timer for "2" or "3";
		// mode "0" leaves nothing running.
		if (SettingHandler.updateType.equals("1")) {
			removeRequest();
		}else if (SettingHandler.updateType.equals("2")||SettingHandler.updateType.equals("3")) {
			destoryTimer();
		}
		// Hides the spinner so a pending request does not leave it showing when the fragment comes
		// back.
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void initTimer() {
		// Cancels any earlier timer first so repeated resumes never stack two polling timers.
		destoryTimer();
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			public void run() {
				// Posts to the handler rather than calling sendRequest here, so the request and
				// its view changes run on the handler's thread and not the timer thread.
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
	
	public void removeRequest() {
		try {
			// Nothing is sent when there is no controller or sender; if sending throws, the list
			// is shown again so the spinner does not stay up.
			if(TCPCommunicate.tcpConnectController!=null&&TCPCommunicate.tcpConnectController.getTCPSender()!=null){
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldList);
				// Same arguments as the add call in sendRequest, so this removes that sort
				// subscription.
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveSortCommand("3", 1, "1");
			}
		} catch (Exception e) {
			showListView(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the sort request over TCP
	 */
	public void sendRequest() {
		// The spinner stays until _refreshUI gets the first result and finds the list hidden.
		showListView(false);
		if(!ConnectionTool.checkTcpConnection()){
			showListView(true);
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, this+"sendRequest()");
		}else{
			// Drops the old quote and sort subscriptions before adding the new one, so repeated
			// requests do not pile up.
			removeRequest();
			TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand("3", 1, requestType, type_code, "1", "A", startnum, totalnum, null, null);
		}
	}

	private void showListView(boolean b) {
		if (b) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void changeCode(String code) {
		sendRequest();
	}
	class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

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
			return codes.get(position).hashCode();
		}

	    private class ViewHolder {
	        TransTextView code,nominal,name,turnover;
	        ImageView updown;
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.market_hhiccistk_list,parent, false);
		        ViewGroup.LayoutParams params = convertView.getLayoutParams();
		        //Set the height of the item
		        params.height = (int)(MQS.sigleLineListItemHeight * MQS.density * MQS.resize);
		        convertView.setLayoutParams(params);
		        convertView.requestLayout();
		        holder = new ViewHolder();
		        holder.code = (TransTextView) convertView.findViewById(R.id.market_top_list_code);
		        holder.nominal = (TransTextView) convertView.findViewById(R.id.market_top_list_nominal);
		        holder.name = (TransTextView) convertView.findViewById(R.id.market_top_list_name);
		        holder.turnover = (TransTextView) convertView.findViewById(R.id.market_top_list_turnover);
		        holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);
		        convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String current_code = codes.get(position);
			// The runnable writes resultMap on an executor thread, so reads here take the same
			// lock.
			synchronized (resultMap) {
			PorDataStruct ds = resultMap.get(current_code);
			if (ds != null) {
		        // Columns take 1, 2.3, 1 and 1.2 sixths of the screen; on 720 px wide that is 120,
		        // 276, 120 and 144 px.
		        holder.code.setWidth((1*MQS.screenWidth)/6, 0);
		        holder.code.setText(StockFormatter.formatCode(current_code));
		        holder.name.setWidth((int)((2.3*MQS.screenWidth)/6), 0);
		        holder.name.setText(ds.getName());
		        holder.nominal.setWidth((1*MQS.screenWidth)/6, 0);
		        holder.nominal.setText(ds.getNominal());
		        holder.turnover.setWidth((int)((1.2*MQS.screenWidth)/6), 0);
		        holder.turnover.setText(ds.getChgPercent());
			    if(ds.getChgPercent()!=null&&!ds.getChgPercent().equals("")){
			    	// The % sign is stripped before parsing, so "+1.250%" gives 1.25; the returned
			    	// array supplies the text color, arrow image and arrow visibility in that
			    	// order.
			    	int[] iarray = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, Double.valueOf(Double.parseDouble(ds.getChgPercent().replace("%", ""))));
				    holder.nominal.setTextColor(iarray[0]);
				    holder.updown.setImageResource(iarray[1]);
				    holder.updown.setVisibility(iarray[2]);
			    }else{
			    	// -1 is the ARGB int 0xFFFFFFFF, opaque white, used when there is no change
			    	// value.
			    	holder.nominal.setTextColor(-1);
				    holder.updown.setVisibility(View.INVISIBLE);
			    }
			}
			}
			return convertView;
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		// The runnable gets copies of codes and of the data list, so the UI thread can change its
		// own lists while the runnable works.
		myRunnable.setCodes(codes);
		myRunnable.setDataStruct(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	class MyRunnable implements Runnable {
		private List<String> codes;
		private List<DataStruct> dataStructList;

		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}

		public void setDataStruct(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			Map<String, Object> cacheMap = new HashMap<String, Object>();
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					// A quote batch only updates fields; the "refresh" key tells the UI to redraw.
					synchronized (resultMap) { setData((QuoteQueue) dataStruct); }
					cacheMap.put("refresh", "");
				} else if(dataStruct instanceof SortStruct){
					SortStruct sortStruct = (SortStruct) dataStruct;
					List<String> oldList = new ArrayList<String>();
					if (codes!=null) {
						oldList.addAll(codes);
						// Unsubscribes the old codes before the list is replaced; the new codes
						// are subscribed after resultMap matches them.
						removeQuoteRequest(codes, fieldList);
						// the sort result replaces the previous code list
						codes = new ArrayList<String>();
						if (sortStruct.getList()!=null) {
							codes.addAll(sortStruct.getList());
						}
						// Keeps entries for codes that are still listed, so their last quote
						// values stay on screen until new quotes arrive.
						synchronized (resultMap) { structureData(sortStruct.getList(),oldList); }
						sendQuoteRequest(codes, fieldList,"2");
					}
					// The new code list goes to the UI thread inside the message; the fragment's
					// own codes list is only changed there.
					cacheMap.put("sort", codes);
				}
			}
			// One message is sent per batch even when no item matched, and an empty map still
			// reveals the list.
			Message msg = Message.obtain();
			msg.obj = cacheMap;
			msg.what = REFRESH_ADAPTER;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			Map map = (Map) msg.obj;
			Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter
						.next();
				String key = entry.getKey();
				if (key.equals("refresh")) {
					adapter.notifyDataSetChanged();
				} else if (key.equals("sort")) {
					// Replacing the list in place here keeps the adapter's list and its count in
					// step on the UI thread.
					codes.clear();
					codes.addAll((List<String>) entry.getValue());
					adapter.notifyDataSetChanged();
				}
			}
			// The first result of each request hides the spinner and shows the list.
			if (listView.getVisibility()==View.GONE) {
				showListView(true);
				adapter.notifyDataSetChanged();
			}
			break;
		case 201:
			sendRequest();
			break;
		}
	}

	/**
	 * An empty or null result clears everything, and a first result builds fresh entries.
	 * Otherwise the map is diffed: old [A,B] and new [B,C] add C, remove A and keep B with its
	 * values.
	 */
	private void structureData(List<String> requestCodes,List<String> oldList) {
		if (resultMap != null) {
			if (requestCodes == null || requestCodes.size() == 0) {
				resultMap.clear();
			} else if (oldList.size() == 0){
				resultMap.clear();
				for (int i = 0; i < requestCodes.size(); i++) {
					String code = requestCodes.get(i);
					PorDataStruct struct = new PorDataStruct(code);
					resultMap.put(code, struct);
				}
			}else {
				for (int i = 0; i < requestCodes.size(); i++) {
					String code = requestCodes.get(i);
					if (!oldList.contains(code)) {
						PorDataStruct struct = new PorDataStruct(code);
						resultMap.put(code, struct);
					}
				}
				for (int i = 0; i < oldList.size(); i++) {
					String code = oldList.get(i);
					if (!requestCodes.contains(code)) {
						resultMap.remove(code);
					}
				}
			}
		}
	}
	
	/**
	 * Latest display values per code, shared by the runnable and getView under its own lock.
	 */
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();

	@SuppressWarnings("unchecked")
	private void setData(QuoteQueue quoteQueue) {
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			String code = qs.getCode();
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			// Quotes for codes that have no resultMap entry are ignored.
			if (resultMap.containsKey(code)) {
				PorDataStruct ds = resultMap.get(code);
				ds.setCode(code);
				// The name follows the app language: tc uses field 2, sc field 3 and en field 4.
				// The first two fall back to field 4 and en falls back to field 2; if both are
				// null the name becomes "".
				if (fieldValueMap.containsKey("2")&&MQS.checkLan("tc")) {//TC
					ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4")==null ? "":(String)fieldValueMap.get("4")) : (String)fieldValueMap.get("2"));
				}
				if (fieldValueMap.containsKey("3")&&MQS.checkLan("sc")) {//SC
					ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4")==null ? "":(String)fieldValueMap.get("4")) : (String)fieldValueMap.get("3"));
				}
				if (fieldValueMap.containsKey("4")&&MQS.checkLan("en")) {//EN
					ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("2")==null ? "":(String)fieldValueMap.get("2")) : (String)fieldValueMap.get("4"));
				}
				if (fieldValueMap.containsKey("34")) {
					ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal((String.valueOf(fieldValueMap.get("34")))));
				}
				if (fieldValueMap.containsKey("36")) {
					// Field 36 is a Double; only values above zero get a leading "+", and the
					// formatted number then gets a "%" suffix.
					ds.setChgPercent(fieldValueMap.get("36") == null ? "" : ((Double) fieldValueMap.get("36")) > 0 ? ("+"+StockFormatter.format3decimals(3, (Double)fieldValueMap.get("36"))+"%"):(StockFormatter.format3decimals(3, (Double)fieldValueMap.get("36"))+"%"));
				}
			}
		}
	}
}
