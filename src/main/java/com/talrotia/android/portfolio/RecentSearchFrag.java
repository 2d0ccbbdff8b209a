/*
 * Shows the recently searched stock codes as a list with live quote fields. At creation,
 * MQS.searchCodeHistory is copied into codes and resultMap gets one PorDataStruct per code.
 * onResume requests quotes once or on a timer, depending on SettingHandler.updateType. Replies
 * reach _refresh and are parsed by MyRunnable on MQS.refreshExecutorService, which writes into the
 * shared resultMap and posts NOTIFY_ADAPTER to mHandler. _refreshUI then copies codes into the
 * adapter and redraws, and tapping a row sets MQS.searchCode and switches to the quote menu.
 */
package com.talrotia.android.portfolio;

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
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecentSearchFrag extends RefreshContentFragment implements View.OnClickListener{
	private View view;
	private TouchInterceptor listView;
	private MyAdapter adapter;
	private LinearLayout loadingLayout;
	ArrayList<Object> totalList;
	List<String> codes = new ArrayList<String>();
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
	String timestamp = "--";
		
	List<String> specialCodes = new ArrayList<String>();
	/**
	 * initField copies these ids into fieldList, the field set used by every quote request and by
	 * its removal in onDestroyView.
	 */
	private String[] fieldId = new String[]{"2", "3", "4","34","40","36"};//name_b5,name_gb,name_eg,Last_Price,Change,Change%
	private List<String> fieldList = new ArrayList<String>();
	/**
	 * MyRunnable sends this message after each QuoteQueue it parses, and _refreshUI acts only on
	 * this value.
	 */
	private final int NOTIFY_ADAPTER = 1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout, null);
		initField();
		initView();
		return view;
	}
	
	
	private void initView(){
		if(null!=view){
			// codes is filled here, but the adapter's own list stays empty until the first
			// NOTIFY_ADAPTER, so no rows appear before a quote reply.
			initPortfolioCodes();
			loadingLayout = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			listView = (TouchInterceptor)view.findViewById(R.id.listView);
			// The refresh button is a static view on WatchListMainFM, and its clicks are routed to
			// this fragment's onClick.
			WatchListMainFM.refresh.setOnClickListener(this);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
						
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the fragment's codes list, which matches the adapter's rows
					// because _refreshUI copies codes into the adapter before each redraw.
					MQS.searchCode=codes.get(position);
					MQS.isAShare=false;

					MQS.jumpToQuote =  MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
		}
	}
	
	/**
	 * Seeds one PorDataStruct with its code set for every code, so getView always finds an entry;
	 * a duplicate code shares a single entry.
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
	
	@Override
	public void changeCode(String code){
		super.changeCode(code);		
		// Re-requests all codes with the same "1" argument that onResume uses for update type "0".
		sendQuoteRequest(codes, fieldList, "1");
	}

	private void initPortfolioCodes() {
		try {
			codes.clear();
			resultMap.clear();
			codes.addAll(MQS.searchCodeHistory);
			initResultMap();
			if(codes.size()>0){
			// This loop replaces each entry from initResultMap with a new PorDataStruct whose code
			// is not set; MyRunnable sets the code when that code's quote arrives.
			for(String str:codes)
				resultMap.put(str, new PorDataStruct());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void initField(){
		for(int i=0; i<fieldId.length; i++)
			fieldList.add(fieldId[i]);
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// MyRunnable copies both lists, so later changes to codes or the caller's list do not
		// affect this parse.
		MyRunnable myRunnable = new MyRunnable(codes, dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	class MyRunnable implements Runnable{
		private List<String> codeList;
		private List<DataStruct> dataStructList;
		
		MyRunnable(List<String> codeList,
				List<DataStruct> dataStructList){
			this.codeList = new ArrayList<String>(codeList);
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		@Override
		public void run() {
			// Only QuoteQueue entries are handled, and quotes for codes missing from resultMap are
			// skipped.
			for(DataStruct dataStruct : dataStructList){
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue)dataStruct;
					if(quoteQueue.size() > 0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for(QuoteStruct qs : list){
							String code = qs.getCode();
							PorDataStruct ds = resultMap.get(code);
							if(null!=ds){
								ds.setCode(code);
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								
								// The name comes from field 2 for "tc", 3 for "sc" and 4 for "en".
								// If the chosen field is present but null, field 4 is used
								// instead, and then "" if field 4 is also null.
								if (fieldValueMap.containsKey("2")) {
									if(MQS.checkLan("tc")){
										ds.setName(null == fieldValueMap.get("2") ? ( fieldValueMap.get("4") == null ? "" : (String)fieldValueMap.get("4")) : (String)fieldValueMap.get("2"));
									}
								}
								if (fieldValueMap.containsKey("3")) {
									if(MQS.checkLan("sc")){
										ds.setName(null == fieldValueMap.get("3") ? ( fieldValueMap.get("4") == null ? "" : (String)fieldValueMap.get("4")) : (String)fieldValueMap.get("3"));
									}
								}
								if (fieldValueMap.containsKey("4")) {
									if(MQS.checkLan("en")){
										ds.setName(null == fieldValueMap.get("4") ? ( fieldValueMap.get("4") == null ? "" : (String)fieldValueMap.get("4")) : (String)fieldValueMap.get("4"));
									}
								}
								// Nominal is always refreshed. The profit fields are computed only
								// when average price and shares held are non-empty and the shares
								// are not "0"; otherwise they are cleared.
								if (fieldValueMap.containsKey("34")) {
									ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
									
									if (ds.priceAvg.equals("")||ds.shrHld.equals("")||ds.shrHld.equals("0")) {
										ds.setLpl("");
										ds.setLplPre("");
										ds.setMv("");
									} else {
										// Example: shrHld "1000", priceAvg "2.5", nominal "3" and
										// an empty fee give cost 2500.0, P/L 3*1000-2500-0 =
										// 500.0, P/L ratio 500/2500 = 0.2 (a ratio, not a percent)
										// and market value 3000.0.
										ds.setCost(getCost(ds.getShrHld(), ds.getPriceAvg()));
										ds.setLpl(getPL(ds.getNominal(), ds.getCost(), ds.getShrHld(), ds.getHandingfee()));
										ds.setLplPre(getPL_Per(ds.getLpl(), ds.getCost()));
										ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
									}
								}
								if (fieldValueMap.containsKey("36")) {
									ds.setChgPercent(fieldValueMap.get("36") == null ? "" : (Double) fieldValueMap.get("36") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%");
								}
								if (fieldValueMap.containsKey("40")) {
									ds.setChg(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")));
								}
							}
						}
					}
					// Sent once per QuoteQueue, even an empty one, so each queue in a reply
					// triggers a redraw.
					mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
				}
			}
		}
	}
		
	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		case NOTIFY_ADAPTER:
			// Copying codes here lets the adapter's row count follow the fragment's list only
			// after a reply has been parsed.
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter {
		ArrayList<ViewHolder> mConverViews;
		List<String> codeList = new ArrayList<String>();
		
		public void setCodes(List<String> codes){
			codeList.clear();
			codeList.addAll(codes);
		}

		@Override
		public int getCount() {
			return codeList.size();
		}

		/**
		 * Returns the position itself, not row data.
		 */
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
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.watch_list_adapter_layout, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout)convertView.findViewById(R.id.stock);
				holder.code = (TransTextView)convertView.findViewById(R.id.code);		
				holder.arrow = (ImageView)convertView.findViewById(R.id.arrow_img);			
				holder.nominal = (TransTextView)convertView.findViewById(R.id.nominal);
				holder.name = (TransTextView)convertView.findViewById(R.id.name);						
				holder.change = (TransTextView)convertView.findViewById(R.id.change);
				holder.change_per = (TransTextView)convertView.findViewById(R.id.change_per);
				convertView.setTag(holder);	
				if (mConverViews == null) {
					mConverViews = new ArrayList<ViewHolder>();
				}
				if (mConverViews.size() < getCount()) {
					mConverViews.add(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String code = codeList.get(position);
			// The listener is reset on every bind, so a recycled row opens its current code.
			// Unlike the list's item click, it leaves MQS.isAShare unchanged.
			holder.stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MQS.searchCode=code;
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				}
			});
			// Each code copied from codes has an entry, because initPortfolioCodes put one in
			// resultMap for every code.
			PorDataStruct ds = resultMap.get(code);
			holder.code.setText(StockFormatter.formatCode(ds.getCode()));
			holder.name.setText(ds.getName());
			holder.nominal.setText(ds.getNominal());
			holder.change.setText(ds.getChg());
			// Parentheses are added only around a non-empty change%, so a row with no data shows
			// nothing there.
			if(ds.getChgPercent().equals(""))
				holder.change_per.setText("");
			else
				holder.change_per.setText("(" + ds.getChgPercent() + ")");
			
			// From how it is used, array[0] is the text color, array[1] the arrow background and
			// array[2] the arrow visibility, chosen from the change string with R.color.black
			// passed in.
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg(), R.color.black);
			holder.nominal.setTextColor(array[0]);
			holder.change.setTextColor(array[0]);
			holder.change_per.setTextColor(array[0]);
			holder.arrow.setBackgroundResource(array[1]);
			holder.arrow.setVisibility(array[2]);
			return convertView;
		}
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
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The refresh button is hidden here and made visible again only for update type "0".
		WatchListMainFM.refresh.setVisibility(View.GONE);
		// "1" and "0" send a single request with different arguments. "2" and "3" poll every 3000
		// or 5000 ms, with the first tick immediate. Any other value sends nothing.
		if(SettingHandler.updateType.equals("1")){
			sendQuoteRequest(codes, fieldList, "2");
		}
		else if(SettingHandler.updateType.equals("0")){
			WatchListMainFM.refresh.setVisibility(View.VISIBLE);
			sendQuoteRequest(codes, fieldList, "1");
		}
		else if(SettingHandler.updateType.equals("2")){
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3000);
		}
		else if(SettingHandler.updateType.equals("3")){
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5000);			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timers here keeps polling from running while the fragment is paused.
		destoryTimer();
	}
	
	private Timer portfolioTimer;
	private TimerTask portfolioTask;

	private void initTimer() {
		// Cancelling first means repeated onResume calls never leave two timers running;
		// Timer(true) runs as a daemon thread.
		destoryTimer();
		portfolioTimer = new Timer(true);
		portfolioTask = new TimerTask() {
			@Override
			public void run() {
				// Each tick posts message 201 to mHandler; _refreshUI in this class acts only on
				// NOTIFY_ADAPTER.
				mHandler.sendEmptyMessage(201);
			}
		};
	}

	private void destoryTimer() {
		if (null != portfolioTask) {
			portfolioTask.cancel();
			portfolioTask = null;
		}
		if (null != portfolioTimer) {
			portfolioTimer.cancel();
			portfolioTimer = null;
		}
	}
	
	private String getCost(String hld_shr, String avg_price){
		String cost = "";
		if (!hld_shr.equals("") && !avg_price.equals("")) {
			// Long.valueOf throws NumberFormatException for a non-integer share count such as
			// "10.5", and nothing in run catches it.
			long hld_shrLong = Long.valueOf(hld_shr);
			double avg_priceDouble = Double.valueOf(avg_price);
			cost = String.valueOf(hld_shrLong * avg_priceDouble);
		}
		return cost;
	}
	
	private String getPL(String nominal, String cost, String hld_shr, String fee){
		String PL = "";
		// Returns "" for missing nominal, missing shares or zero shares. A missing cost or fee
		// counts as 0.
		if (!nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0) {
			double costDouble = cost.equals("") ? 0 : Double.valueOf(cost);
			double feeDouble = fee.equals("") ? 0 : Double.valueOf(fee);
			PL = String.valueOf(Double.valueOf(nominal) * Long.valueOf(hld_shr) - costDouble - feeDouble);
		}
		return PL;
	}
	
	private String getPL_Per(String pl, String cost){
		String PL_per = "";
		// The zero-cost check prevents a division by zero, which in double arithmetic would yield
		// Infinity or NaN.
		if (!pl.equals("") && !cost.equals("") && Double.valueOf(cost) != 0) {
			PL_per = String.valueOf(Double.valueOf(pl) / Double.valueOf(cost));
		}
		return PL_per;
	}
	
	private String getMV(String nominal, String hld_shr){
		String MV = "";
		// Market value is nominal times shares held, for example "3" and "1000" give "3000.0".
		if ( !nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0) {
			MV = String.valueOf(Double.valueOf(nominal) * Long.valueOf(hld_shr));
		}
		return MV;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the quote subscription for the same codes and fields that onResume and changeCode
		// requested.
		removeQuoteRequest(codes, fieldList);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
		
	}

}
