/*
 * Shows a list of paired stock codes and keeps their quotes current through a TCP quote
 * subscription. onCreate builds parallel lists of codes from ConnectionTool.AHMAP and gives each
 * code an empty DataStruct. sendRequest subscribes every code for a fixed set of field ids.
 * Updates arrive as QuoteQueue objects in the static quoteQueueList, and a handler message applies
 * the head of that queue through _refresh, which writes into the DataStruct maps and redraws
 * MyAdapter. onResume reads ConnectionTool.updateType and either requests once or starts a timer
 * that posts message 201 to re-request; onPause undoes that.
 */
package com.dorravio.android;

import android.app.Activity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Market_AH_SS extends Activity {
	ListView market_ah_listview;
	ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	MyAdapter myAdapter;
	String urlString;
	MarketFormatter mf;
	/**
	 * Screen width in pixels, read once in onCreate; the header row and each list row share it so
	 * their columns line up.
	 */
	int sreemWidth;
	TableRow tablerow_fortest;
	LinearLayout fullscreen_loading_style;
	ImageView refresh;
	ArrayList<String> hFields;
	/**
	 * hcodes and acodes are parallel: index i in both comes from the same AHMAP entry, key and
	 * value. allcodes is both lists joined and is the subscription list.
	 */
	ArrayList<String> allcodes;
	ArrayList<String> hcodes;
	ArrayList<String> acodes;
	Timer quoteTimer;
	TimerTask quoteTask;
	String requestType;
	/**
	 * Static and replaced with a new list in every onCreate; each handler message removes at most
	 * its head, so updates are applied in arrival order.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	
	/**
	 * Both maps are filled with an empty DataStruct for every code before any update, so getView
	 * finds an entry for each listed code.
	 */
	Map<String,DataStruct> hresultMap= new HashMap<String,DataStruct>();
	Map<String,DataStruct> aresultMap= new HashMap<String,DataStruct>();
	
	
	 // 201 is posted by the quote timer; any other message applies the next queued quote update
	 public Handler mHandler = new Handler(){  
		     @Override  
		     public void handleMessage(Message msg) {  
		      super.handleMessage(msg);  
		      if(msg.what == 201)
		    	  sendRequest();
		      else{
		    	  // A message that arrives while the queue is empty does nothing.
		    	  if(quoteQueueList.size()>0){
		    		  _refresh(quoteQueueList.get(0));
		    		  quoteQueueList.remove(0);
	    	      }
		      }
		     }	
		    };	
		 
		    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_ah);
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
		market_ah_listview= (ListView) findViewById(R.id.market_ah_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		urlString = getResources().getString(R.string.ahurl);
		mf = new MarketFormatter();
		Display display = getWindowManager().getDefaultDisplay(); 
		sreemWidth = display.getWidth(); 
		
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(sreemWidth*3/7);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth(sreemWidth*1/7);
		((TextView)tablerow_fortest.getChildAt(2)).setWidth(sreemWidth*1/7);
		((TextView)tablerow_fortest.getChildAt(3)).setWidth(sreemWidth*2/7);
		
		// Must exist before any update is handled, because the handler reads it without a null
		// check.
		quoteQueueList = new ArrayList<QuoteQueue>();
		// The refresh button lives in the parent activity's layout, so the parent must be a
		// MarketMain or this cast throws.
		refresh= (ImageView)((MarketMain)getParent()).findViewById(R.id.refresh);
		// Default request type; onResume switches it to "2" when updateType is "1".
		requestType = "1";
		initCodeListAndFields();
		myAdapter = new MyAdapter();
		market_ah_listview.setAdapter(myAdapter);
		
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendRequest();
			}});
		
		market_ah_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes hcodes directly because getCount is hcodes.size(), so a tap
				// always selects the row's first code.
				String code = hcodes.get(arg2);
				ConnectionTool.searching_code = code;
		    	 ((ScrollableTabActivity)getParent().getParent()).setCurrentTab(1);				
			}				
		});
	}

	private void initCodeListAndFields(){
		hcodes = new ArrayList<String>();
		acodes = new ArrayList<String>();
		hFields = new ArrayList<String>();
		allcodes = new ArrayList<String>();
		// The map's iteration order sets the row order. Keys and values stay paired because both
		// are appended in the same pass.
		Map<String,String> map = ConnectionTool.AHMAP;
		Set<Map.Entry<String,String>> entrySet = map.entrySet();
		for (Iterator<Map.Entry<String,String>> it = entrySet.iterator(); it.hasNext();) {
		Map.Entry<String,String> entry = it.next();
			hcodes.add(entry.getKey());
			acodes.add(entry.getValue());
		}
		// Field ids used by _refresh: 2, 3 and 4 for the name, 34 for the nominal, 40 for the
		// change and 107 for the premium.
		hFields.add("2");
		hFields.add("3");
		hFields.add("4");		
		hFields.add("34");	
		hFields.add("107");
		hFields.add("40");
		allcodes.addAll(hcodes);			
		allcodes.addAll(acodes);
		for(String code:hcodes){
			hresultMap.put(code, new DataStruct());
		}
		for(String code:acodes){
			aresultMap.put(code, new DataStruct());
		}
	}
	
	private void initTimer(){
		// Cancels any earlier timer first, so a repeated onResume never leaves two timers posting.
		destoryTimer();
		// A daemon timer thread, so it does not keep the process alive.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask(){   
	        public void run(){   
	       	 	// This runs on the timer thread; posting to mHandler moves the request onto the
	       	 	// handler's thread.
	       	 	mHandler.sendEmptyMessage(201);
	         }   
	    };
	}

	private void destoryTimer(){
		if(quoteTask!=null){
			quoteTask.cancel();
			quoteTask = null;
		}
		if(quoteTimer!=null){
			quoteTimer.cancel();
			quoteTimer = null;
		}
		
	}
	
	public void sendRequest(){
		// The loading view stays up until the first update reaches _refresh, or until the network
		// check fails.
		showListView(false);
		if(!ConnectionTool.checkNetwork()){
			showListView(true);
			ProcessorController.processorNetError(1);
		}else{
			// A removal for the same codes and fields goes out before each add, so repeated
			// requests re-register rather than add a second subscription.
			removeRequest();
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", allcodes, hFields,requestType);
		}
	}
	
	public void removeRequest(){
		try{
			// Skips the removal while no TCP controller or sender exists; any exception brings the
			// list back instead of leaving the loading view up.
			if(ConnectionTool.tcpConnectController!=null && ConnectionTool.tcpConnectController.getTCPSender()!=null){
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(allcodes, hFields);
			}
		}catch(Exception e){
			showListView(true);
			e.printStackTrace();
		}
	}
	
	private void _refresh(QuoteQueue quoteQueue){
		List<QuoteStruct> list = quoteQueue.getQueue();
		for(QuoteStruct qs:list){
			 String code = qs.getCode();
			 Map<String,Object> fieldValueMap = qs.getFieldValueMap();
			 // A code found in both maps is updated only through this first branch.
			 if(hresultMap.containsKey(code)){
					DataStruct ds = hresultMap.get(code);
					ds.setCode(code);
					// The name follows the language check. For "tc", field 2 is used, then field 4
					// if 2 is null, else "". A later matching check overwrites an earlier one.
					if (fieldValueMap.containsKey("2") && ConnectionTool.checkLan("tc")) {
						ds.setName((String)(fieldValueMap.get("2")==null?(fieldValueMap.get("4")==null?"":(String)fieldValueMap.get("4")):fieldValueMap.get("2")));
					}
					if (fieldValueMap.containsKey("3") && ConnectionTool.checkLan("sc")) {
						ds.setName((String)(fieldValueMap.get("3")==null?(fieldValueMap.get("4")==null?"":(String)fieldValueMap.get("4")):fieldValueMap.get("3")));
					}
					if (fieldValueMap.containsKey("4") && ConnectionTool.checkLan("en")) {
						ds.setName((String)(fieldValueMap.get("4")==null?(fieldValueMap.get("2")==null?"":(String)fieldValueMap.get("2")):fieldValueMap.get("4")));
					}
					if (fieldValueMap.containsKey("34")) {
						// Fields 34, 40 and 107 must hold Double values, or these casts throw.
						ds.setNominal((String)(fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("34")))));
					}
					if (fieldValueMap.containsKey("40")) {
						// A positive change gets a leading "+". For example, 0.5 becomes "+"
						// followed by format3decimals(3, 0.5). Zero and negatives get no prefix,
						// and a null value becomes "".
						ds.setChange((String)(fieldValueMap.get("40")==null?"":((Double)fieldValueMap.get("40"))>0?"+"+StockFormatter.format3decimals(3,((Double)fieldValueMap.get("40"))):StockFormatter.format3decimals(3,((Double)fieldValueMap.get("40")))));
					}

				}else if(aresultMap.containsKey(code)){
					DataStruct ds = aresultMap.get(code);
					if (fieldValueMap.containsKey("34")) {
						ds.setNominal((String)(fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("34")))));
					}
					if (fieldValueMap.containsKey("40")) {
						ds.setChange((String)(fieldValueMap.get("40")==null?"":((Double)fieldValueMap.get("40"))>0?"+"+StockFormatter.format3decimals(3,((Double)fieldValueMap.get("40"))):StockFormatter.format3decimals(3,((Double)fieldValueMap.get("40")))));
					}
					if (fieldValueMap.containsKey("107")) {
						// The premium uses the same sign rule as the change, plus a "%" suffix.
						ds.setPrem((String)(fieldValueMap.get("107")==null?"":(((Double)fieldValueMap.get("107"))>0?"+"+StockFormatter.format3decimals(3,((Double)fieldValueMap.get("107")))+"%":StockFormatter.format3decimals(3,((Double)fieldValueMap.get("107")))+"%")));
					}					
				}
		}
		myAdapter.notifyDataSetChanged();
		// The first update after a request reveals the list that sendRequest hid.
		if(market_ah_listview.getVisibility()==View.GONE)
			showListView(true);
	}
	
	private void showListView(boolean b) {
		if (b) {
			fullscreen_loading_style.setVisibility(View.GONE);
			market_ah_listview.setVisibility(View.VISIBLE);
		}else {
			market_ah_listview.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}

    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        public MyAdapter(){
        	mInflater = LayoutInflater.from(Market_AH_SS.this);
        }
		@Override
		public int getCount() {
			return hcodes.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not a code.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled row reuses the TextViews cached in its tag, which avoids a findViewById
			// on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.market_ah_list, null);
				holder = new ViewHolder();   
				holder.name = (TextView)convertView.findViewById(R.id.market_ah_list_name);
				holder.nominal =  (TextView)convertView.findViewById(R.id.market_ah_list_nominal);
				holder.anominal = (TextView)convertView.findViewById(R.id.market_ah_list_anominal);
				holder.premium =  (TextView)convertView.findViewById(R.id.market_ah_list_premium);
				convertView.setTag(holder);
			} else {               
		      holder = (ViewHolder)convertView.getTag();   
		    }   
			String hcode = hcodes.get(position);
			String acode = acodes.get(position);
			DataStruct hds = hresultMap.get(hcode);
			DataStruct ads = aresultMap.get(acode);
			
			// The widths are set again on every bind so that they match the header sevenths.
			holder.name.setWidth(sreemWidth*3/7);
			holder.name.setText(hds.getName());
			holder.nominal.setWidth(sreemWidth*1/7);
			holder.nominal.setText(hds.getNominal());
			holder.anominal.setWidth(sreemWidth*1/7);
			holder.anominal.setText(ads.getNominal());
			holder.premium.setWidth(sreemWidth*2/7);
			holder.premium.setText(ads.getPrem());
			
			// An empty change leaves the price black; otherwise ColorArrowUtil picks the colour
			// from the change string, with black as its fallback.
			if(hds.getChange()==null || hds.getChange().equals("")){
				holder.nominal.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(
						Market_AH_SS.this, hds
								.getChange(), R.color.black));
			}
			if(ads.getChange()==null || ads.getChange().equals("")){
				holder.anominal.setTextColor(getResources().getColor(R.color.black));
			}else{
				holder.anominal.setTextColor(ColorArrowUtil.getCurrentColorInt(
						Market_AH_SS.this, ads
								.getChange(), R.color.black));
			}
			return convertView;
		}
		
		 private class ViewHolder {   
			 TextView name;   
			 TextView nominal;   
			 TextView anominal; 
			 TextView premium;
		 }   
    }
    
    class DataStruct{
    	/**
    	 * Every field starts as "", so rows with no update yet show blanks and the empty-change
    	 * check picks black.
    	 */
    	String code = "";
    	String nominal = "";
    	String name = "";
    	String prem = "";
    	String change = "";
    	
    	private String getCode() {
    		return code;
    	}
    	private void setCode(String code) {
    		this.code = code;
    	}
    	private String getNominal() {
    		return nominal;
    	}
    	private void setNominal(String nominal) {
    		this.nominal = nominal;
    	}
    	private String getPrem() {
    		return prem;
    	}
    	private void setPrem(String prem) {
    		this.prem = prem;
    	}
    	private String getName() {
    		return name;
    	}
    	private void setName(String name) {
    		this.name = name;
    	}
    	private String getChange() {
    		return change;
    	}
    	private void setChange(String change) {
    		this.change = change;
    	}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		ProcessorController.activity = Market_AH_SS.this;
		refresh.setVisibility(View.GONE);
		// Mode "1" requests once with type "2"; mode "0" requests once and shows the manual
		// refresh; modes "2" and "3" poll every 3 s and 5 s, first at once. Any other value sends
		// nothing.
		if (ConnectionTool.updateType.equals("1")) {
			requestType = "2";
			sendRequest();
		} else if (ConnectionTool.updateType.equals("0")) {
			refresh.setVisibility(View.VISIBLE);
			sendRequest();
		} else if(ConnectionTool.updateType.equals("2")){
			initTimer();	
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else if(ConnectionTool.updateType.equals("3")){
			initTimer();	
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: a single subscription is removed in mode "1" and the timer is stopped
		// in modes "2" and "3".
		if (ConnectionTool.updateType.equals("1")) {
			removeRequest();
		} else if(ConnectionTool.updateType.equals("2")|| ConnectionTool.updateType.equals("3")){
			destoryTimer();
		}
		fullscreen_loading_style.setVisibility(View.GONE);
	}

}
