/*
 * Shows two lists of industries, one for rising and one for falling, where each row gives the
 * industry average and a leading stock. Each time the fragment resumes, getData shows the loading
 * panel and starts a background thread. That thread fetches and parses two URLs, keeps the row
 * maps from index 1 of each parsed result, and sends message 1 through mHandler. _refreshUI then
 * shows each list, or its no-data panel, on its own. In a row, the left half sets MQS industry
 * fields and switches IndustryMainFM to menu 1, and the right half opens the quote page for the
 * leading stock.
 */
package com.talrotia.android.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.IndustryFormatter;
import com.talrotia.components.MyListView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行业Market Leading Industries Up和Down之合并界面
 */
public class IndustryUpDownFrag extends RefreshContentFragment {
	/**
	 * Root view inflated in onCreateView; every findViewById in initViews is made on it, so
	 * initViews must run after the inflate.
	 */
	private View IndustryUpdownView;
	private MyListView industry_up_list;
	private MyListView industry_down_list;
	/**
	 * Chosen once in initViews from MQS.isStreamingUser() and read later by the fetch thread in
	 * getData.
	 */
	private String url_up;
	private String url_down;
	private LayoutInflater mInflater;
	private IndustryUpdownAdapter adapter1;
	private IndustryUpdownAdapter adapter2;
	/**
	 * Raw parsed results written by the fetch thread; only the element at index 1 is used for
	 * display.
	 */
	private ArrayList<Object> listItem_up;
	private ArrayList<Object> listItem_down;
	/**
	 * Row maps for the two lists, or null when the parsed result was empty; _refreshUI treats null
	 * and empty the same.
	 */
	private ArrayList<HashMap<String, String>> listItem_forup;
	private ArrayList<HashMap<String, String>> listItem_fordown;
	private ScrollView industry_updown_data;
	private LinearLayout loading,industry_up_nodata,industry_down_nodata;

	/**
	 * 自定义adapter
	 */
	public class IndustryUpdownAdapter extends BaseAdapter {
        /**
         * Each adapter keeps its own list, so later reassignment of listItem_forup or
         * listItem_fordown by the fetch thread does not change what is shown until setData is
         * called again.
         */
        private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		private LayoutInflater inflater;

