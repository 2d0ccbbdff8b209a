/*
 * Lists recent trades, one row per TransStruct, with time plus trade type, bid/ask flag, formatted
 * volume and price. setList snapshots the given list into a new ArrayList and clear empties it;
 * both then refresh the list. getView fills recycled rows, colors every field by the bid/ask flag
 * and forces every row to the height passed to the constructor.
 */
package com.talrotia.android.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.Formatter;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.List;

public class LastTransAdapter1 extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TransStruct> records = new ArrayList<TransStruct>();
	private int itemHeight;

	public LastTransAdapter1(LayoutInflater inflater,int height) {
		this.inflater = inflater;
		itemHeight = height;
	}
	

	public void clear() {
		records.clear();
		this.notifyDataSetChanged();
	}

	public void setList(List<TransStruct> paramList) {
		// The copy means later edits to the caller's list appear only after another setList call;
		// a null argument makes the ArrayList constructor throw.
		records = new ArrayList<TransStruct>(paramList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int pos) {
		// Positions past the end return null instead of throwing.
		return ((records == null || records.size() <= pos) ? null : records.get(pos));
	}

	public long getItemId(int position) {
		return position;
	}

	class LastTransHolder {
		TransTextView time,bidask,volume,price;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		LastTransHolder holder;
		if (v == null) {
			holder = new LastTransHolder();
			// Inflating against the parent without attaching yields layout params, whose height is
			// then overwritten with itemHeight.
			v = inflater.inflate(R.layout.lasttrans_listitem, parent,false);
			ViewGroup.LayoutParams param = v.getLayoutParams();
			param.height = itemHeight;
			v.setLayoutParams(param);
			holder.time = (TransTextView) v.findViewById(R.id.time);
			holder.bidask = (TransTextView) v.findViewById(R.id.flag);
			holder.volume = (TransTextView) v.findViewById(R.id.volume);
			holder.price = (TransTextView) v.findViewById(R.id.price);
			
			v.setTag(holder);
		} else holder = (LastTransHolder) v.getTag();

		TransStruct temp = null;
		if (records != null && records.size() > pos) temp = records.get(pos);
		if (temp != null) {
			String str = "";
			if (temp.getTime() != null) str = temp.getTime();
			// Time and type are joined with a space: time "10:15:03" and type "X" give "10:15:03
			// X", while a missing time gives " X".
			if (temp.getTransType() != null) str = str + " " + temp.getTransType();
			holder.time.setText(str);
			// Fields that are null are cleared, so a recycled row does not keep the previous
			// trade's bid/ask flag, volume or price.
			if (temp.getBidAskFlag() != null) holder.bidask.setText(temp.getBidAskFlag()); else holder.bidask.setText("");
			// Volume is shown as a whole share count through Formatter; missing volume clears the
			// field.
			if (temp.getVolume() != null && !temp.getVolume().equals("")) holder.volume.setText(Formatter.getNumberOfShareDisplay(temp.getVolume().longValue())); else holder.volume.setText("");
			// The price is turned into its string form before StockFormatter rounds it for
			// display.
			if (temp.getPrice() != null) holder.price.setText(StockFormatter.formatRoundNumber3DB(temp.getPrice() + "")); else holder.price.setText("");
			
			int color = MQS.overall_resources.getColor(R.color.black);
			// Flag "A" takes the bid color and "B" the ask color; any other value, null included,
			// stays black, and all four fields share the chosen color.
			if ("A".equals(temp.getBidAskFlag()))
				color = MQS.overall_resources.getColor(R.color.bid);
			else if ("B".equals(temp.getBidAskFlag()))
				color = MQS.overall_resources.getColor(R.color.ask);
			holder.time.setTextColor(color);
			holder.bidask.setTextColor(color);
			holder.volume.setTextColor(color);
			holder.price.setTextColor(color);
		} else {
			holder.time.setText("");
			holder.bidask.setText("");
			holder.volume.setText("");
			holder.price.setText("");
		}

		// Position 0 always shows its price in red, overriding the bid/ask color set above.
		if (pos == 0) holder.price.setTextColor(Color.RED);
		return v;
	}
}
