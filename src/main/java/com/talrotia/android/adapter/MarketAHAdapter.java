/*
 * Shows a fixed list of paired share rows built once in the constructor: a name in the current
 * language, two nominal prices each in its own change color, and a premium. The constructor splits
 * every input map into six parallel lists, and getView reads all of them at the same position.
 * Nothing changes the lists after construction, so a new adapter is needed for new data.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketAHAdapter extends BaseAdapter{
	private List<String> names = new ArrayList<String>();
	private List<String> nominals = new ArrayList<String>();
	private List<String> anominals = new ArrayList<String>();
	private List<Integer> changecolors = new ArrayList<Integer>();
	private List<Integer> achangecolors = new ArrayList<Integer>();
	private List<String> premium = new ArrayList<String>();
	private LayoutInflater mInflater;
	private int sreemWidth;
	
	public MarketAHAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, int sreemWidth) {
		mInflater = LayoutInflater.from(context);
		
		for(HashMap<String, Object> item: listItem){
			try {
				// The language picks the name key: "sc" reads namesc, "en" reads nameeng, and any
				// other language reads nametc.
				if(MQS.checkLan("sc")){
					names.add((String) item.get("namesc"));
				}else if(MQS.checkLan("en")){
					names.add((String) item.get("nameeng"));
				}else{
					names.add((String) item.get("nametc"));
				}
				nominals.add((String) item.get("nominal"));
				anominals.add((String) item.get("anominal"));
				// ColorArrowUtil turns each stored color string into a color int, so getView only
				// applies ready values.
				changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) item.get("changecolor")));
				achangecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) item.get("achangecolor")));
				premium.add((String) item.get("premium"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		this.sreemWidth = sreemWidth;
	}

	@Override
	public int getCount() {
		// The names list sets the row count; the other lists are read at the same positions.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TransTextView name , nominal,anominal,premium;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_ah_list, parent, false);
			ViewGroup.LayoutParams param = convertView.getLayoutParams();
			// Row height is sigleLineListItemHeight times density times resize, set only when a
			// row is first inflated.
			param.height = (int)(MQS.sigleLineListItemHeight * MQS.density*MQS.resize);
			convertView.setLayoutParams(param);
			convertView.requestLayout();
			
			holder = new ViewHolder();
			holder.name = (TransTextView) convertView.findViewById(R.id.market_ah_list_name);
			holder.nominal = (TransTextView) convertView.findViewById(R.id.market_ah_list_nominal);
			holder.anominal = (TransTextView) convertView.findViewById(R.id.market_ah_list_anominal);
			holder.premium = (TransTextView) convertView.findViewById(R.id.market_ah_list_premium);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names.get(position).toString());
		holder.nominal.setText(nominals.get(position).toString());
		// Each price takes its own precomputed color, so both are reset on every reuse of a
		// recycled row.
		holder.nominal.setTextColor(changecolors.get(position));
		holder.anominal.setText(anominals.get(position).toString());
		holder.anominal.setTextColor(achangecolors.get(position));
		holder.premium.setText(premium.get(position).toString());
		return convertView;
	}
}
