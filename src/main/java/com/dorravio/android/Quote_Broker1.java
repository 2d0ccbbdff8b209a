/*
 * Shows one stock's live quote and its broker queues for bid and ask, and can open a buy or sell
 * ticket at the shown price. sendRequest drops the current subscription, clears the screen and
 * subscribes to the new code. Updates arrive as QuoteQueue entries in the static quoteQueueList,
 * and each non-201 message to mHandler applies the head entry through _refresh. _refresh copies
 * price fields into the text views and rebuilds both queue lists through updateLocalMap,
 * update_list and formatArrayForNames. onResume and onPause subscribe and unsubscribe depending on
 * ConnectionTool.updateType.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Quote_Broker1 extends Activity{

	/**
	 * Code of the stock being shown; sendRequest replaces it only after the new subscription is
	 * sent, and _refresh ignores quote entries for any other code.
	 */
	String _code = "1";
	/**
	 * Holds exactly the current code, so the next remove command targets what was last subscribed.
	 */
	List<String> _codes = new ArrayList<String>();
	ListView quote_broker_queueask;
	ListView quote_broker_queuebid;
	TextView ask;
	TextView bid;
	TextView nominal;
	TextView change_per;
	TextView change;
	ImageView arrow_img;
	/**
	 * Broker rows per price level, keyed by level number; kept between updates until sendRequest
	 * clears them, so a later update only overwrites the levels it carries.
	 */
	Map<Integer, String[]>brokerMap_bid;
	Map<Integer, String[]>brokerMap_ask;
	List<String>list_bid;
	List<String>list_ask;
	SectionedAdapter1 adapter_bid;
    SectionedAdapter1 adapter_ask;
	ArrayAdapter<String>arrayAdapter;
	/**
	 * Public and static; this class only reads and removes its head, one entry per handler
	 * message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	List<String>fieldIDs=new ArrayList<String>();
	ImageView image_bid;
	ImageView image_ask;

	String fid[];
	/**
	 * Caps the queue list, but the check in update_list runs before each level, so a list can end
	 * up longer than this by one level's rows.
	 */
	final int MAX_QUEUE_LINE = 40;
	String stockSpreadType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_broker);

		ask = (TextView)findViewById(R.id.ask);
		bid = (TextView)findViewById(R.id.bid);
		nominal = (TextView)findViewById(R.id.nominal);
		change_per = (TextView)findViewById(R.id.updown);
		change = (TextView)findViewById(R.id.updown_num);
		arrow_img = (ImageView)findViewById(R.id.arrow_img);
		quote_broker_queuebid=(ListView)findViewById(R.id.quote_broker_queuebid);
		quote_broker_queueask=(ListView)findViewById(R.id.quote_broker_queueask);

		quote_broker_queuebid.setDivider(null);
		quote_broker_queueask.setDivider(null);

		// Field IDs requested for the stock; they must be set before initFields copies them into
		// fieldIDs.
		fid = new String[] {"2", "3", "4", "53", "52", "34", "36", "40","83", "201", "84", "85"};
		initFields();
		quoteQueueList = new ArrayList<QuoteQueue>();
		list_bid = new ArrayList<String>();
		list_ask = new ArrayList<String>();
		adapter_bid = new SectionedAdapter1(this,list_bid,getResources().getColor(R.color.Broker_RankNumOfBid_Text));
		adapter_ask = new SectionedAdapter1(this,list_ask,getResources().getColor(R.color.Broker_RankNumOfAsk_Text));
		quote_broker_queuebid.setAdapter(adapter_bid);
		quote_broker_queueask.setAdapter(adapter_ask);
		/********************************************for trade*****************************************************/
		image_bid = (ImageView)findViewById(R.id.image_bid);
		image_ask = (ImageView)findViewById(R.id.image_ask);
		// With trading enabled the images become buy and sell buttons; otherwise they are only
		// labels.
		if (ConnectionTool.isContainTrade){
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);
			image_bid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing opens until a code is set and a bid price has been shown.
					if (_code.equals("")||bid.getText().equals(""))
						return;
					try {
						double bidPrice = Double.parseDouble(bid.getText().toString());
						Intent intent = new Intent();
						intent.setClass(getParent(), BidAskTicket.class);
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", _code);
						bundle.putString("BID_ASK", "B");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", bidPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
					} catch (NumberFormatException e) {
						Log.e("Quote","NumberFormatException, when click image_bid. _code="+_code+", bid price ="+bid.getText());
					}
				}
			});
			image_ask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_code.equals("")||ask.getText().equals(""))
						return;
					try {
						double askPrice = Double.parseDouble(ask.getText().toString());
						Intent intent = new Intent();
						intent.setClass(getParent(), BidAskTicket.class);
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", _code);
						// Same ticket as the bid button, but for the ask side and at the shown ask
						// price.
						bundle.putString("BID_ASK", "A");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", askPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putString("ORDER_ACTION", "N");
						intent.putExtras(bundle);
						((ScrollableTabActivity)getParent().getParent()).showPopupWindow(intent);
					} catch (NumberFormatException e) {
						Log.e("Quote","NumberFormatException, when click image_ask. _code="+_code+", ask price ="+ask.getText());
					}
				}
			});
		}else{
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}
	}
	/**
	 * An empty code does nothing, and a missing network only reports error 1. Otherwise the order
	 * matters: the old subscription is removed while _codes still names it, the screen is cleared,
	 * pending handler work for the old stock is dropped, and only then is the new code subscribed
	 * and recorded.
	 */
	public void sendRequest(String code,String requestType){
		if(!code.equals("")){
			if(!ConnectionTool.checkNetwork()) {
				ProcessorController.processorNetError(1);
		    }else{
					
			if(ConnectionTool.bm!=null)
				ConnectionTool.bm = new BrokerMap();
			List<String> codes = new ArrayList<String>();
			codes.add(code); 
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);	
			clearAll();
			// Drops queued refreshes and any pending 201 message, so no stale update for the
			// previous stock reaches the cleared views.
			mHandler.removeCallbacksAndMessages(null);
			brokerMap_bid = null;
			brokerMap_ask = null;
			
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs,requestType);
			_code = code;
			_codes.clear();
			_codes.add(_code);
		    }
		}
	}

	/**
	 * Any exception from sending the remove command is printed and swallowed.
	 */
	public void removeRequest(){
		try {
			if (ConnectionTool.tcpConnectController!=null && ConnectionTool.tcpConnectController.getTCPSender()!=null)
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The queue lists stay hidden until _refresh receives the first update.
	 */
	private void clearAll(){
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		change.setText("");
		change_per.setText("");
		ask.setText("");
		bid.setText("");
		quote_broker_queuebid.setVisibility(View.GONE);
		quote_broker_queueask.setVisibility(View.GONE);
	}

	/**
	 * Each field is applied only when its key is in the update, so a partial update leaves the
	 * other views as they were. A key that is present but null blanks its view.
	 */
	private void _refresh(QuoteQueue quoteQueue) {

		((ScrollableTabActivity) getParent().getParent()).hideByChgStock(_code);

		quote_broker_queuebid.setVisibility(View.VISIBLE);
		quote_broker_queueask.setVisibility(View.VISIBLE);
		List<QuoteStruct> list = quoteQueue.getQueue();
		for(QuoteStruct qs:list){
			if(qs.getCode().equals(_code)){
				Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			
				if(fieldValueMap.containsKey("34")){
					// Key 34 fills the nominal view; its colour and arrow are chosen from the key
					// 40 value.
					nominal.setText(fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("34"))));
			        int []result = ColorArrowUtil.getCurrentColorArrowInt(this, fieldValueMap.get("40"), R.color.black);
			        nominal.setTextColor(result[0]);
			        arrow_img.setBackgroundResource(result[1]);
			        arrow_img.setVisibility(result[2]);
				}
				if(fieldValueMap.containsKey("36"))
					change_per.setText(fieldValueMap.get("36")==null?"":("("+StockFormatter.format3decimals(3,(Double)fieldValueMap.get("36"))+"%)"));
				// A positive key 40 value gets a leading "+", e.g. 0.5 becomes "+" followed by
				// format3decimals(3, 0.5); zero and negative values get no added sign.
				if(fieldValueMap.containsKey("40"))
					change.setText(fieldValueMap.get("40")==null?"":(((Double)fieldValueMap.get("40"))>0?("+"+StockFormatter.format3decimals(3,(Double)fieldValueMap.get("40"))):(StockFormatter.format3decimals(3,(Double)fieldValueMap.get("40")))));
				if(fieldValueMap.containsKey("53"))
					bid.setText(fieldValueMap.get("53")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("53"))));
				if(fieldValueMap.containsKey("52"))	
					ask.setText(fieldValueMap.get("52")==null?"":StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("52"))));
				// Kept for update_list, which passes it to getSpreadPrice to work out each level's
				// price.
				if(fieldValueMap.containsKey("201")){
					
					stockSpreadType = fieldValueMap.get("201")==null?"":(String) fieldValueMap.get("201");
				}
				// Both lists are cleared even when the value is null or not a BrokerMap, so the
				// queues then show empty.
				if(fieldValueMap.containsKey("83")){
					
					list_bid.clear();
					list_ask.clear();
					if(fieldValueMap.get("83")!=null&&fieldValueMap.get("83") instanceof BrokerMap ){
						BrokerMap brokerMap = (BrokerMap)fieldValueMap.get("83");
						updateLocalMap(brokerMap);
					}
					adapter_bid.notifyDataSetChanged();
					adapter_ask.notifyDataSetChanged();
					
				}

				try {
					// The stock's name, volume and spread type plus one are stored only when keys
					// 84, 2 and 201 all arrived; a non-numeric code, volume or spread type is
					// logged and skipped.
					if(fieldValueMap.containsKey("84")&&fieldValueMap.containsKey("2")&&fieldValueMap.containsKey("201")){
						String volume = fieldValueMap.get("84")==null?"":String.valueOf(((Long)fieldValueMap.get("84")));
						Util.updateStockInfo(Integer.parseInt(_code), CodeNameProcess.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")), 0.0, Integer.parseInt(volume), Integer.parseInt((String)fieldValueMap.get("201"))+1,(String)fieldValueMap.get("85"));
					}
				} catch (NumberFormatException e) {
					Log.e(getClass().getName(), "Code error");
				}

				if(ConnectionTool.updateType.equals("0")&&((QuoteMain_Flip)getParent()).isPressed)
					((QuoteMain_Flip)getParent()).isPressed = false;
				
			}
		}
	}

	/**
	 * Merges the update into the per-level maps, then rebuilds both lists. The base price is the
	 * bid or ask now shown on screen, or 0.0 if it is blank, so _refresh must set those views
	 * first.
	 */
	private void updateLocalMap(BrokerMap map) {
		String[] bidBrokers,askBrokers;
		if(brokerMap_bid==null)
			brokerMap_bid = new HashMap<Integer, String[]>();
		if(brokerMap_ask==null)
			brokerMap_ask = new HashMap<Integer, String[]>();
		for (int i : map.getMap().keySet()) {
			
			if(map.getMap().get(i).getBidBrokers()==null)
				bidBrokers=null;
			else
				bidBrokers = formatArrayForNames(map.getMap().get(i).getBidBrokers());
			if(map.getMap().get(i).getAskBrokers()==null)
					askBrokers=null;
				else
					askBrokers = formatArrayForNames(map.getMap().get(i).getAskBrokers());
			brokerMap_bid.put(i, bidBrokers);
			brokerMap_ask.put(i, askBrokers);
		}
		int asklim =  map.getAskLim();
		int bidlim = map.getBidLim();
		update_list(brokerMap_bid,list_bid,bidlim,"-",bid.getText()!=null&&!bid.getText().equals("")?Double.valueOf(bid.getText().toString()):0.0);
		update_list(brokerMap_ask,list_ask,asklim,"+",ask.getText()!=null&&!ask.getText().equals("")?Double.valueOf(ask.getText().toString()):0.0);

	}

	/**
	 * Level 0 gets its broker rows with no header. Each level i from 1 to lim gets a header first,
	 * e.g. bid level 2 becomes "-2s  " plus the spread price two steps below the bid, plus
	 * "|titleTag". A level with no brokers gets a single-space row instead.
	 */
	private void update_list(Map<Integer, String[]> mapTmp,List<String> list,int lim,String sign,Double price){
		for (int i = 0; i <= lim; i++) {
			if(list.size()>MAX_QUEUE_LINE){
				break;
			}
			if(mapTmp.get(i)!=null){
				if(i==0)
					list.addAll(Arrays.asList(mapTmp.get(i)));
				else{
					String _price=ConnectionTool.getSpreadPrice(stockSpreadType, price, sign.equals("-")?-i:i);
					// A null spread price leaves the header with no price.
					if(_price==null)_price="";
					list.add(sign+i+"s  "+_price+"|titleTag");
					list.addAll(Arrays.asList(mapTmp.get(i)));
				}
			}else{
				if(i==0)
					list.add(" "); 
				else{
					String _price=ConnectionTool.getSpreadPrice(stockSpreadType, price, sign.equals("-")?-i:i);
					if(_price==null)_price="";
					list.add(sign+i+"s  "+_price+"|titleTag");
					list.add(" "); 
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the grandparent activity rather than being handled here.
		return getParent().getParent().onKeyDown(keyCode, event);
	}

	/**
	 * Message 201 resubscribes to ConnectionTool.searching_code. Any other message with queued
	 * updates posts a runnable that applies and removes the head entry, so each message handles at
	 * most one entry.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 201){
				sendRequest(ConnectionTool.searching_code,"1");
			}
			else if(quoteQueueList.size()>0){
				Log.e("Handler quoteQueueList",quoteQueueList.size()+" $");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						_refresh(quoteQueueList.get(0));
						quoteQueueList.remove(0);
					}
				};
				mHandler.post(r);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Update type "1" subscribes with request type "2"; any other type uses "1".
		if(ConnectionTool.updateType.equals("1"))
		sendRequest(ConnectionTool.searching_code,"2");
		else
			sendRequest(ConnectionTool.searching_code,"1");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only update type "1" unsubscribes when the screen is paused.
		if(ConnectionTool.updateType.equals("1"))
		removeRequest();
	}
	/**
	 * Rewrites the given array in place and returns it. Numeric codes are padded to four digits,
	 * e.g. "12" becomes "0012"; other codes stay as they are. The name follows the language
	 * setting and falls back to the English name when the chosen one is empty.
	 */
	private String[] formatArrayForNames(String[] array){
		String name = "";
		for(int i= 0;i<array.length;i++){
			String bcd = array[i];
			name = "";
			try {
				bcd = String.format("%04d", Integer.parseInt(bcd));
			} catch (Exception e) {
				
			}
			BrokerSrchStruct bssTemp = ConnectionTool.brokerNamesMap.get(bcd);
			if(bssTemp!=null){
				if(ConnectionTool.checkLan("tc")){
					name=bssTemp.getTcName();
				}else if(ConnectionTool.checkLan("sc")){
					name=bssTemp.getScName();
				}else{
					name=bssTemp.getEngName();
				}
				// name is reset for each element. A code with no entry in the map is shown with
				// no name.
				if(name==null || name.equals(""))
					name = bssTemp.getEngName();
			}
			
			array[i] =  bcd+" "+name;
		}
		return array;
	}
	private void initFields(){
    for(int i=0;i<fid.length;i++)
    	 fieldIDs.add(fid[i]);
    }
    

}
