/*
 * Shows the top 20 stocks, warrants or CBBCs ranked by turnover, by rise or by fall, inside a
 * parent tab activity. A tab change, a refresh or a timer tick sends a sort subscription through
 * the shared TCP sender. Sorted code lists wait in the static codeList and quote batches in the
 * static quoteQueueList. Messages 0 and 1 make mHandler take the head of one queue:
 * _refreshCodeList rebuilds resultMap and resubscribes quotes for the new codes, and _refresh
 * formats quote fields into DataStruct rows that MyAdapter draws. ConnectionTool.updateType picks
 * push, manual or 3 or 5 second polling, started in onResume and stopped in onPause.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 市场行情-成交额/升幅/跌幅前20名
 */
public class Market_Top20Stk_SS extends Activity{

	ListView market_top_listview;
	MyAdapter myAdapter;
	/**
	 * Ordered codes now on screen; the adapter takes its row count and order from it, and it is
	 * also the list unsubscribed before a new one replaces it.
	 */
	List<String> codes;
	/**
	 * Formatted row values keyed by code, emptied and refilled with blank entries whenever a new
	 * code list arrives.
	 */
	Map<String, DataStruct> resultMap = new HashMap<String, DataStruct> ();
	/**
	 * Quote fields subscribed and unsubscribed for every code in codes; the same list must be used
	 * for both so a removal matches its add.
	 */
	List<String> fieldIDs;
	MarketFormatter mf;
	
	ImageView refresh;
	ImageView market_top_turnover, market_top_gainers, market_top_losers;
	TextView market_top_lasttitle;
	/**
	 * 0 is turnover, 1 is gainers, 2 is losers; it picks both the sort command and what the last
	 * column shows.
	 */
	int pageIndex;
	/**
	 * Screen width in pixels, split into sixths to size the header and row columns alike.
	 */
	int sreemWidth;
	String urlString_up, urlString_down,urlString_turnover;
	/**
	 * Set when the tab changes so the first quote batch afterwards makes _refresh install a fresh
	 * adapter instead of just notifying the old one.
	 */
	boolean isChangingPage;
	LinearLayout fullscreen_loading_style;
	TableRow tablerow_fortest;
	String type;

	/**
	 * Stays "1" unless onResume sees push mode "1" and sets "2"; it is the type sent with each
	 * quote subscription.
	 */
	String requestType;
	final int startnum = 0;
	final int totalnum = 20;
	TimerTask quoteTask;
	Timer quoteTimer;

