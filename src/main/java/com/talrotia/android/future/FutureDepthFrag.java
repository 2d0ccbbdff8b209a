/*
 * Shows two futures contract months side by side, each with its nominal price, change, premium
 * against an index, five levels of bid and ask depth, session statistics and a VCM price range.
 * onCreateView builds the requested field list and binds every widget into one DepthValuesStruct
 * per column. _refresh snapshots the codes and the incoming data, and groups the field maps by
 * code on MQS.refreshExecutorService. It then posts message 100 to mHandler, and _refreshUI writes
 * each map into the column whose index matches the code's position in codes. The last nominal of
 * each column is cached, so updatePrem can recompute the premium when the index or previous close
 * changes without new quote data.
 */
package com.talrotia.android.future;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FutureDepthMap;
import com.talrotia.storage.struct.fieldstruct.FutureDepthStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Column i on screen is always driven by codes.get(i) and dvs[i]; codes, fieldList and mHandler
 * are not declared here and come from the superclass.
 */
public class FutureDepthFrag extends FutureRefreshBaseFrag {
	/**
	 * Root view inflated in onCreateView; initView looks up every widget through it, so it must be
	 * set first.
	 */
	private View view;
	LinearLayout months_depth;
	LinearLayout[] months;
	/**
	 * Top cell per column: index 0 is the left contract, 1 the right; holds the month, nominal and
	 * best bid/ask.
	 */
	LinearLayout[] monthsCell;
	/**
	 * Bottom panel per column holding depth rows 1 to 4 and the session statistics.
	 */
	RelativeLayout[] monthsDepth;
	/**
	 * Last formatted nominal for column 0 (futuresNominalTwo for column 1), kept so the public
	 * updatePrem can redraw premiums; empty means no nominal has arrived yet.
	 */
	private String futuresNominalOne = "";
	private String futuresNominalTwo = "";
	DepthValuesStruct[] dvs;
	LinearLayout qkgd_left,qkgd_right;
	TransTextView value1,value2,value3;
	TransTextView month_left_tv,month_right_tv;
	/**
	 * Parsed nominal used only for the positive test before showing it; being a field, it is
	 * shared by both columns and persists between updates.
	 */
	float nominalValues;

	int[] array4premOne = null;
	int[] array4premTwo = null;
	/**
	 * volume and nooftr are fields so the average-per-trade step for field "39" can use the volume
	 * set by the latest "38" handled.
	 */
	String volume = "";
	String nooftr = "";
	String futures_nominal = "";
	String change;

	FutureDepthMap futuresMap;
	/**
	 * Matches the five-slot bid/ask arrays in DepthValuesStruct; clearMonth blanks that many rows.
	 */
	final int FutureQueueSize = 5;
	
