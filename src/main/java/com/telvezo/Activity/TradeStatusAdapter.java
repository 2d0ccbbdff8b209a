/*
 * Binds a list of OrderStruct records to trade-status rows in a ListView owned by
 * TradeStatusActivity. getView inflates or reuses a row, caches its child views in a ViewHolder,
 * and fills it from the order: the reformatted order time, buy or sell colouring, a queue-type
 * label from getOrderType, status text and colours, and modify and cancel buttons that call back
 * into the activity by position. An order with a null or empty stock code is drawn as an invisible
 * filler row. Its bottom padding comes from the static LIST_HEIGHT and LAST_ITEM_HEIGHT fields on
 * the activity, and real rows keep LAST_ITEM_HEIGHT updated. Each real row's status background
 * colour, and a status-row height measured once, are passed to RecordTableLayout.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.dorravio.android.login.LoginFormatter;
import com.telvezo.struct.OrderStruct;
import com.telvezo.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TradeStatusAdapter extends BaseAdapter{
	
	private TradeStatusActivity activity;
	private Context context;
	private ArrayList<OrderStruct> listItem;
	private LayoutInflater mInflater;
	private Resources res;
	/**
	 * Measured height of the status row minus 5, or 0 until a row has been measured with a
	 * positive height; after that it is never recomputed.
	 */
	private int statusHeight = 0;
	
	public TradeStatusAdapter(TradeStatusActivity activity, ArrayList<OrderStruct> list){
		this.activity = activity;
		context = activity.getBaseContext();
		mInflater = LayoutInflater.from(context);  
		res = context.getResources();
		// The list is kept by reference, so the rows reflect whatever the caller later puts in it.
		listItem = list;
		
	}
    
    /**
     * Returning false for every position stops the ListView from handling row clicks itself; real
     * rows get their own click listeners in getView instead.
     */
    public boolean isEnabled(int position) {
        return false;
    }

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final OrderStruct order;
		order = listItem.get(position);
		
		// Only a freshly inflated row looks up its children; a recycled row reuses the holder in
		// its tag. Every field below must therefore be set on each call, or the row keeps the
		// previous order's value.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.trade_status_list,null);

			holder = new ViewHolder();
			holder.tv_ref_no = (TextView) convertView.findViewById(R.id.tv_ref_no);
			holder.tv_order_datetime = (TextView) convertView.findViewById(R.id.tv_order_datetime);
			holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.tv_order_qty = (TextView) convertView.findViewById(R.id.tv_order_qty);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_queueType = (TextView) convertView.findViewById(R.id.tv_queueType);
			holder.tv_order_stockCcy = (TextView) convertView.findViewById(R.id.tv_order_stockCcy);
			holder.tv_order_sts = (TextView) convertView.findViewById(R.id.tv_order_sts);
			holder.tv_exe_qty = (TextView) convertView.findViewById(R.id.tv_exe_qty);
			holder.tv_exe_price = (TextView) convertView.findViewById(R.id.tv_exe_price);
			holder.tv_exchangeCode = (TextView) convertView.findViewById(R.id.tv_exchangeCode);
			holder.tv_order_criteria = (TextView) convertView.findViewById(R.id.tv_order_criteria);
			holder.btn_modify = (Button) convertView.findViewById(R.id.btn_modify);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A real row records its current height in the shared static; getHeight is 0 before the
		// row has been laid out, so an early pass can store 0.
		if (order.getStockCode() != null && !order.getStockCode().equals("")) {
			TradeStatusActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
		}
		
		if(order.getStockCode() != null && !order.getStockCode().equals("")){
			
			// A recycled view may have been a padded, invisible filler row, so the padding and the
			// visibility are both reset here.
			convertView.setPadding(0,0,0,0);	
			
			convertView.setClickable(true);
			// The listener captures this call's order and is replaced on each bind. It passes the
			// order reference and stock name to OrderDetailsActivity through the parent, which
			// must be a TradeMain or the cast fails.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent in = new Intent();
					Bundle budle = new Bundle();
					budle.putString("orderRef", order.getRefNumber());
					budle.putString("StockName", order.getStockName());
					in.putExtras(budle);
					in.setClass(activity, OrderDetailsActivity.class);
					((TradeMain) activity.getParent()).startOrderDetail(in);
					}
			});
			convertView.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.background_trade_cell);
			holder.tv_ref_no.setText(order.getRefNumber());
			holder.tv_order_stockCcy.setText(R.string.orderPrice);
			

			String dateTime = order.getOrderDatetime();
			// Parsed with HH but shown with kk, so a time in the midnight hour is displayed as 24
			// rather than 00.
			SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			Date date = null;
			try {
				// On a parse failure date stays null and the stack trace is printed; the row is
				// still bound with the date text left blank.
				date = dateTime == null ? null : dateformat.parse(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//formatter for ui 
			holder.tv_order_datetime.setText(date == null ? "" : DateFormat.format("dd-MM-yyyy kk:mm", date).toString());
			
			// Any order type other than "B", including null, is shown as a sell.
			if("B".equals(order.getOrderType())){
				holder.tv_order_type.setText(res.getText(R.string.buy));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_buy_color));
			}
			else{
				holder.tv_order_type.setText(res.getText(R.string.sell));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_sell_color));
			}
			

			holder.tv_exchangeCode.setText(order.getExchangeCode());
			
			String ordCriteria = order.getHoldReleaseCondition();
			Resources res = activity.getResources();
			res.getStringArray(R.array.OrdCriteriaArray);
			if(ordCriteria == null){
				ordCriteria = "";
			}
			// A null criterion becomes an empty string first, so only non-null text reaches
			// turnUnicode; its result is then uppercased.
			String turnUnicode = LoginFormatter.turnUnicode(ordCriteria).toUpperCase();
			
			String holdReleaseCondition = turnUnicode;
			holder.tv_order_criteria.setText(holdReleaseCondition);
			holder.tv_stock_code.setText(order.getStockCode());
			holder.tv_stock_name.setText(order.getStockName());			
			// getQueueType must be non-null, because both getOrderType and the price check call
			// equals on it; queue type "A" shows "-" instead of a price.
			holder.tv_queueType.setText(getOrderType(order.getQueueType()));
			if (order.getQueueType().equals("A")) {
				holder.tv_price.setText("-");
				
			} else {
				holder.tv_price.setText(Util.getFormattedPrice(order.getOrderPrice()));
				
			}

			// The executed price is shown only when the average execution price is positive;
			// otherwise the field is cleared, so a recycled row drops its old value.
			if (order.getAvgExePrice() > 0) {
				holder.tv_exe_price.setText(res.getString(R.string.trdsts_exec_price) + ":" +  Util.getFormattedPrice(order.getAvgExePrice()));
			} else {
				holder.tv_exe_price.setText("");
			}
		
			// Each status code maps to a text, a text colour and a background colour. CAN and C
			// share the cancelled look, REJ and X share the rejected look, and any unlisted code
			// falls back to inactive.
			int backgroundColor;
			if (order.getStatus().equals("CAN")) {
				holder.tv_order_sts.setText(R.string.order_status_C);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_cancelled_color);
				
			}else if (order.getStatus().equals("FEX")) {
				holder.tv_order_sts.setText(R.string.order_status_FEX);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_full_exec_color)); 
				backgroundColor = res.getColor(R.color.trdsts_bg_full_exec_color);
				
			}else if (order.getStatus().equals("NEW")) {
				holder.tv_order_sts.setText(R.string.order_status_NEW);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_new_color)); 
				backgroundColor = res.getColor(R.color.trdsts_bg_new_color);
				
			}else if (order.getStatus().equals("PEX")) {
				holder.tv_order_sts.setText(R.string.order_status_PEX);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_partial_exec_color));  
				backgroundColor = res.getColor(R.color.trdsts_bg_partial_exec_color);
				
			}else if (order.getStatus().equals("PRO")) {
				holder.tv_order_sts.setText(R.string.order_status_PRO);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_processing_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_processing_color);
				
			}else if (order.getStatus().equals("REJ")) {
				holder.tv_order_sts.setText(R.string.order_status_X);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));  
				backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
				
			}else if (order.getStatus().equals("WA")) {
				holder.tv_order_sts.setText(R.string.order_status_WA);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_waitForApprove_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_waitForApprove_color);
				
			} else if(order.getStatus().equals("P") ) {
				holder.tv_order_sts.setText(R.string.order_status_P);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_pending_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_pending_color);
				
			} else if(order.getStatus().equals("Q")) {
				holder.tv_order_sts.setText(R.string.order_status_Q);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_queued_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_queued_color);
				
			}else if(order.getStatus().equals("E")) {
				holder.tv_order_sts.setText(R.string.order_status_E);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_executed_color)); 
				backgroundColor = res.getColor(R.color.trdsts_bg_executed_color);
				
			}else if(order.getStatus().equals("C")) {
				holder.tv_order_sts.setText(R.string.order_status_C);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));   
				backgroundColor = res.getColor(R.color.trdsts_bg_cancelled_color);
				
			} else if(order.getStatus().equals("X")){
				holder.tv_order_sts.setText(R.string.order_status_X);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));  
				backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
				
			} else {
				holder.tv_order_sts.setText(R.string.order_status_I);
				holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_inactive_color));  
				backgroundColor = res.getColor(R.color.trdsts_bg_inactive_color);
			}
			
			holder.tv_order_qty.setText(Util.getFormattedQty(order.getOrderQty()) + " " + (CharSequence) res.getText(R.string.stock_unit));
			// Shows executed quantity over order quantity, e.g. 200 executed of 1000 gives the two
			// formatted quantities joined by "/" and then the unit text.
			holder.tv_exe_qty.setText(Util.getFormattedQty(order.getExeQty()) + "/" + Util.getFormattedQty(order.getOrderQty()) + " " + (CharSequence) res.getText(R.string.stock_unit)); 
			
			// Only FEX, CAN and REJ hide the buttons, and INVISIBLE keeps their space in the
			// layout; the single-letter codes C, X and E still show them.
			if (order.getStatus().equals("FEX")
					|| order.getStatus().equals("CAN")
					|| order.getStatus().equals("REJ")){
				
				holder.btn_modify.setVisibility(View.INVISIBLE);
				holder.btn_cancel.setVisibility(View.INVISIBLE);
				
			} else {
				holder.btn_modify.setVisibility(View.VISIBLE);
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}
			
			// The position is captured at bind time; cancelOrder checks it against the current
			// list size, because the list may shrink before the click.
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelOrder(position);
				}
				
			});
			
			holder.btn_modify.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// After the modify popup opens, the list is scrolled so this row is selected.
					ListView lv = (ListView) activity.findViewById(R.id.lv_trade_sts);
					modifyOrder(v, position);
					lv.setSelection(position);
				}
			});
			
			RecordTableLayout part2 = (RecordTableLayout) convertView.findViewById(R.id.tl_record_part2);
			if( part2 != null ){
				
				part2.setStatusBgColor(backgroundColor);
				

				View tr_order_status = (View) convertView.findViewById(R.id.tr_order_sts);
				
				// This takes the first positive measured height of a status row, minus 5, and
				// shares it through the static RecordTableLayout.bgHeight.
				if (statusHeight <= 0 && tr_order_status.getMeasuredHeight() > 0 ) {
					statusHeight =  tr_order_status.getMeasuredHeight() - 5; 		//-5 offset margin between rows
					RecordTableLayout.bgHeight = statusHeight;
				}
				
			}
			
		} else {
			/**
			 * handle the padding for last item
			 */
			
			//fine tune last item height
			if (TradeStatusActivity.LAST_ITEM_HEIGHT < (convertView.getHeight()*0.8) || 
					TradeStatusActivity.LAST_ITEM_HEIGHT > (convertView.getHeight()*1.2) ) {
				// If the stored last-item height is more than 20% away from this view's height, it
				// is replaced. For example, a 100 px view with 130 stored falls outside 80–120, so
				// the stored value is reset to 100.
				TradeStatusActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
			}
			
			int padding_height = 0;
			// For example, a 800 list height with a 100 last item and a 100 own height gives 800 −
			// 100 − 100 − 5 = 595 of bottom padding.
			padding_height = TradeStatusActivity.LIST_HEIGHT - TradeStatusActivity.LAST_ITEM_HEIGHT- convertView.getHeight() - 5;		//-5 offset between two rows
			
			convertView.setPadding(0,0,0, padding_height);
			// INVISIBLE rather than GONE, so the padded filler still takes up space in the list.
			convertView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Caches the child views of one inflated row; it is stored as the row's tag so a recycled row
	 * skips the findViewById calls.
	 */
	private class ViewHolder{
		TextView tv_ref_no;
		TextView tv_order_datetime;
		TextView tv_order_sts;
		TextView tv_exe_qty;
		TextView tv_order_qty;
		TextView tv_price;
		TextView tv_exe_price;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_queueType;
		TextView tv_order_type;	
		TextView tv_order_stockCcy;
		TextView tv_exchangeCode;
		TextView tv_order_criteria;
		Button btn_modify;
		Button btn_cancel;
	}
	
	/**
	 * Out-of-range positions are ignored without any callback to the activity.
	 */
	private void cancelOrder(int positon){
		if( listItem.size() > positon){
			OrderStruct order = (OrderStruct) listItem.get(positon);
			activity.cancelOrder(order);			
		}
	}
	
	/**
	 * The clicked button view is passed through to the activity's popup call along with the order.
	 */
	private void modifyOrder(View v, int positon ){
		if( listItem.size() > positon){
			OrderStruct order = (OrderStruct) listItem.get(positon);
			activity.openModifyPopupWindow(v,order);	
		}
	}
	
	
	

	/**
	 * Maps a queue-type code to a fixed index in OrdTypeArray: L→0, E→1, S→2, A→3, I→4, O→5, P→6.
	 * This means the array needs at least seven entries. "PL" uses its own string, and any other
	 * code gives an empty string.
	 */
	private String getOrderType(String type) {
		String[] strArray = res.getStringArray(R.array.OrdTypeArray);
		String strItem="";
	
		if (type.equals("L")) {
			strItem = strArray[0]; 
		} else if (type.equals("E")) {
			strItem = strArray[1];
		} else if (type.equals("S")) {
			strItem = strArray[2];
		} else if (type.equals("A")) {
			strItem = strArray[3];
		} else if (type.equals("I")) {
			strItem = strArray[4];
		} else if (type.equals("O")) {
			strItem = strArray[5];
		} else if (type.equals("P")) {
			strItem = strArray[6];
		}else if (type.equals("PL")) {
			strItem = res.getString(R.string.orderType_PL);
		}
		
		return strItem;			
	}

}
