/*
 * Shows a live depth view for one stock: price, change, best bid and ask, one bid/ask summary row
 * and the five newest trades, with buttons that open an order ticket. When the fragment becomes
 * visible, message 201 reaches _refreshUI, which calls getData; getData clears the screen, records
 * curCode and sends the request on a background thread. Pushed data arrives in _refresh and is
 * turned into a map of display strings on MQS.refreshExecutorService. The worker waits for
 * isPrepared and then posts REFRESH, so setValue only touches views after initViews has run.
 * askMap is written by the worker and read by the list adapter on the UI thread.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.AskBidAdapter2;
import com.talrotia.android.adapter.LastTransAdapter2;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteQueueAShareBmpFrag extends RefreshContentFragment implements View.OnClickListener{
	private View view; // 根view
	private LayoutInflater mInflater;
	private LinearLayout askbid_title, lasttrans_title,Temptable4; //价格青灯表标题,交易表标题，table4
	private ListView part1ListView, part2ListView; //价格青灯表，交易表

	
	private AskBidAdapter2 askbidadapter;
	private LastTransAdapter2 lastTransadapter;
	
	private RelativeLayout below5lines;

	private ImageView arrow_img,moreIv;
	private TextView moreTv;
	private TransTextView nominal, updown, updown_num,ask, bid;

	private TextView pecent3, pecent4, pecent5, pecent6, pecent7, pecent8; //价格表中具体值显示／隐藏
	/**
	 * Summary rows keyed by level, kept across pushes so each push only overwrites the fields it
	 * carries; emptied by clearAll when a new code is loaded.
	 */
	private Map<Integer, BidAskSummaryStruct> askMap = new HashMap<Integer, BidAskSummaryStruct>();
	private ImageView image_bid, image_ask;
	private int rowHeight;
	private String url;
	
	/**
	 * Result of the last sendQuoteRequestBmp call, assigned on getData's background thread;
	 * element 1 must be non-empty before the refresh time is shown.
	 */
	private String[] times;
	
	private View  dividend_line;
	
	/**
	 * Message code for a finished worker pass whose obj is the display map built by MyRunnable.
	 */
	private final int REFRESH = 1000;
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Parsing runs off the UI thread; the result comes back through mHandler as a REFRESH
		// message.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	private class MyRunnable implements Runnable{
		private List<DataStruct> dataStructList;
		public void setDataStructList(List<DataStruct> dataStructList){
			// Copies the list so later changes by the caller do not affect the worker's loop.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Collects display values from every matching quote in this push; later structs
			// overwrite keys set by earlier ones.
			HashMap<String,Object> map = new HashMap<String, Object>();
			for(DataStruct dataStruct:dataStructList){
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if(quoteQueue.size()>0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for(QuoteStruct qs:list){
							String returnCode = qs.getCode();
							// Codes are compared after formatCode, so differently formatted forms
							// of curCode still match; quotes for any other code are ignored.
							if (StockFormatter.formatCode(curCode).equals(StockFormatter.formatCode(returnCode))) {
								Map<String,Object> fieldValueMap = qs.getFieldValueMap();
								if (returnCode != null && !"".equals(returnCode))
									setReturnCodeData(returnCode,map,fieldValueMap);
							} 
						}
					}
				}
			}
			// Polls every 100 ms until onCreateView has finished, so the UI thread never gets a
			// map before the views exist.
			while (!isPrepared){
				try {
					Thread.currentThread().sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.obj = map;
			msg.what = REFRESH;
			mHandler.sendMessage(msg);
		}
	}
	
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH:
			// The refresh time is only updated when the user is not logged in and the request
			// returned a time in element 1.
			if (!MQS.isLoginOn && times!=null && !TextUtils.isEmpty(times[1]))
				AShareTool.setRefreshTime(times, QuoteBmpMainFM.updateTime,MQS.overall_resources.getString(com.dorravio.android.R.string.tip_submenu_refresh));
			setValue((HashMap<String,Object>)msg.obj);
			break;
		// Sent by setUserVisibleHint once the views are ready, so the request starts on the
		// handler thread.
		case 201:
			getData();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			isVisible = true;
			// Waits on a separate thread so that becoming visible before onCreateView completes
			// still loads data afterwards.
			new Thread() {
				public void run() {
					while (!isPrepared){
						try {
							sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(201);
				}
			}.start();
		} else
			isVisible = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		// Kept false while inflating so the waiting threads do not go ahead with half-built views.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_queue, null, false);
		initViews();
		isPrepared = true;
		return view;
	}

	/**
	 * Finds the views and sets up this variant of the shared quote_queue layout: the last-trade
	 * title, Temptable4 and the "more" controls are hidden, and the background's top margin is set
	 * to zero.
	 */
	private void initViews() {
		url = MQS.overall_resources.getString(R.string.ashare_quote_depth_trans);
		arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
		image_bid = (ImageView) view.findViewById(R.id.image_bid);
		image_ask = (ImageView) view.findViewById(R.id.image_ask);
		nominal = (TransTextView) view.findViewById(R.id.nominal);
		updown = (TransTextView) view.findViewById(R.id.updown);
		updown_num = (TransTextView) view.findViewById(R.id.updown_num);
		ask = (TransTextView) view.findViewById(R.id.ask);
		bid = (TransTextView) view.findViewById(R.id.bid);
		
		dividend_line = view.findViewById(R.id.dividend_line);
		dividend_line.setVisibility(View.VISIBLE);
		
		Temptable4 = (LinearLayout) view.findViewById(R.id.Temptable4);
		Temptable4.setVisibility(View.GONE);
		askbid_title = (LinearLayout) view.findViewById(R.id.ashare_askbid_title);
		askbid_title.setVisibility(View.VISIBLE);
		lasttrans_title = (LinearLayout) view.findViewById(R.id.ashare_lasttrans_title);
		lasttrans_title.setVisibility(View.GONE);
		below5lines = ((RelativeLayout) view.findViewById(R.id.below5lines));
		RelativeLayout.LayoutParams backgroundlp = (RelativeLayout.LayoutParams) view.findViewById(R.id.background).getLayoutParams();
		backgroundlp.topMargin=0;
		view.findViewById(R.id.background).setLayoutParams(backgroundlp);
		moreIv = (ImageView) view.findViewById(R.id.queue_moreimg);
		moreIv.setVisibility(View.GONE);
		moreTv = (TextView) view.findViewById(R.id.queue_more);
		moreTv.setVisibility(View.GONE);
		
		below5lines.setBackgroundColor(MQS.overall_resources.getColor(R.color.transparent));
		part1ListView = (ListView) view.findViewById(R.id.askbid_list);
		part2ListView = (ListView) view.findViewById(R.id.lasttrans_list);
		
		rowHeight = QuoteSSMainFM.RowHeightForQueuePage ;
		askbidadapter = new AskBidAdapter2(mInflater, rowHeight,5);
		lastTransadapter = new LastTransAdapter2(mInflater, rowHeight);
		part1ListView.setAdapter(askbidadapter);
		part2ListView.setAdapter(lastTransadapter);
		pecent3 = (TextView) view.findViewById(R.id.pecent3);
		pecent4 = (TextView) view.findViewById(R.id.pecent4);
		pecent5 = (TextView) view.findViewById(R.id.pecent5);
		pecent6 = (TextView) view.findViewById(R.id.pecent6);
		pecent7 = (TextView) view.findViewById(R.id.pecent7);
		pecent8 = (TextView) view.findViewById(R.id.pecent8);
		// Bid and ask buttons only respond to clicks when trading is available; otherwise they
		// show the disabled images and have no listener.
		if (MQS.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_bid);
			image_ask.setImageResource(R.drawable.btn_ask);
			image_bid.setOnClickListener(this);
			image_ask.setOnClickListener(this);
		
		} else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
			image_bid.setOnClickListener(null);
			image_ask.setOnClickListener(null);
		}
		
		RelativeLayout.LayoutParams b5lp = (RelativeLayout.LayoutParams) below5lines.getLayoutParams();
		// Puts the lower block below six rows, e.g. a rowHeight of 40 gives a top margin of 240.
		b5lp.topMargin = rowHeight * 6;
		below5lines.setLayoutParams(b5lp);
	}
	
	/**
	 * Resets every displayed value before a new code loads; clearing askMap stops the next summary
	 * from merging into the old stock's rows.
	 */
	private void clearAll() {
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
		askbidadapter.clear();
		askMap.clear();
		lastTransadapter.clear();
		pecent3.setVisibility(View.INVISIBLE);
		pecent4.setVisibility(View.INVISIBLE);
		pecent5.setVisibility(View.INVISIBLE);
		pecent6.setVisibility(View.INVISIBLE);
		pecent7.setText("");
		pecent8.setText("");
	}

	/**
	 * Runs on the UI thread and applies only the keys present, so a field missing from a push
	 * keeps its previous text.
	 */
	private void setValue(HashMap<String,Object> valueMap) {
		if(valueMap.containsKey("34"))
			nominal.setText(valueMap.get("34").toString());
		if(valueMap.containsKey("36")){
			updown.setText(valueMap.get("36").toString());			
		}
		if(valueMap.containsKey("40")){
			String text =valueMap.get("40").toString();
			updown_num.setText(text);
			// The returned array holds the text colour, the arrow background resource and the
			// arrow visibility, in that order, all worked out from the signed change text.
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, text);
			nominal.setTextColor(array[0]);
			arrow_img.setBackgroundResource(array[1]);
			arrow_img.setVisibility(array[2]);
		}
		if(valueMap.containsKey("53"))
			bid.setText(valueMap.get("53").toString());
		if(valueMap.containsKey("52"))
			ask.setText(valueMap.get("52").toString());
		// The value under 318 is only a marker; the rows themselves are already merged into askMap
		// by the worker.
		if(valueMap.containsKey("318")){
			askbidadapter.setMap(askMap);
		}
		// Applied after key 40, so the limit-up/down check has the final say over arrow_img.
		if(valueMap.containsKey("327"))
			AShareTool.checkLimitUpAndDown(valueMap.get("327").toString(), arrow_img);
		if(valueMap.containsKey("82S1")){
			lastTransadapter.setList((List<TransStruct>)valueMap.get("82S1"));
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private void setReturnCodeData(String returnCode,HashMap<String,Object> valueMap,Map<String,Object> fieldValueMap){
		if(fieldValueMap.containsKey("34")) 
			valueMap.put("34",null==fieldValueMap.get("34")?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
		if(fieldValueMap.containsKey("36")) 
			valueMap.put("36",null==fieldValueMap.get("36")?"":"("+((Double)fieldValueMap.get("36")>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()))+"%)");
		if(fieldValueMap.containsKey("40")) 
			valueMap.put("40",null==fieldValueMap.get("40")?"":(Double)fieldValueMap.get("40")>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()));
		if(fieldValueMap.containsKey("53")) 
			valueMap.put("53",null==fieldValueMap.get("53")?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53"))));
		if(fieldValueMap.containsKey("52")) 
			valueMap.put("52",null==fieldValueMap.get("52")?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52"))));
		if(fieldValueMap.containsKey("318")){
			Object bidask = fieldValueMap.get("318");
			if(bidask!=null && bidask instanceof BidAskSummaryMap){
				BidAskSummaryMap bidMap = (BidAskSummaryMap) bidask;
				// The loop only covers level 0, so only the first summary row is merged into
				// askMap.
				for( int i=0;i<1; i++) {
					if(bidMap.containKey(i)) {
						update(i, bidMap.getStruct(i));
					}
					// Set whenever a summary map arrives, even if it has no level 0, so setValue
					// passes askMap to the adapter again.
					valueMap.put("318", "");
				}				
			}
		}
		if(fieldValueMap.containsKey("82S1")){
			Object transQueueObj = fieldValueMap.get("82S1");
			if(transQueueObj!=null && transQueueObj instanceof TransQueueStruct){
				TransQueueStruct transQueueStruct = (TransQueueStruct) transQueueObj;
				if(transQueueStruct !=null && transQueueStruct.getTransQueueStruct()!=null){
					List<TransStruct> recordsList = new ArrayList<TransStruct>();
					Vector<TransStruct> list = transQueueStruct.getTransQueueStruct();
					if(list!=null){
						// newest five transactions, latest first
						int j=0;
						// Walks from the end of the vector; with 8 trades it takes indices 7 to 3,
						// and with fewer than five it takes them all.
						for(int i=list.size()-1;i>=0;i--){
							recordsList.add(list.get(i));
							j++;
							if(j==5)break;
						}
						valueMap.put("82S1", recordsList);
					}
				}
			}
		}
		if(fieldValueMap.containsKey("327")){
			if(fieldValueMap.get("327")!= null)
				valueMap.put("327",fieldValueMap.get("327").toString());
		}
	}
	
	/**
	 * Merges a pushed row into the stored one, copying only non-null fields so partial updates
	 * keep the other values. A level seen for the first time stores the pushed object itself, or
	 * an empty struct if it is null.
	 */
	private void update(int i, BidAskSummaryStruct struct){
		BidAskSummaryStruct struct1 = askMap.get(i);
		if ( struct1 != null ) {
			if ( struct.getAskNumber() != null ) struct1.setAskNumber( struct.getAskNumber() );
			if ( struct.getBidNumber() != null ) struct1.setBidNumber( struct.getBidNumber() );
			if ( struct.getAskPrice() != null ) struct1.setAskPrice( struct.getAskPrice() );
			if ( struct.getBidPrice() != null ) struct1.setBidPrice( struct.getBidPrice() );
			if ( struct.getAskVolume() != null ) struct1.setAskVolume( struct.getAskVolume() );
			if ( struct.getBidVolume() != null ) struct1.setBidVolume( struct.getBidVolume() );
		} else {
			askMap.put(i, struct==null?new BidAskSummaryStruct():struct );
		}
	}
	
	private String curCode="";
	
	
	public void getData(){
		// Taken from MQS.searchCode on the calling thread, before the request starts, so the
		// worker filters pushes against the new code.
		curCode = MQS.searchCode;
		clearAll();
		new Thread(){
			public void run(){
				// codes and fieldList are inherited state; they are reset on the request thread
				// before the field ids are mapped with reformToRealFieldID.
				codes.clear();
				codes.add(curCode);
				fieldList = new ArrayList<String>();
				fieldList.add("82S1");
				
				MQS.reformToRealFieldID(fieldList, false,codes);
				times = ConnectionTool.sendQuoteRequestBmp(url,curCode);
			}
		}.start();
	}
	
	
	/**
	 * Reuses an open ticket if there is one; on dismissal the main quote fragment is restored and
	 * the reference is dropped, so the next click builds a new ticket.
	 */
	public void openNewOrderWindow(View v,Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if ( chinaTicket == null ) {
			chinaTicket = new BidAskChinaTicketForQuoteFM(this);
		}
		chinaTicket.showPopupWindow(intent,this.getActivity());
		chinaTicket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				QuoteQuoteAShareBmpFrag.restoreMainFragment();
				chinaTicket = null;
			}
		});
	}
	/**
	 * Null whenever no order ticket is open.
	 */
	BidAskChinaTicketForQuoteFM chinaTicket;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.image_bid:
				// Needs a searched code and a displayed bid; if the text does not parse, the error
				// is logged and no ticket opens. A leading "SH." is removed from the code, so
				// "SH.123456" becomes "123456".
				if (!MQS.searchCode.equals("") && !bid.getText().equals("")) {
					try {
						double bidPrice = Double.parseDouble(bid.getText().toString().trim());
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.")?MQS.searchCode.replace("SH.", ""):MQS.searchCode);
						bundle.putString("BID_ASK","B");
						bundle.putBoolean("SET_NOMINAL_PRICE",false);
						bundle.putString("ALLOW_ACTION","C");
						bundle.putDouble("PRICE", bidPrice);
						bundle.putBoolean("FLOAT_WIN",true);
						bundle.putBoolean("RT_QUOTE",false);
						bundle.putString("ORDER_ACTION","N");
						bundle.putString("EXCHANGE_CODE","SH-A");
						openNewOrderWindow(getView(), bundle);
					} catch (NumberFormatException e) {
						Log.e("Quote", "NumberFormatException, when click image_bid. _code="
								+ MQS.searchCode + ", bid price =" + bid.getText());
					}
				}
				break;
			// Works like the bid branch, but takes the displayed ask price and marks the order
			// "A".
			case R.id.image_ask:
				if (!MQS.searchCode.equals("") && !ask.getText().equals("")) {
					try {
						double askPrice = Double.parseDouble(ask.getText().toString().trim());
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.")?MQS.searchCode.replace("SH.", ""):MQS.searchCode);
						bundle.putString("BID_ASK","A");
						bundle.putBoolean("SET_NOMINAL_PRICE",false);
						bundle.putString("ALLOW_ACTION","C");
						bundle.putDouble("PRICE", askPrice);
						bundle.putBoolean("FLOAT_WIN",true);
						bundle.putBoolean("RT_QUOTE",false);
						bundle.putString("ORDER_ACTION","N");
						bundle.putString("EXCHANGE_CODE","SH-A");
						openNewOrderWindow(getView(), bundle);
					} catch (NumberFormatException e) {
						Log.e("Quote", "NumberFormatException, when click image_ask. _code="
								+ MQS.searchCode + ", ask price =" + ask.getText());
					}
				}
				break;
			default:
		}
	}
	
	@Override
	public void onShowPopupBar() {
		super.onShowPopupBar();
		if ( chinaTicket != null ) {
			chinaTicket.dismissPopupWindow();
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		// Reuses the popup-bar handling so that an open ticket is dismissed when the fragment
		// stops.
		onShowPopupBar();
	}
}
