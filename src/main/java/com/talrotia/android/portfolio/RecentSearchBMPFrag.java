/*
 * Shows recently searched stock codes with their quotes in a list. onResume copies the search
 * history into portfolioCodes, pre-fills resultMap with one empty PorDataStruct per code and
 * builds the query string. getData then fetches on a background thread, keeps only rows that carry
 * data and sends message 10000 (or 10002 when the reply is too short). _refreshUI handles 10000 by
 * filling resultMap from the kept rows and handing the codes to the adapter. Tapping a row sets
 * shared MQS fields and switches the main menu to the quote screen.
 */
package com.talrotia.android.portfolio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentSearchBMPFrag extends RefreshContentFragment {
	
	private LinearLayout loadingLayout;
	private TouchInterceptor listView;
	private MyAdapter adapter;
	/**
	 * Codes in display order; getData removes codes whose rows come back without any name or
	 * nominal.
	 */
	List<String> portfolioCodes = new ArrayList<String>(); //Model
	/**
	 * Keyed by code and seeded in initPortfolioCodes, so every code in portfolioCodes has an entry
	 * for getView to read.
	 */
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
	private View view;
	private FreePortfolioFormatter portFormatter;
	/**
	 * Query suffix such as "?code=1,700", appended to the download URL.
	 */
	private String param = "";
	/**
	 * Rows that passed the data filter; also the lock object shared by the fetch thread and
	 * initResultMap.
	 */
	ArrayList<HashMap<String,String>> listItem;
	ArrayList<HashMap<String,String>> listItem_first;
	TransTextView timestamp_textview;
	String timestamp = "--";
	/**
	 * Parsed reply: index 0 is the timestamp and index 1 is the list of row maps.
	 */
	ArrayList<Object> totalList;
	/**
	 * Codes dropped for lack of data; it is only appended to, so it grows across fetches.
	 */
	List<String> specialCodes = new ArrayList<String>();
	private String timeTitle = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout, null);
		initView(); 
		return view;
	}
	private void initView() {
		if(view!=null){
			timeTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			listView = (TouchInterceptor) view.findViewById(R.id.listView);
			timestamp_textview = (TransTextView) view.findViewById(R.id.time);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			listItem = new ArrayList<HashMap<String,String>>();
			listItem_first = new ArrayList<HashMap<String,String>>();
			portFormatter = new FreePortfolioFormatter();
			// The position indexes portfolioCodes, which matches the adapter's rows once setCodes
			// has copied it in case 10000.
			listView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MQS.searchCode = portfolioCodes.get(position);
					MQS.isAShare = false;
					MQS.jumpToQuote = MQS.isRTUser() ;
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// A successful fetch: show the timestamp, fill the structs, then copy the filtered codes
		// into the adapter.
		case 10000:
			timestamp_textview.setText(timeTitle+timestamp);
			initResultMap();
			adapter.setCodes(portfolioCodes);
			adapter.notifyDataSetChanged();
			break;
		// The reply had fewer than two entries, so both the loading view and the list are hidden.
		case 10002:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			timestamp_textview.setText("--");
			break;
		case 10003:
			timestamp_textview.setText("--");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Must run before getData, because getData reads both portfolioCodes and param.
		initPortfolioCodes();
		getData();

	}
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		// Refetches with the current param and does not reload the code list from history.
		getData();
	}

	private void initPortfolioCodes() {
		try {
			portfolioCodes.clear();
			resultMap.clear();
			param = "?code=";
			// History [1, 700] gives the param "?code=1,700," and the substring below removes the
			// trailing comma. Empty history leaves "?code=", and getData then does nothing.
			portfolioCodes.addAll(MQS.searchCodeHistory);
			if(portfolioCodes.size() > 0){
				for(String code :portfolioCodes){
					param += code+",";
					resultMap.put(code, new PorDataStruct());
				}
				param = param.substring(0, param.length()-1);
			}
			else{
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
	}

	private void getData() {
		if(portfolioCodes.size()>0){
			// Shows the loading view until the reply has been processed.
			showListView(false);
			new Thread() {
				public void run() {
					// The network call runs off the UI thread; the URL is the portfolio_dl
					// resource followed by param.
					ArrayList<Object> fetched = portFormatter.formatForFreePortfolioContent(ConnectionTool
							.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.portfolio_dl) + param));
					synchronized (listItem) {
						totalList = fetched;
						// Without the row list at index 1 there is nothing to show, so the thread
						// exits after signalling 10002.
						if (totalList.size() < 2) {
							mHandler.sendEmptyMessage(10002); 
							return;
						}
						timestamp = totalList.get(0).toString();
						listItem_first.clear();
						listItem.clear();
						listItem_first.addAll((ArrayList<HashMap<String,String>>)totalList.get(1));
						Iterator<HashMap<String, String>> iterator_1 = listItem_first.iterator(); 
						while (iterator_1.hasNext()) {//keep items that carry any data, drop the rest from the code list
							HashMap<String, String> hs = iterator_1.next();
							// A row is kept if any of the three names or nominal is non-null and
							// not "-" or "--".
							if ((hs.get("stknametc") != null && !hs.get("stknametc").equals("-") && !hs.get("stknametc").equals("--"))
									|| (hs.get("nominal") != null && !hs.get("nominal").equals("-") && !hs.get("nominal").equals("--"))
									|| (hs.get("stknamesc") != null && !hs.get("stknamesc").equals("-") && !hs.get("stknamesc").equals("--"))
									|| (hs.get("stknameeng") != null && !hs.get("stknameeng").equals("-") && !hs.get("stknameeng").equals("--"))) { 
								listItem.add(hs);
							} else {
								// Removes the first equal code by value, so the list shrinks
								// before the adapter is refreshed.
								portfolioCodes.remove(hs.get("code"));
								specialCodes.add(hs.get("code"));
							}
						}
						mHandler.sendEmptyMessage(10000);
					}

				}
			}.start();
		}else{
			return;
		}
	}

	private void initResultMap() {
		// Same lock as the fetch thread, so rows are not cleared while they are being read here.
		synchronized (listItem) {
			Iterator<HashMap<String, String>> iterator = listItem.iterator();
			while (iterator.hasNext()) {//loop for filling data at map
				HashMap<String, String> hs = iterator.next();
				String code = "";
				if(hs.get("code") == null){
					code = "";
				}else{
					// The integer round trip strips leading zeros ("00700" becomes "700"), so a
					// row updates a struct only if that form matches a history code.
					code = String.valueOf(Integer.parseInt(hs.get("code")));
				}
				if (resultMap.containsKey(code)) {
					if ((hs.get("stknametc") != null && !hs.get("stknametc").equals("-") && !hs.get("stknametc").equals("--"))
							|| (hs.get("nominal") != null && !hs.get("nominal").equals("-") && !hs.get("nominal").equals("--"))
							|| (hs.get("stknamesc") != null && !hs.get("stknamesc").equals("-") && !hs.get("stknamesc").equals("--"))
							|| (hs.get("stknameeng") != null && !hs.get("stknameeng").equals("-") && !hs.get("stknameeng").equals("--"))) {

						PorDataStruct ds = resultMap.get(code);
						ds.setCode(code);
						// The language's own name is used first, with a fallback: sc falls back to
						// English, en falls back to tc, and tc or any other language falls back to
						// English. If both are missing, the name is "".
						if (MQS.checkLan("sc")) {
							ds.setName(hs.get("stknamesc") == null || hs.get("stknamesc").equals("") ? hs.get("stknameeng") == null ? "" : hs.get("stknameeng") : hs.get("stknamesc"));
						} else if (MQS.checkLan("en")) {
							ds.setName(hs.get("stknameeng") == null || hs.get("stknameeng").equals("") ? hs.get("stknametc") == null ? "" : hs.get("stknametc") : hs.get("stknameeng"));
						} else if (MQS.checkLan("tc")) {
							ds.setName(hs.get("stknametc") == null || hs.get("stknametc").equals("") ? hs.get("stknameeng") == null ? "" : hs.get("stknameeng") : hs.get("stknametc"));
						} else {
							ds.setName(hs.get("stknametc") == null || hs.get("stknametc").equals("") ? hs.get("stknameeng") == null ? "" : hs.get("stknameeng") : hs.get("stknametc"));
						}
						ds.setNominal(hs.get("nominal") == null ? "" : StockFormatter.formatnormal(hs.get("nominal")));
						ds.setChg(hs.get("chg") == null ? "" : StockFormatter.formatPercentChange(hs.get("chg")));
						ds.setChgPercent(hs.get("perchg") == null ? "" : StockFormatter.formatPercentChange(hs.get("perchg")));
					}
				}
			}
		}
		// Reveals the list after the first successful fill following showListView(false).
		if(listView.getVisibility()==View.GONE){
			showListView(true);
		}
	}
	/**
	 * true shows the timestamp and list and hides loading; false does the reverse.
	 */
	private void showListView(boolean b){
		if(b){
			timestamp_textview.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			timestamp_textview.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	class MyAdapter extends BaseAdapter {
		/**
		 * A private copy, so removals in getData do not change the row count until setCodes runs.
		 */
		List<String> codeList = new ArrayList<String>();
		
		public void setCodes(List<String> codesList){
			codeList.clear();
			codeList.addAll(codesList);
		}
		@Override
		public int getCount() {
			return codeList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, and their child lookups are cached in a ViewHolder stored as
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.watch_list_adapter_layout, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout) convertView.findViewById(R.id.stock);
				holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
				holder.code = (TransTextView) convertView.findViewById(R.id.code);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
				holder.name = (TransTextView) convertView.findViewById(R.id.name);
				holder.change = (TransTextView) convertView.findViewById(R.id.change);
				holder.change_per = (TransTextView) convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String code = codeList.get(position);
			// Reattached on every bind, because a recycled row may now show a different code.
			holder.stock.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MQS.searchCode = code;
									MQS.jumpToQuote = MQS.isRTUser();
									MenuFragment.changeMainMenu(MenuFragment.QUOTE);
								}
							});
		  
			PorDataStruct ds = resultMap.get(code);
			holder.code.setText(StockFormatter.formatCode(ds.getCode()));
			holder.name.setText(ds.getName());
			
			// A nominal of "0.000" blanks all price fields.
			if(ds.getNominal().equals("0.000")){
				holder.nominal.setText("");
				holder.change.setText("");
				holder.change_per.setText("");
			}else{
				holder.nominal.setText(ds.getNominal());
				holder.change.setText(ds.getChg());
				if(ds.getChgPercent().equals("")){
					holder.change_per.setText("");
				}else{
					holder.change_per.setText("("+ds.getChgPercent()+")");
				}
				// With no change value the arrow is hidden and the nominal is drawn in black.
				if (ds.getChg() == null || ds.getChg().equals("")) {
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.nominal.setTextColor(Color.BLACK);
				} else { 
					// The "+" sign is removed before the lookup. Entry 0 is used as the text
					// colour, entry 1 as the arrow drawable and entry 2 as the arrow's visibility.
					int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg().replace("+", ""), R.color.black);
					holder.nominal.setTextColor(array[0]);
					holder.change.setTextColor(array[0]);
					holder.change_per.setTextColor(array[0]);
					holder.arrow.setBackgroundResource(array[1]);
					holder.arrow.setVisibility(array[2]);
				}
			}
			return convertView;
		}
	}
	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		LinearLayout stock;
		ImageView delete_icon, arrow,drag_icon;
		TransTextView code,nominal,name,change,change_per;
	}
}