		public IndustryUpdownAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Replaces the whole content and then notifies the list. The argument must not be null,
		 * since ArrayList.addAll throws on null, and _refreshUI checks this before calling.
		 */
		public void setData(ArrayList<HashMap<String, String>> list){
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the holder is built and tagged only on first inflation, and
			// later binds reuse it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.industry_updown_listitem, null);
				// The minimum row height scales a base of 45 by MQS.resize and MQS.density; for
				// example, resize 1.0 and density 2.0 give 90 pixels.
				convertView.setMinimumHeight((int) (MQS.resize * 45 * MQS.density));
				holder = new ViewHolder();
				holder.left_stock = (LinearLayout) convertView.findViewById(R.id.left_stock);
				holder.right_lead = (LinearLayout) convertView.findViewById(R.id.right_lead);
				holder.stock_name = (TransTextView) convertView.findViewById(R.id.stock_name);
				holder.stock_percent = (TransTextView) convertView.findViewById(R.id.stock_percent);
				holder.lead_name = (TransTextView) convertView.findViewById(R.id.lead_name);
				holder.lead_percent = (TransTextView) convertView.findViewById(R.id.lead_percent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hs = data.get(position);
			if (hs != null) {
				final String industry_name = hs.get("IndustryName");
				final String industry_code = hs.get("IndustryCode");
				String industry_average = hs.get("Average");
				String lead_name = hs.get("LeadName");
				String lead_percent = hs.get("PercentChange");
				final String lead_code = hs.get("Code");
                holder.stock_name.setText(industry_name);
				holder.lead_name.setText(lead_name);
				holder.stock_percent.setText(industry_average);
				// The color is chosen from the average with "%" removed, so "1.25%" is passed as
				// "1.25". Any exception, including one caused by a null average, is only printed,
				// and the text keeps its previous color.
				try {
					holder.stock_percent.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, industry_average.replace("%", ""), R.color.black));	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The lead percent is wrapped in brackets only when it is non-empty; for example,
				// "+3.2%" is shown as "(+3.2%)".
				if (lead_percent != null && !lead_percent.equals("")) {
					holder.lead_percent.setText("(" + lead_percent + ")");
				}
                //跳转至Market Leading Industries-Industry Indices 之 industry indices chart
				holder.left_stock.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						
						// The global MQS fields are set before changeMenu so that the screen
						// opened next can read the chosen industry.
						MQS.isFromMarketLeadingIndustriesUpDown = true;
						MQS.industryName = industry_name;
						MQS.industryCode = industry_code;
						IndustryMainFM.instance.changeMenu(1);
					}
				});
                //跳转至股票界面
				holder.right_lead.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Integer.valueOf strips leading zeros from the code, so "00005" becomes
						// "5"; a missing or non-numeric code leaves the click without effect.
						try {
							MQS.searchCode = ""+ Integer.valueOf(lead_code);
						} catch (NumberFormatException e) {
							return;
						}
						// Marks the search code's type, lets MQS.isRTUser() decide whether the
						// quote is opened directly, and then switches the main menu to the quote
						// page.
						MQS.setIsACode();
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			LinearLayout left_stock,right_lead;
            TransTextView stock_name,stock_percent,lead_name,lead_percent;
		}
	}

	/**
	 * 收到消息，进行相应刷新。
	 */
	@Override
	public void _refreshUI(Message msg) {
		// Only message 1, which getData sends, is handled; any other value leaves the views
		// unchanged.
		switch (msg.what) {
		case 1:
			loading.setVisibility(View.GONE);
			industry_updown_data.setVisibility(View.VISIBLE);
			// Each list decides its own state: a non-empty list is shown and refilled, while null
			// or empty hides the list and shows its no-data panel.
			if (listItem_forup != null && listItem_forup.size() > 0) {
				industry_up_list.setVisibility(View.VISIBLE);
				industry_up_nodata.setVisibility(View.GONE);
				adapter1.setData(listItem_forup);
			}else{
				industry_up_list.setVisibility(View.GONE);
				industry_up_nodata.setVisibility(View.VISIBLE);
			}
			if (listItem_fordown != null && listItem_fordown.size() > 0) {
				industry_down_list.setVisibility(View.VISIBLE);
				industry_down_nodata.setVisibility(View.GONE);
				adapter2.setData(listItem_fordown);
			}else{
				industry_down_list.setVisibility(View.GONE);
				industry_down_nodata.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void _refresh(List<DataStruct> list) {
	}

	/**
	 * 放到前台时连接至服务器取数据
	 */
	public void onResume() {
		// Data is fetched again on every resume, not only when the view is first created.
		super.onResume();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// The layout is inflated without a parent and without attaching, and the fragment returns
		// it as its view.
		IndustryUpdownView = inflater.inflate(R.layout.industy_updown, null, false);
		initViews();
	
		return IndustryUpdownView;
	}

	/**
	 * 设置全局变量，并为list设置adapter
	 */
	private void initViews() {
		industry_up_list = (MyListView) IndustryUpdownView.findViewById(R.id.industry_up_list);
		industry_down_list = (MyListView) IndustryUpdownView.findViewById(R.id.industry_down_list);
		industry_updown_data = (ScrollView) IndustryUpdownView.findViewById(R.id.industry_updown_data);
		loading = (LinearLayout) IndustryUpdownView.findViewById(R.id.fullscreen_loading_style);
		industry_up_nodata = (LinearLayout) IndustryUpdownView.findViewById(R.id.industry_up_nodata);
		industry_down_nodata = (LinearLayout) IndustryUpdownView.findViewById(R.id.industry_down_nodata);
		// Two separate adapters share one inflater, so the two lists hold independent copies of
		// their rows.
		adapter1 = new IndustryUpdownAdapter(mInflater);
		adapter2 = new IndustryUpdownAdapter(mInflater);
		industry_up_list.setAdapter(adapter1);
		industry_down_list.setAdapter(adapter2);
		if (MQS.isStreamingUser()) {
			url_up = MQS.overall_resources.getString(R.string.industry_rt_up);
			url_down = MQS.overall_resources.getString(R.string.industry_rt_down);
		} else {
			url_up = MQS.overall_resources.getString(R.string.industry_dl_up);
			url_down = MQS.overall_resources.getString(R.string.industry_dl_down);
		}

	}

	/**
	 * 连接服务器取数据放至前台显示
	 */
	private void getData() {
		// The loading panel is shown before the thread starts; _refreshUI reverses this when
		// message 1 arrives.
		loading.setVisibility(View.VISIBLE);
		industry_updown_data.setVisibility(View.GONE);
		// Network access and parsing run off the UI thread. The result fields are all assigned
		// before the message is sent, so _refreshUI reads the new values.
		new Thread() {
			public void run() {
				IndustryFormatter f = new IndustryFormatter();
				listItem_up = f.formatForIndustryUpAndDown(ConnectionTool.GetFromHttpServerForFree(url_up));
				listItem_down = f.formatForIndustryUpAndDown(ConnectionTool.GetFromHttpServerForFree(url_down));
				// Index 1 of the parsed result is taken as the row list. An empty parse result
				// gives null, which _refreshUI shows as the no-data panel.
				if (listItem_up.size() > 0) {
					listItem_forup = (ArrayList<HashMap<String, String>>) listItem_up.get(1);
				} else {
					listItem_forup = null;
				}
				if (listItem_down.size() > 0) {
					listItem_fordown = (ArrayList<HashMap<String, String>>) listItem_down.get(1);
				} else {
					listItem_fordown = null;
				}
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}

}
