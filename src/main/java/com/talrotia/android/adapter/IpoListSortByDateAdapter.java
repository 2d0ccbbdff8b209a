/*
 * Shows IPO events grouped by day: the outer list has one row per date key, and each row holds a
 * nested list of that date's IpoData entries. setData copies the date keys in the TreeSet's sorted
 * iteration order and keeps the map by reference. getView looks each key up in that map and hands
 * the result to the row's own inner adapter. Inner rows label the event type with a text and a
 * color, and a tap on any of them switches the IPO screen's menu.
 */
package com.talrotia.android.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.components.MyListView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.DateCommonUtil;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.marketstruct.IpoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * the listview adapter for IPO list " Sort by date "
 */
public class IpoListSortByDateAdapter extends BaseAdapter {
	/**
	 * Keyed by the same date strings as mmdd; setData replaces the reference rather than copying
	 * entries, so later changes to the caller's map show up on the next redraw.
	 */
	private Map<String , ArrayList<IpoData>> data = new HashMap<String , ArrayList<IpoData>>();
	private LayoutInflater inflater;
	/**
	 * Date keys in display order; outer position n shows mmdd.get(n).
	 */
	private ArrayList<String> mmdd = new ArrayList<String>();

	public IpoListSortByDateAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setData(TreeSet<String> _mmdd, Map<String , ArrayList<IpoData>> data2) {
		mmdd.clear();
		// A null set leaves the list empty, so getCount returns 0 and no rows are drawn.
		if (_mmdd != null) mmdd.addAll(_mmdd);
		this.data = data2;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mmdd.size();
	}

	@Override
	public Object getItem(int position) {
		return mmdd.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view== null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.ipo_list_listitem1, null);
			holder.date = (TransTextView) view.findViewById(R.id.ipo_date);
			holder.week = (TransTextView) view.findViewById(R.id.ipo_week);
			holder.my_list = (MyListView) view.findViewById(R.id.my_list);
			// Each recycled outer row keeps its own inner adapter, so reuse only swaps that
			// adapter's data instead of building a new one.
			holder.adapter = new MyAdapter();
			holder.my_list.setAdapter(holder.adapter);
			view.setTag(holder);
		} else holder = (ViewHolder) view.getTag();

		String tmp = mmdd.get(position);
		holder.date.setText(DateCommonUtil.getMMDD(tmp));
		holder.week.setText(DateCommonUtil.getWeek(tmp));
		// A date with no entry in the map passes null, which the inner adapter treats as zero
		// rows.
		holder.adapter.setData(data.get(tmp));
		return view;
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<IpoData> ipods;

		public void setData(ArrayList<IpoData> ipd) {
			ipods = ipd;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows; getItem and getView are then never asked for a
			// position.
			return ipods == null ? 0 : ipods.size();
		}

		@Override
		public Object getItem(int position) {
			return ipods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.ipo_list_listitem1_1, null);
				// Minimum height of 25 scaled by MQS.density and MQS.resize; for example density 2
				// and resize 1 give 50 pixels.
				view.setMinimumHeight((int)(25 * MQS.density*MQS.resize));
				holder.type = (TransTextView) view.findViewById(R.id.type);
				holder.code = (TransTextView) view.findViewById(R.id.code);
				holder.name = (TransTextView) view.findViewById(R.id.name);
				view.setTag(holder);
			} else holder = (Holder) view.getTag();

			IpoData ipod = ipods.get(position);
			int type = ipod.getType();
			// Types 1 to 4 each set both label and color; any other type leaves whatever label and
			// color the recycled view last showed.
			if (type == 1) {
				holder.type.setText(MQS.overall_resources.getString(R.string.ipo_listdate));
				holder.type.setTextColor(Color.BLACK);
			} else if (type == 2) {
				holder.type.setText(MQS.overall_resources.getString(R.string.ipo_appstart));
				holder.type.setTextColor(Color.GREEN);
			} else if (type == 3) {
				holder.type.setText(MQS.overall_resources.getString(R.string.ipo_append));
				holder.type.setTextColor(Color.RED);
			} else if (type == 4) {
				holder.type.setText(MQS.overall_resources.getString(R.string.ipo_resdate));
				holder.type.setTextColor(Color.rgb(48, 153, 243));
			}
			holder.code.setText(ipod.getCode());
			holder.name.setText(ipod.getName());

			// Every entry gets the same action, changeMenu(1) on the shared IPOMainFM instance,
			// whichever IPO was tapped.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					IPOMainFM.instance.changeMenu(1);
				}
			});
			return view;
		}

		private class Holder {
			TransTextView type, code, name;
		}
	}

	private class ViewHolder {
		MyListView my_list;
		TransTextView date, week;
		MyAdapter adapter;
	}
}