	/**
	 * Static so that code outside this instance can queue results; each onCreate replaces both
	 * lists with empty ones.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	public static ArrayList<Vector<String>> codeList;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_top20stk);		
		
		// A missing extra becomes "", which sendRequest treats like "stk" and maps to type code
		// "1".
		type = getIntent().getStringExtra("type")==null?"":getIntent().getStringExtra("type");
		
		market_top_turnover = (ImageView)findViewById(R.id.market_top_turnover);
		market_top_gainers = (ImageView)findViewById(R.id.market_top_gainers);
		market_top_losers = (ImageView)findViewById(R.id.market_top_losers);
		market_top_lasttitle = (TextView)findViewById(R.id.market_top_lasttitle);
		market_top_listview = (ListView)findViewById(R.id.market_top_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		pageIndex = 0;
		// The refresh button lives in the parent's layout, so this activity must be hosted by
		// MarketMain or the cast fails.
		refresh = (ImageView)((MarketMain)this.getParent()).findViewById(R.id.refresh);
		Display display = this.getWindowManager().getDefaultDisplay();
		sreemWidth = display.getWidth();
		quoteQueueList = new ArrayList<QuoteQueue>();
		codeList = new ArrayList<Vector<String>>();
		codes = new Vector<String>();
	    myAdapter = new MyAdapter();
	    market_top_listview.setAdapter(myAdapter);
	    isChangingPage = false;
	    requestType = "1";
		tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
	 	
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(sreemWidth*1/6);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth((int)(sreemWidth*2.3/6));
		((TextView)tablerow_fortest.getChildAt(3)).setWidth(sreemWidth*1/6);
		((TextView)tablerow_fortest.getChildAt(4)).setWidth((int)(sreemWidth*1.2/6));
	

	    market_top_turnover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the tab already shown does nothing, so no request is resent.
				if(pageIndex != 0){
					pageIndex = 0;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_selected);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.turnover));
					changePageIndex(pageIndex);
				}
			}
		});
	    
	    market_top_gainers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(pageIndex!=1){
					pageIndex=1;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_selected);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					changePageIndex(pageIndex);
				}
			}

		});	   

	    market_top_losers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(pageIndex!=2){
					pageIndex=2;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_selected);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					changePageIndex(pageIndex);
				}
			}//end onClick
		});
	    
	    // Fields 34, 37 and 36 feed the price, turnover and change columns; 2, 3 and 4 are the
	    // three name variants _refresh chooses between by language.
	    fieldIDs = new ArrayList<String>();
		fieldIDs.add("34");// Nominal
		fieldIDs.add("37");// Turnover
		fieldIDs.add("36");// Change(%) 
		// 2:繁體名稱 3:简体名称 4:Name
		fieldIDs.add("2");
		fieldIDs.add("3");
		fieldIDs.add("4");

	    refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Manual refresh always asks with request type "1", whatever the update mode.
				sendRequest(pageIndex,"1");
			}//end onClick
		});
	    
	    market_top_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes codes, the same list the adapter draws, so the tapped row
				// maps to its own code.
				String code = codes.get(position);
				
				// The code is left in a shared static and the grandparent tab activity switches to
				// tab 1, which is expected to read it.
				ConnectionTool.searching_code = code;
				((ScrollableTabActivity) getParent().getParent()).setCurrentTab(1);
			}//end onClick
		});

	}//end onCreate

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity consumes no key itself.
		return false;
	}
	/**
	 * Push mode "1" asks with type "2" and manual mode "0" with type "1"; modes "2" and "3"
	 * restart polling every 3000 or 5000 ms with no initial delay, and any other mode sends
	 * nothing.
	 */
	private void changePageIndex(int pageIndex){
		this.isChangingPage = true;
		
		if(ConnectionTool.updateType.equals("1")){
			sendRequest(pageIndex, "2");
		}else if(ConnectionTool.updateType.equals("0")){
			sendRequest(pageIndex, "1");
		}else if(ConnectionTool.updateType.equals("2")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000L);
		}else if(ConnectionTool.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000L);
		}
	}
	private void initTimer() {
		// Stopping any earlier timer first keeps at most one polling task alive.
		destoryTimer();
		// A daemon timer does not keep the process alive; its task only posts message 201, so the
		// request itself runs on the UI thread through mHandler.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {			
				mHandler.sendEmptyMessage(201);
			}
		};
	}
	private void destoryTimer() {
		//停掉timer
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
	 * Hides the list behind the loading view first; with no network it restores the list and
	 * reports the error, otherwise it clears old subscriptions and adds one sort over market "6"
	 * for rows 0 to 20, keeping the loading view until data returns.
	 */
	public void sendRequest(int pageIndex, String requestType) {
		showListView(false);
		if(!ConnectionTool.checkNetwork()){
			showListView(true);
			ProcessorController.processorNetError(1);
		}else{
			// Stock maps to "1", CBBC to "2", warrant to "3", and any other type falls back to
			// "1".
			String type_code = "1";
			if(type.equals("stk")){
				type_code = "1";
			}else if(type.equals("war")){
				type_code = "3";
			}else if(type.equals("cbbc")){
				type_code = "2";
			}
			// A pageIndex outside 0 to 2 sends nothing and leaves the loading view showing.
			switch(pageIndex){
			case 0:
				removeRequest();
				ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "37", "D", 0, 20, null, null);
				// 6:全部       37: 按成交额遞減
				break;
			case 1:
				//6:全部      36：按涨幅递减
				removeRequest();
				ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "36", "D", 0, 20, null, null);
				break;
			case 2:
				//6:全部      36: 按涨幅遞增
				removeRequest();
				ConnectionTool.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "36", "A", 0, 20, null, null);
				break;		
			}
		}
	}

	/**
	 * Unsubscribes the current codes' quotes and both sort fields, 36 and 37, so switching between
	 * turnover and change sorting leaves no old sort behind; with no controller or sender it does
	 * nothing.
	 */
	public void removeRequest(){
		try{
			if(ConnectionTool.tcpConnectController == null || ConnectionTool.tcpConnectController.getTCPSender() == null){
			}else{
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveSortCommand("6", 1, "36");
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveSortCommand("6", 1, "37");
			}
		}catch(Exception e){
			showListView(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理排序结果、行情更新及定时刷新消息
	 */
	public Handler mHandler = new Handler(){
		// Each message 0 or 1 consumes exactly one queued entry, oldest first, so one message must
		// be posted per queued item.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch(msg.what)
			{
				
				case 0:
				{
					if(codeList.size()>0){
						_refreshCodeList(codeList.get(0));
						codeList.remove(0);
					}
					
					break;
				}
				case 1:
				{
					if (quoteQueueList.size() > 0) {
						_refresh(quoteQueueList.get(0));
						quoteQueueList.remove(0);
					}
					break;
				}
				case 201:
				{
					sendRequest(pageIndex, "1");
					break;
				}

			}
		}
	};
	
	/**
	 * The old quote subscription is removed while codes still holds the old list; replacing codes
	 * first would unsubscribe the new codes instead. A null result ends the page change and
	 * reveals the list.
	 */
	private void _refreshCodeList(Vector<String> result) {
		//if quote controller ready
		if(ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null ){
			if(result != null){
				// 1. clear all data in result map
				resultMap.clear();
				// 2. init data
				for (String code_sort : result) {
					// A blank DataStruct per code lets getView find an entry for every row before
					// any quote arrives.
					resultMap.put(code_sort, new DataStruct());
				}
				// 3. remove previous quote request
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
				// 4.send new request
				codes = result;
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, this.requestType);
			}else{
				this.showListView(true);
				this.isChangingPage = false;
			}
		}else{
			this.showListView(true);
		}
	}
	
	/**
	 * Quotes for codes not in resultMap, such as late updates for an earlier list, are skipped.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			String code = qs.getCode();
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			if (this.resultMap.containsKey(code)) {
				DataStruct ds = resultMap.get(code);
				ds.setCode(code);
				// Traditional Chinese uses field 2 and simplified uses 3, both falling back to 4;
				// English uses 4 falling back to 2, and a null pair gives "".
				if (fieldValueMap.containsKey("2")&& ConnectionTool.checkLan("tc")) {
					ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4") == null ? "": (String) fieldValueMap.get("4")): (String) fieldValueMap.get("2"));
				}
				if (fieldValueMap.containsKey("3")&& ConnectionTool.checkLan("sc")) {
					ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4") == null ? "": (String) fieldValueMap.get("4")): (String) fieldValueMap.get("3"));
				}
				if (fieldValueMap.containsKey("4")&& ConnectionTool.checkLan("en")) {
					ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("2") == null ? "": (String) fieldValueMap.get("2")): (String) fieldValueMap.get("4"));
				}
				if(fieldValueMap.containsKey("34")){
					ds.setNominal(fieldValueMap.get("34") == null ?"":StockFormatter.formatnormal(String.valueOf(((Double) fieldValueMap.get("34")))));
				}
				if(fieldValueMap.containsKey("36")){
					// A positive change gets a leading plus sign; every non-null value ends in a
					// percent sign, which getView strips again before parsing.
					ds.setChange_per(fieldValueMap.get("36") == null ?"":
								(((Double)fieldValueMap.get("36")) > 0 ?
										"+"+ StockFormatter.format3decimals(3, ((Double) fieldValueMap.get("36")))+"%":
										StockFormatter.format3decimals(3, ((Double) fieldValueMap.get("36")))+"%"));
				}
				if(fieldValueMap.containsKey("37")){
					// Turnover arrives as a Long, while price and change arrive as Doubles.
					ds.setTurnover(fieldValueMap.get("37") == null?"":
						StringUtil.bigNumVolumeFormatEx1((Long)(fieldValueMap.get("37"))));
				}
			}
		}
		// A hidden list means a request was pending, so this batch reveals it; after a tab change
		// the adapter is rebuilt, otherwise only redrawn.
		if (market_top_listview.getVisibility() == View.GONE) {
			if (this.isChangingPage) {
				this.isChangingPage = false;
				this.myAdapter = new MyAdapter();
				market_top_listview.setAdapter(this.myAdapter);
			} else
				this.myAdapter.notifyDataSetChanged();
			
			this.showListView(true);
		} else {
			this.myAdapter.notifyDataSetChanged();
		}

	}
		
	private void showListView(boolean f) {
		if (f) {
			this.fullscreen_loading_style.setVisibility(View.GONE);
			market_top_listview.setVisibility(ListView.VISIBLE);
		} else {
			market_top_listview.setVisibility(View.GONE);
			this.fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
	
		public MyAdapter() {
			this.mInflater = LayoutInflater.from(Market_Top20Stk_SS.this);
		}
		
		public int getCount() {
			// Row count follows codes, so the new list shows at once with blank cells until quotes
			// fill them.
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
				convertView = mInflater.inflate(R.layout.market_top20stk_list, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.market_top_list_code);
				holder.nominal = (TextView) convertView.findViewById(R.id.market_top_list_nominal);
				holder.name = (TextView) convertView.findViewById(R.id.market_top_list_name);
				holder.turnover = (TextView) convertView.findViewById(R.id.market_top_list_turnover);
				holder.updown = (ImageView)convertView.findViewById(R.id.market_top_updown);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			String current_code = codes.get(position);
			DataStruct ds = resultMap.get(current_code);
			
			holder.code.setWidth(sreemWidth*1/6);
			holder.code.setText(StockFormatter.formatCode(current_code));
			
			holder.nominal.setWidth(sreemWidth*1/6);
			holder.nominal.setText(ds.getNominal());
			
			holder.name.setWidth((int)(sreemWidth*2.3/6));
			holder.name.setText(ds.getName());
			
			holder.turnover.setWidth((int)(sreemWidth*1.2/6));
			// Turnover is shown on page 0, and the change percentage on the gainers and losers
			// pages.
			if(Market_Top20Stk_SS.this.pageIndex == 0){//成交额
				holder.turnover.setText(ds.getTurnover());		
			}else{
				holder.turnover.setText(ds.getChange_per());	
			}
			//上升/下降 颜色
			if(ds.getChange_per() == null || ds.getChange_per().equals("")){
				holder.nominal.setTextColor(getResources().getColor(R.color.black));
				holder.updown.setVisibility(View.INVISIBLE);
			}else{
				// "+1.5%" parses to 1.5; the returned array holds text colour, arrow drawable and
				// arrow visibility.
				int[] iarray = ColorArrowUtil.getCurrentColorArrowInt(Market_Top20Stk_SS.this, Double.parseDouble(ds.getChange_per().replace("%", "")),R.color.black);
				holder.nominal.setTextColor(iarray[0]);
				holder.updown.setImageResource(iarray[1]);
				holder.updown.setVisibility(iarray[2]);					
			}	
			return convertView;
		}
		
	
		private class ViewHolder {
			TextView code;
			TextView name;
			TextView nominal;
			TextView turnover;
			ImageView updown;
		}		
	}	
	
	/**
	 * Every field starts as "", so values not yet received show blank and getView's empty change
	 * check hides the arrow.
	 */
	class DataStruct{
		String code = "";
		String nominal  = "";
		String change_per = "";
		String turnover = "";
		String name = "";
		
		public DataStruct(){};
		public DataStruct(String code,String nominal,String change_per,String turnover,String name){
			this.code = code;
			this.name = name;
			this.nominal = nominal;
			this.change_per = change_per;
			this.turnover = turnover;
		}

		private String getNominal() {
			return nominal;
		}

		private void setNominal(String nominal) {
			this.nominal = nominal;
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

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		private String getCode() {
			return code;
		}

		private void setCode(String code) {
			this.code = code;
		}		
	}
	/**
	 *  返回时更新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the processor so processor callbacks reach the screen now
		// showing.
		ProcessorController.activity = this;
		// The refresh button is shown only in manual mode "0".
		refresh.setVisibility(View.GONE);
		if(ConnectionTool.updateType.equals("1")){
			this.requestType = "2";
			sendRequest(pageIndex, "2");
		}else if(ConnectionTool.updateType.equals("0")){
			refresh.setVisibility(View.VISIBLE);
			sendRequest(pageIndex, "1");
		}else if(ConnectionTool.updateType.equals("2")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000L);
		}else if(ConnectionTool.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000L);
		}

	}
	
	/**
	 * 隐藏窗口时注销
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Push mode drops its subscriptions and polling modes stop their timer; manual mode has
		// neither to undo. The loading view is hidden in every mode.
		if(ConnectionTool.updateType.equals("1")){
			removeRequest();
		}else if(ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3")){
			destoryTimer();
		}
		this.fullscreen_loading_style.setVisibility(View.GONE);
	}
}
