/*
 * Lists recent trades with three columns, time plus trade type, volume and price, without the
 * bid/ask column. setList snapshots the caller's list and clear empties it, each refreshing the
 * view. getView still colors rows by the bid/ask flag, and TimeFormat cuts the time to hours and
 * minutes. Rows take the fixed height given to the constructor.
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

public class LastTransAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TransStruct> records = new ArrayList<TransStruct>();
	private int itemHeight;

	public LastTransAdapter2(LayoutInflater inflater, int itemHeight) {
		this.inflater = inflater;
		this.itemHeight = itemHeight;
	}
	
	public void clear() {
		records.clear();
		this.notifyDataSetChanged();
	}

	public void setList(List<TransStruct> paramList) {
		// Copying detaches the adapter from later edits to the caller's list; a null argument
		// throws.
		records = new ArrayList<TransStruct>(paramList);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int pos) {
		// Out-of-range positions return null rather than throwing.
		return ((records == null || records.size() <= pos) ? null : records.get(pos));
	}

	public long getItemId(int position) {
		return position;
	}

	class LastTransHolder {
		TransTextView time,volume,price;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		LastTransHolder holder;
		if (v == null) {
			holder = new LastTransHolder();
			v = inflater.inflate(R.layout.lasttrans_listitem2, parent,false);
			ViewGroup.LayoutParams param = v.getLayoutParams();
			param.height = itemHeight;
			v.setLayoutParams(param);
			holder.time = (TransTextView) v.findViewById(R.id.time);
			holder.volume = (TransTextView) v.findViewById(R.id.volume);
			holder.price = (TransTextView) v.findViewById(R.id.price);
			
			v.setTag(holder);
		} else holder = (LastTransHolder) v.getTag();

		TransStruct temp = null;
		if (records != null && records.size() > pos) temp = records.get(pos);
		if (temp != null) {
			String str = "";
			// Seconds are dropped here, so "09:30:15" shows as "09:30", followed by the trade type
			// if present.
			if (temp.getTime() != null) str = TimeFormat(temp.getTime());
			if (temp.getTransType() != null) str = str + " " + temp.getTransType();
			holder.time.setText(str);
			if (temp.getVolume() != null && !temp.getVolume().equals("")) holder.volume.setText(Formatter.getNumberOfShareDisplay(temp.getVolume().longValue()));
			else holder.volume.setText("");
			// The price goes through doubleValue before being rounded by StockFormatter.
			if (temp.getPrice() != null) holder.price.setText(StockFormatter.formatRoundNumber3DB(temp.getPrice().doubleValue() + ""));
			else holder.price.setText("");
			
			int color = MQS.overall_resources.getColor(R.color.black);
			// "A" picks the bid color, "B" the ask color, anything else black; time, volume and
			// price all use it.
			if ("A".equals(temp.getBidAskFlag()))
				color = MQS.overall_resources.getColor(R.color.bid);
			else if ("B".equals(temp.getBidAskFlag()))
				color = MQS.overall_resources.getColor(R.color.ask);
			holder.time.setTextColor(color);
			holder.volume.setTextColor(color);
			holder.price.setTextColor(color);
		} else {
			holder.time.setText("");
			holder.volume.setText("");
			holder.price.setText("");
		}

		// Position 0 keeps a red price whatever its bid/ask flag.
		if (pos == 0) holder.price.setTextColor(Color.RED);
		return v;
	}
	
	/**
	 * Splits on ':' and joins the first two parts; an input with no colon, such as "0930", makes
	 * arr[1] throw, which is caught, and "" is returned.
	 */
	private String TimeFormat(String hhmmss){
		String hhmm = "";
		String [] arr= hhmmss.split(":");
		try{
			hhmm = arr[0]+":"+arr[1];
		}catch(Exception e){
			e.printStackTrace();
		}
		return hhmm;
	}
}
