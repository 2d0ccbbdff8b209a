/*
 * Shows a fixed ten-row depth table of bid and ask volumes and counts. Each row reads the
 * BidAskSummaryStruct stored under its position in askMap. setMap replaces the map with a copy and
 * clear empties it; both trigger a redraw. Rows without an entry show blank text. The first five
 * rows and the remaining rows use different background colours.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;

import java.util.HashMap;
import java.util.Map;

//for AskBid Page1
public class AskBidAdapter1 extends BaseAdapter {
	private LayoutInflater inflater;
	private int itemHeight;
	private Map<Integer, BidAskSummaryStruct> askMap = new HashMap<Integer, BidAskSummaryStruct>();
	
	public AskBidAdapter1(LayoutInflater inflater, int height){
		this.inflater = inflater;
		this.itemHeight = height;
	}
	
	public void clear(){
		askMap.clear();
		notifyDataSetChanged();
	}
	
	public void setMap(Map<Integer, BidAskSummaryStruct> map){
		// Copies the map, so later changes by the caller do not affect what is shown until the
		// next setMap.
		askMap = new HashMap<Integer, BidAskSummaryStruct>(map);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count is always ten, however many entries the map holds; positions with no entry are
		// drawn blank.
		return 10;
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
			v = inflater.inflate(R.layout.askbid_listitem1, parent, false);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Every row takes the fixed height passed to the constructor.
			lp.height = itemHeight;
			v.setLayoutParams(lp);
			holder.bid = (TransTextView) v.findViewById(R.id.bid);
			holder.bid_num = (TransTextView) v.findViewById(R.id.bid_num);
			holder.ask = (TransTextView) v.findViewById(R.id.ask);
			holder.ask_num = (TransTextView) v.findViewById(R.id.ask_num);
			v.setTag(holder);
		}else{
			holder = (AskBidHolder) v.getTag();
		}
		
		// Positions 0 to 4 get one background and 5 to 9 the other. It is set on every call
		// because recycled views can move between the two groups.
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
			// Each field is written only when its value is non-null; a null value leaves that
			// view's current text unchanged.
			if (struct.getBidVolume() != null) {
				holder.bid.setText(struct.getBidVolume());
			}	
			if(struct.getBidNumber() != null){
				// Two spaces are appended after the count text.
				holder.bid_num.setText(struct.getBidNumber() + "  ");
			}

			if (struct.getAskVolume() != null) {
				holder.ask.setText(struct.getAskVolume());
			}
			
			if(struct.getAskNumber() != null){
				holder.ask_num.setText(struct.getAskNumber() + "  ");
			}
		}else{
			// A position with no entry clears all four fields, so a recycled row shows nothing.
			holder.bid.setText("");
			holder.bid_num.setText("");
			holder.ask.setText("");
			holder.ask_num.setText("");
		}
		
		return v;
	}

	class AskBidHolder{
		TransTextView bid;
		TransTextView bid_num;
		TransTextView ask;
		TransTextView ask_num;
	}
}
