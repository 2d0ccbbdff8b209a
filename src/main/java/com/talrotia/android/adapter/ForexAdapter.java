/*
 * Shows forex quotes, one row per code, with name, bid, ask, change and percent change. setData
 * copies the code list but keeps the given map by reference, then triggers a redraw. Each row
 * looks up its ForexData in that map by code. Change and percent change share one colour, derived
 * from the change string.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.marketstruct.ForexData;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class for forex list item
 */
public class ForexAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows no rows until setData is called.
	 */
	private List<String> codes = new ArrayList<String>();
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * set data
	 * 
	 * @param codes
	 * @param map
	 */
	public void setData(List<String> codes, Map<String, Object> map) {
		this.codes.clear();
		this.codes.addAll(codes);
		// The map is kept by reference, so entries the caller adds later are picked up on the next
		// redraw.
		this.dataMap = map;
		notifyDataSetChanged();
	}

	/**
	 * constructor
	 * 
	 * @param inflater
	 */
	public ForexAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMap.get(codes.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.forex_list_item, null);
			// Minimum row height is 35 scaled by resize and density, e.g. 35 × 1.0 × 2.0 gives 70
			// pixels.
			v.setMinimumHeight((int) (35 * MQS.resize * MQS.density));
			holder = new ViewHolder();
			holder.name = (TransTextView) v.findViewById(R.id.forex_list_name);
			holder.bid = (TransTextView) v.findViewById(R.id.forex_list_bid);
			holder.ask = (TransTextView) v.findViewById(R.id.forex_list_ask);
			holder.chg = (TransTextView) v.findViewById(R.id.forex_list_change);
			holder.chgper = (TransTextView) v.findViewById(R.id.forex_list_changeper);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ForexData fd = (ForexData) dataMap.get(codes.get(position));
		// A code with no ForexData in the map gets no new values; a recycled row keeps the text it
		// had.
		if (fd != null) {
			// Black is the starting colour, so it stays in use if ColorArrowUtil throws.
			int color = MQS.overall_resources.getColor(R.color.black);
			try {
				color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, fd.getChange(), R.color.black);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.name.setText(fd.getName());
			holder.bid.setText(fd.getBid());
			holder.ask.setText(fd.getAsk());
			holder.chg.setText(fd.getChange());
			holder.chgper.setText(fd.getChangeper());
			// Both change fields get the same colour, derived from the absolute change rather than
			// the percentage.
			holder.chg.setTextColor(color);
			holder.chgper.setTextColor(color);
		}
		return v;
	}

	private class ViewHolder {
		TransTextView name, bid, ask, chg, chgper;
	}
}
