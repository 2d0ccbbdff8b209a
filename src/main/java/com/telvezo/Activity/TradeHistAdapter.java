/*
 * Binds TradeHistActivity's list of TradeHistStruct rows to list cells, reusing each cell's views
 * through a ViewHolder stored in its tag. A row with a non-empty stock code shows its trade
 * details; the padding row, with stock code "", is made invisible and given bottom padding. That
 * padding is worked out from the static heights on TradeHistActivity, which this adapter also
 * updates, so the last real row can be scrolled to the top of the list.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.R;
import com.telvezo.struct.TradeHistStruct;

import java.util.ArrayList;

public class TradeHistAdapter extends BaseAdapter {

	private ArrayList<TradeHistStruct> listItem;
	private LayoutInflater mInflater;
	private Resources res;
	
	public TradeHistAdapter(Context context, ArrayList<TradeHistStruct> listData) {
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		// Holds the activity's list itself, so changes made to it in the activity show on the next
		// redraw.
		listItem = listData;	
	}
	
	@Override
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// ListView Cell
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_hist_list, null);
			holder = new ViewHolder();
			holder.tv_trade_ref = (TextView) convertView.findViewById(R.id.tv_trade_ref);
			holder.tv_order_datetime = (TextView) convertView.findViewById(R.id.tv_order_datetime);
			holder.tv_exe_time = (TextView) convertView.findViewById(R.id.tv_exe_time);
			holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_trade_qty = (TextView) convertView.findViewById(R.id.tv_trade_qty);
			holder.tv_exe_price = (TextView) convertView.findViewById(R.id.tv_exe_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeHistStruct tradeHist = listItem.get(position);
		// stockCode is "" for the blank padding row
		if (tradeHist.getStockCode() != null && !tradeHist.getStockCode().equals("")) {
			// Records the height of a real row for the padding calculation; it is 0 until the view
			// has been laid out.
			TradeHistActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
		}
		
		// 1 more row at the end of order table.
		if (tradeHist.getStockCode() != null && !tradeHist.getStockCode().equals("")) {
			// Padding and visibility are reset because a recycled cell may have been the padding
			// row before.
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			
			convertView.setBackgroundResource(R.drawable.background_trade_cell);
			holder.tv_trade_ref.setText(tradeHist.getTradeRef());
			holder.tv_order_datetime.setText(tradeHist.getOrderDatetime());
			holder.tv_exe_time.setText(tradeHist.getExeTime());
			// Only "B" shows as buy; any other value, null included, shows as sell.
			holder.tv_order_type.setText("B".equals(tradeHist.getOrderType())?res.getText(R.string.buy):res.getText(R.string.sell));
			holder.tv_stock_code.setText(new StringBuilder(tradeHist.getStockCode()).append(" ").append(tradeHist.getStockName()).toString());
			holder.tv_trade_qty.setText(tradeHist.getTradeQty());
			holder.tv_exe_price.setText(tradeHist.getExePrice());
		} else {
			if (TradeHistActivity.LAST_ITEM_HEIGHT == 0) {
				TradeHistActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
			}
			// For example, LIST_HEIGHT 800, LAST_ITEM_HEIGHT 60 and a cell height of 60 give 670
			// pixels of padding. A negative result is clamped to 0.
			int padding_height = TradeHistActivity.LIST_HEIGHT - TradeHistActivity.LAST_ITEM_HEIGHT - convertView.getHeight() - 10;
			if (padding_height <= 0) {
					padding_height = 0;
			}
			convertView.setPadding(0, 0, 0, padding_height);
			convertView.setVisibility(View.INVISIBLE);
			
		}
		
		return convertView;
	}
	private class ViewHolder {
		TextView tv_trade_ref;
		TextView tv_order_datetime;
		TextView tv_exe_time;
		TextView tv_order_type;
		TextView tv_stock_code;
		TextView tv_trade_qty;
		TextView tv_exe_price;
	}
}
