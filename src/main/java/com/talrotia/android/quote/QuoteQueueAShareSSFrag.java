/*
 * Shows a live quote panel for the single code in MQS.searchCode: last price, change, best bid and
 * ask, a ten-level ask/bid table, the five latest trades and a buy/sell bar. sendSSAndHttpRequest
 * subscribes to a fixed field list for that code. Pushed data enters through _refresh, and
 * MyRunnable filters and formats it into a map keyed by field id on MQS.refreshExecutorService.
 * The map then goes to mHandler as REFRESH, so setValue writes to the views on the handler's
 * thread. askMap keeps the merged order-book levels across pushes, and tapping the bid or ask
 * image opens an order ticket popup prefilled with that price.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.talrotia.android.adapter.LastTransAdapter1;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.QuoteQueueLayoutProcessor;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * fair price, ask bid ,last trades,Buy Order%,Sell Order%
 */
public class QuoteQueueAShareSSFrag extends RefreshContentFragment implements View.OnClickListener{

	/**
	 * Root view inflated in onCreateView; initViews looks up every child view from it.
	 */
	private View view;
	private TransTextView nominal, updown, updown_num, ask, bid;
	private ImageView arrow_img, image_bid, image_ask, moreIv;
	private TextView moreTv;
	private LastTransAdapter1 lastTransadapter;
	private AskBidAdapter2 askbidadapter;
	private ListView askbidlistView,lasttranslistView;
	/**
	 * Taken from QuoteSSMainFM.RowHeightForQueuePage and passed to both adapters and to the layout
	 * processor.
	 */
	private int rowHeight;
	private LinearLayout askbid_title;
	private RelativeLayout below5lines;
	/**
	 * pecent3 to pecent6 are weighted segments of the buy/sell bar; pecent7 and pecent8 show the
	 * ask and bid shares as text.
	 */
	private TextView pecent3,pecent4,pecent5,pecent6,pecent7,pecent8;
	/**
	 * Created lazily on a bid or ask tap, and set back to null when its popup is dismissed so the
	 * next tap builds a new one.
	 */
	BidAskChinaTicketForQuoteFM chinaTicket;
	private LayoutInflater mInflater;
	private QuoteQueueLayoutProcessor layoutProcessor;
	/**Ask bid*/
	private Map<Integer, BidAskSummaryStruct>askMap = new HashMap<Integer, BidAskSummaryStruct>();
	private final int REFRESH = 1000, REMOVEREQUEST = 1001;
	/**
	 * Code currently subscribed; MyRunnable keeps only queue entries whose formatted code equals
	 * the formatted value of this.
	 */
	private String curCode = "";
	
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		// Parsing runs off the handler thread; only the finished map comes back through mHandler.
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	private class MyRunnable implements Runnable{

		private List<DataStruct> dataStructList;
		public void setDataStructList(List<DataStruct> dataStructList){
			// Copied so the caller may reuse or change its list after the hand-off.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		@Override
		public void run() {
			// Keyed by field id; if several matching QuoteStructs carry the same field, the last
			// one processed wins.
			HashMap<String, Object> map = new HashMap<String, Object>();
			for(DataStruct dataStruct : dataStructList){
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if(quoteQueue.size() > 0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for(QuoteStruct qs : list){
							String returnCode = qs.getCode();
							if (StockFormatter.formatCode(curCode).equals(StockFormatter.formatCode(returnCode))) {
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								// An entry whose code is null or empty adds nothing to the map.
								if (returnCode == null || "".equals(returnCode)) {
									continue;
								}
								setReturnCodeData(returnCode, map, fieldValueMap);
							}
						}
					}
				}
			}
			// wait until the views have been created
			while (!isPrepared) {
				// Holds this executor thread in 100 ms sleeps until onCreateView sets isPrepared,
				// so setValue never runs before initViews has assigned the views.
				try {
					Thread.currentThread();
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sending through mHandler moves setValue onto the handler's thread, where views may
			// be touched.
			Message msg = new Message();
			msg.obj = map;
			msg.what = REFRESH;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			// Clears the panel and askMap, then subscribes again for whatever MQS.searchCode holds
			// now.
			case 201:
				clearAll();
				sendSSAndHttpRequest();
				break;
			case REFRESH:
				setValue((HashMap<String, Object>) msg.obj);
				break;
			case REMOVEREQUEST:
				removeQuoteRequest(codes, fieldList);
				break;
		}
		// Reset after every message, including what values not matched above.
		MQS.isRefresh = false;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Subscribes when the page is shown and unsubscribes when it is hidden; isVisible lets
		// onPause know whether a subscription is live.
		if (isVisibleToUser) {
			isVisible = true;
			sendSSAndHttpRequest();
		} else {
			isVisible = false;
			removeQuoteRequest(codes, fieldList);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unsubscribes only if the page was visible, since a hidden page has already dropped its
		// request.
		if (isVisible) {
			removeQuoteRequest(codes, fieldList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Kept false while inflating so a waiting MyRunnable does not deliver data; it becomes
		// true only after initViews has set every field.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_queue, null, false);
		initViews();
		isPrepared = true;
		return view;
	}
	
	/**
	 * Ids subscribed as given; the ids in special are first mapped through MQS.reformToRealFieldID
	 * with the current codes.
	 */
	private String[] fid = { "34", "36","40", "53", "52", "88", "318", "327" };
	private String[] special = { "82S1" };
	
	private void initField() {
		// Rebuilt on every call and depends on codes, so codes must already hold the current code,
		// as sendSSAndHttpRequest ensures.
		fieldList = new ArrayList<String>();
		for (String id : fid)
			fieldList.add(id);
		ArrayList<String> tmp = new ArrayList<String>();
		for (String id : special)
			tmp.add(id);
		fieldList.addAll(MQS.reformToRealFieldID(tmp,false,codes));
	}
	
	private void initViews() {
		arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
		image_bid = (ImageView) view.findViewById(R.id.image_bid);
		image_ask = (ImageView) view.findViewById(R.id.image_ask);
		nominal = (TransTextView) view.findViewById(R.id.nominal);
		updown = (TransTextView) view.findViewById(R.id.updown);
		updown_num = (TransTextView) view.findViewById(R.id.updown_num);
		ask = (TransTextView) view.findViewById(R.id.ask);
		bid = (TransTextView) view.findViewById(R.id.bid);
		askbid_title = (LinearLayout) view.findViewById(R.id.ashare_askbid_title);
		askbid_title.setVisibility(View.GONE);
		below5lines = (RelativeLayout) view.findViewById(R.id.below5lines);
		moreIv= (ImageView) view.findViewById(R.id.queue_moreimg);
		moreTv = (TextView) view.findViewById(R.id.queue_more);
		// The text size is rescaled by MQS.resize over MQS.density, and the width is 1.2/5 of the
		// screen: 1080 px gives 259.2, cut to 259.
		moreTv.setTextSize(moreTv.getTextSize() * MQS.resize / MQS.density);
		moreTv.setWidth((int)(MQS.screenWidth * 1.2 / 5));
		askbidlistView = (ListView) view.findViewById(R.id.askbid_list);
		lasttranslistView = (ListView) view.findViewById(R.id.lasttrans_list);
		rowHeight = QuoteSSMainFM.RowHeightForQueuePage;
		// Ten rows, matching the ten levels (0 to 9) that setReturnCodeData reads from field 318.
		askbidadapter = new AskBidAdapter2(mInflater, rowHeight,10);
		lastTransadapter = new LastTransAdapter1(mInflater, rowHeight);
		askbidlistView.setAdapter(askbidadapter);
		lasttranslistView.setAdapter(lastTransadapter);
		pecent3 = (TextView) view.findViewById(R.id.pecent3);
		pecent4 = (TextView) view.findViewById(R.id.pecent4);
		pecent5 = (TextView) view.findViewById(R.id.pecent5);
		pecent6 = (TextView) view.findViewById(R.id.pecent6);
		pecent7 = (TextView) view.findViewById(R.id.pecent7);
		pecent8 = (TextView) view.findViewById(R.id.pecent8);
		image_bid.setOnClickListener(this);
		image_ask.setOnClickListener(this);
		
		layoutProcessor=new QuoteQueueLayoutProcessor();
		layoutProcessor.adjustMoreImageViewSize(moreIv);
		layoutProcessor.handleScrollSection(rowHeight, moreIv, moreTv, askbidlistView, below5lines, lasttranslistView);
		view.setVisibility(View.VISIBLE);
	}

	private void clearAll() {
		// pecent3 to pecent6 become INVISIBLE rather than GONE, so they keep their layout space
		// until new bar data arrives.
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

	private void setValue(HashMap<String, Object> valueMap) {
		// Only keys present in this push are applied, so views for absent fields keep their
		// earlier values.
		if (valueMap.containsKey("34")) {
			nominal.setText(valueMap.get("34").toString());
		}
		if (valueMap.containsKey("36")) {
			updown.setText(valueMap.get("36").toString());
		}
		if (valueMap.containsKey("40")) {
			String str = valueMap.get("40").toString();
			updown_num.setText(str);
			// Element 0 is the text colour for nominal, element 1 the arrow background resource
			// and element 2 the arrow visibility, all chosen from the change string.
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, str);
			nominal.setTextColor(array[0]);
			arrow_img.setBackgroundResource(array[1]);
			arrow_img.setVisibility(array[2]);
		}
		if (valueMap.containsKey("53")) {
			bid.setText(valueMap.get("53").toString());
		}
		if (valueMap.containsKey("52")) {
			ask.setText(valueMap.get("52").toString());
		}
		if (valueMap.containsKey("318")) {
			// The key is only a marker: the level data was already merged into askMap by the
			// worker, and the adapter receives that same map.
			askbidadapter.setMap(askMap);
		}
		if (valueMap.containsKey("327")) {
			// Runs after the field 40 block, so any change it makes to arrow_img within the same
			// message is the last one applied.
			AShareTool.checkLimitUpAndDown(valueMap.get("327").toString(),arrow_img);
		}
		if (valueMap.containsKey("82S1")) {
			lastTransadapter.setList( (List<TransStruct>) valueMap.get("82S1"));
		}
		if (valueMap.containsKey("88")) {
			BuySellBarStruct buySellBarStruct = (BuySellBarStruct) valueMap.get("88");
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pecent3.getLayoutParams();
			// Weight is the per-part share times the side share, e.g. 0.6 × 0.4 = 0.24; the value
			// goes through a string to become a float.
			lp.weight = Float.valueOf("" + buySellBarStruct.getAskAMPer() * buySellBarStruct.getAskPer());
			pecent3.setLayoutParams(lp);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) pecent4.getLayoutParams();
			lp1.weight = Float.valueOf("" + buySellBarStruct.getAskPMPer() * buySellBarStruct.getAskPer());
			pecent4.setLayoutParams(lp1);
			
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) pecent5.getLayoutParams();
			lp2.weight = Float.valueOf("" + buySellBarStruct.getBidPMPer() * buySellBarStruct.getBidPer());
			pecent5.setLayoutParams(lp2);
			
			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) pecent6.getLayoutParams();
			lp3.weight = Float.valueOf("" + buySellBarStruct.getBidAMPer() * buySellBarStruct.getBidPer());
			pecent6.setLayoutParams(lp3);
			pecent3.setVisibility(View.VISIBLE);
			pecent4.setVisibility(View.VISIBLE);
			pecent5.setVisibility(View.VISIBLE);
			pecent6.setVisibility(View.VISIBLE);

			// The share is rounded to a whole percent: 0.456 → 45.6 → 46 → "46%".
			pecent7.setText(String.valueOf(Math.round(buySellBarStruct.getAskPer() * 100)) + "%");
			pecent8.setText(String.valueOf(Math.round(buySellBarStruct.getBidPer() * 100)) + "%");
		}
	}

	private void setReturnCodeData(String returnCode, HashMap<String, Object> valueMap,Map<String, Object> fieldValueMap) {
		if (fieldValueMap.containsKey("34")) {
			// A null value becomes "", so setValue blanks the view rather than keeping old text.
			valueMap.put("34", fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))) );
		}
		if (fieldValueMap.containsKey("36")) {
			// Values for 36 and 40 must be Double or the cast throws. A positive value gets a
			// leading "+" and the result is wrapped as "(...%)"; zero or negative values get no
			// added sign.
			valueMap.put("36",fieldValueMap.get("36")==null?"":
			"("+	(((Double)fieldValueMap.get("36"))>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()))+"%)");
		}
		if (fieldValueMap.containsKey("40")) {
			valueMap.put("40",fieldValueMap.get("40")==null?"":((Double)fieldValueMap.get("40"))>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()));
		}
		if (fieldValueMap.containsKey("53")) {
			valueMap.put("53", fieldValueMap.get("53")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53"))));
		}
		if (fieldValueMap.containsKey("52")) {
			valueMap.put("52", fieldValueMap.get("52")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52"))));
		}
		// Levels absent from this push are left as they are in askMap; each present level is
		// merged by update.
		if (fieldValueMap.containsKey("318") && fieldValueMap.get("318") != null
				&& fieldValueMap.get("318") instanceof BidAskSummaryMap) {
			BidAskSummaryMap bidMap = (BidAskSummaryMap) fieldValueMap.get("318");
			for(int i=0;i<10;i++){
				if(bidMap.containKey(i))
			update(i, bidMap.getStruct(i));
			}
			valueMap.put("318", "");
		}
		if (fieldValueMap.containsKey("82S1") && fieldValueMap.get("82S1") != null
				&& fieldValueMap.get("82S1") instanceof TransQueueStruct) {
			TransQueueStruct transQueueStruct = (TransQueueStruct) fieldValueMap.get("82S1");
			if (transQueueStruct != null && transQueueStruct.getTransQueueStruct() != null) {
				List<TransStruct> recordsList = new ArrayList<TransStruct>();
				Vector<TransStruct> list = transQueueStruct.getTransQueueStruct();
				if (list != null) {
					// newest five transactions, latest first
					int max = list.size();
					int j = 0;
					// Walks from the end of the vector: a vector of 3 yields all 3 newest-first,
					// and one of 8 yields indexes 7 down to 3.
					for (int i = max - 1; i >= 0; i--) {
						TransStruct struct = list.get(i);
						recordsList.add(struct);
						j++;
						if (j == 5) {
							break;
						}
					}
					valueMap.put("82S1", recordsList);
				}
			}
		}
		// Passed on as a string for AShareTool.checkLimitUpAndDown.
		if (fieldValueMap.containsKey("327") && fieldValueMap.get("327") != null) {
			valueMap.put("327", fieldValueMap.get("327").toString());
		}
		if (fieldValueMap.containsKey("88") && fieldValueMap.get("88") != null
				&& fieldValueMap.get("88") instanceof BuySellBarStruct) {
			// The struct itself is passed on, and setValue computes the bar weights from it.
			BuySellBarStruct buySellBarStruct = (BuySellBarStruct) fieldValueMap.get("88");
			valueMap.put("88", buySellBarStruct);
		}
	}

	/**
	 * Merges only the non-null fields of a push into the stored level, so a partial update keeps
	 * earlier values. The first push for a level stores the incoming object itself, or an empty
	 * struct when it is null.
	 */
	private void update(int i,BidAskSummaryStruct struct) {
		BidAskSummaryStruct struct1 = askMap.get(i);
		if (struct1 != null) {
			if (struct.getAskNumber() != null)
				struct1.setAskNumber(struct.getAskNumber());
			if (struct.getBidNumber() != null)
				struct1.setBidNumber(struct.getBidNumber());

			if (struct.getAskPrice() != null)
				struct1.setAskPrice(struct.getAskPrice());
			if (struct.getBidPrice() != null)
				struct1.setBidPrice(struct.getBidPrice());
			if (struct.getAskVolume() != null)
				struct1.setAskVolume(struct.getAskVolume());
			if (struct.getBidVolume() != null)
				struct1.setBidVolume(struct.getBidVolume());
		} else {
			askMap.put(i, struct == null ? new BidAskSummaryStruct() : struct);
		}
	}
	
	public void sendSSAndHttpRequest() {
		// The order matters: curCode and codes must be set before initField, which reads codes.
		curCode = MQS.searchCode;
		codes.clear();
		codes.add((curCode));
		initField();
        // The mode string sent is "2" when SettingHandler.updateType is "1", and "1" otherwise.
        if(SettingHandler.updateType.equals("1")){
			sendQuoteRequest(codes,fieldList,"2");
        }else{
			sendQuoteRequest(codes,fieldList,"1");
        }
	}
	
	public void openNewOrderWindow(View v, Bundle bundle){
        Intent intent = new Intent();
        intent.putExtras(bundle);
		// An existing ticket is reused, so repeated taps do not stack popups.
		if(chinaTicket == null){
			chinaTicket = new BidAskChinaTicketForQuoteFM(this);
		}
		chinaTicket.showPopupWindow(intent,getActivity());
		// Registered after showPopupWindow. On dismiss it points MQS.currentMainFragment back at
		// QuoteSSMainFM.instance and drops the ticket reference.
		chinaTicket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MQS.currentMainFragment = QuoteSSMainFM.instance;
				chinaTicket = null;
			}
		});
    }
	
	@Override
	public void onShowPopupBar() {
		// Any open order ticket is closed whenever the popup bar is shown.
		super.onShowPopupBar();
		if(chinaTicket!=null)
			chinaTicket.dismissPopupWindow();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes an open ticket so it does not stay on screen after the fragment stops.
		onShowPopupBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_bid:
				// Acts only when a code is set and the bid view has text; non-numeric text is
				// caught below and only logged.
				if(!MQS.searchCode.equals("") && !bid.getText().equals("")){
					try {
						double bidPrice= Double.parseDouble(bid.getText().toString().trim());
						Bundle bundle = new Bundle();
						// A leading "SH." is stripped, so "SH.600000" is sent as "600000".
						bundle.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.")? MQS.searchCode.replace("SH.", "") : MQS.searchCode);
						bundle.putString("BID_ASK", "B");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", bidPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putString("ORDER_ACTION", "N");
						// Every order opened from this page uses the fixed exchange code "SH-A".
						bundle.putString("EXCHANGE_CODE", "SH-A");
						openNewOrderWindow(getView(),bundle);
					} catch (NumberFormatException e) {
						Log.e("Quote","NumberFormatException, when click image_bid. _code=" +MQS.searchCode +", bid price =" + bid.getText());
					}
				}
				break;
			case R.id.image_ask:
				// Mirrors the bid case, but sends the ask price with side "A".
				if(!MQS.searchCode.equals("") && !ask.getText().equals("")){
					try {
						double askPrice= Double.parseDouble(ask.getText().toString().trim());
						Bundle bundle = new Bundle();
						bundle.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.")? MQS.searchCode.replace("SH.", "") : MQS.searchCode);
						bundle.putString("BID_ASK", "A");
						bundle.putBoolean("SET_NOMINAL_PRICE", false);
						bundle.putString("ALLOW_ACTION", "C");
						bundle.putDouble("PRICE", askPrice);
						bundle.putBoolean("FLOAT_WIN", true);
						bundle.putBoolean("RT_QUOTE", false);
						bundle.putString("ORDER_ACTION", "N");
						bundle.putString("EXCHANGE_CODE", "SH-A");
						openNewOrderWindow(getView(),bundle);
					} catch (NumberFormatException e) {
						Log.e("Quote","NumberFormatException, when click image_ask. _code=" +MQS.searchCode +", ask price =" + ask.getText());
					}
				}
				break;
		}
	}

}
