/*
 * Shows market index rows with name, latest value, signed change and percentage change. The
 * constructor stores only the context and page index; rows come from setList, which copies the
 * given maps and rebuilds five parallel lists from them. getView formats each position, adds a
 * billion suffix to the first row of page 0, highlights the row whose code matches the selected
 * index and colors the latest value by the percentage change.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketIndexesAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private List<String> codes = new ArrayList<String>();
	private List<String> indexnames = new ArrayList<String>();
	private List<String> nominals = new ArrayList<String>();
	private List<String> changes = new ArrayList<String>();
	private List<String> percentagechanges = new ArrayList<String>();
	private LayoutInflater mInflater;
	Context ct ;
	/**
	 * Together with position 0, decides whether the latest value is shown as a billion figure.
	 */
	int pageIndex;
	
	public MarketIndexesAdapter(Context context, ArrayList<HashMap<String, Object>> listItem,int pageIndex) {
		ct =context;
		this.pageIndex = pageIndex;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * No notifyDataSetChanged is called here, so the caller has to refresh the list after new data
	 * arrives.
	 */
	public void setList(ArrayList<HashMap<String, Object>> listItem){
		this.listItem.clear();
		this.listItem.addAll(listItem);
		codes.clear();
		indexnames.clear();
		nominals.clear();
		changes.clear();
		percentagechanges.clear();
		for(HashMap<String, Object> item: this.listItem){
			// Codes gain the "HSIS." prefix so they can be compared with MQS.market_Inedx_code; an
			// index value "X" becomes "HSIS.X".
			codes.add("HSIS."+(String) item.get("index"));
			indexnames.add((String) item.get("indexname"));	
			nominals.add((String) item.get("nominal"));
			changes.add((String) item.get("change"));
			percentagechanges.add((String) item.get("percentagechange"));
		}
	}
	
	public void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}
	
	@Override
	public int getCount() {
		// The indexnames list sets the row count; the other lists share its positions.
		return indexnames.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TransTextView indexname,nominal,change,percentagechange;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] colors = null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_indexes_list_logout, parent, false);
			ViewGroup.LayoutParams param = convertView.getLayoutParams();
			param.height = (int)(MQS.sigleLineListItemHeight * MQS.density*MQS.resize);
			convertView.setLayoutParams(param);
			convertView.requestLayout();
			
			holder = new ViewHolder();
			holder.indexname = (TransTextView) convertView.findViewById(R.id.market_indexes_list_index);
			holder.nominal = (TransTextView) convertView.findViewById(R.id.market_indexes_list_newest);
			holder.change = (TransTextView)convertView.findViewById(R.id.market_indexes_list_change);
			holder.percentagechange = (TransTextView)convertView.findViewById(R.id.market_indexes_list_changeper);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.indexname.setText(indexnames.get(position).toString());
		if(MQS.checkLan("en")){
			if(position==0&&pageIndex==0){
				// In English the first row of page 0 is reformatted by formatLogoutIndexOfAOI with
				// arguments "10" and 3 and given a "B" suffix; other languages append the
				// measurement_billion string to the raw value. Empty or null values show as blank.
				holder.nominal.setText(nominals.get(position) == null || nominals.get(position).equals("")?"":StockFormatter.formatLogoutIndexOfAOI(nominals.get(position), "10", 3).toString()+"B");	
			}else{
				holder.nominal.setText(nominals.get(position) == null || nominals.get(position).equals("")?"":nominals.get(position).toString());	
			}
			
		}else{
			if(position==0&&pageIndex==0){
				holder.nominal.setText(nominals.get(position) == null || nominals.get(position).equals("")?"":nominals.get(position).toString()+ct.getResources().getString(R.string.measurement_billion));
			}else{
				holder.nominal.setText(nominals.get(position) == null || nominals.get(position).equals("")?"":nominals.get(position).toString());
			}
		}

		// Highlighting needs a matching code, MQS.isLocalIndex set and a position of 1 or more;
		// every other row is reset to transparent so recycled rows lose an old highlight.
		if(codes.get(position).equals(MQS.market_Inedx_code) && MQS.isLocalIndex && position>=1){
			convertView.setBackgroundColor(Color.BLUE);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		String change = changes.get(position).toString();
		// Commas are removed before parsing, so "1,234.5" parses as 1234.5; only values above zero
		// get a leading "+", so zero and "-12.3" get none.
		change = StringUtil.removeComma(change);
		if(change == null || change.equals("")){
			change="";
		}else{
			if (Double.valueOf(change) > 0)
				change="+"+StockFormatter.format3decimals(2,Double.valueOf(change));
			else
				change=StockFormatter.format3decimals(2,Double.valueOf(change));
		}
		holder.change.setText(change);
		holder.percentagechange.setText(percentagechanges.get(position).toString());
		
		// change is never null at this point, so colors come from the percentage change string
		// with black as the fallback, and only the latest value takes that color.
		if(change != null)
			colors = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context,percentagechanges.get(position).toString(), R.color.black);

		if (colors != null) {
			holder.nominal.setTextColor(colors[0]);
		}
		return convertView;
	}
}
