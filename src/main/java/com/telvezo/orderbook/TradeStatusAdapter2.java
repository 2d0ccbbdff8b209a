/*
 * Binds a list of order records to rows of a trade status list, inflating one row layout per order
 * and caching its views in a holder. Each row with a stock code shows reference, date, side,
 * quantities, prices, queue type and a colored status. Taps on the row go to the trade main
 * fragment, and the modify and cancel buttons go to the owning fragment, which must be a
 * TradeStatusFM. Rows with a null or empty stock code stay invisible and are padded so the list
 * fills its height, using item and list heights kept as static fields of TradeStatusFM.
 */
package com.telvezo.orderbook;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.telvezo.components.RecordTableLayout;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.trademain.TradeMainFM;
import com.telvezo.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TradeStatusAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<OrderStruct> listItem;
	/**
	 * Held as a plain Fragment but cast to TradeStatusFM in cancelOrder and modifyOrder, so any
	 * other fragment type fails there with a ClassCastException.
	 */
	private Fragment activity;
	private Resources res;
	/**
	 * Cached status row height minus 5; it stays 0 until a bound row reports a positive measured
	 * height, and is then never measured again.
	 */
	private int statusHeight = 0;
	
	/**
	 * May be null from the constructor; modifyOrder then looks it up by id on first use.
	 */
	ListView lv =null;
	TradeMainFM tradeMainFM;

	public TradeStatusAdapter2(Fragment activity, ArrayList<OrderStruct> listItem, ListView lv, TradeMainFM tradeMainFM){
		this.activity = activity;
		this.context = activity.getActivity();
		this.mInflater = LayoutInflater.from(context);
		this.res = this.context.getResources();
		this.listItem = listItem;
		this.lv = lv;
		this.tradeMainFM = tradeMainFM;
	}
	
	@Override
	public boolean isEnabled(int position){
		return false;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions at or past the list size are not bound and get a blank row from the else
		// branch at the end.
		if(listItem.size() > position){
			final OrderStruct order = listItem.get(position);

			ViewHolder holder;
			
			// The holder is stored as the view's tag so a recycled row skips the findViewById
			// lookups; every field set below must be reset on each bind because the view may still
			// show an earlier order.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trade_status_list, null);
				holder = new ViewHolder();
				holder.tv_ref_no = (TextView)convertView.findViewById(R.id.tv_ref_no);
				holder.tv_order_datetime = (TextView)convertView.findViewById(R.id.tv_order_datetime);
				holder.tv_order_type = (TextView)convertView.findViewById(R.id.tv_order_type);
				holder.tv_order_qty = (TextView)convertView.findViewById(R.id.tv_order_qty);
				holder.tv_stock_code = (TextView)convertView.findViewById(R.id.tv_stock_code);
				holder.tv_stock_name = (TextView)convertView.findViewById(R.id.tv_stock_name);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				holder.tv_queueType = (TextView)convertView.findViewById(R.id.tv_queueType);
				holder.tv_order_stockCcy = (TextView)convertView.findViewById(R.id.tv_order_stockCcy);
				holder.tv_order_sts = (TextView)convertView.findViewById(R.id.tv_order_sts);
				holder.tv_exe_qty = (TextView)convertView.findViewById(R.id.tv_exe_qty);
				holder.tv_exe_price = (TextView)convertView.findViewById(R.id.tv_exe_price);
				holder.btn_modify = (Button)convertView.findViewById(R.id.btn_modify);
				holder.btn_cancel = (Button)convertView.findViewById(R.id.btn_cancel);
				convertView.setTag(holder);
				
				
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//for fake trade order will return null StockCode, hidden the new line.
			if ( order.getStockCode() !=null && !order.getStockCode().equals("")) {
				TradeStatusFM.LAST_ITEM_HEIGHT = convertView.getHeight();	
			}

			if (order.getStockCode() !=null && !order.getStockCode().equals("")) {

				convertView.setPadding(0, 0, 0, 0);
				convertView.setClickable(true);
				// The listener is replaced on every bind and captures this order, so a recycled
				// row always opens the detail of the order it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
										
					@Override
					public void onClick(View v) {
				
						Intent in = new Intent();
						Bundle budle = new Bundle();
						budle.putString("orderRef", order.getRefNumber());
						budle.putString("StockName", order.getStockName());
						in.putExtras(budle);
						tradeMainFM.initOrderDetailView(in);
								
					}
				});
				convertView.setVisibility(View.VISIBLE);

				convertView.setBackgroundResource(R.drawable.background_trade_cell);

				holder.tv_ref_no.setText(order.getRefNumber());
				holder.tv_order_stockCcy.setText(R.string.orderPrice);
				
				String dateTime = order.getOrderDatetime();
				// The stored text is parsed with one pattern and shown again through the Android
				// formatter; if parsing fails the raw string is displayed unchanged.
				SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				Date date = null;
				// On a parse failure the date stays null and the stack trace is printed; the raw
				// text is then shown instead.
				try {
					date = dateformat.parse(dateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.tv_order_datetime.setText(date != null ? DateFormat.format("dd-MM-yyyy kk:mm", date).toString() : dateTime);
				// Any order type other than exactly "B", including null, is shown as a sell.
				if("B".equals(order.getOrderType())){
					holder.tv_order_type.setText(res.getText(R.string.buy));
					holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_buy_color));
				}else{
					holder.tv_order_type.setText(res.getText(R.string.sell));
					holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_sell_color));
				}
				holder.tv_stock_code.setText(order.getStockCode());
				holder.tv_stock_name.setText(order.getStockName());
				// When no order type entry matches, the queue type text falls back to the PL
				// label.
				OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(order.getQueueType(), context);
				if(orderTypeStruct!=null)
					holder.tv_queueType.setText(orderTypeStruct.getOderTypeStringId());
				else{
					if ("PL".equals(order.getQueueType())){
						
						holder.tv_queueType.setText(context.getResources().getString(R.string.orderType_PL));
					}
					else
					{
						holder.tv_queueType.setText(context.getResources().getString(R.string.orderType_PL));
					}
					
				}
					
				// Queue type "A" shows a dash instead of a price.
				if(order.getQueueType().equals("A"))
					holder.tv_price.setText("-");
				else
					holder.tv_price.setText(Util.getFormattedPrice(order.getOrderPrice()));
									
				// The execution price line appears only for a positive average price; otherwise it
				// is cleared so a recycled row keeps no old value.
				if(order.getAvgExePrice() > 0)
					holder.tv_exe_price.setText(res.getString(R.string.trdsts_exec_price)+":"+Util.getFormattedPrice(order.getAvgExePrice()));
				else
					holder.tv_exe_price.setText("");
				
				int backgroundColor;
				
				// Both CAN and C map to the cancelled style and both REJ and X to the rejected
				// style; any code not listed falls to the inactive style, so backgroundColor is
				// assigned on every path.
				if(order.getStatus().equals("CAN")){
					holder.tv_order_sts.setText(R.string.order_status_C);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_cancelled_color);
				} else if(order.getStatus().equals("FEX")) {
					holder.tv_order_sts.setText(R.string.order_status_FEX);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_full_exec_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_full_exec_color);
				} else if(order.getStatus().equals("NEW")) {
					holder.tv_order_sts.setText(R.string.order_status_NEW);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_new_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_new_color);
				} else if(order.getStatus().equals("PEX")) {
					holder.tv_order_sts.setText(R.string.order_status_PEX);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_partial_exec_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_partial_exec_color);
				} else if(order.getStatus().equals("PRO")) {
					holder.tv_order_sts.setText(R.string.order_status_PRO);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_processing_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_processing_color);
				} else if(order.getStatus().equals("REJ")) {
					holder.tv_order_sts.setText(R.string.order_status_X);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
				} else if(order.getStatus().equals("WA")) {
					holder.tv_order_sts.setText(R.string.order_status_WA);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_waitForApprove_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_waitForApprove_color);
				} else if(order.getStatus().equals("P")) {
					holder.tv_order_sts.setText(R.string.order_status_P);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_pending_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_pending_color);
				} else if(order.getStatus().equals("Q")) {
					holder.tv_order_sts.setText(R.string.order_status_Q);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_queued_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_queued_color);
				} else if(order.getStatus().equals("E")) {
					holder.tv_order_sts.setText(R.string.order_status_E);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_executed_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_executed_color);
				} else if(order.getStatus().equals("C")) {
					holder.tv_order_sts.setText(R.string.order_status_C);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_cancelled_color);
				} else if(order.getStatus().equals("X")) {
					holder.tv_order_sts.setText(R.string.order_status_X);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_rejected_color);
				} else {
					holder.tv_order_sts.setText(R.string.order_status_I);
					holder.tv_order_sts.setTextColor(res.getColor(R.color.trdsts_tv_inactive_color));
					backgroundColor = res.getColor(R.color.trdsts_bg_inactive_color);
				}
							
				holder.tv_order_qty.setText(Util.getFormattedQty(order.getOrderQty()) + " " + res.getText(R.string.stock_unit));		
				// Shown as executed over ordered quantity, each formatted, followed by the unit
				// label.
				holder.tv_exe_qty.setText(Util.getFormattedQty(order.getExeQty()) + "/" + Util.getFormattedQty(order.getOrderQty())+" "+ res.getText(R.string.stock_unit));
				
				// Only FEX, CAN and REJ hide the buttons; the short codes C, X and E keep them
				// visible. Both branches set visibility because a recycled row may carry the other
				// state.
				if(order.getStatus().equals("FEX") || 
				   order.getStatus().equals("CAN") ||
				   order.getStatus().equals("REJ")){
					holder.btn_modify.setVisibility(View.INVISIBLE);
					holder.btn_cancel.setVisibility(View.INVISIBLE);
				}else{
					holder.btn_modify.setVisibility(View.VISIBLE);
					holder.btn_cancel.setVisibility(View.VISIBLE);
				}
				
				// Rebound on each bind so the buttons act on the current position; the handlers
				// recheck the position against the list size before use.
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						cancelOrder(position);						
					}
				});
				
				holder.btn_modify.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						modifyOrder(position);						
					}
				});
				
				// The table part may be absent from the layout, in which case no status background
				// is drawn.
				RecordTableLayout part2 = (RecordTableLayout) convertView.findViewById(R.id.tl_record_part2);
				if(part2 != null) {
					part2.setStatusBgColor(backgroundColor);
					View tr_order_status= convertView.findViewById(R.id.tr_order_sts);
					// Example: a measured status row of 45 gives statusHeight 40, which is copied
					// to the static RecordTableLayout.bgHeight and so shared by every table part.
					if (statusHeight <= 0 && tr_order_status.getMeasuredHeight() > 0) {
						statusHeight = tr_order_status.getMeasuredHeight() - 5;
						RecordTableLayout.bgHeight = statusHeight;
					}
					
					part2.invalidate();
				}
								
			}
			else{
				//add new line to have all item have the same height
				if(TradeStatusFM.LAST_ITEM_HEIGHT < convertView.getHeight() * 0.8 || TradeStatusFM.LAST_ITEM_HEIGHT > convertView.getHeight() * 1.2)
					TradeStatusFM.LAST_ITEM_HEIGHT = convertView.getHeight();
				// Example: list height 1000, last item 200 and row 200 give 1000 - 200 - 200 - 5 =
				// 595 pixels of bottom padding.
				int padding_height = TradeStatusFM.LIST_HEIGHT - TradeStatusFM.LAST_ITEM_HEIGHT - 
						             convertView.getHeight() - 5;
				convertView.setPadding(0, 0, 0, padding_height);
				// The placeholder keeps its space in the list but draws nothing.
				convertView.setVisibility(View.INVISIBLE);				
			}
			
		}
		else{
			// Reuses the recycled view if there is one, so out of range positions still return a
			// non-null row.
			convertView = convertView == null ? mInflater.inflate(R.layout.trade_status_list, null) : convertView;
		}
		
		return convertView;
	}
	
	/**
	 * Does nothing when the list has shrunk below the captured position since the row was bound.
	 */
	private void cancelOrder(int position){
		if(listItem.size() > position)
			((TradeStatusFM)activity).cancelOrder(listItem.get(position));
	}
	
	/**
	 * Opens the modify popup first, then stores the position on the fragment and scrolls the list
	 * so the edited row is selected.
	 */
	private void modifyOrder(int position){
		if(listItem.size() > position){
			((TradeStatusFM)activity).openModifyPopupWindow(listItem.get(position));
			((TradeStatusFM)activity).position = position;
			
			if(lv == null)
				lv = (ListView)activity.getActivity().findViewById(R.id.lv_trade_sts);
			lv.setSelection(position);
		}
	}
	
	
	/**
	 * Plain reference holder filled once per inflated row; it holds no order data itself.
	 */
	private class ViewHolder{
		TextView tv_ref_no;
		TextView tv_order_datetime;
		TextView tv_order_type;
		TextView tv_order_qty;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_price;
		TextView tv_queueType;
		TextView tv_order_stockCcy;
		TextView tv_order_sts;
		TextView tv_exe_qty;
		TextView tv_exe_price;
		Button btn_modify;
		Button btn_cancel;
	}
}
