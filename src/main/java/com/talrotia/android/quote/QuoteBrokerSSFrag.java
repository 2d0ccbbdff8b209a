/*
 * Shows the order-book broker queues for the stock in MQS.searchCode, plus its nominal price,
 * change, percentage change, bid and ask. Quote pushes reach _refresh, which hands them to a
 * MyRunnable on MQS.refreshExecutorService. That runnable keeps only entries for the current code
 * and passes each to setReturnCodeData. There they are formatted into a value map, bidPrice,
 * askPrice and the spread type are stored, and list_bid/list_ask are rebuilt under
 * synchronized(this). The runnable then posts REFRESH to mHandler, and setValue applies the map on
 * the UI thread. Becoming visible subscribes to quotes; being hidden or paused unsubscribes. The
 * bid/ask images open an order ticket popup.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.staticdata.BrokerSrchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.ticket.BidAskTicketForQuoteFM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuoteBrokerSSFrag extends RefreshContentFragment implements View.OnClickListener {

	/**
	 * Field ids subscribed for the current code; initField copies them into fieldList before every
	 * subscription, and setReturnCodeData reads each of them.
	 */
	private String[] fid = new String[] { "53", "52", "34", "36", "40", "83", "201" };
	private final int REFRESH = 1000,REMOVEREQUEST = 1001;
	/**
	 * Caps the queue lists twice: update_list stops adding spread steps once a list passes this
	 * size, and the adapter never reports more rows than this.
	 */
	private final int MAX_QUEUE_LINE = 40;
	private View view;
	private LayoutInflater mInflater;
	private ImageView arrow_img;
	private TransTextView nominal, updown, updown_num, bid, ask;
	private ListView quote_broker_queuebid, quote_broker_queueask;
	/**
	 * Written by the refresh thread and read on the UI thread, always under synchronized(this);
	 * the adapters only ever hold copies of them.
	 */
	private List<String> list_bid, list_ask;
	/**
	 * Keyed by spread step (0 = at the best price). Created lazily in updateLocalMap and reset to
	 * null only by clearAll, so entries from earlier BrokerMap updates stay until the next
	 * clearAll.
	 */
	private Map<Integer, String[]> brokerMap_bid;
	private Map<Integer, String[]> brokerMap_ask;
	private SectionedAdapter1 adapter_bid, adapter_ask;
	/**
	 * Formatted prices set by setReturnCodeData on the refresh thread; setValue shows them, and
	 * updateLocalMap uses them as the base price for the spread header labels.
	 */
	private String bidPrice, askPrice;
	private String stockSpreadType;
	private ImageView image_bid, image_ask;
	BidAskTicketForQuoteFM ticket;
	private int portfolioHoldingReqNo = -1;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Parsing runs off the UI thread; only the finished value map comes back through mHandler.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH:
			setValue((HashMap<String, Object>) msg.obj);
			break;
		// Message 201 resets every displayed value and cached queue, then subscribes again for the
		// current code.
		case 201:
			clearAll();
			sendSSAndHttpRequest();
			break;
		case REMOVEREQUEST:
			removeQuoteRequest(codes, fieldList);
			break;
		default:
			break;
		}
		// Reset after every message, including ones the switch ignores.
		MQS.isRefresh = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The subscription follows page visibility: subscribe when shown, unsubscribe and close
		// any open ticket popup when hidden.
		if (isVisibleToUser) {
			isVisible = true;
			sendSSAndHttpRequest();
		} else {
			isVisible = false;
			removeQuoteRequest(codes, fieldList);
			onShowPopupBar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A hidden page has already unsubscribed in setUserVisibleHint, so only a visible one
		// needs to unsubscribe here.
		if (isVisible) {
			removeQuoteRequest(codes, fieldList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		// MyRunnable polls isPrepared before posting, so UI updates wait until inflation and
		// initViews have finished.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_broker, null, false);
		initViews();
		isPrepared = true;
		return view;
	}

	private void initField() {
		fieldList = new ArrayList<String>();
		for (String s : fid) {
			fieldList.add(s);
		}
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

		quote_broker_queuebid = (ListView) view.findViewById(R.id.quote_broker_queuebid);
		quote_broker_queueask = (ListView) view.findViewById(R.id.quote_broker_queueask);
		quote_broker_queuebid.setDivider(null);
		quote_broker_queueask.setDivider(null);
		list_bid = new ArrayList<String>();
		list_ask = new ArrayList<String>();
		// Bid rows use the bid colour for spread headers and ask rows the ask colour; normal rows
		// use black text on a transparent background.
		adapter_bid = new SectionedAdapter1(mInflater, list_bid, MQS.overall_resources.getColor(R.color.bid), MQS.overall_resources.getColor(R.color.black));
		adapter_ask = new SectionedAdapter1(mInflater, list_ask, MQS.overall_resources.getColor(R.color.ask), MQS.overall_resources.getColor(R.color.black));
		quote_broker_queuebid.setAdapter(adapter_bid);
		quote_broker_queueask.setAdapter(adapter_ask);
		image_bid = (ImageView)view.findViewById(R.id.image_bid);
		image_ask = (ImageView)view.findViewById(R.id.image_ask);
		image_bid.setOnClickListener(this);
		image_ask.setOnClickListener(this);
	}

	private void clearAll() {
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		bid.setText("");
		ask.setText("");
		// Nulling the maps and prices makes the next BrokerMap start from empty maps and a zero
		// base price, instead of merging into the old stock's data.
		synchronized (this) {
			list_ask.clear();
			list_bid.clear();
			brokerMap_bid = null;
			brokerMap_ask = null;
			bidPrice = null;
			askPrice = null;
			adapter_ask.setList(list_ask);
			adapter_bid.setList(list_bid);
		}
	}

	private void updateLocalMap(BrokerMap map) {
		// Merges each spread's broker codes, converted to "code name" labels, into the local maps.
		// It then rebuilds both display lists up to the limits carried by the BrokerMap. Callers
		// clear list_bid and list_ask first and hold the lock.
		if (brokerMap_bid == null) {
			brokerMap_bid = new HashMap<Integer, String[]>();
		}
		if (brokerMap_ask == null) {
			brokerMap_ask = new HashMap<Integer, String[]>();
		}
		Iterator it = map.getMap().keySet().iterator();
		while (it.hasNext()) {
			int spreadNo = (Integer) it.next();
			String[] bidBrokers = map.getMap().get(spreadNo).getBidBrokers();
			bidBrokers = formatArrayForNames(bidBrokers);
			String[] askBrokers = map.getMap().get(spreadNo).getAskBrokers();
			askBrokers = formatArrayForNames(askBrokers);
			brokerMap_bid.put(spreadNo, bidBrokers);
			brokerMap_ask.put(spreadNo, askBrokers);
		}
		int asklim = map.getAskLim();
		int bidlim = map.getBidLim();
		// A null or empty price gives base 0, so header prices are taken from 0 rather than
		// throwing.
		update_list(brokerMap_bid, list_bid, bidlim, "-", (bidPrice == null || bidPrice.equals("")) ? 0 : Double.valueOf(bidPrice.toString().equals("") ? "0" : bidPrice.toString()));
		update_list(brokerMap_ask, list_ask, asklim, "+", (askPrice == null || askPrice.equals("")) ? 0 : Double.valueOf(askPrice.toString().equals("") ? "0" : askPrice.toString()));

	}

	/**
	 * Appends rows for spread steps 0..count. Step 0 adds its brokers, or one blank row when it
	 * has none, with no header. Each later step adds a header "tag+i+s  price|titleTag" and then
	 * its brokers or one blank row. The header price comes from DataLoadScreen.getSpreadPrice at
	 * offset -i for bids and +i for asks. Example for bids: step 2 with no brokers gives "-2s
	 * <price>|titleTag" and " ".
	 */
	private void update_list(Map<Integer, String[]> map, List<String> list, int count, String tag, Double price) {
		// The size check runs only before each step, so a step's addAll can push the list past
		// MAX_QUEUE_LINE; getCount hides the extra rows.
		for (int i = 0; i <= count && list.size() <= MAX_QUEUE_LINE; i++) {
			if (map.get(i) != null) {
				if (i == 0) {
					list.addAll(Arrays.asList(map.get(i)));
				} else {
					String str="";
					// A null spread price, for example when no step exists at that offset, leaves
					// the header with an empty price.
					if(DataLoadScreen.getSpreadPrice(stockSpreadType, price, tag.equals("-") ? -i : i) == null)
					{
						str="";
					}
					else
					{
					str = StockFormatter.format3decimals(3, DataLoadScreen.getSpreadPrice(stockSpreadType, price, tag.equals("-") ? -i : i));
					}
					list.add(tag + i + "s  " + str + "|titleTag");
					if (map.get(i) != null) {
						list.addAll(Arrays.asList(map.get(i)));
					}
				}
			} else {
				if (i == 0) {
					list.add(" ");
				} else {
					String str;
					if(DataLoadScreen.getSpreadPrice(stockSpreadType, price, tag.equals("-") ? -i : i) == null)
					{
						str="";
					}else{
					str = StockFormatter.format3decimals(3, DataLoadScreen.getSpreadPrice(stockSpreadType, price, tag.equals("-") ? -i : i));
					}
					list.add(tag + i + "s  " + str + "|titleTag");
					list.add(" ");
				}
			}
		}
	}

	/**
	 * Overwrites each element of the passed array in place with "code name"; a null array stays
	 * null, and update_list then shows that step as blank.
	 */
	private String[] formatArrayForNames(String[] array) {
		if (array == null)
			array = null;
		else {
			String name = "";
			for (int i = 0; i < array.length; i++) {
				name = "";
				String bcd = array[i];
				try{
					// Numeric codes are zero-padded to four digits, so "12" becomes "0012"; codes
					// that fail to parse are left as they are and still looked up.
					bcd = String.format("%04d",Integer.parseInt(bcd));
				}catch(Exception e){
				}
				BrokerSrchStruct bssTemp = MQS.getBrokerName(bcd, false);
				if(bssTemp != null){
					// The name follows the app language (tc, sc, otherwise English) and falls back
					// to English when the localized name is empty. With no match the label is the
					// code plus a trailing space.
					if (MQS.checkLan("tc")) {
						name = bssTemp.getTcName();
					} else if (MQS.checkLan("sc")) {
						name = bssTemp.getScName();
					} else {
						name = bssTemp.getEngName();
					}
					if (name == null || name.equals("")) {
						name = bssTemp.getEngName();
					}
				}
				array[i] = bcd + " " + name;
			}
		}
		return array;
	}

	/**
	 * Runs on the UI thread and applies only the keys present in this update, so fields missing
	 * from a push keep their previous text.
	 */
	private void setValue(HashMap<String, Object> valueMap) {
		if (valueMap.containsKey("34")) {
			nominal.setText(valueMap.get("34").toString());
		}
		if (valueMap.containsKey("36")) {
			updown.setText(valueMap.get("36").toString());
		}
		if (valueMap.containsKey("40")) {
			String str = valueMap.get("40").toString();
			updown_num.setText(str);
			// The change string decides the nominal text colour, the arrow image and the arrow
			// visibility, in that order of the returned array.
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, str);
			nominal.setTextColor(array[0]);
			arrow_img.setBackgroundResource(array[1]);
			arrow_img.setVisibility(array[2]);
		}
		if (valueMap.containsKey("53")) {
			// Shows the field already stored by setReturnCodeData rather than the map value; both
			// hold the same formatted string.
			bid.setText(bidPrice);
		}

		if (valueMap.containsKey("52")) {
			ask.setText(askPrice);
		}

		// The "adapter" marker means the queue lists were rebuilt, so fresh copies are pushed into
		// both adapters under the same lock.
		if (valueMap.containsKey("adapter")) {
			synchronized (this) {
				adapter_bid.setList(list_bid);
				adapter_ask.setList(list_ask);
			}
		}
	}

	/**
	 * Runs on the refresh thread. It formats each present field into valueMap and caches the bid,
	 * ask and spread type. When field 83 is present it rebuilds the queue lists. Values for 36 and
	 * 40 must be Double because they are cast for the sign test.
	 */
	private void setReturnCodeData(String returnCode, HashMap<String, Object> valueMap, Map<String, Object> fieldValueMap) {

		if (fieldValueMap.containsKey("34")) {
			valueMap.put("34", fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
		}
		if (fieldValueMap.containsKey("36")) {
			// Positive changes get an explicit "+", giving "(+" + formatted value + "%)"; zero or
			// negative values are written as formatted.
			valueMap.put("36", fieldValueMap.get("36") == null ? "" : "(" + ((Double) fieldValueMap.get("36") > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString())) + "%)");
		}

		if (fieldValueMap.containsKey("40")) {
			valueMap.put("40", fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString())));
		}
		if (fieldValueMap.containsKey("53")) {
			bidPrice = fieldValueMap.get("53") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53")));
			valueMap.put("53", bidPrice);
		}
		if (fieldValueMap.containsKey("52")) {
			askPrice = fieldValueMap.get("52") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52")));
			valueMap.put("52", askPrice);
		}
		
		// Prices and spread type are stored before field 83 is handled, so the header prices in
		// the rebuilt queues use the values from this same update.
		if(fieldValueMap.containsKey("201")){
			stockSpreadType = fieldValueMap.get("201") == null ? "" :(String)fieldValueMap.get("201");
		}

			if (fieldValueMap.containsKey("83")) {
				synchronized (this) {
					list_bid.clear();
					list_ask.clear();
					// The lists are cleared even when field 83 is null or not a BrokerMap, which
					// leaves both queues empty.
					if (fieldValueMap.get("83") != null) {
						if (fieldValueMap.get("83") instanceof BrokerMap) {
							BrokerMap brokerMap = (BrokerMap) fieldValueMap.get("83");
							updateLocalMap(brokerMap);
						}
					}
				}
				valueMap.put("adapter", "");
			}

	}

	/**
	 * Shows a copy of a queue list, drawing rows that end in "|titleTag" as coloured spread
	 * headers.
	 */
	public class SectionedAdapter1 extends BaseAdapter {

		LayoutInflater inflater;
		List<String> list;
		int color, textColor;

		public SectionedAdapter1(LayoutInflater inflater, List<String> list, int color, int textColor) {
			this.inflater = inflater;
			// Keeps its own copy so the refresh thread can rebuild the fragment's lists without
			// changing what the ListView is reading.
			this.list = new ArrayList<String>(list);
			this.color = color;
			this.textColor = textColor;
		}

		public void setList(List<String> list) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return list.size() <= MAX_QUEUE_LINE ? list.size() : MAX_QUEUE_LINE;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TransTextView textview;
			if (convertView == null) {
				convertView = (LinearLayout) inflater.inflate(R.layout.quote_broker_text, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				// Fixes each row at 20 dp scaled by MQS.resize, whatever the inflated layout
				// specifies.
				params.height = (int) (20 * MQS.density * MQS.resize);
				convertView.setLayoutParams(params);
				convertView.requestLayout();
				textview = (TransTextView) convertView.findViewById(R.id.text1);
				convertView.setTag(textview);
			} else {
				textview = (TransTextView) convertView.getTag();
			}
			String value;
			if (list.get(position) != null) {
				value = list.get(position);
			} else {
				value = "";
			}
			// rows ending in "|titleTag" are spread headers
			if (value.lastIndexOf("|") >= 0 && value.substring((value.lastIndexOf("|")) + 1).equals("titleTag")) {
				// The marker is removed before display, so the header shows only the "-2s  price"
				// part.
				value = value.substring(0, value.lastIndexOf("|"));
				convertView.setBackgroundColor(color);
				textview.setTextColor(Color.BLACK);
			} else {
				convertView.setBackgroundColor(MQS.overall_resources.getColor(R.color.transparent));
				textview.setTextColor(textColor);
			}
			textview.setText(value);
			return convertView;
		}

	}
	/**
	 * Resets the subscription to the single current code with freshly built fields. Update type
	 * "1" sends request mode "2"; any other type sends "1".
	 */
	public void sendSSAndHttpRequest() {
		codes.clear();
		codes.add(MQS.searchCode);
		initField();
		if(SettingHandler.updateType.equals("1")){
			sendQuoteRequest(codes, fieldList,"2");
		}else{
			sendQuoteRequest(codes, fieldList,"1");
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_bid:
			// Both a code and a displayed price are required; the price text is parsed back to a
			// double, and text that does not parse is only logged.
			if(!MQS.searchCode.equals("")&&!bid.getText().equals("")){
				try{
					double bidPrice = Double.parseDouble(bid.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("STOCK_CODE", MQS.searchCode);
					bundle.putString("BID_ASK", "B");
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putDouble("PRICE", bidPrice);
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", false);
					bundle.putString("ORDER_ACTION", "N");
					openNewOrderWindow(getView(),bundle);
				}catch(NumberFormatException nex){
					Log.e("Quote","NumberFormatException, when click image_bid. _code="+MQS.searchCode+", bid price ="+bid.getText());
				}
			}
			break;
		case R.id.image_ask:
			if(!MQS.searchCode.equals("")&&!ask.getText().equals("")){
				try{
					double askPrice = Double.parseDouble(ask.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("STOCK_CODE", MQS.searchCode);
					bundle.putString("BID_ASK", "A");
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putDouble("PRICE", askPrice);
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", false);
					bundle.putString("ORDER_ACTION", "N");
					openNewOrderWindow(getView(),bundle);
				}catch(NumberFormatException nex){
					Log.e("Quote","NumberFormatException, when click image_ask. _code="+MQS.searchCode+", ask price ="+ask.getText());
				}
			}
			break;
		}
	}
	/**
	 * Reuses one ticket instance for all clicks. When the popup closes, MQS.currentMainFragment is
	 * pointed back at QuoteSSMainFM.instance.
	 */
	public void openNewOrderWindow(View v,Bundle bundle){
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if (ticket == null) {
			ticket = new BidAskTicketForQuoteFM(this);
		}
		ticket.showPopupWindow(intent, getActivity());
		ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MQS.currentMainFragment=QuoteSSMainFM.instance;
			}
		});
	}
	@Override
	public void onShowPopupBar() {
		super.onShowPopupBar();
		if(ticket!=null){
			ticket.dismissPopupWindow();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onShowPopupBar();
	}
	private class MyRunnable implements Runnable {
		private List<DataStruct> dataStructList;

		public void setDataStructList(List<DataStruct> dataStructList) {
			// Copies the list, so the caller may change or reuse its own list after _refresh
			// returns.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		public void run() {
			HashMap<String, Object> map = new HashMap<String, Object>();

			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							String returnCode = qs.getCode();
							// Codes are compared after StockFormatter.formatCode, so differently
							// formatted forms of the same code still match the searched stock.
							if (StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode))) {
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								if (returnCode != null && !"".equals(returnCode)) {
									setReturnCodeData(returnCode, map, fieldValueMap);
								}
							}
						}
					}
				}
			}
			// Sleeps in 100 ms steps until onCreateView has finished, so the REFRESH message never
			// reaches views that do not exist yet.
			while (!isPrepared) {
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

}
