/*
 * Shows a live list of the stocks in the index picked by the "type" extra, with code, name,
 * nominal price and percent change on each row. sendRequest clears any earlier subscription and
 * sends a sort command for type_code through the shared TCP sender. Code vectors and quote batches
 * are queued in the static lists codeList and quoteQueueList, and mHandler consumes them on
 * messages 0 and 1. _refreshCodeList swaps the quote subscription and rebuilds resultMap, _refresh
 * fills the DataStruct entries, and MyAdapter draws codes against resultMap. onResume and onPause
 * pick a one-shot, push or timer-polling mode from ConnectionTool.updateType.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Market_HSICCI_SS extends Activity{
	ListView market_hsicci_listview;

	/**
	 * Keyed by stock code and rebuilt for every new code list with one empty DataStruct per code,
	 * so getView always finds an entry for each code in codes.
	 */
	Map<String,DataStruct> resultMap = new HashMap<String,DataStruct>();

	/**
	 * Public static hand-off queues; mHandler reads and removes only the head entry per message,
	 * and onCreate replaces both with new empty lists.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	public static ArrayList<Vector<String>> codeList;
	 TimerTask quoteTask;
	 Timer quoteTimer;
	 TableRow tablerow_fortest;
		/**
		 * codes holds the subscribed codes in display order, and adapter positions index straight
		 * into it; fieldIDs lists the quote fields asked for on subscribe and unsubscribe.
		 */
		List<String> codes,fieldIDs;
		MyAdapter myAdapter;
		ImageView refresh;
		/**
		 * Starts as "1" and is switched to "2" in onResume when updateType is "1"; it is passed to
		 * both the sort and the quote subscriptions.
		 */
		String requestType;
	     MarketFormatter mf;

	LinearLayout fullscreen_loading_style;
	String urlString,type_code ;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	 final int startnum = 0;
	 final int totalnum = 200;
	/**
	 * Display width in pixels, split into sixths for the header and row columns.
	 */
	int sreemWidth;
	/**
	 * Created on the main thread, so handleMessage runs there even when the timer thread posts to
	 * it.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// One code vector is consumed per message; if the queue is empty the message does
			// nothing.
			case 0:
				// new code list from the sort result
				if(codeList.size()>0){
					_refreshCodeList(codeList.get(0));
					codeList.remove(0);
				}
				break;
			case 1:
				// quote update
				if(quoteQueueList.size()>0){
					_refresh(quoteQueueList.get(0));
					quoteQueueList.remove(0);
				}
				break;
			// Posted by the timer task; routing it through the handler keeps sendRequest's view
			// changes on the UI thread.
			case 201:
				sendRequest();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_hsicci);
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		// A missing "type" extra or any value other than "cci" or "hfi" falls back to HSIS.HSI.
		if("cci".equals(type)){
			type_code = "HSIS.CCI";
		}else if("hfi".equals(type)){
			type_code = "HSIS.CEI";
		}else{
			type_code = "HSIS.HSI";
		}
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		market_hsicci_listview = (ListView) findViewById(R.id.market_hsicci_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		urlString = getResources().getString(R.string.hsicci);

		 mf = new MarketFormatter();

		// Example: a 480 px display gives header widths 80, 184, 80 and 96 for children 0, 1, 3
		// and 4; child 2 keeps its layout width.
		Display display = this.getWindowManager().getDefaultDisplay(); 
        sreemWidth = display.getWidth();
        ((TextView)tablerow_fortest.getChildAt(0)).setWidth(sreemWidth*1/6);
        ((TextView)tablerow_fortest.getChildAt(1)).setWidth((int) (sreemWidth*2.3/6));
        ((TextView)tablerow_fortest.getChildAt(3)).setWidth(sreemWidth*1/6);
        ((TextView)tablerow_fortest.getChildAt(4)).setWidth((int) (sreemWidth*1.2/6));

        // codes starts empty, so the adapter shows no rows until the first code list arrives.
        quoteQueueList = new ArrayList<QuoteQueue>();
        codeList = new ArrayList<Vector<String>>();
        codes = new Vector<String>();
        
        myAdapter = new MyAdapter();
 		market_hsicci_listview.setAdapter(myAdapter);


		 // The refresh button belongs to the parent activity, which must be a MarketMain or this
		 // cast throws.
		 refresh = (ImageView) ((MarketMain)getParent()).findViewById(R.id.refresh);

        requestType = "1";
		fieldIDs = new ArrayList<String>();
		fieldIDs.add("34");// price
		fieldIDs.add("36");// changeper
		fieldIDs.add("2");// name-ch
		fieldIDs.add("3");// name-cn
		fieldIDs.add("4");// name-en
		

		refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                sendRequest();
			}
			
		});
		// The row position indexes codes directly; the code is stored in
		// ConnectionTool.searching_code before the grandparent tab activity switches to tab 1.
		market_hsicci_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String s = codes.get(position);
				ConnectionTool.searching_code = (String) s;

				((ScrollableTabActivity) getParent().getParent())
						.setCurrentTab(1);

			}
			
		});
	
	}
	/**
	 * Builds a new daemon timer and task but does not schedule them; the caller must call
	 * scheduleAtFixedRate afterwards, and the earlier timer is cancelled first so its thread does
	 * not keep firing.
	 */
	private void initTimer() {
		destoryTimer();
		quoteTimer = new Timer(true);

		quoteTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};

	}

	/**
	 * Cancels and nulls both the task and the timer; calling it again when both are null does
	 * nothing.
	 */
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

	
	/**
	 * Shows the loading view, which stays up until _refresh or an error path brings the list back.
	 * With no network it reports error 1; otherwise it drops the old subscriptions before adding
	 * the sort for type_code and requestType.
	 */
	public void sendRequest(){
		showListView(false);
		if(!ConnectionTool.checkNetwork()){
			showListView(true);
			ProcessorController.processorNetError(1);
		}else{
			removeRequest();
			// Without a connected sender the list is shown again and nothing is sent.
			if(ConnectionTool.tcpConnectController==null||ConnectionTool.tcpConnectController.getTCPSender()==null){
				showListView(true);
				return;
			}
			 ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand("3",1, requestType, type_code, "1", "A", 0, 200, null, null);
		}
	}
	/**
	 * Unsubscribes the quote fields for the current codes and the sort with id "3"; any exception
	 * is printed and the list is shown, not rethrown.
	 */
	public void removeRequest(){
		try{
			if(ConnectionTool.tcpConnectController!=null&&ConnectionTool.tcpConnectController.getTCPSender()!=null){
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveSortCommand("3", 1, "1");
			}
		}catch(Exception e){
			showListView(true);
			e.printStackTrace();
		}
	}
	private void _refreshCodeList(Vector<String> newCodes){
		if(ConnectionTool.tcpConnectController==null||ConnectionTool.tcpConnectController.getTCPSender()==null){
			showListView(true);
			return;
		}
		// The order matters: resultMap must hold every new code before notifyDataSetChanged, or
		// getView would get null for a code.
		if(newCodes!=null){
			resultMap.clear();
			for(String s : newCodes){
				resultMap.put(s, new DataStruct());
			}
			// Unsubscribes the old codes, so this must run before codes is reassigned.
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
			codes = newCodes;
			myAdapter.notifyDataSetChanged();
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
		}else{
			showListView(true);
		}
	}
	/**
	 * Applies one batch of quote updates to resultMap and redraws the list.
	 */
	private void _refresh(QuoteQueue quoteQueue){
		List<QuoteStruct> list = quoteQueue.getQueue();
		String code;
		Map<String,Object> fieldValueMap;
		for(QuoteStruct qs : list){
			code = qs.getCode();
			fieldValueMap = qs.getFieldValueMap();
			// Quotes for codes outside the current list are ignored.
			if(resultMap.containsKey(code))
			{
				DataStruct ds = resultMap.get(code);
				ds.setCode(code);
				// The name follows the language: "tc" uses field 2, "sc" uses field 3 and "en"
				// uses field 4. A null value falls back to field 4 (field 2 for "en"), then to "".
				if(fieldValueMap.containsKey("2")&&ConnectionTool.checkLan("tc")){
					ds.setName(fieldValueMap.get("2")==null?(fieldValueMap.get("4")==null?"":(String)fieldValueMap.get("4")):(String)fieldValueMap.get("2"));
				}
				if(fieldValueMap.containsKey("3")&&ConnectionTool.checkLan("sc")){
					ds.setName(fieldValueMap.get("3")==null?(fieldValueMap.get("4")==null?"":(String)fieldValueMap.get("4")):(String)fieldValueMap.get("3"));
				}
				if(fieldValueMap.containsKey("4")&&ConnectionTool.checkLan("en")){
					ds.setName(fieldValueMap.get("4")==null?(fieldValueMap.get("2")==null?"":(String)fieldValueMap.get("2")):(String)fieldValueMap.get("4"));
				}
				if(fieldValueMap.containsKey("34")){
					ds.setNominal(fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("34"))));
				}
				// Only values above zero get a "+": 1.5 becomes "+", then the formatted number,
				// then "%". Zero and negative values get only the "%".
				if(fieldValueMap.containsKey("36")){
					ds.setChange_per(fieldValueMap.get("36")==null?"":((Double)fieldValueMap.get("36")>0?"+"+StockFormatter.format3decimals(3, (Double)fieldValueMap.get("36"))+"%":StockFormatter.format3decimals(3, (Double)fieldValueMap.get("36"))+"%"));
				}
			}
		}
		myAdapter.notifyDataSetChanged();
		// The first batch after a request hides the loading view.
		if(market_hsicci_listview.getVisibility()==View.GONE)showListView(true);
	}
	/**
	 * true shows the list and hides the loading view; false does the reverse.
	 */
	private void showListView(boolean value){
		if(value){
			fullscreen_loading_style.setVisibility(View.GONE);
			market_hsicci_listview.setVisibility(View.VISIBLE);
		}else{
			market_hsicci_listview.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}
     /**
      * Fields start as "", so a row draws blank until its first quote arrives.
      */
     class DataStruct{
    	 String code = "";
    	 String nominal = "";
    	 String change_per = "";
    	 String name = "";
    	 public DataStruct(){
    		 
    	 }
    	 public DataStruct(String _code,String _nominal,String _change_per,String _name){
    		 code = _code;
    		 name = _name;
    		 nominal = _nominal;
    		 change_per = _change_per;
    	 }
    	 private String getNominal(){
    		 return nominal;
    	 }
    	 private void setNominal(String n){
    		 nominal = n;
    	 }
    	 private String getChange_per(){
    		 return change_per;
    	 }
    	 private void setChange_per(String n){
    		 change_per = n;
    	 }
    	 private String getName(){
    		 return name;
    	 }
    	 private void setName(String n){
    		 name = n;
    	 }
    	 private String getCode(){
    		 return code;
    	 }
    	 private void setCode(String c){
    		 code = c;
    	 }
     }
     /**
      * getCount follows codes; getItem returns the position itself, not the code.
      */
     class MyAdapter extends BaseAdapter {
         private LayoutInflater mInflater;

 		public MyAdapter(){
        	 mInflater = LayoutInflater.from(Market_HSICCI_SS.this);
         }

         public int getCount() {
             return codes.size();
         }

         public Object getItem(int position) {
             return position;
         }

         public long getItemId(int position) {
             return 0;
         }

         public View getView(int position, View convertView, ViewGroup parent) {
             ViewHolder holder;
             if (convertView == null) {
                 convertView = mInflater.inflate(R.layout.market_top20stk_list,null);
                 holder = new ViewHolder();
                 holder.code = (TextView) convertView.findViewById(R.id.market_top_list_code);
                 holder.nominal = (TextView) convertView.findViewById(R.id.market_top_list_nominal);
                 holder.name = (TextView) convertView.findViewById(R.id.market_top_list_name);
                 holder.turnover = (TextView) convertView.findViewById(R.id.market_top_list_turnover);
                 holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);
                 convertView.setTag(holder);
             } else {
            	 holder = (ViewHolder) convertView.getTag();
             }
             String current_code = codes.get(position);
             // Relies on resultMap holding every code in codes, which _refreshCodeList ensures.
             DataStruct ds = resultMap.get(current_code);
             holder.code.setWidth(sreemWidth*1/6);
             holder.code.setText(StockFormatter.formatCode(current_code));

             holder.nominal.setWidth(sreemWidth*1/6);
             holder.nominal.setText(ds.getNominal());

             holder.name.setWidth((int) (sreemWidth*2.3/6));
             holder.name.setText(ds.getName());
             holder.turnover.setWidth((int) (sreemWidth*1.2/6));
             holder.turnover.setText(ds.getChange_per());
             // The stored text such as "+1.234%" loses its "%" and parses to 1.234, since
             // parseDouble accepts a leading "+". The returned array gives the text color, the
             // arrow image and the arrow visibility.
             if(ds.getChange_per()!=null&&!ds.getChange_per().equals("")){
	                int[] iarray = ColorArrowUtil.getCurrentColorArrowInt(Market_HSICCI_SS.this, Double.parseDouble(ds.getChange_per().replace("%", "")), R.color.black);
	        		holder.nominal.setTextColor(iarray[0]);
	        		holder.updown.setImageResource(iarray[1]);
	        		holder.updown.setVisibility(iarray[2]);
             }else{
            	 	
                     // Both branches set color and arrow visibility because recycled convertViews
                     // would otherwise keep the previous row's state.
                     holder.nominal.setTextColor(getResources().getColor(R.color.black));
                     holder.updown.setVisibility(View.INVISIBLE);
             }
             
        		return convertView;

             }
         private class ViewHolder {
             ImageView updown;
             TextView code;
                TextView nominal;
                TextView name;
                TextView turnover;
            }
         }
 /**
  * Mode "1" subscribes once with requestType "2"; "0" sends one request and shows the refresh
  * button; "2" and "3" poll through the timer every 3000 or 5000 ms. Any other value sends
  * nothing.
  */
 @Override
 protected void onResume() {
     super.onResume();
     ProcessorController.activity = this;

     refresh.setVisibility(View.GONE);
 		if(ConnectionTool.updateType.equals("1")){
 			requestType = "2";
 			sendRequest();
    	}else if(ConnectionTool.updateType.equals("0")){
    		refresh.setVisibility(View.VISIBLE);
        	sendRequest();
    	}else if(ConnectionTool.updateType.equals("2")){
    		initTimer();
    		// A zero delay fires the first request at once.
    		quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
    	}else if(ConnectionTool.updateType.equals("3")){
    		initTimer();
    		quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
    	}
 }
 
 

 @Override
 protected void onPause() {
 	super.onPause();
 	if(ConnectionTool.updateType.equals("1")){
 		removeRequest();
	}else if(ConnectionTool.updateType.equals("2")||ConnectionTool.updateType.equals("3")){
		destoryTimer();
	}

		fullscreen_loading_style.setVisibility(View.GONE);
 }
}
