/*
 * Subscribes to streaming quote fields for the code in MQS.searchCode and shows them as nominal
 * price, change, bid and ask, a ten-level order table, the latest trades and a buy/sell bar.
 * Updates go from _refresh to a MyRunnable on MQS.refreshExecutorService, which filters and
 * formats them through setReturnCodeData and update, then posts a REFRESH message so _refreshUI
 * and setValue apply them on the handler's thread. askMap is filled in the background pass and
 * handed to the order-table adapter in setValue. sendSSAndHttpRequest must fill codes before
 * initField runs, and the subscription is removed when the page is hidden or paused. Tapping the
 * bid or ask image opens an order ticket popup with that price.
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
import com.talrotia.android.adapter.AskBidAdapter1;
import com.talrotia.android.adapter.LastTransAdapter1;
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
import com.telvezo.ticket.BidAskTicketForQuoteFM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteQueueSSFrag extends RefreshContentFragment implements View.OnClickListener {
	private View view;
	private LayoutInflater mInflater;
	
	private ImageView arrow_img;
	private TransTextView nominal;
	private TransTextView updown;
	private TransTextView updown_num;
	private ImageView image_bid,image_ask;
	private TransTextView ask;
	private TransTextView bid;
	private RelativeLayout below5lines;
	private ImageView moreIv;
	private TextView moreTv;
	private ListView askbidlistView;
	private ListView part2ListView;
	private int rowHeight;
	/**
	 * Order-table levels keyed by level index 0 to 9, kept across updates so a partial update
	 * keeps earlier values; update writes it and clearAll empties it.
	 */
	private Map<Integer, BidAskSummaryStruct> askMap = new HashMap<Integer, BidAskSummaryStruct>();
	private AskBidAdapter1 askbidadapter;
	private LastTransAdapter1 lastTransadapter;
	private TextView pecent3, pecent4, pecent5, pecent6, pecent7, pecent8;
	
	private final int REFRESH = 1000;
	private final int REMOVEREQUEST = 1001;

	/**
	 * Field IDs added to the subscription as they are; setValue and setReturnCodeData read the
	 * same keys.
	 */
	private String[] fid = { "34", 
			"36",
			"40", 
			"53",
			"52",
			"88",
			"241"};
	/**
	 * Not requested verbatim: initField converts these IDs with MQS.reformToRealFieldID for the
	 * current codes.
	 */
	private String[] special = { "82S1"};
	private int portfolioHoldingReqNo = -1;
	private QuoteQueueLayoutProcessor layoutProcessor;

	/**
	 * Copies the batch into a runnable and runs the parsing on the executor, keeping it off the
	 * thread that owns the views.
	 */
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
    	MyRunnable myRunnable = new MyRunnable();
    	myRunnable.setDataStructList(dataStructList);
    	MQS.refreshExecutorService.execute(myRunnable);
	}

	/**
	 * Runs on the handler's thread: REFRESH applies a prepared map, REMOVEREQUEST drops the
	 * subscription, and 201 clears every view and subscribes again; MQS.isRefresh is reset after
	 * every message, whatever its code.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what) {
		case REFRESH:
			setValue((HashMap<String, Object>)msg.obj);
			break;
		case REMOVEREQUEST:
			removeQuoteRequest(codes, fieldList);
			break;
		case 201:
			clearAll();
			sendSSAndHttpRequest();
			break;
		default:
			break;
		}
		MQS.isRefresh = false;
	}
	
	private class MyRunnable implements Runnable {
		private List<DataStruct> dataStructList;

		public void setDataStructList(List<DataStruct> dataStructList) {
			// Copied so that later changes to the caller's list cannot affect the loop in run.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			// Collects display values by field ID; if several matching quotes arrive in one batch,
			// later ones overwrite earlier keys.
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue)dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for(QuoteStruct qs : list) {
							String returnCode = qs.getCode();
							// Both codes go through formatCode, so any two forms that it turns
							// into the same string count as a match; quotes for other codes are
							// ignored.
							if (StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode)) ) {
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								if (returnCode != null && !"".equals(returnCode)) {
									setReturnCodeData(returnCode, map, fieldValueMap);
								}
							}
						}
					}
				}
			}
			// wait until the views have been created
			while (!isPrepared) {
				try {
					Thread.currentThread().sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Posting to mHandler moves the view updates onto the handler's thread; until
			// onCreateView sets isPrepared, the loop above polls every 100 ms.
			Message msg = new Message();
			msg.obj = map;
			msg.what = REFRESH;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Visible pages subscribe; hidden pages unsubscribe and dismiss any open order ticket.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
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
		// A hidden page already removed its request in setUserVisibleHint, so only a visible one
		// needs to here.
		if(isVisible) {
			removeQuoteRequest(codes, fieldList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// isPrepared stays false while the layout inflates and initViews runs, so pending
		// runnables wait rather than touching null views.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_queue, null, false);
		// Kept invisible until initViews has sized the lists and makes it visible again at its
		// end.
		view.setVisibility(View.INVISIBLE);
		initViews();
		isPrepared = true;
		return view;
	}
	
	/**
	 * Rebuilds fieldList on every call from fid plus the converted special IDs; codes must already
	 * hold the current code, since the conversion receives it.
	 */
	private void initField() {
		fieldList = new ArrayList<String>();
		for (String id : fid) {
			fieldList.add(id);
		}
		ArrayList<String> tmp = new ArrayList<String>();
		for (String id : special) {
			tmp.add(id);
		}
		fieldList.addAll(MQS.reformToRealFieldID(tmp, false, codes));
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
		below5lines = (RelativeLayout) view.findViewById(R.id.below5lines);
		moreIv = (ImageView) view.findViewById(R.id.queue_moreimg);
		moreTv = (TextView) view.findViewById(R.id.queue_more);
		// getTextSize returns pixels and setTextSize takes sp, so dividing by MQS.density converts
		// back before MQS.resize scales it.
		moreTv.setTextSize(moreTv.getTextSize() * MQS.resize / MQS.density);
		// For example, a 1080 px wide screen gives 1080 * 1.2 / 5 = 259 px.
		moreTv.setWidth((int)(MQS.screenWidth * 1.2 / 5));
		// the HK rows show orders and volumes (AskBidAdapter1), not the A-share prices
		view.findViewById(R.id.ashare_askbid_title).setVisibility(View.GONE);
		view.findViewById(R.id.askbid_title).setVisibility(View.VISIBLE);
		askbidlistView = (ListView) view.findViewById(R.id.askbid_list);
		part2ListView = (ListView) view.findViewById(R.id.lasttrans_list);
		rowHeight = QuoteSSMainFM.RowHeightForQueuePage;
		// The order list is fixed at six rows high; a rowHeight of 60 gives 360 px.
		askbidlistView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * 6));
		askbidadapter = new AskBidAdapter1(mInflater,rowHeight);
		lastTransadapter = new LastTransAdapter1(mInflater,rowHeight);
		askbidlistView.setAdapter(askbidadapter);
		part2ListView.setAdapter(lastTransadapter);

		pecent3 = (TextView) view.findViewById(R.id.pecent3);//bar
		pecent4 = (TextView) view.findViewById(R.id.pecent4);
		pecent5 = (TextView) view.findViewById(R.id.pecent5);
		pecent6 = (TextView) view.findViewById(R.id.pecent6);
		pecent7 = (TextView) view.findViewById(R.id.pecent7);//text
		pecent8 = (TextView) view.findViewById(R.id.pecent8);//text
		image_bid.setOnClickListener(this);
		image_ask.setOnClickListener(this);
		layoutProcessor = new QuoteQueueLayoutProcessor();
		layoutProcessor.adjustMoreImageViewSize(moreIv);
		layoutProcessor.handleScrollSection(rowHeight, moreIv, moreTv, askbidlistView, below5lines, part2ListView);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets every view and askMap so levels of the previous code are not merged into the new one;
	 * the bar segments stay hidden until the next 88 value arrives.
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

	   private void setValue(HashMap<String, Object> valueMap) {
	        // Only keys present in the map change a view; absent keys leave the previous display.
	        if(valueMap.containsKey("34")) {
	            nominal.setText(valueMap.get("34").toString());
	        }
	        if(valueMap.containsKey("36")) {
	            updown.setText(valueMap.get("36").toString());
	        }
	        if(valueMap.containsKey("40")) {
	            String str = valueMap.get("40").toString();
	            updown_num.setText(str);
	            // The colour and arrow come from the change string: index 0 colours the nominal
	            // text, 1 is the arrow drawable, and 2 is used as the arrow's visibility.
	            int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, str);
	            nominal.setTextColor(array[0]);
	            arrow_img.setBackgroundResource(array[1]);
	            arrow_img.setVisibility(array[2]);
	        }
	        if(valueMap.containsKey("53")) {
	            bid.setText(valueMap.get("53").toString());
	        }
	        if(valueMap.containsKey("52")) {
	            ask.setText(valueMap.get("52").toString());
	        }
	        if(valueMap.containsKey("241")) {
	            // The 241 entry is only a marker; the level data itself is in askMap, which update
	            // has already merged.
	            askbidadapter.setMap(askMap);
	        }
	        if(valueMap.containsKey("82S1")) {
	            lastTransadapter.setList((List<TransStruct>)valueMap.get("82S1"));
	        }
	        if(valueMap.containsKey("88")) {
	            // Each segment's weight is its share within its side times that side's share, e.g.
	            // askPer 0.6 and askAMPer 0.5 give 0.3; the double goes through a string to become
	            // a float.
	            BuySellBarStruct buySellBarStruct = (BuySellBarStruct)valueMap.get("88");
	            LinearLayout.LayoutParams ldp3 = (LinearLayout.LayoutParams)pecent3.getLayoutParams();
	            ldp3.weight = Float.valueOf(buySellBarStruct.getAskAMPer().doubleValue()*buySellBarStruct.getAskPer().doubleValue()+"");
	            pecent3.setLayoutParams(ldp3);
	            LinearLayout.LayoutParams ldp4 = (LinearLayout.LayoutParams)pecent4.getLayoutParams();
	            ldp4.weight = Float.valueOf(buySellBarStruct.getAskPMPer().doubleValue()*buySellBarStruct.getAskPer().doubleValue()+"");
	            pecent4.setLayoutParams(ldp4);
	            LinearLayout.LayoutParams ldp5 = (LinearLayout.LayoutParams)pecent5.getLayoutParams();
	            ldp5.weight = Float.valueOf(buySellBarStruct.getBidPMPer().doubleValue()*buySellBarStruct.getBidPer().doubleValue()+"");
	            pecent5.setLayoutParams(ldp5);
	            LinearLayout.LayoutParams ldp6 = (LinearLayout.LayoutParams)pecent6.getLayoutParams();
	            ldp6.weight = Float.valueOf(buySellBarStruct.getBidAMPer().doubleValue()*buySellBarStruct.getBidPer().doubleValue()+"");
	            pecent6.setLayoutParams(ldp6);
	            
	            pecent3.setVisibility(View.VISIBLE);
	            pecent4.setVisibility(View.VISIBLE);
	            pecent5.setVisibility(View.VISIBLE);
	            pecent6.setVisibility(View.VISIBLE);
	            // Side shares are shown as rounded percentages, e.g. 0.604 becomes "60%".
	            pecent7.setText(String.valueOf(Math.round(buySellBarStruct.getAskPer().doubleValue() * 100.0)) + "%");
	            pecent8.setText(String.valueOf(Math.round(buySellBarStruct.getBidPer().doubleValue() * 100.0)) + "%");
	        }
	    }
	
	/**
	 * Turns raw field values into display values in valueMap; a null value becomes an empty string
	 * for the text fields.
	 */
	private void setReturnCodeData(String returnCode, HashMap<String, Object> valueMap, Map<String, Object> fieldValueMap) {
		if(fieldValueMap.containsKey("34")) {
			valueMap.put("34", fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
		}
		if(fieldValueMap.containsKey("36")) {
			// Wrapped in parentheses with a percent sign, and given a leading plus when positive,
			// e.g. 1.5 becomes "(+" followed by formatRoundNumber3DB of "1.5" and then "%)".
			valueMap.put("36", fieldValueMap.get("36") == null ? "" : new StringBuilder("(").append(((Double)fieldValueMap.get("36"))>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36")+""):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36")+"")).append("%)").toString());
		}
		if(fieldValueMap.containsKey("40")) {
			valueMap.put("40", fieldValueMap.get("40") == null ? "" : ((Double)fieldValueMap.get("40"))>0?"+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40")+""):StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40")+""));
		}
		if(fieldValueMap.containsKey("53")) {
			valueMap.put("53", fieldValueMap.get("53") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53"))));
		}
		if(fieldValueMap.containsKey("52")) {
			valueMap.put("52", fieldValueMap.get("52") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52"))));
		}
		if(fieldValueMap.containsKey("241")&&fieldValueMap.get("241")!=null&&fieldValueMap.get("241") instanceof BidAskSummaryMap) {
            BidAskSummaryMap bidMap = (BidAskSummaryMap)fieldValueMap.get("241");
            // Only levels 0 to 9 that the update actually contains are merged; other levels keep
            // their stored values.
            for (int i = 0;i < 10;i++) {
                if (bidMap.containKey(i)) {
                    update(i, bidMap.getStruct(i));
                }
            }
            valueMap.put("241", "");
		}
		if(fieldValueMap.containsKey("82S1")) {
            if (fieldValueMap.get("82S1") != null && fieldValueMap.get("82S1") instanceof TransQueueStruct) {
	            TransQueueStruct transQueueStruct = (TransQueueStruct) fieldValueMap.get("82S1");
	            if (transQueueStruct != null && transQueueStruct.getTransQueueStruct() != null) {
		            List<TransStruct> recordsList = new ArrayList<TransStruct>();
	    			Vector<TransStruct> list = transQueueStruct.getTransQueueStruct();
	    			if (list != null) {
		    			// newest transactions first, at most 5
		    			int j = 0;
	                	// With eight stored trades, indices 7, 6, 5, 4 and 3 are taken in that
	                	// order.
	                	for(int i = list.size()-1;i >= 0;i--) {
	                		recordsList.add(list.get(i));
	                		j++;
	                        if (j == 5) {
	                            break;
	                        }
	                    }
	                	valueMap.put("82S1", recordsList);
	    			}
	            }
            }
		}
        if(fieldValueMap.containsKey("88")) {
            // The bar struct is passed on unchanged; setValue derives the weights and percentages
            // from it.
            if (fieldValueMap.get("88") != null && fieldValueMap.get("88") instanceof BuySellBarStruct) {
            	BuySellBarStruct buySellBarStruct = (BuySellBarStruct)fieldValueMap.get("88");
            	valueMap.put("88", buySellBarStruct);
            }
        }
	}
	
	
	/**
	 * Merges only the non-null fields of the new level into the stored one, so a partial update
	 * keeps the other values; an unknown level stores the incoming object itself, or an empty
	 * struct if it is null.
	 */
	private void update(int i, BidAskSummaryStruct bidAskSummaryStruct){
		BidAskSummaryStruct struct = askMap.get(i);
		if (struct != null) {
			if(bidAskSummaryStruct.getAskNumber()!=null){
				struct.setAskNumber(bidAskSummaryStruct.getAskNumber());
			}
			if(bidAskSummaryStruct.getBidNumber()!=null){
				struct.setBidNumber(bidAskSummaryStruct.getBidNumber());
			}
			if(bidAskSummaryStruct.getAskPrice()!=null){
				struct.setAskPrice(bidAskSummaryStruct.getAskPrice());
			}
			if(bidAskSummaryStruct.getBidPrice()!=null){
				struct.setBidPrice(bidAskSummaryStruct.getBidPrice());
			}
			if(bidAskSummaryStruct.getAskVolume()!=null){
				struct.setAskVolume(bidAskSummaryStruct.getAskVolume());
			}
			if(bidAskSummaryStruct.getBidVolume()!=null){
				struct.setBidVolume(bidAskSummaryStruct.getBidVolume());
			}
		} else {
			askMap.put(i, bidAskSummaryStruct == null ? new BidAskSummaryStruct() : bidAskSummaryStruct);
		}
	}
	
	
	/**
	 * codes holds only the current search code; an updateType of "1" sends the request with type
	 * "2", any other value with type "1".
	 */
	public void sendSSAndHttpRequest() {
		codes.clear();
		codes.add(MQS.searchCode);
		initField();
			if (SettingHandler.updateType.equals("1")) {
				sendQuoteRequest(codes, fieldList, "2");
			} else {
				sendQuoteRequest(codes, fieldList, "1");
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_bid:
			// Needs both a search code and a displayed price; a price that does not parse as a
			// double is logged and no ticket opens.
			if (!MQS.searchCode.equals("") && !bid.getText().equals("")) {
				try {
					double bidPrice = Double.parseDouble(bid.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("STOCK_CODE", MQS.searchCode);
					// "B" marks a bid-side ticket and "A" an ask-side one; the other bundle values
					// are the same in both branches.
					bundle.putString("BID_ASK", "B");
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putDouble("PRICE", bidPrice);
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", false);
					bundle.putString("ORDER_ACTION", "N");

					openNewOrderWindow(getView(), bundle);
				} catch (NumberFormatException e) {
					Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + MQS.searchCode + ", bid price =" + bid.getText());
				}
			}
			break;
		case R.id.image_ask:
			if (!MQS.searchCode.equals("") && !ask.getText().equals("")) {
				try {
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
					openNewOrderWindow(getView(), bundle);
				} catch (NumberFormatException e) {
					Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + MQS.searchCode + ", ask price =" + ask.getText());
				}
			}
			break;
		}
	}

	BidAskTicketForQuoteFM ticket;
	/**
	 * Reuses an open ticket if there is one; on dismiss, MQS.currentMainFragment is set back to
	 * QuoteSSMainFM.instance and the ticket is dropped, so the next tap builds a new one.
	 */
	public void openNewOrderWindow(View v, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if(ticket==null)
			ticket = new BidAskTicketForQuoteFM(this);
		ticket.showPopupWindow(intent, getActivity());
		ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MQS.currentMainFragment = QuoteSSMainFM.instance;
				ticket = null;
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
	
	/**
	 * Closes the order ticket when the fragment stops, so the popup does not stay open after the
	 * page leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		onShowPopupBar();
	}

}
