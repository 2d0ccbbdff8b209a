/*
 * Fetches the list of upcoming IPOs over HTTP on a background thread and shows it as a list inside
 * the IPO tab host. Each onResume shows the loading view and starts a new fetch. The worker thread
 * formats the response into one map per IPO, stores it in listItem and sends message 0 through the
 * inherited mHandler. _refreshUI handles that message by passing the maps to the adapter. Tapping
 * a row or the data area tells IPOMainFM.instance to switch to menu 0.
 */
package com.talrotia.android.ipo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.IpoFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IPOListSortByDefaultFrag extends RefreshContentFragment {

	private LayoutInflater mInflater;
	private LinearLayout loading, data_ll;
	private ListView ipo_list;
	private View view;
	/**
	 * Written by the fetch thread and read by _refreshUI; while it is null, _refreshUI leaves the
	 * adapter as it was.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private IPOListSortByDefaultAdapter adapter;
	/**
	 * Hides the loading view for every message, but only what 0 with a non-null list shows the
	 * data area and replaces the rows.
	 */
	@Override
	public void _refreshUI(Message msg) {
		loading.setVisibility(View.GONE);
		switch (msg.what) {
			case 0 :
				if (listItem != null) {
					data_ll.setVisibility(View.VISIBLE);
					adapter.setData(listItem);
				}
				break;

			default :
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this page always reloads the list.
		getData();
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The shared news layout must contain the loading, data_ll and data_list ids that
		// initViews looks up.
		view = inflater.inflate(R.layout.news, null, false);
		initViews();
		return view;
	}
	
	private void initViews(){
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		data_ll = (LinearLayout) view.findViewById(R.id.data_ll);
		ipo_list = (ListView) view.findViewById(R.id.data_list);
		// These static fields are set in IPOMainFM.initViews, so the host's views must exist
		// before this fragment builds its own.
		IPOMainFM.re_back.setVisibility(View.GONE);
		IPOMainFM.title_btns.setVisibility(View.GONE);
		adapter = new IPOListSortByDefaultAdapter(mInflater);
		ipo_list.setAdapter(adapter);
		ipo_list.setSelector(R.color.transparent);
		ipo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Every row leads to menu 0 whatever its position, so position and id are not
				// used.
				IPOMainFM.instance.changeMenu(0);
			}
		});
		data_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPOMainFM.instance.changeMenu(0);
			}
		});
	}
	
	private void getData() {
		// The old rows stay hidden until the new result arrives and _refreshUI shows them again.
		loading.setVisibility(View.VISIBLE);
		data_ll.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				IpoFormatter ipof = new IpoFormatter();
				// The network call and the formatting both run on this worker thread, off the main
				// thread.
				listItem = ipof.formatUpcomingIpo(ConnectionTool
						.GetFromHttpServerForFree(MQS.overall_resources
								.getString(R.string.upcomingipo)));
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	

	/**
	 * Keeps its own list of row maps and builds one row view per map from ipo_list_listitem2.
	 */
	public class IPOListSortByDefaultAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		private LayoutInflater inflater;

		public IPOListSortByDefaultAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		/**
		 * Copies the entries into the adapter's own list, so later changes to the caller's list do
		 * not change the rows until the next setData.
		 */
		public void setData(ArrayList<HashMap<String, Object>> list) {
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		private class ViewHolder {
			TransTextView ipo_code;
			TransTextView ipo_name;
			TransTextView ipo_time;
			TransTextView ipo_date;
			TransTextView ipo_offerp;
			TransTextView ipo_boardlot;
			TransTextView ipo_admissionfee;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets its views looked up once and kept in the tag; a recycled row reuses
			// that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ipo_list_listitem2, null);
				holder.ipo_code = (TransTextView) convertView
						.findViewById(R.id.ipo_code);
				holder.ipo_name = (TransTextView) convertView
						.findViewById(R.id.ipo_name);
				holder.ipo_time = (TransTextView) convertView
						.findViewById(R.id.ipo_time);
				holder.ipo_date = (TransTextView) convertView
						.findViewById(R.id.ipo_date);
				holder.ipo_offerp = (TransTextView) convertView
						.findViewById(R.id.ipo_offerp);
				holder.ipo_boardlot = (TransTextView) convertView
						.findViewById(R.id.ipo_boardlot);
				holder.ipo_admissionfee = (TransTextView) convertView
						.findViewById(R.id.ipo_admissionfee);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, Object> hs = data.get(position);
				// With name "ABC" and industry "Tech" this gives "ABC (<industry label>:Tech)"; a
				// missing key shows as "null" through string concatenation.
				String name = hs.get("name") + " (" + MQS.overall_resources.getString(R.string.industry) + ":"
						+ hs.get("industry") + ")";
				String time = (String) hs.get("appperiod");
				// Non-English languages show the application period without spaces
				if (!MQS.checkLan("en"))
					time = time.replaceAll(" ", "");
				holder.ipo_code.setText((String) hs.get("code"));
				holder.ipo_name.setText(name);
				holder.ipo_time.setText(time);
				holder.ipo_date.setText((String) hs.get("listdate"));
				holder.ipo_offerp.setText((String) hs.get("offerp"));
				holder.ipo_boardlot.setText((String) hs.get("boardlot"));
				holder.ipo_admissionfee.setText((String) hs.get("admissionfee"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
