/*
 * Fills a list of trade history rows using a ViewHolder that is cached on each recycled row view.
 * Rows with a null or empty stock code are not drawn as trades. Instead they become invisible
 * fillers, padded so the list reaches TradeHistFM.LIST_HEIGHT. getView shares the static
 * TradeHistFM.LAST_ITEM_HEIGHT, which real rows write and filler rows read to size that padding.
 */
package com.telvezo.tradehist;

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
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, and getCount reads its size on each call.
	 */
	private ArrayList<TradeHistStruct> listItem;
	private Resources res;



	public TradeHistAdapter(Context context, ArrayList<TradeHistStruct> _listItem) {
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		listItem = _listItem;
	}

	@Override
	public boolean isEnabled(int position) {
		// Makes every row non-selectable and non-clickable.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates the layout and looks up the TextViews only for a new view. A recycled view gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_hist_list, null);
			holder = new ViewHolder();
			holder.tv_trade_ref = (TextView) convertView
					.findViewById(R.id.tv_trade_ref);
			holder.tv_order_datetime = (TextView) convertView
					.findViewById(R.id.tv_order_datetime);
			holder.tv_exe_time = (TextView) convertView
					.findViewById(R.id.tv_exe_time);
			holder.tv_order_type = (TextView) convertView
					.findViewById(R.id.tv_order_type);
			holder.tv_stock_code = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			holder.tv_trade_qty = (TextView) convertView
					.findViewById(R.id.tv_trade_qty);
			holder.tv_exe_price = (TextView) convertView
					.findViewById(R.id.tv_exe_price);
			convertView.setTag(holder);
		} else {


			holder = (ViewHolder) convertView.getTag();
		}
		final TradeHistStruct tradeHist = listItem.get(position);
		// Records a real row's height for sizing filler rows. It may be 0 if this view has not
		// been laid out yet.
		if (tradeHist.getStockCode()!=null && !tradeHist.getStockCode().equals(""))
		{
			TradeHistFM.LAST_ITEM_HEIGHT = convertView.getHeight();
		}
		if (tradeHist.getStockCode() == null || tradeHist.getStockCode().equals(""))
		{
			

			// If no real row height has been recorded, the filler's own height is used instead.
			if (TradeHistFM.LAST_ITEM_HEIGHT ==0)  
			{
				TradeHistFM.LAST_ITEM_HEIGHT = convertView.getHeight();  					
			}					

			
			// For example, LIST_HEIGHT 800, last item 60 and this row 60 give 800-60-60-10 = 670
			// px of bottom padding. A negative result is clamped to 0.
			int padding_height = (TradeHistFM.LIST_HEIGHT -TradeHistFM.LAST_ITEM_HEIGHT-convertView.getHeight()-10);
			if (padding_height<=0) padding_height=0;
			convertView.setPadding(0,0,0,padding_height);
			// Keeps the padded space in the layout but hides the empty content.
			convertView.setVisibility(View.INVISIBLE);

		} else
		{
			// Resets padding and visibility because a recycled view may have been a filler row
			// before.
			convertView.setPadding(0,0,0,0);			
			convertView.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.background_trade_cell);
			holder.tv_trade_ref.setText(tradeHist.getTradeRef());
			holder.tv_order_datetime.setText(tradeHist
					.getOrderDatetime());
			holder.tv_exe_time.setText(tradeHist.getExeTime());
			// Only "B" shows the buy text, and any other value, including null, shows sell.
			holder.tv_order_type
			.setText("B".equals(tradeHist.getOrderType()) ? res
					.getText(R.string.buy) : res
					.getText(R.string.sell));
			holder.tv_stock_code.setText(tradeHist.getStockCode()+" "+tradeHist.getStockName());
			holder.tv_trade_qty.setText(tradeHist.getTradeQty());
			holder.tv_exe_price.setText(tradeHist.getExePrice());
		}
		return convertView;
	}


	private class ViewHolder {
		
		TextView tv_trade_ref, tv_order_datetime, tv_exe_time,
		tv_order_type,tv_stock_code,tv_trade_qty,tv_exe_price;
	}
}
