/*
 * Lists the latest IPOs and opens a stock's quote page when its row is tapped. On each resume,
 * getData shows the loading panel and fetches one URL on a background thread, choosing it by
 * streaming status. The result is parsed into row maps with IpoFormatter, and message 0 is sent.
 * _refreshUI hides the loading panel and, when rows exist, shows the list and passes them to the
 * adapter. initViews also hides the back and title buttons of IPOMainFM.
 */
package com.talrotia.android.ipo;

import android.graphics.Color;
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
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.IpoFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * IPO Latest 之合并界面
 * List the Latest IPO’s
 */
public class IPOLatestFrag extends RefreshContentFragment{
	private View IpoLatestView;
	private LayoutInflater mInflater;
	/**
	 * Assigned by the fetch thread in getData and read in _refreshUI.
	 */
	private ArrayList<HashMap<String, Object>> ipoLatest;
	private ListView ipo_latest_list;
	private String url;
	private IPOLatestAdapter adapter;
	private LinearLayout loading;
	
	@Override
	public void _refreshUI(Message msg) {
		// The loading panel is hidden for every message, whether or not data arrived.
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			// With a null or empty result, the list stays hidden as getData left it, and no other
			// view is shown.
			if(ipoLatest!=null && ipoLatest.size()>0){
				ipo_latest_list.setVisibility(View.VISIBLE);
				adapter.setData(ipoLatest);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void _refresh(List<DataStruct> list) {
	}
	
	/**
	 * 尝试建立连接取数据
	 */
	public void onResume() {
		// The list is fetched again on every resume.
		super.onResume();
		getData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		IpoLatestView =  inflater.inflate(R.layout.ipo_latest, null, false);
		initViews();
		return IpoLatestView;
	}
	
	/**
	 * 设置全局变量
	 */
	private void initViews() {
		ipo_latest_list = (ListView)IpoLatestView.findViewById(R.id.ipo_latest_list);
		loading = (LinearLayout) IpoLatestView.findViewById(R.id.fullscreen_loading_style);
		adapter = new IPOLatestAdapter(mInflater);
		ipo_latest_list.setAdapter(adapter);
		// Hides the host's back and title buttons; this relies on the static views of IPOMainFM
		// already being set when this fragment creates its view.
		IPOMainFM.re_back.setVisibility(View.GONE);
		IPOMainFM.title_btns.setVisibility(View.GONE);
		// Streaming users get the listipo_rt URL and all others get listipo_dl; the choice is made
		// once per created view.
		if(MQS.isStreamingUser()){
			url = MQS.overall_resources.getString(R.string.listipo_rt);
		}else{
			url = MQS.overall_resources.getString(R.string.listipo_dl);
		}
		ipo_latest_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Integer.valueOf drops leading zeros, so "00700" becomes "700". A missing or
					// non-numeric code, or any other exception here, is only printed, and no
					// navigation happens.
					String code = (String)((HashMap<?,?>)adapter.getItem(position)).get("code");
					MQS.searchCode = ""+ Integer.valueOf(code);
					MQS.setIsACode();
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 取服务器数据
	 */
	private void getData() {
		// The list is hidden until _refreshUI decides whether there are rows to show.
		loading.setVisibility(View.VISIBLE);
		ipo_latest_list.setVisibility(View.GONE);
		new Thread(){
			public void run(){
				super.run();
				IpoFormatter Ipof = new IpoFormatter();
				// The parsed rows are stored before message 0 is sent, so _refreshUI sees them.
				ipoLatest = Ipof.formatListIpo(ConnectionTool.GetFromHttpServerForFree(url));
				mHandler.sendEmptyMessage(0);
			}
			
		}.start();
	}

	/**
	 * 自定义adapter
	 */
	public class IPOLatestAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		private LayoutInflater inflater;

		public IPOLatestAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Clears the list and copies in the given rows; the caller must not pass null.
		 */
		public void setData(ArrayList<HashMap<String, Object>> list){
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
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ipo_latest_listitem, null);
				// The minimum row height is 35 scaled by MQS.resize and MQS.density; for example,
				// resize 1.0 and density 3.0 give 105 pixels.
				convertView.setMinimumHeight((int) (MQS.resize * 35 * MQS.density));
				holder.code = (TransTextView) convertView.findViewById(R.id.code);
				holder.name = (TransTextView) convertView.findViewById(R.id.name);
				holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
				holder.change = (TransTextView) convertView.findViewById(R.id.change);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> hs = data.get(position);
			if (hs != null) {
				String code = (String) hs.get("code");
				String name = (String) hs.get("name");
				String nominal = (String) hs.get("nominal");
				// The key "percenchange" is read exactly as written; the same value is used for
				// the text and for the nominal color.
				String change = (String) hs.get("percenchange");
				holder.code.setText(code);
				holder.name.setText(name);
				holder.nominal.setText(nominal);
				holder.change.setText(StockFormatter.formatPercentChange(change));
				try {
					// The nominal price is colored by the sign of the change, and any failure
					// falls back to black.
					holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, change, R.color.black));
				} catch (Exception e) {
					holder.nominal.setTextColor(Color.BLACK);
					e.printStackTrace();
				}
				
			}
			return convertView;
		}

		private class ViewHolder {
			TransTextView code, name, nominal, change;
		}
	}
}
