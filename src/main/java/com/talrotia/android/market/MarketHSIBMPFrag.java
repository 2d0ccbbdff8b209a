/*
 * Shows the constituent rows of the sub-index chosen by MQS.market_type, and opens the quote page
 * for a tapped row. On every resume or changeCode, getData hides the list, shows a loading panel
 * and fetches on a worker thread. The worker fetches from the R.string.hsicci URL with the body
 * from whichType, formats the reply into listItem maps with MarketFormatter and rebuilds codes. It
 * then posts REFRESH_ADAPTER, and _refreshUI uses that message to show a new adapter built from
 * listItem. The item click handler reads codes, which the worker thread rewrites.
 */
package com.talrotia.android.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketHSIBMPFrag extends RefreshContentFragment {
	private View view;
	ListView listView;
	String urlString;
	TransTextView time;
	String postString;
	String TheType ;
	View footer;
	MarketFormatter mf;
	String timestamp = "--";
	
	/**
	 * Row codes in listItem order, so a clicked position maps straight to its code.
	 */
	private List<String> codes = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Message code that the fetch thread sends and _refreshUI matches before rebuilding the list.
	 */
	private int REFRESH_ADAPTER = 70002;
	private LinearLayout loadingLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.market_hsicci, null);
		initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume reloads the data each time the fragment comes back on screen.
		getData(whichType(MQS.market_type));
	}

	private void initView() {
		if(view != null) {
			time				= (TransTextView)view.findViewById(R.id.time);
			listView			= (ListView)view.findViewById(R.id.market_hsicci_listview);
			loadingLayout		= (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			urlString			= MQS.overall_resources.getString(R.string.hsicci);
			mf					= new MarketFormatter();
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Valid because codes and the adapter rows both come from the same listItem,
					// in the same order.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	/**
	 * Builds the post string for the given market type
	 * 
	 * @param type
	 */	
	public String whichType(String type) {
		// type must not be null, since equals is called on it. "cci" maps to CCI, "hfi" to CEI,
		// and anything else to HSI. The postString field is set as well as returned.
		if(type.equals("cci")) {
			postString="subtype=CCI";
		}else if(type.equals("hfi")) {
			postString="subtype=CEI";
		}else {//hsi
			postString="subtype=HSI";
		}
		return postString;
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		getData(whichType(MQS.market_type));
	}
	
	public void getData(final String postString) {
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The network call and formatting run off the main thread; views are touched only
				// after the handler message arrives.
				String jsonString = ConnectionTool.GetFromHttpServerForFree(urlString, postString);
				listItem = mf.formatBlueRedChips(jsonString);
				codes.clear();
				for(HashMap<String, Object> hs: listItem){
					codes.add((String)hs.get("code"));
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
			};
		}.start();
	}
	
	/**
	 * Copies each row map into parallel lists when built, so a later fetch that replaces listItem
	 * leaves this adapter unchanged.
	 */
	public class MarketHSICCIAdapter extends BaseAdapter{
		private List<String> codes = new ArrayList<String>();
		private List<String> names = new ArrayList<String>();
		private List<String> nominals = new ArrayList<String>();
		private List<String> turnovers = new ArrayList<String>();
		private List<Integer> changecolors = new ArrayList<Integer>();
		private List<int[]> updowns = new ArrayList<int[]>();
		private LayoutInflater mInflater;
		private int sreemWidth;

		public MarketHSICCIAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, int sreemWidth ,int pageIndex) {
			mInflater = LayoutInflater.from(context);

			for(HashMap<String, Object> hs : listItem) {
				codes.add((String)hs.get("code"));
				try{
					// Chooses the name key by app language: "sc" gives namesc, "en" gives nameeng,
					// anything else nametc. A failing cast adds an empty name instead.
					if(MQS.checkLan("sc")){
						names.add((String)hs.get("namesc"));
					}else if(MQS.checkLan("en")){
						names.add((String)hs.get("nameeng"));
					}else {
						names.add((String)hs.get("nametc"));
					}
				}catch(Exception e){
					names.add("");
					e.printStackTrace();
				}
				nominals.add((String)hs.get("nominal"));
				// pageIndex 1 shows turnover and any other value shows percentagechange.
				// _refreshUI passes 2, so this column shows the percentage change.
				if(pageIndex == 1){
					turnovers.add((String)hs.get("turnover"));
				}else{
					turnovers.add((String)hs.get("percentagechange"));
				}
				changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String)hs.get("changecolor")));
				// Each int[] holds an image resource at [0] and a visibility value at [1], as
				// getView reads them.
				updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context, (String)hs.get("changecolor")));
			}
			this.sreemWidth = sreemWidth;
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.market_hhiccistk_list,
						parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				// Height is set only when a row is first inflated; recycled rows keep it.
				params.height = (int) (MQS.sigleLineListItemHeight*MQS.density*MQS.resize);
				convertView.setLayoutParams(params);
				convertView.requestLayout();
				holder = new ViewHolder();
				holder.code		= (TransTextView) convertView.findViewById(R.id.market_top_list_code);
				holder.nominal	= (TransTextView) convertView.findViewById(R.id.market_top_list_nominal);
				holder.name		= (TransTextView) convertView.findViewById(R.id.market_top_list_name);
				holder.turnover	= (TransTextView) convertView.findViewById(R.id.market_top_list_turnover);
				holder.updown	= (ImageView) convertView.findViewById(R.id.market_top_updown);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Columns take 1/6, 2.3/6, 1/6 and 1.2/6 of the screen width. At a width of 1080 that
			// is 180, 414, 180 and 216 px, 990 in total.
			holder.code.setWidth(MQS.screenWidth * 1 / 6 , 0);
			holder.code.setText(codes.get(position).toString());
			holder.name.setWidth((int) (MQS.screenWidth * 2.3 / 6) , 0);
			holder.name.setText(names.get(position).toString());
			holder.nominal.setWidth(MQS.screenWidth * 1 / 6 , 0);
			holder.nominal.setText(nominals.get(position).toString());
			holder.nominal.setTextColor(changecolors.get(position));
			holder.turnover.setWidth((int) (MQS.screenWidth * 1.2 / 6) , 0);
			holder.turnover.setText(turnovers.get(position).toString());
			holder.updown.setImageResource(updowns.get(position)[0]);
			holder.updown.setVisibility(updowns.get(position)[1]);
			return convertView;
		}

		private class ViewHolder {
			TransTextView code , name , nominal , turnover;
			ImageView updown;
		}
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	@Override
	public void _refreshUI(Message msg) {
		
		if (msg.what == REFRESH_ADAPTER) {
			time.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter replaces the old one on each fetch.
			listView.setAdapter(new MarketHSICCIAdapter(MQS.overall_context, listItem, MQS.screenWidth,2));
		}	
	}
}
