/*
 * Shows the A-share search history as a live quote list, fed by subscriptions or by a timer
 * depending on the update setting. onCreateView fills fieldList with the quote field ids and wires
 * the list. Each onResume reloads codes from the history, gives every code an empty PorDataStruct
 * in resultMap, then subscribes or starts a timer; onPause unsubscribes and stops the timer.
 * Pushed quotes reach _refresh and are merged into resultMap on the executor by MyRunnable. A
 * NOTIFY_ADAPTER message then makes _refreshUI hand the adapter a fresh copy of codes, and a group
 * of helpers computes cost, profit and market value strings from text inputs.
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
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AShareRecentSearchFrag extends RefreshContentFragment {
	private View view;
	/**
	 * Codes of the search history, replaced on each onResume; clicks index this list by row
	 * position.
	 */
	List<String> codes = new ArrayList<String>();
	/**
	 * Entries are created empty in initResultMap and filled by MyRunnable; the map is set to null
	 * in onDestroyView and recreated by initPortfolioCodes.
	 */
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
	private String param = "";
	private LinearLayout loadingLayout;
	private MyAdapter adapter;
	private TouchInterceptor listView;
	private Timer portfolioTimer;
	private TimerTask portfolioTask;
	ArrayList<Object> totalList;
	String timestamp = "--";
	List<String> specialCodes = new ArrayList<String>();
	/**
	 * Quote field ids requested for each code; fieldList holds them in the list form that
	 * sendQuoteRequest and removeQuoteRequest take.
	 */
	private String[] fieldId = new String[]{"2", "3", "4", "34", "40","36","315","327"};
	private List<String> fieldList = new ArrayList<String>();

	
	private final int NOTIFY_ADAPTER = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout, null);
		initField();
		initView();
		return view;
	}

	private void initView() {
		if (view != null) {
			loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			listView = (TouchInterceptor) view.findViewById(R.id.listView);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MQS.searchCode = codes.get(position);
					MQS.isAShare = true;
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	/**
	 * Errors while reloading are printed and swallowed, so onResume goes on with whatever codes
	 * were loaded.
	 */
	private void initPortfolioCodes(){
		try {
			codes.clear();
			if (resultMap == null)
				resultMap = new HashMap<String, PorDataStruct>();
			resultMap.clear();
			codes.addAll(MQS.aShareSearchCodeHistory);
			initResultMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gives each code a new PorDataStruct holding only its code, so MyRunnable has an entry to
	 * fill and the adapter can draw a row before any quote arrives. A duplicate code keeps one
	 * shared entry.
	 */
	private void initResultMap() {
		resultMap.clear();
		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			PorDataStruct pds = new PorDataStruct();
			pds.setCode(code);
			
			resultMap.put(code, pds);
		}
	}

	/**
	 * Any old timer is cancelled first, so repeated onResume calls do not leave two running. The
	 * new Timer runs as a daemon, and its task posts message 201 to mHandler.
	 */
	private void initTimer() {
		destoryTimer();
		portfolioTimer = new Timer(true);
		portfolioTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}

	private void destoryTimer() {
		if (portfolioTask != null) {
			portfolioTask.cancel();
			portfolioTask = null;
		}
		if (portfolioTimer != null) {
			portfolioTimer.cancel();
			portfolioTimer = null;
		}
	}


	private void initField() {
		for (String id : fieldId) {
			fieldList.add(String.valueOf(id));
		}
	}



	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The constructor copies codes and the data list before the executor runs the task.
		MyRunnable myRunnable = new MyRunnable(codes, dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	/**
	 * Runnable for dealing with return data
	 */
	class MyRunnable implements Runnable {
		private List<String> codes;
		private List<DataStruct> dataStructList;

		MyRunnable(List<String> codes, List<DataStruct> dataStructList) {
			this.codes = new ArrayList<String>(codes);
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							String returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// Membership is checked against the fragment's current codes, and only
							// codes with an entry in resultMap are updated.
							if (returnCode != null && !"".equals(returnCode) && AShareRecentSearchFrag.this.codes.contains(returnCode)) {
								PorDataStruct ds = resultMap.get(returnCode);
								if(ds != null)
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
							}
						}
						// One redraw is requested per non-empty QuoteQueue, so a batch with
						// several queues redraws several times and empty queues request none.
						mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
					}
				}
			}
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case NOTIFY_ADAPTER:
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		WatchListMainFM.refresh.setVisibility(View.GONE);
		initPortfolioCodes();
		// The update type picks the mode. "1" subscribes with "2", and "0" shows the refresh
		// button and subscribes with "1". "2" and "3" poll through the timer every 3000 ms and
		// 5000 ms, with the first run at once. Any other value sends nothing, and the refresh
		// button stays hidden except for "0".
		if (SettingHandler.updateType.equals("1")) {
			sendQuoteRequest(codes, fieldList, "2");
		} else if (SettingHandler.updateType.equals("0")) {
			WatchListMainFM.refresh.setVisibility(View.VISIBLE);
			sendQuoteRequest(codes, fieldList, "1");
		} else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5000);
		}
	}
	
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		// Requests again with the same mode argument as update type "0", using the current codes.
		sendQuoteRequest(codes, fieldList, "1");
	}
	

	class MyAdapter extends BaseAdapter {

		List<String> codeList = new ArrayList<String>();

		/**
		 * A null list is ignored and the previous rows stay.
		 */
		public void setCodes(List<String> codes) {
			if (codes != null) {
				this.codeList = new ArrayList<String>(codes);
			}
		}

		@Override
		public int getCount() {
			return codeList.size();
		}

		@Override
		public Object getItem(int position) {
			return codeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so the same code can get a different id after the list
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.watch_list_adapter_layout, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout) convertView.findViewById(R.id.stock);
				holder.code = (TransTextView) convertView.findViewById(R.id.code);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
				holder.name = (TransTextView) convertView.findViewById(R.id.name);
				holder.change = (TransTextView) convertView.findViewById(R.id.change);
				holder.change_per = (TransTextView) convertView.findViewById(R.id.change_per);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String code = codeList.get(position);
			PorDataStruct ds = resultMap.get(code);
			// Without an entry, the row is returned with whatever text it was inflated or recycled
			// with.
			if(ds==null)
				return convertView;
			
			String str = "";
			if(ds.getCode()!=null && !ds.getCode().equals("")){
				// Codes without the "SH." or "SZ." prefix show an empty code field.
				if(ds.getCode().startsWith("SH.") || ds.getCode().startsWith("SZ."))
					str= ds.getCode().substring(3, ds.getCode().length());
			}
			holder.code.setText(str);
			
			// English adds a space between the event marker and the name.
			if (MQS.checkLan("en")) {
				holder.name.setText(ds.getAshareEvent() + " " + ds.getName());
			} else {
				holder.name.setText(ds.getAshareEvent() + ds.getName());
			}

			holder.nominal.setText(ds.getNominal());

			holder.change.setText(ds.getChg());

			if (ds.getChgPercent().equals(""))
				holder.change_per.setText("");
			else
				holder.change_per.setText("(" + ds.getChgPercent() + ")");

			if (ds.getChg() != null && !ds.getChg().equals("")) {
				// The plus sign is stripped before the change goes to ColorArrowUtil; array[0]
				// colours the price fields, array[1] is the arrow drawable and array[2] its
				// visibility.
				int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg().replace("+", ""), R.color.black);
				holder.nominal.setTextColor(array[0]);
				holder.change.setTextColor(array[0]);
				holder.change_per.setTextColor(array[0]);
				holder.arrow.setBackgroundResource(array[1]);
				holder.arrow.setVisibility(array[2]);
			} else {
				holder.nominal.setTextColor(Color.BLACK);
				holder.arrow.setVisibility(View.INVISIBLE);
			}
			
			
			// Runs after the colour step, so whatever it sets on the arrow is what the row shows.
			AShareTool.checkLimitUpAndDown(ds.getLimitState(), holder.arrow);
			return convertView;
		}

	}

	/**
	 * Multiplies held shares by average price: "100" and "12.5" give "1250.0". Either input empty
	 * gives an empty string, and a non-integer share count makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private String getCost(String hld_shr, String avg_price) {
		String cost = "";
		if (hld_shr.equals("") || avg_price.equals(""))
			return cost;
		long shares = Long.valueOf(hld_shr);
		double _avg_price = Double.valueOf(avg_price);
		cost = String.valueOf(shares * _avg_price);
		return cost;
	}

	/**
	 * Profit is price times shares, less cost and fee, with an empty cost or fee counted as zero:
	 * price "13", 100 shares, cost "1250.0" and fee "5" give "45.0". An empty price or share
	 * count, or zero shares, gives an empty string.
	 */
	private String getPL(String nominal, String cost, String hld_shr, String fee) {
		String PL = "";
		if (nominal.equals("") || hld_shr.equals("") || Long.valueOf(hld_shr) == 0)
			return PL;
		double _nominal = Double.valueOf(nominal);
		long shares = Long.valueOf(hld_shr);
		double _cost = cost.equals("") ? 0.0 : Double.valueOf(cost);
		double _fee = fee.equals("") ? 0.0 : Double.valueOf(fee);
		double value = _nominal * shares - _cost - _fee;
		PL = String.valueOf(value);
		return PL;
	}

	/**
	 * Returns profit over cost as a plain ratio, not multiplied by 100: "45.0" over "1250.0" gives
	 * "0.036". Empty inputs or a zero cost give an empty string, so no infinite or NaN ratio is
	 * produced.
	 */
	private String getPL_Per(String pl, String cost) {
		String PL_Per = "";
		if (pl.equals("") || cost.equals(""))
			return PL_Per;
		double _cost = Double.valueOf(cost);
		if (_cost == 0)
			return PL_Per;
		double _pl = Double.valueOf(pl);
		double value = _pl / _cost;
		PL_Per = String.valueOf(value);
		return PL_Per;
	}

	/**
	 * Market value is price times shares: "13" and "100" give "1300.0". Empty inputs or zero
	 * shares give an empty string.
	 */
	private String getMV(String nominal, String hld_shr) {
		String mv = "";
		if (nominal.equals("") || hld_shr.equals("") || Long.valueOf(hld_shr) == 0)
			return mv;

		double _nominal = Double.valueOf(nominal);
		long shares = Long.valueOf(hld_shr);
		double pl = _nominal * shares;
		mv = String.valueOf(pl);
		return mv;
	}

	@Override
	public void onDestroyView() {
		// resultMap is rebuilt by initPortfolioCodes on the next onResume.
		super.onDestroyView();
		loadingLayout = null;
		adapter = null;
		view = null;
		listView = null;
		resultMap = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The subscription is dropped on pause. A timer started in onResume is cancelled here.
		removeQuoteRequest(codes, fieldList);
		destoryTimer();
	}

	private class ViewHolder {
		LinearLayout stock;
		TransTextView code;
		ImageView arrow;
		TransTextView nominal;
		TransTextView name;
		TransTextView change;
		TransTextView change_per;
	}
}