	/**
	 * Field ids subscribed for this page; initField appends the VCM ids after them.
	 */
	String[] fid_depth = new String [] {"1","40","34","38","36","49","54",
			"41","42","39","120"};
	/**
	 * Order matters: the title is set on the parent's shared view, and the field list is built
	 * before the views, so both exist before any request is sent.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		FutureMainFM.title.setText(MQS.overall_resources.getString(R.string.price_depth));
		view =inflater.inflate(R.layout.futures_depth_relative, null);
		initField();
		initView() ;
		
		return view;
	}
	/**
	 * Rebuilds fieldList from scratch each time the view is created, so repeated creation does not
	 * duplicate ids; vcm_fid is already set because instance field initializers run at
	 * construction.
	 */
	private void initField(){
    	fieldList = new ArrayList<String>();
    	for(String fid : fid_depth){
    		fieldList.add(fid);
    	}
    	for(String fid : vcm_fid){
    		fieldList.add(fid);
    	}
    }
	/**
	 * Sizes each top cell and bottom panel to half the screen width, places them in a two-by-two
	 * grid, hides the qkgd rows, and binds every widget of both columns into dvs.
	 */
	private void initView() {

		monthsCell=new LinearLayout[2];
		monthsCell[0]=(LinearLayout)view.findViewById(R.id.include_left_cell);
		monthsCell[1]=(LinearLayout)view.findViewById(R.id.include_right_cell);
		monthsDepth=new RelativeLayout[2];
		monthsDepth[0]=(RelativeLayout)view.findViewById(R.id.include_left_bottom);
		monthsDepth[1]=(RelativeLayout)view.findViewById(R.id.include_right_bottom);
		// Template params; each placement copies it into a new param1 because addRule changes the
		// params object it is called on.
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(MQS.screenWidth/2,LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams param1=new RelativeLayout.LayoutParams(param);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        monthsCell[0].setLayoutParams(param1);

        param1=new RelativeLayout.LayoutParams(param);
        // RIGHT_OF and BELOW refer to sibling ids taken from the layout, so the left cell and
        // panels must carry ids for this grid to form.
        param1.addRule(RelativeLayout.RIGHT_OF,monthsCell[0].getId());
        monthsCell[1].setLayoutParams(param1);
        
        param1=new RelativeLayout.LayoutParams(param);
        param1.addRule(RelativeLayout.BELOW,monthsCell[0].getId());
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        monthsDepth[0].setLayoutParams(param1);
        
        param1=new RelativeLayout.LayoutParams(param);
        param1.addRule(RelativeLayout.BELOW,monthsCell[1].getId());
        param1.addRule(RelativeLayout.RIGHT_OF, monthsDepth[0].getId());
        monthsDepth[1].setLayoutParams(param1);
        
		// Strings start empty rather than null so the equals("") checks in _refreshUI and
		// updatePrem can run before any data arrives.
		dvs=new DepthValuesStruct[]{new DepthValuesStruct(),new DepthValuesStruct()};
		for (int i = 0; i < 2; i++) {
			dvs[i].change="";
	        dvs[i].changeper = "";
	        dvs[i].prem = "";
	        
	        //禁用qkgd
	        ((LinearLayout) monthsCell[i].findViewById(R.id.qkgd1)).setVisibility(View.GONE);//预开高低价
	        ((LinearLayout) monthsCell[i].findViewById(R.id.qkgd2)).setVisibility(View.GONE);//昨收价，预开高低价
	        
	        dvs[i].text_pre = (TransTextView) monthsDepth[i].findViewById(R.id.text_pre);
	        dvs[i].month = (TransTextView) monthsCell[i].findViewById(R.id.month);
	        dvs[i].arrow = (ImageView) monthsCell[i].findViewById(R.id.arrow_img);
	        dvs[i].nominal = (TransTextView) monthsCell[i].findViewById(R.id.nominal);
	        dvs[i].quote = (TransTextView) monthsCell[i].findViewById(R.id.quote);
	        dvs[i].change_changepre = (TransTextView) monthsCell[i].findViewById(R.id.change_changepre);
	        dvs[i].volume = (TransTextView) monthsCell[i].findViewById(R.id.volume);
			dvs[i].vcm_icon = (TransTextView) monthsCell[i].findViewById(R.id.vcm_icon);
			dvs[i].vcm_uplow = (TransTextView) monthsCell[i].findViewById(R.id.vcmcas_refuplowlimit);		
			dvs[i].vcm_price_ll = (LinearLayout) monthsCell[i].findViewById(R.id.tr_vcmcas_price);
	        // Slot 0 of every bid/ask array sits in the top cell (best level) and slots 1 to 4 in
	        // the bottom panel, so a depth row with spread number n lands in slot n.
	        dvs[i].futureBid_num[0] = (TransTextView) monthsCell[i].findViewById(R.id.bid_num);
	        dvs[i].futureBid_num[1] = (TransTextView) monthsDepth[i].findViewById(R.id.num_left_1);
	        dvs[i].futureBid_num[2] = (TransTextView) monthsDepth[i].findViewById(R.id.num_left_2);
	        dvs[i].futureBid_num[3] = (TransTextView) monthsDepth[i].findViewById(R.id.num_left_3);
	        dvs[i].futureBid_num[4] = (TransTextView) monthsDepth[i].findViewById(R.id.num_left_4);
	        
	        dvs[i].futureAsk_num[0] = (TransTextView) monthsCell[i].findViewById(R.id.ask_num);
	        dvs[i].futureAsk_num[1] = (TransTextView) monthsDepth[i].findViewById(R.id.num_right_1);
	        dvs[i].futureAsk_num[2] = (TransTextView) monthsDepth[i].findViewById(R.id.num_right_2);
	        dvs[i].futureAsk_num[3] = (TransTextView) monthsDepth[i].findViewById(R.id.num_right_3);
	        dvs[i].futureAsk_num[4] = (TransTextView) monthsDepth[i].findViewById(R.id.num_right_4);
	        
	        dvs[i].futureBid_value[0] = (TransTextView) monthsCell[i].findViewById(R.id.bid);
	        dvs[i].futureBid_value[1] = (TransTextView) monthsDepth[i].findViewById(R.id.value_left_1);
	        dvs[i].futureBid_value[2] = (TransTextView) monthsDepth[i].findViewById(R.id.value_left_2);
	        dvs[i].futureBid_value[3] = (TransTextView) monthsDepth[i].findViewById(R.id.value_left_3);
	        dvs[i].futureBid_value[4] = (TransTextView) monthsDepth[i].findViewById(R.id.value_left_4);
	        
	        
	        dvs[i].futureAsk_value[0] = (TransTextView) monthsCell[i].findViewById(R.id.ask);
	        dvs[i].futureAsk_value[1] = (TransTextView) monthsDepth[i].findViewById(R.id.value_right_1);
	        dvs[i].futureAsk_value[2] = (TransTextView) monthsDepth[i].findViewById(R.id.value_right_2);
	        dvs[i].futureAsk_value[3] = (TransTextView) monthsDepth[i].findViewById(R.id.value_right_3);
	        dvs[i].futureAsk_value[4] = (TransTextView) monthsDepth[i].findViewById(R.id.value_right_4);
	        
	        dvs[i].previous = (TransTextView) monthsDepth[i].findViewById(R.id.previousclose_depth);
	        dvs[i].open = (TransTextView) monthsDepth[i].findViewById(R.id.open_depth);
	        dvs[i].high = (TransTextView) monthsDepth[i].findViewById(R.id.high_depth);
	        dvs[i].low = (TransTextView) monthsDepth[i].findViewById(R.id.low_depth);
	        dvs[i].nooftr = (TransTextView) monthsDepth[i].findViewById(R.id.nooftr);
	        dvs[i].each = (TransTextView) monthsDepth[i].findViewById(R.id.each);
	        
	        // Best-level quantity views are forced visible whatever the layout sets.
	        dvs[i].futureBid_num[0].setVisibility(View.VISIBLE);
	        dvs[i].futureAsk_num[0].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Blanks the text of one column (position 0 or 1) before new data arrives; the VCM views and
	 * the cached nominals are left as they are.
	 */
	@Override
	public void clearMonth(int position) {
		dvs[position].month.setText("");
		dvs[position].arrow.setBackgroundDrawable(null);
		dvs[position].nominal.setText("");
		dvs[position].quote.setText("");
		dvs[position].volume.setText("");
		dvs[position].previous.setText("");
		dvs[position].open.setText("");
		dvs[position].high.setText("");
		dvs[position].low.setText("");
		dvs[position].nooftr.setText("");
		dvs[position].each.setText("");
		dvs[position].change_changepre.setText("");
		// Clears all five depth rows on both sides.
		for (int i = 0; i < FutureQueueSize; i++) {
			dvs[position].futureBid_num[i].setText("");
			dvs[position].futureBid_value[i].setText("");
			dvs[position].futureAsk_num[i].setText("");
			dvs[position].futureAsk_value[i].setText("");
		}
		
	}
	
	/**
	 * Hands the grouping work to the shared executor; the runnable gets copies of codes and the
	 * list, so later changes to either do not affect the pass already queued.
	 */
	@Override
	public void _refresh(List<DataStruct> dataStructList){
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setCodes(codes);
		myRunnable.setDataStruct(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	};

	/**
	 * Background step: collects, per subscribed code, every field map found in the QuoteQueue
	 * entries, then posts the result for the UI step.
	 */
	class MyRunnable implements Runnable {
		private List<String> codes;
		private List<DataStruct> dataStructList;
		private void setCodes(List<String> codes){
			this.codes = new ArrayList<String>(codes);
		}
		private void setDataStruct(List<DataStruct> dataStructList){
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		@Override
		public void run() {
			// Maps code to the list of that code's field maps in arrival order; for example, two
			// updates for one code in one batch give a list of two maps, applied in order later.
			Map<String, Object> cacheMap = new HashMap<String, Object>();
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					List<QuoteStruct> list = ((QuoteQueue) dataStruct).getQueue();
					for (QuoteStruct qs : list) {
						Map<String, Object> fieldValueMap = qs.getFieldValueMap();
						String code1 = qs.getCode();
						// Quotes for codes not in the snapshot are dropped here.
						if (!codes.contains(code1))
							continue;
						ArrayList<Map<String, Object>> list1 = null;
						// A code seen before gets the map appended; otherwise list1 stays null and
						// the next block creates the list and stores it.
						if (cacheMap.containsKey(code1)) {
							list1 = (ArrayList<Map<String, Object>>) cacheMap.get(code1);
							list1.add(fieldValueMap);
						}
						if (list1 == null) {
							list1 = new ArrayList<Map<String, Object>>();
							list1.add(fieldValueMap);
							cacheMap.put(code1, list1);
						}
					}
				}
			}
			// what = 100 is the only case _refreshUI handles; the grouped map travels in obj.
			Message msg = Message.obtain();
			msg.what = 100;
			msg.obj = cacheMap;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		case 100:
			Map<String, Map<String, Object>> cacheMap = (Map<String, Map<String, Object>>) msg.obj;
			Iterator<Map.Entry<String, Map<String, Object>>> iter = cacheMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				String key = (String) entry.getKey();
				// codes may have changed since the runnable took its snapshot; codes no longer
				// shown are skipped.
				if(codes == null || !codes.contains(key))
					continue;

				// Values are the ArrayLists built by MyRunnable, hence this cast despite the
				// declared map type.
				List<Map<String, Object>> list1 = (ArrayList<Map<String, Object>>) entry.getValue();
				for (Map<String, Object> valueMap : list1) {
					// Finds the column by position in codes; a code listed twice would update both
					// columns.
					for (int i = 0; i < codes.size(); i++) {
						String code = codes.get(i);
						if(!key.equals(code)) continue;
					try {
						// Month label comes from the code's last two characters: a code ending in
						// "07" gives 7, shown as months[6] in English or "7月" otherwise; codes of
						// four characters or fewer get an empty label, and parse errors are
						// caught.
						if (MQS.checkLan("en")) {
							String s = code.length() > 4? 
									MQS.overall_resources.getStringArray(R.array.months)[Integer.valueOf(code.substring(code.length()-2))-1] : "";
									dvs[i].month.setText(s);
						} else {
							dvs[i].month.setText(code.length() > 4 ? Integer.valueOf(code.substring(code.length() - 2))+"月" : "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reset for each map so the combined change text below is only rewritten when
					// this map carries "40" or "36".
					dvs[i].change = "";
	            	dvs[i].changeper = "";
	            	
	            	if (valueMap.containsKey("40")) {//涨跌变动
	                    change = valueMap.get("40") == null ? "" : String.valueOf(valueMap.get("40"));
	                    try {
	                        // Change is formatted to the contract's decimals, and a plus sign is
	                        // prefixed only when the raw value is above zero.
	                        dvs[i].change = change.equals("") ? "" : Double.valueOf(change)>0?"+" +returnDifferentDP(change): returnDifferentDP(change);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            	
	            	if (valueMap.containsKey("36")) {//百分比变动
	            		String changeper = "";
	            		// Field "36" arrives as a Double, is formatted to three decimals and
	            		// wrapped as "(+x%)", with a plus sign only when positive.
	            		changeper = valueMap.get("36") == null ? "" : StockFormatter.format3decimals(3, (Double)valueMap.get("36"));
	            		try {
	            			dvs[i].changeper = changeper.equals("") ? "" : "(" + (changeper.equals("") ? "" : Double.valueOf(changeper)>0? "+" +changeper : changeper) + "%"  + ")";
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	            	}
	            	
	            	if (!dvs[i].change.equals("")||!dvs[i].changeper.equals("")){
	            		dvs[i].change_changepre.setText(returnDifferentDP(dvs[i].change) + " " + dvs[i].changeper);
	            	}
			            	
	        		// Field "34" is the nominal: it is formatted, cached for its column for
	        		// updatePrem, and shown only when it parses above zero.
	        		if (valueMap.containsKey("34")) {
	        			futures_nominal = valueMap.get("34") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("34")));
	        			if (i == 0){
	        				futuresNominalOne = futures_nominal;
	        			} else {
	        				futuresNominalTwo = futures_nominal;
	        			}
	        			if (futures_nominal != null && !futures_nominal.equals("")){
	        				try{
	        					nominalValues = Float.parseFloat(futures_nominal);
	        				} catch(Exception exception){}	            			
	        			}
	        			if (nominalValues > 0) {
	        				dvs[i].nominal.setText(returnDifferentDP(futures_nominal));
	        			} else {
	        				dvs[i].nominal.setText("");
	        			}
	        			String upOrDownStr = null;
	        			// Colour and arrow come from field "40" in the same map; without it
	        			// upOrDown stays 0, giving the util's neutral result.
	        			if (valueMap.get("40") == null ) {//涨跌变动
	        				upOrDownStr = "";
	        			}else{
	        				upOrDownStr = String.valueOf(valueMap.get("40"));
	        			}	        			

	        			double upOrDown =0;
	        			try{
	        				upOrDownStr = upOrDownStr.equals("")?"":returnDifferentDP(upOrDownStr);
	        				if(!"".equals(upOrDownStr))
		        				   upOrDown = Double.valueOf(upOrDownStr);
	        			}catch(Exception e){
				            	e.printStackTrace();
				            }
	        			// Index 0 of the result is used as the text colour, 1 as the arrow
	        			// drawable and 2 as the arrow visibility.
	        			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, Double.valueOf(upOrDown));
	        			dvs[i].nominal.setTextColor(array[0]);
	        			dvs[i].arrow.setBackgroundResource(array[1]);
	        			dvs[i].arrow.setVisibility(array[2]);
	        			
	        			// Premium is computed against the parent's current index nominal and
	        			// previous close; without a nominal the premium text is cleared.
	        			if (!futures_nominal.equals("")){
		        			updatePrem(futures_nominal, FutureMainFM.dnominal, FutureMainFM.dclose, i);
	        			} else {
	        				dvs[i].quote.setText("");
	        			}
	        		}
				if (valueMap.containsKey("38")) {									// 成交量
					volume = valueMap.get("38") == null ? "" : String.valueOf(valueMap.get("38"));
					dvs[i].volume.setText(volume);
				}
				if (valueMap.containsKey("120")) {								// 买卖
					// Depth entries: a key with "B" after its first character is a bid row, one
					// with "A" an ask row; getSpreadNo picks the slot, an unparseable number falls
					// back to slot 0, and slots 5 and up are skipped.
					futuresMap = valueMap.get("120") == null ? null : (FutureDepthMap)valueMap.get("120");
					if(futuresMap != null && futuresMap.size()>0){
						Set<String> set=futuresMap.getMap().keySet();
						Iterator<String> iterator=set.iterator();
						while (iterator.hasNext()) {
							String key1 = iterator.next();
							FutureDepthStruct fds=futuresMap.getStruct(key1);
							if(key1.indexOf("B") > 0){
								int No = 0;
								try {
									No = Integer.valueOf(fds.getSpreadNo());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if(No >= dvs[i].futureBid_num.length ) continue;
								// Quantity is shown in parentheses, e.g. quantity 30 gives "(30)",
								// or blank when empty.
								dvs[i].futureBid_num[No].setText(fds.getBidQty() != null && !fds.getBidQty().equals("") ?
										("(" +
												(fds.getBidQty() == null 
												? "" : fds.getBidQty())
												+ ")" ) 
												: "");
								String s = "";
					            s = fds.getBidPrice() == null ? "" : fds.getBidPrice();
								// formatBidAsk turns a zero price with a positive quantity into
								// "A.O." and otherwise formats the price.
								dvs[i].futureBid_value[No].setText(formatBidAsk(s,fds.getBidQty()));
							}
							if(key1.indexOf("A") > 0){
								int No = 0;
								try {
									No = Integer.valueOf(fds.getSpreadNo());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if(No >= dvs[i].futureAsk_num.length ) continue;
								dvs[i].futureAsk_num[No].setText(fds.getAskQty() != null  && !fds.getAskQty().equals("") ?
										("(" +
												(fds.getAskQty() != null ? fds.getAskQty() : "")+")")
												: "");
								String s = "";
					            s = fds.getAskPrice() == null ? "" : fds.getAskPrice();
								dvs[i].futureAsk_value[No].setText(formatBidAsk(s,fds.getAskQty()));
							}
						}
					}
				}
				// Previous close, open, high and low are each formatted to the contract's decimals
				// when present.
				if (valueMap.containsKey("49")) {	//昨收
	                 dvs[i].previous.setText(valueMap.get("49") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("49"))));
	            }
	            if (valueMap.containsKey("54")) {   // 开盘
	                 dvs[i].open.setText(valueMap.get("54") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("54"))));
	            }
	            if (valueMap.containsKey("41")) {   // 最高
	                 dvs[i].high.setText(valueMap.get("41") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("41"))));
	            }
	            if (valueMap.containsKey("42")) {   // 最低
	                 dvs[i].low.setText(valueMap.get("42") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("42"))));
	            }
	            if (valueMap.containsKey("39")) {
                    nooftr = valueMap.get("39") == null ? "" : returnDifferentDP(String.valueOf(valueMap.get("39")));
                    dvs[i].nooftr.setText(nooftr);
                }
		            
	            // Average per trade is volume divided by trade count, e.g. 1200 and 300 give 4.0
	            // before three-decimal formatting; it is blanked when either is empty or the count
	            // is "0".
	            if (valueMap.containsKey("39")) {
	            	if (!volume.equals("") && !nooftr.equals("") && !nooftr.equals("0")){
	            		String each = "";
	            		try {
	            			each = StockFormatter.format3decimals(3, Double.valueOf(volume)/Double.valueOf(nooftr));
	            		} catch (NumberFormatException e) {
	            			e.printStackTrace();
	            		}
	            		dvs[i].each.setText(each);
	            	} else {
	            		dvs[i].each.setText("");
	            	}
	            }
	            // VCM range: the first entry's value is split on "#" and the last segment on "|";
	            // exactly seven parts with the seventh equal to "1" show the icon and the range
	            // from parts five and six, and anything else hides them.
	            if (valueMap.containsKey("422")) {		//VCM 价格上下限<422>
					FieldInfoList temp = (FieldInfoList) valueMap.get("422");
					LogUtil.d("DEMO","Filp 422 : " + temp.size() + "; "
							+ (temp.size() > 0 ? temp.getList().get(0).getValue() : ""));
					if (temp.size() > 0 && !temp.getList().get(0).getValue().equals("")) {
						// The -1 limit keeps trailing empty parts, so the seven-part check counts
						// empty fields too.
						String[] dataList = temp.getList().get(0).getValue().split("#", -1);
						String lastData = dataList[dataList.length - 1];  //取最后一项
						String[] dataItem = lastData.split("\\|", -1);
						if (dataItem.length == 7 && dataItem[6].equals("1")) {
							dvs[i].vcm_icon.setVisibility(View.VISIBLE);
							dvs[i].vcm_price_ll.setVisibility(View.VISIBLE);
							dvs[i].vcm_uplow.setText(
							        StockFormatter.formatRoundNumber0DB(dataItem[4])+"-"
							        +StockFormatter.formatRoundNumber0DB(dataItem[5]));
						}else{
							dvs[i].vcm_icon.setVisibility(View.GONE);
							dvs[i].vcm_price_ll.setVisibility(View.GONE);
							dvs[i].vcm_uplow.setText("");
						}
					} else {
						dvs[i].vcm_icon.setVisibility(View.GONE);
						dvs[i].vcm_price_ll.setVisibility(View.GONE);
						dvs[i].vcm_uplow.setText("");
					}
				}
				}
	            
				}
			}
			break;
		}
	}

	@Override
	public void sendRequest(String isSendAll) {
		clearMonth(0);
		clearMonth(1);

		sendQuoteRequest(codes, fieldList, isSendAll);
	}
	
	@Override
	public void removeRequest() {
		super.removeRequest();
		removeQuoteRequest(codes, fieldList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(FutureMainFM.isNeedSendRequestByChild){
			FutureMainFM.isNeedSendRequestByChild = false;
			clearMonth(0);
			clearMonth(1);
			FutureMainFM.instance.sendRequestByRefreshType();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /**
     * Formats a number to two decimals when the first code starts with "VHS", otherwise to none;
     * null or empty input gives "", and codes must hold a first code of at least three characters.
     */
    public String returnDifferentDP(String str){
    	if(str !=null && ! str.equals("")){
    		if(codes.get(0) !=null && ! codes.get(0).equals("") ){
    			if(codes.get(0).substring(0, 3).equals("VHS")){
		    		str = StockFormatter.formatRoundNumber2DB(str);
		    	}else{
		    		str = StockFormatter.formatRoundNumber0DB(str);
		    	}
    		}
    	}else{
    		str = "";
    	}
    	return str ;
    }
    
	@Override
	public void changeTextByIndex(int position) {
		for (int i = 0; i < 2; i++) {
			if (position > 4)
				dvs[i].text_pre.setText("T");
			else
				dvs[i].text_pre.setText(MQS.overall_resources.getString(R.string.previousclose_depth));
		}
		
	}
	
	@Override
	public void updatePrem(Double indexNormal, Double mPreClose) {
    	super.updatePrem(indexNormal, mPreClose);
        String[] futureNominals = new String[]{futuresNominalOne, futuresNominalTwo};
        for (int i = 0; i < futureNominals.length; i++){
	        if (futureNominals[i] != null && !"".equals(futureNominals[i])){
	        	updatePrem(futureNominals[i], indexNormal, mPreClose, i);
	        }
        }
	}
	
    /**
     * Premium is nominal minus a reference: for currentFutureIndex below 5, and for higher indexes
     * when hqi_qizhi_statue is not 0, the index is used, falling back to the previous close; when
     * hqi_qizhi_statue is 0 only the previous close is used. With no reference the quote is hidden
     * and prem stays 0. E.g. nominal "21050" against index 21000.5 gives 49.5.
     */
    private void updatePrem(String futuresNominal, Double indexNormal, Double mPreClose, int i){
        dvs[i].quote.setVisibility(View.VISIBLE);
        double prem = 0;
        try {
        	if(FutureMainFM.currentFutureIndex< 5){
        		if (indexNormal == null) {
        			if (mPreClose != null) {
        				prem = Double.valueOf(futuresNominal)- mPreClose;
        			} else {
        				dvs[i].quote.setVisibility(View.INVISIBLE);
        			}
        		} else {
        			prem = Double.valueOf(futuresNominal)
        					- indexNormal;
        		}
        	}else{
        		if(MQS.hqi_qizhi_statue == 0 ){ //期指
        			if (mPreClose != null) {
        				prem = Double.valueOf(futuresNominal) - mPreClose;
        			} else {
        				dvs[i].quote.setVisibility(View.INVISIBLE);
        			}
        		}else{
        			if (indexNormal == null) {
        				if (mPreClose != null) {
        					prem = Double.valueOf(futuresNominal)
        							- mPreClose;
        				} else {
        					dvs[i].quote.setVisibility(View.INVISIBLE);
        				}
        			} else {
        				prem = Double.valueOf(futuresNominal)
        						- indexNormal;
        			}
        		}
        	}
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        }
        
        		// Sign is read back from the formatted text, so the chosen label matches the
        		// digits actually displayed.
        		String tempPrem 	= returnDifferentDP(String.valueOf(prem));
        		double tempPremStatus = 0;
        		try{
        			if(!"".equals(tempPrem))
        				tempPremStatus = Double.valueOf(tempPrem);
        		}catch(Exception e){
        			e.printStackTrace();
        		}
            	int[] array4premIndex = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context,Double.valueOf(tempPremStatus));
            	
        		// English keeps the sign, adding it when missing; other languages strip it since
        		// the label already says premium or discount.
        		if (tempPremStatus > 0) {// 升水
    				dvs[i].prem = MQS.overall_resources.getString(R.string.water_high)+ " "+ (MQS.checkLan("en") ? (tempPrem.startsWith("+") ? tempPrem : ("+" + tempPrem)): (tempPrem.startsWith("+") ? (tempPrem.substring(1)) : tempPrem));
    			} else if (tempPremStatus < 0) {// 贴水
    				dvs[i].prem = MQS.overall_resources.getString(R.string.water_low)+ " "
    						+ (MQS.checkLan("en") ? (tempPrem.startsWith("-") ? tempPrem
    								: ("-" + tempPrem))
    								: (tempPrem.startsWith("-") ? (tempPrem.substring(1)) : tempPrem));
    			} else {
    				dvs[i].prem = MQS.overall_resources.getString(R.string.water_premium)+ " 0";
    			}
        		
            	if(!dvs[i].prem.equals("") && array4premIndex != null ){
            		
            		SpannableString ss = null;
                	if(!dvs[i].prem.equals("")){
                		ss = new SpannableString(dvs[i].prem);	
                	}
                	
                	// The span covers the whole label; the colour that shows comes from
                	// setTextColor below, since the text is set as a plain string.
                	ss.setSpan(new ForegroundColorSpan(array4premIndex[0]), ss.length() - dvs[i].prem.length(), ss.length(), 0x21);  
                	// VHS contracts show no premium text.
                	if(codes.get(0).substring(0, 3).equals("VHS"))
                		dvs[i].quote.setText("");    
                	else
                		dvs[i].quote.setText(ss.toString());
                    dvs[i].quote.setTextColor(array4premIndex[0]);
            	}else{
                    dvs[i].quote.setText(dvs[i].prem);
            	}
    }
    
    /**
     * Per-column widget holder plus the change, percentage and premium strings last built for that
     * column.
     */
    class DepthValuesStruct {
    	TransTextView[] futureBid_num = new TransTextView[5];
		TransTextView[] futureBid_value = new TransTextView[5];
		TransTextView[] futureAsk_num = new TransTextView[5];
		TransTextView[] futureAsk_value = new TransTextView[5];
		TransTextView text_pre;
		TransTextView month ;
		ImageView  arrow ;
		TransTextView nominal ;
		TransTextView quote ;
		TransTextView change_changepre;

		TransTextView volume;
		TransTextView previous;
		TransTextView open;
		TransTextView high;
		TransTextView low;
		TransTextView nooftr;
		TransTextView each;
    	TransTextView vcm_icon;        // vcm 价格上下限图标
   	    TransTextView vcm_uplow;   // vcm 价格上下限
   	    LinearLayout vcm_price_ll; 

		String         	change;
		String         	changeper;
        String         	prem;
    }
    
    
    /**
     * VCM range field, appended to fieldList after fid_depth.
     */
    String[] vcm_fid = new String[] {
			"422"
	};
    
    /**
     * A price of zero with a quantity that is numeric and above zero returns "A.O."; e.g. price
     * "0" with quantity "50" gives "A.O.", while price "0" with an empty quantity gives the
     * formatted zero. The price must be null, empty or parseable as a double.
     */
    public String formatBidAsk(String bid, String bidVolume) {
		Double dbid = null;
		if (bid != null && !bid.equals(""))
			dbid = Double.parseDouble(bid);
		if (dbid != null
				&& (dbid == 0f || dbid == 0.0 || dbid == 0) 
				&& bidVolume != null && bidVolume.length()>0) {
			if (StringUtil.isNumeric(bidVolume)
					&& Long.parseLong(bidVolume) > 0) {
				return "A.O.";
			}
		}
		return returnDifferentDP(bid);
	}
}
