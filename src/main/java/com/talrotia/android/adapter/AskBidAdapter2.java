/*
 * Shows a depth table of bid and ask volumes and prices, one row per position, with the row count
 * set in the constructor. Each row reads the BidAskSummaryStruct stored under its position in
 * askMap. setMap replaces that map with a copy and clear empties it; both trigger a redraw.
 * Volumes are formatted by Formatter.getNumberOfShareDisplay and prices by
 * StockFormatter.formatRoundNumber3DB. Positions without an entry are blanked.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.utilities.Formatter;
import com.talrotia.utilities.StockFormatter;

import java.util.HashMap;
import java.util.Map;

//for AskBid Page2
public class AskBidAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private int itemHeight;
	private int Size;
	private Map<Integer, BidAskSummaryStruct> askMap = new HashMap<Integer, BidAskSummaryStruct>();
	
	public AskBidAdapter2(LayoutInflater inflater, int height, int Size){
		this.inflater = inflater;
		this.itemHeight = height;
		this.Size=Size;
	}
	
	public void clear(){
		askMap.clear();
		notifyDataSetChanged();
	}
	
	public void setMap(Map<Integer, BidAskSummaryStruct> map){
		// Copies the map, so later changes by the caller are not seen until the next setMap.
		askMap = new HashMap<Integer, BidAskSummaryStruct>(map);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The row count is the constructor's Size value, not the map size; positions beyond the
		// map's keys render blank.
		return Size;
	}

	@Override
	public Object getItem(int position) {
		return askMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		AskBidHolder holder;
		if(v == null){
			holder = new AskBidHolder();
			v = inflater.inflate(R.layout.askbid_listitem2, parent, false);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Every row takes the fixed height passed to the constructor.
			lp.height = itemHeight;
			v.setLayoutParams(lp);
			holder.bid = (TransTextView) v.findViewById(R.id.bid);
			holder.bid_price = (TransTextView) v.findViewById(R.id.bid_price);
			holder.ask = (TransTextView) v.findViewById(R.id.ask);
			holder.ask_price = (TransTextView) v.findViewById(R.id.ask_price);
			v.setTag(holder);
		}else{
			holder = (AskBidHolder) v.getTag();
		}
		
		// Rows 0 to 4 use one background and all later rows the other, whatever Size is. It is
		// reset on every call because views are recycled across positions.
		if(position < 5){
			v.setBackgroundResource(R.color.summarydepthsup);
		}else{
			v.setBackgroundResource(R.color.summarydepthsa5);
		}		
		BidAskSummaryStruct struct = null;
		if(askMap.containsKey(position)){
			struct = askMap.get(position);
		}
		if(struct != null){
			// Each value is formatted and written only when non-null; a null value leaves that
			// view's current text unchanged.
			if (struct.getBidVolume() != null) {
				holder.bid.setText(Formatter.getNumberOfShareDisplay(struct.getBidVolume()));			
			}		
			if(struct.getBidPrice() != null){
				holder.bid_price.setText(StockFormatter.formatRoundNumber3DB(struct.getBidPrice()));
			}

			if (struct.getAskVolume() != null) {
				holder.ask.setText(Formatter.getNumberOfShareDisplay(struct.getAskVolume()));
			}			
			if(struct.getAskPrice() != null){
				holder.ask_price.setText(StockFormatter.formatRoundNumber3DB(struct.getAskPrice()));
			}
		}else{
			// A position with no entry clears all four fields on the recycled row.
			holder.bid.setText("");
			holder.bid_price.setText("");
			holder.ask.setText("");
			holder.ask_price.setText("");
		}
		return v;
	}

	class AskBidHolder{
		TransTextView bid;
		TransTextView bid_price;
		TransTextView ask;
		TransTextView ask_price;
	}
}
