/*
 * Binds a list of orders to rows of a trade status ListView. A row whose order has a non-empty
 * stock code shows the order's reference, time, side, stock, price, quantities and status. Its
 * modify and cancel buttons are shown or hidden by Util.canModify and Util.canCancle. A row with a
 * null or empty stock code becomes an invisible filler whose bottom padding stretches the list to
 * TradeStatusFM.LIST_HEIGHT. That filler math uses the static TradeStatusFM.LAST_ITEM_HEIGHT,
 * which real rows update as they bind. Row clicks go to TradeMainFM.initOrderDetailView, while
 * button clicks go to the hosting fragment, which must be a TradeStatusFM.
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
import com.talrotia.utilities.LogUtil;
import com.telvezo.components.RecordTableLayout;
import com.telvezo.struct.OrderStatusStruct;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.trademain.TradeMainFM;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TradeStatusAdapter extends BaseAdapter {
	private static final String TAG = "TradeStatusAdapter";
	private LayoutInflater mInflater;
	private Context context;
	private Fragment activity;
	private ArrayList<OrderStruct> listItem;
	private Resources res;
	/**
	 * Measured height of the status row minus 5. It stays 0 until a row has been laid out, and
	 * once it is positive it is never measured again.
	 */
	private int statusHeight = 0;
	TradeMainFM tradeMainFM;
	ListView lv = null;

	/**
	 * Three decimals with grouping, so 1234.5 shows as "1,234.500".
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");

	/**
	 * The fragment must already be attached, because its activity supplies the inflater and
	 * resources here. listItem is kept by reference, so changes to that list show on the next
	 * bind.
	 */
	public TradeStatusAdapter(Fragment activity,
			ArrayList<OrderStruct> listItem,ListView lv,TradeMainFM tradeMainFM) {
		this.activity = activity;
		context = activity.getActivity();
		mInflater = LayoutInflater.from(context);
		res = context.getResources();

		this.listItem = listItem;
		this.lv = lv;
		this.tradeMainFM = tradeMainFM;
	}

	/**
	 * Returning false for every position stops the ListView from treating rows as selectable
	 * items. Taps reach rows only through the click listener set in getView.
	 */
	public boolean isEnabled(int position){
        return false;
    }
	
	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift when orders are added or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final OrderStruct order = listItem.get(position);
		ViewHolder holder;
		
		// A fresh row is inflated and its views looked up once, then cached in a ViewHolder on the
		// tag. A recycled convertView reuses that holder, so every field below must be set on each
		// bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_status_list, null);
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
			holder.tv_goodtilldate = (TextView) convertView.findViewById(R.id.tv_goodtilldate);
			holder.tv_order_sts = (TextView) convertView.findViewById(R.id.tv_order_sts);
			
			holder.tv_exe_qty = (TextView) convertView.findViewById(R.id.tv_exe_qty);
			holder.tv_exe_price = (TextView) convertView.findViewById(R.id.tv_exe_price);

			holder.btn_modify = (Button) convertView.findViewById(R.id.btn_modify);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(order.getStockCode() != null && !order.getStockCode().equals("")){
			// Records the height of a real order row for the filler padding below. It is 0 when
			// the view has not been laid out yet.
			TradeStatusFM.LAST_ITEM_HEIGHT = convertView.getHeight();
		}

		if(order.getStockCode() != null && !order.getStockCode().equals("")){
			// A recycled view may have been a filler, so its padding and visibility are reset here
			// before the order is drawn.
			convertView.setPadding(0, 0, 0, 0);
			convertView.setClickable(true);
			// The order is captured when the row is bound, and the detail view receives its
			// reference number and stock name in a Bundle.
			convertView.setOnClickListener(new View.OnClickListener() {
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
			
			holder.tv_order_stockCcy.setText(order.getStockCcy());
			holder.tv_goodtilldate.setText(order.getGoodTillDate());
			holder.tv_ref_no.setText(order.getRefNumber());

			String dateTime = order.getOrderDatetime();
			// The stored time is parsed as day-month-year hour:minute and shown with the time
			// first. A parse failure is only printed, leaving date null.
			SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			Date date = null;
			try {
				date = dateformat.parse(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.tv_order_datetime.setText(DateFormat.format("kk:mm dd-MM-yyyy", date).toString());
			// Only "B" is shown as buy in the buy colour. Any other value, null included, is shown
			// as sell.
			if("B".equals(order.getOrderType())){
				holder.tv_order_type.setText(res.getText(R.string.buy));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_buy_color));
			}else{
				holder.tv_order_type.setText(res.getText(R.string.sell));
				holder.tv_order_type.setTextColor(res.getColor(R.color.trdsts_sell_color));
			}

			holder.tv_stock_code.setText(order.getStockCode());
			holder.tv_stock_name.setText(order.getStockName());
			
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(order.getQueueType(), context);
			// If the queue type has no mapping, the miss is logged and tv_queueType is left
			// unchanged.
			if(orderTypeStruct != null) {
				holder.tv_queueType.setText(orderTypeStruct.getOderTypeStringId());	
			}else{
				LogUtil.d(TAG, "Order type mapping failed, order.getQueueType() = "+order.getQueueType());
			}
			
			double price = 0.0;
			// Any failure formatting or parsing the price leaves 0.0, which shows as "0.000".
			try {
				price = Double.valueOf(Util.getFormattedPrice(order.getOrderPrice()));
			} catch (Exception e) {
			}
			holder.tv_price.setText(priceFormatter.format(price));

			// The execution price line appears only for a positive average, as the label, a colon
			// and the price from Util.getFormattedPrice.
			if(order.getAvgExePrice() > 0){
				holder.tv_exe_price.setText(
						new StringBuilder(res.getString(R.string.trdsts_exec_price)).append(":")
						.append(Util.getFormattedPrice(order.getAvgExePrice())).toString()
					);
			}else{
				holder.tv_exe_price.setText("");
			}
			
			OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(context,order.getStatus());
			// A string id of 0 means the status has no mapped label, so the raw status code is
			// shown. The status lookup's colour value is applied as the text colour either way.
			if (orderStatusStruct.getStatusStringId() != 0) {
				holder.tv_order_sts.setText(orderStatusStruct.getStatusStringId());
			} else {
				holder.tv_order_sts.setText(order.getStatus());
			}
			holder.tv_order_sts.setTextColor(orderStatusStruct.getStatusColorId());
			final int backgroundColor = orderStatusStruct.getStatusBackgroundColorId();
			holder.tv_order_qty.setText(new StringBuilder(String.valueOf(Util.getFormattedQty(order.getOrderQty()))).append(" ").append(res.getText(R.string.stock_unit)).toString());
			// Shows filled against ordered quantity, for example 200 filled of 1000 as "200/1000"
			// plus the unit, with both numbers passed through Util.getFormattedQty.
			holder.tv_exe_qty.setText(new StringBuilder(String.valueOf(Util.getFormattedQty(order.getExeQty()))).append("/").append(Util.getFormattedQty(order.getOrderQty())).append(" ").append(res.getText(R.string.stock_unit)).toString());
			// getStatus must be non-null here. The canCancle and canModify checks just below set
			// each button again, so they decide the final visibility.
			if(order.getStatus().equals("E") || order.getStatus().equals("C") || order.getStatus().equals("X")){
				holder.btn_modify.setVisibility(View.INVISIBLE);
				holder.btn_cancel.setVisibility(View.INVISIBLE);
			}else{
				holder.btn_modify.setVisibility(View.VISIBLE);
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}
			
			if (Util.canCancle(order.getStatus(), order.getQueueType(), order.getExchangeCode())){
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}else{
				holder.btn_cancel.setVisibility(View.INVISIBLE);
			}
			
			if (Util.canModify(order.getStatus(), order.getQueueType(), order.getExchangeCode())){
				holder.btn_modify.setVisibility(View.VISIBLE);
			}else{
				holder.btn_modify.setVisibility(View.INVISIBLE);
			}

			// Listeners are set again on every bind, so a recycled row's buttons act on the
			// position it now shows.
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

			RecordTableLayout part2 = (RecordTableLayout) convertView.findViewById(R.id.tl_record_part2);
			// Rows whose layout has no tl_record_part2 skip the status background and height step.
			if (part2 != null) {
				part2.setStatusBgColor(backgroundColor);

				View tr_order_status = convertView.findViewById(R.id.tr_order_sts);
				// The first row with a measured status height fixes statusHeight and the static
				// RecordTableLayout.bgHeight that all tables share; a measured 45 stores 40.
				if (statusHeight <= 0 && tr_order_status.getMeasuredHeight() > 0) {
					statusHeight = tr_order_status.getMeasuredHeight() - 5;
					RecordTableLayout.bgHeight = statusHeight;
				}
			}
		}else{
			// Filler item
			if(TradeStatusFM.LAST_ITEM_HEIGHT < convertView.getHeight() * 0.8 || TradeStatusFM.LAST_ITEM_HEIGHT > convertView.getHeight() * 1.2){
				TradeStatusFM.LAST_ITEM_HEIGHT = convertView.getHeight();
			}
			// The bottom padding is the list height minus one order row, the filler itself and 5.
			// For example, 800 - 100 - 100 - 5 gives 595.
			int padding_height = TradeStatusFM.LIST_HEIGHT - TradeStatusFM.LAST_ITEM_HEIGHT - convertView.getHeight()-5;
			convertView.setPadding(0, 0, 0, padding_height);
			convertView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * The bounds check covers a list that shrank between binding and the click. The cast requires
	 * the host fragment to be a TradeStatusFM.
	 */
	private void cancelOrder(int position){
		if(listItem.size() > position){
			((TradeStatusFM)activity).cancelOrder(listItem.get(position));
		}
	}

	/**
	 * Opens the modify popup for the order and stores its position on the fragment. It then
	 * scrolls the list to that row, first looking the ListView up by lv_trade_sts when none was
	 * passed in.
	 */
	private void modifyOrder(int position){
		if(listItem.size() > position){
			((TradeStatusFM)activity).openModifyPopupWindow(listItem.get(position));
			((TradeStatusFM)activity).position = position;
			if(lv==null){
				lv = (ListView) activity.getActivity().findViewById(R.id.lv_trade_sts);
				}
			lv.setSelection(position);
		}
	}

	/**
	 * Caches one row's child views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView tv_ref_no;
		TextView tv_order_datetime;
		TextView tv_order_type;
		TextView tv_order_qty;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_price;
		TextView tv_queueType;
		TextView tv_goodtilldate;
		TextView tv_order_stockCcy;
		TextView tv_order_sts;
		Button btn_modify,btn_cancel;
		
		TextView tv_exe_qty;
		TextView tv_exe_price;
	}


}
