/*
 * Shows one stock's quote screen: bid, ask and nominal price, change figures, and two lists of
 * broker codes and names for each bid and ask spread level. onResume registers the activity with
 * ProcessorController and subscribes code "1" for six field IDs through ConnectionTool's TCP
 * sender, and onPause unsubscribes. mHandler takes the oldest QuoteQueue from the static
 * quoteQueueList and passes it to _refresh, which updates the text views and rebuilds both
 * sectioned adapters. Broker codes for each level are cached in brokerMap_bid and brokerMap_ask,
 * so they carry across updates.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.BrokerStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Quote_Broker extends Activity{
	SectionedAdapterImpl adapter_bid;
	SectionedAdapterImpl adapter_ask;
	TextView ask;
	TextView bid;
	TextView nominal;
	TextView change;
	TextView change_per;
	ListView quote_broker_queuebid;
	ListView quote_broker_queueask;
	ArrayAdapter<String> arrayAdapter;
	ImageView arrow_img;

	String _code="1";
	List<String> _codes = new ArrayList<String>();

	/**
	 * Created empty in each onCreate and shared statically; mHandler drains it from the front, one
	 * entry per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	String[] fid;
	List<String> fieldIDs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.quote_broker);

		ask = (TextView) findViewById(R.id.ask);
		bid = (TextView) findViewById(R.id.bid);
		nominal = (TextView) findViewById(R.id.nominal);
		change = (TextView) findViewById(R.id.updown);
		change_per = (TextView) findViewById(R.id.updown_num);
		arrow_img=(ImageView)findViewById(R.id.arrow_img);

		
		quote_broker_queuebid = (ListView) findViewById(R.id.quote_broker_queuebid);
		quote_broker_queueask = (ListView) findViewById(R.id.quote_broker_queueask);		
		quote_broker_queuebid.setDivider(null);
		quote_broker_queueask.setDivider(null);
		
		
		// These are the field IDs _refresh reads: 53 bid, 52 ask, 34 nominal, 36 percent change,
		// 40 change, 83 broker map.
		fid = new String[] { "53", "52", "34", "36", "40", "83" };

		initFields();		
		quoteQueueList = new ArrayList<QuoteQueue>();
		adapter_bid = new SectionedAdapterImpl(Quote_Broker.this, getResources().getColor(R.color.bid));
		adapter_ask = new SectionedAdapterImpl(Quote_Broker.this, getResources().getColor(R.color.ask));
		ConnectionTool.init(this);
		super.onCreate(savedInstanceState);

	}


	/**
	 * An empty code returns before anything is sent. Every code in _codes is removed before the
	 * new one is added, and _codes keeps every code sent, repeats included, so each later remove
	 * command carries that whole list.
	 */
	private void sendRequest(String code) {	
		if(code.equals(""))
			return;
		List<String> codes = new ArrayList<String>();
		codes.add(code);
		ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, "2");
		_code = code;
		
		this._codes.add(this._code);		
		
		ConnectionTool.searching_code =code;
		
	}


	/**
	 * Each null check skips the send quietly, and any exception is printed and swallowed so
	 * onPause still finishes.
	 */
	private void removeRequest() {
		try {
			if (ConnectionTool.tcpConnectController != null) {
				if (ConnectionTool.tcpConnectController.getTCPSender() != null) {
					ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void _refresh(QuoteQueue quoteQueue) {
		// This cast needs the grandparent activity to be a ScrollableTabActivity; any other type
		// throws ClassCastException.
		ScrollableTabActivity scrollableTabActivity = (ScrollableTabActivity)getParent().getParent();
		scrollableTabActivity.hideByChgStock(_code);
		
		List<QuoteStruct> list = quoteQueue.getQueue();
		adapter_bid.removeAll();
		adapter_ask.removeAll();
		
		
		for (QuoteStruct qs : list) {
			
			// Entries for other stock codes are skipped, so only the currently requested code
			// updates the screen.
			if(!qs.getCode().equals(this._code)){
				continue;
			}
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
		
			
			// Nominal colour follows field 40: a zero or null change gives black with the arrow
			// hidden, a negative change gives green with a down arrow, and a positive change gives
			// red with an up arrow.
			if(fieldValueMap.containsKey("34")){
				nominal.setText(fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf((Double) fieldValueMap.get("34"))));
				if(fieldValueMap.get("40")!=null){
					if(((Double) fieldValueMap.get("40"))==0D){
						nominal.setTextColor(Color.BLACK);
						arrow_img.setVisibility(View.INVISIBLE);
					}
					else{
						arrow_img.setVisibility(View.VISIBLE);
						
						// The sign is tested on the string form, so -0.5 becomes "-0.5" and takes
						// the green, down-arrow branch.
						if (String.valueOf((Double) fieldValueMap.get("40")).indexOf("-")>-1){
							nominal.setTextColor(0xff409a3c);
							arrow_img.setBackgroundResource(R.drawable.arrow_down_big_1);
						}
						else{
							nominal.setTextColor(0xffec2227);
							arrow_img.setBackgroundResource(R.drawable.arrow_up_big_1);
						}
					}
				}
				else{
					nominal.setTextColor(Color.BLACK);
					arrow_img.setVisibility(View.INVISIBLE);
				}				
			}

			if(fieldValueMap.containsKey("36")){
				// A value of 1.25 is shown as "(1.25%)", and a null value as "(%)".
				change.setText("(" + (fieldValueMap.get("36")==null?"":String.valueOf((Double) fieldValueMap.get("36"))) + "%)");
			}

			if(fieldValueMap.containsKey("40")){
				change_per.setText("(" + (fieldValueMap.get("40")==null?"":String.valueOf((Double) fieldValueMap.get("40"))) + ")");
			}

			if(fieldValueMap.containsKey("53")){
				bid.setText(fieldValueMap.get("53")==null?"":StockFormatter.formatnormal(String.valueOf((Double) fieldValueMap.get("53"))));
			}


			if(fieldValueMap.containsKey("52")){
				ask.setText(fieldValueMap.get("52")==null?"":StockFormatter.formatnormal(String.valueOf((Double) fieldValueMap.get("52"))));
			
			}
	
			// A null or non-BrokerMap value skips only the broker lists for this entry, because
			// every text field has already been set above.
			if(fieldValueMap.containsKey("83")){
				
				BrokerMap brokerMap = null;
				if(fieldValueMap.get("83")!=null){
					if(!(fieldValueMap.get("83") instanceof BrokerMap)){
						continue;
					}
					brokerMap = (BrokerMap) fieldValueMap.get("83");
				}
				else{
					continue;
				}
				
				
				// Levels missing from this update keep the broker lists cached from earlier
				// updates.
				updateLocalMap(brokerMap);				
				
				int asklim = brokerMap.getAskLim();
				int bidlim = brokerMap.getBidLim();
				
				String[] tempArray;
				
				// Each level i becomes a section captioned "-iS", such as "-0S" or "-1S", and a
				// level with no cached list shows one blank row. Ask sections use "+iS".
				for (int i = 0; i < bidlim; i++) {
					if(brokerMap_bid.get(i)!=null){
						tempArray = formatArrayForNames(brokerMap_bid.get(i));
					}
					else
						{
						tempArray = new String[]{" "};
					}
					adapter_bid.addSection("-"+i+"S", new ArrayAdapter<String>(Quote_Broker.this, R.layout.quote_broker_text, tempArray));
				}
				for (int i = 0; i < asklim; i++) {
					if(brokerMap_ask.get(i)!=null){
						tempArray = formatArrayForNames(brokerMap_ask.get(i));
					}
					else
						{
						tempArray = new String[]{" "};
					}
					adapter_ask.addSection("+"+i+"S", new ArrayAdapter<String>(Quote_Broker.this, R.layout.quote_broker_text, tempArray));
				}

				
				// The adapter is attached on the first update only; later updates just notify it
				// of the rebuilt sections.
				if(quote_broker_queuebid.getAdapter()==null){
					quote_broker_queuebid.setAdapter(adapter_bid);	
				}
				else{
					adapter_bid.notifyDataSetChanged();
				}
				
				if(quote_broker_queueask.getAdapter()==null){
					quote_broker_queueask.setAdapter(adapter_ask);	
				}
				else{
					adapter_ask.notifyDataSetChanged();
				}
			}				
		}
	}


	// Stores the bid and ask broker lists of each spread level received from the server
	private void updateLocalMap(BrokerMap brokerMap) {
		
		String[] tempBidColl;
		String[] tempAskColl;
		
		// Both maps start null and are created on the first call. put replaces any earlier list
		// stored for the same level.
		if(brokerMap_bid == null){
			brokerMap_bid = new HashMap<Integer,String[]>();
		}
		if(brokerMap_ask == null){
			brokerMap_ask = new HashMap<Integer,String[]>();
		}
		for (int key : brokerMap.getMap().keySet()) {
			tempBidColl=((BrokerStruct) brokerMap.getMap().get(key)).getBidBrokers();
			tempAskColl=((BrokerStruct) brokerMap.getMap().get(key)).getAskBrokers();
			brokerMap_bid.put(key, tempBidColl);
			brokerMap_ask.put(key, tempAskColl);
		}
	}


	/**
	 * Built with the looper of the thread that constructs the activity. With an empty list, a
	 * message does nothing.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (quoteQueueList.size() > 0) {
				_refresh(quoteQueueList.get(0));
				quoteQueueList.remove(0);
			}
		}
	};

	/**
	 * Colours the background of each section header with the bid or ask colour given to the
	 * constructor.
	 */
	class SectionedAdapterImpl extends SectionedAdapter {
		int color;

		public SectionedAdapterImpl(Context context, int color) {
			layoutInflater = LayoutInflater.from(context);
			this.color = color;

		}


		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			// A recycled view is reused as a TextView; otherwise a new one is inflated from
			// quote_broker_text.
			TextView result = (TextView) convertView;

			if (convertView == null) {
				result = (TextView) Quote_Broker.this.getLayoutInflater().inflate(R.layout.quote_broker_text, null);
			}

			result.setBackgroundColor(color);
			result.setText(caption);

			return (result);

		}
	}	

	// Appends the broker name to each broker code, preferring the Chinese name
	private String[] formatArrayForNames(String[] p){
		String temp;
		p = p.clone();
		for (int i = 0; i < p.length; i++) {
			BrokerSrchStruct bssTemp =ConnectionTool.brokerNamesMap.get(p[i]); 
			
			// A null or empty traditional Chinese name falls back to the English name, so a code
			// "1234" whose only name is the English "X" becomes "1234 X".
			temp =  bssTemp==null?"":
				(bssTemp.getTcName()==null||bssTemp.getTcName().equals("")?bssTemp.getEngName():bssTemp.getTcName());
			// This appends to a copy, so the caller's stored codes stay as received. A code with
			// no entry in brokerNamesMap gets only a trailing space.
			p[i]+=" " + temp;
		}
		return p;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is registered before the request is sent.
		ProcessorController.activity = this;
		sendRequest("1");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends a remove command for every code in _codes.
		removeRequest();
	}

	/**
	 * Copies fid into fieldIDs and must run after fid is set and before any request. A second call
	 * would append the same IDs again.
	 */
	private void initFields() {
		for (int i = 0; i < fid.length; i++) {
			fieldIDs.add(fid[i]);
		}
	}

	/**
	 * Maps each spread level index to the broker codes last received for it.
	 */
	Map<Integer,String[]> brokerMap_bid;
	Map<Integer,String[]> brokerMap_ask;
}
