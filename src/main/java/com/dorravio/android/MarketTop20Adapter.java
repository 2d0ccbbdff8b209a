/*
 * Backs a four-column list of top-20 rows. The constructor copies each row map into parallel
 * lists, choosing the name field by language and the last column by page, and precomputes the
 * colour and arrow for each row. getView only reads these lists by position. It sizes cells as
 * fractions of the screen width and reuses row views through ViewHolder tags.
 */
package com.dorravio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketTop20Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Screen width in pixels, used to size every cell in getView.
	 */
	private int sreemWidth;

	/**
	 * Parallel lists where index i in each list belongs to the same row, so all must stay the same
	 * length; getCount uses codes.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<String> nominals = new ArrayList<String>();
	private List<String> turnovers = new ArrayList<String>();
	private List<Integer> changecolors = new ArrayList<Integer>();
	/**
	 * Each entry is a pair read by getView: index 0 is an image resource and index 1 is a
	 * visibility value.
	 */
	private List<int[]> updowns = new ArrayList<int[]>();


	public MarketTop20Adapter(Context context, ArrayList<HashMap<String, Object>> listItem, int screenWidth, int pageIndex) {
		mInflater = LayoutInflater.from(context);
		
		for (HashMap<String, Object> hs : listItem) {
			codes.add((String) hs.get("code"));
			// The name key is chosen through ConnectionTool.checkLan: "nametc" first, then
			// "namesc", otherwise "nameeng".
			if (ConnectionTool.checkLan("tc"))names.add((String) hs.get("nametc"));
			else if (ConnectionTool.checkLan("sc"))names.add((String) hs.get("namesc"));
			else names.add((String) hs.get("nameeng"));
			nominals.add((String) hs.get("nominal"));
			// pageIndex 1 fills the last column from "turnover"; any other value uses
			// "percentagechange".
			if(pageIndex==1)turnovers.add((String) hs.get("turnover"));
			else turnovers.add((String) hs.get("percentagechange"));
			changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) hs.get("changecolor"), R.color.black));
			updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context, (String) hs.get("changecolor")));
		}
		this.sreemWidth=screenWidth;
	}

	@Override
	public int getCount() {
		return this.codes.size();
	}

	/**
	 * Returns the code re-parsed as integer text, which drops leading zeros: "0005" becomes "5". A
	 * code that fails to parse, including null, falls back to the row position as text.
	 */
	@Override
	public Object getItem(int position) {
		String s;
		try{
			s=String.valueOf(Integer.parseInt(this.codes.get(position)));
		}catch(NumberFormatException e){e.printStackTrace();
		s=String.valueOf(position);}
		return s;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only new rows are inflated and have their children looked up. Recycled rows take the
		// cached holder from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_top20stk_list, null);

			holder = new ViewHolder();
			holder.code				= (TextView) convertView.findViewById(R.id.market_top_list_code);
			holder.nominal			= (TextView) convertView.findViewById(R.id.market_top_list_nominal);
			holder.name      		= (TextView) convertView.findViewById(R.id.market_top_list_name);
			holder.turnover			= (TextView) convertView.findViewById(R.id.market_top_list_turnover);
			holder.updown 			= (ImageView) convertView.findViewById(R.id.market_top_updown);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Widths are reset on every bind. Integer maths multiplies before dividing, so a 480 px
		// screen gives 80, 80, 160 and 96 px (480 * 1.2 / 6 = 96).
		holder.code.setWidth(sreemWidth*1/6);
		holder.code.setText(this.codes.get(position).toString());

		holder.nominal.setWidth(sreemWidth*1/6);
		holder.nominal.setText(this.nominals.get(position).toString());
		holder.nominal.setTextColor(changecolors.get(position));

		holder.name.setWidth(sreemWidth*2/6);
		holder.name.setText(this.names.get(position).toString());

		holder.turnover.setWidth((int)(sreemWidth*1.2/6));
		holder.turnover.setText(this.turnovers.get(position).toString());

		holder.updown.setImageResource(updowns.get(position)[0]);
		holder.updown.setVisibility(updowns.get(position)[1]);

		return convertView;
	}

	private class ViewHolder {
		TextView code;
		TextView nominal;
		TextView name;
		TextView turnover;
		ImageView updown;	
	}
}
