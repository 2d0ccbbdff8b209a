/*
 * Shows a top-20 ranking of codes for the current market type, with three tabs that rank by field
 * 37 descending, by field 36 descending, or by field 36 ascending. sendRequest subscribes a sort
 * over TCP. Replies come in through _refresh and go to a MyRunnable on MQS.refreshExecutorService.
 * That runnable rebuilds resultMap and the code order, swaps quote subscriptions, fills the row
 * values and posts a what-1 message to mHandler, which _refreshUI applies to the adapter.
 * SettingHandler.updateType decides in onResume whether to request once or poll on a Timer, and
 * onPause undoes that choice.
 */
package com.talrotia.android.market;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.HVListView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketTop20Frag extends RefreshContentFragment implements View.OnClickListener {
	/**
	 * initTimer creates this task and timer, and destoryTimer nulls them; they are used only when
	 * updateType is "2" or "3".
	 */
	TimerTask quoteTask;
	Timer quoteTimer;
	private View view;
	/**
	 * Tab index 0, 1 or 2, in the same order as btn_titles and the cases of sendRequest.
	 */
	private int pageIndex;
	private LinearLayout loadingLayout;
	/**
	 * Ranked code order as the UI sees it; it is replaced only in _refreshUI, because each
	 * MyRunnable works on its own copy.
	 */
	private List<String> codes = new ArrayList<String>();
	/**
	 * Starts as "1", becomes "2" when onResume runs with updateType "1", and is reused by tab
	 * switches and changeCode.
	 */
	private String requestType;
	private MyAdapter adapter;
	TransTextView market_top_turnover;
	TransTextView market_top_gainers;
	TransTextView market_top_losers;
	private TransTextView[] btn_titles;
	public HVListView listView;
	MarketFormatter mf;
	/**
	 * Stays null until initType matches one of its three market names.
	 */
	private String type_code;
	/**
	 * Quote fields subscribed for every ranked code: setData reads 2/3/4 as names, 34 nominal, 36
	 * change percent, 37 turnover, 38 volume, 40 change, 41 high and 42 low.
	 */
	String[] fids = {"2", "3", "4", "34", "36", "37", "40", "41", "42", "38"};
	private ArrayList<String> fieldList = new ArrayList<String>();
	/**
	 * Maps code to its formatted row values; written by structureData and setData on the executor
	 * thread and read by getView.
	 */
	Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
	private boolean isFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_top20stk_ss, null);
		initField();
		initView();
		return view;
	}
	
	private void initField(){
		for(String fid : fids){
			fieldList.add(fid);
		}
	}
	
	/**
	 * Any other value leaves type_code unchanged, and a null marketType throws.
	 */
	private void initType(String marketType){
		if(marketType.equals("stk"))
			type_code = "1";
		else if(marketType.equals("war"))
			type_code = "3";
		else if(marketType.equals("cbbc"))
			type_code = "2";
	}
	
	private void initView() {
		if (view != null) {
			initType(MQS.market_type);
			// Every new view starts on tab 0.
			pageIndex = 0;
			listView = (HVListView) view.findViewById(R.id.market_top_listview);
			listView.mListHead = (LinearLayout) view.findViewById(R.id.head);
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			loadingLayout = (LinearLayout) view
					.findViewById(R.id.fullscreen_loading_style);
			market_top_turnover = (TransTextView) view
					.findViewById(R.id.market_top_turnover);
			market_top_gainers = (TransTextView) view
					.findViewById(R.id.market_top_gainers);
			market_top_losers = (TransTextView) view
					.findViewById(R.id.market_top_losers);
			btn_titles = new TransTextView[] { market_top_turnover,
					market_top_gainers, market_top_losers };
			item1 = (TransTextView) view.findViewById(R.id.item1);
			item2 = (TransTextView) view.findViewById(R.id.item2);
			iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
			requestType = "1";
			mf = new MarketFormatter();
			market_top_turnover.setOnClickListener(this);
			market_top_gainers.setOnClickListener(this);
			market_top_losers.setOnClickListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					if (listView.isClick) {
						// Parsing through Integer drops leading zeros, so "00700" becomes "700"; a
						// non-numeric code throws NumberFormatException.
						String code = Integer
								.valueOf(codes.get(position).toString())
								.toString();
						MQS.searchCode = code;
						listView.isClick = false;
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				}
			});
			AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
		}
	}
	
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Both lists are copied into the runnable, so later changes to codes on this side do not
		// reach the worker.
		MyRunnable myRunnable = new MyRunnable();;
		myRunnable.setCodes(codes);
		myRunnable.setDataStruct(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	String timestamp;
	
	/**
	 * Must equal the literal case 1 in _refreshUI, which handles the messages MyRunnable sends
	 * with this value.
	 */
	public int REFRESH_ADAPTER = 1;
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		// Keys come from MyRunnable's cacheMap: "sort" means the order changed and "refresh" means
		// only the values did.
		case 1:{
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey();
				if(key.equals("refresh")){
					adapter.notifyDataSetChanged();
				}else if(key.equals("sort")){
					codes.clear();
					codes.addAll((List<String>)entry.getValue());
					// setList copies, so the adapter keeps its own order separate from codes.
					adapter.setList(codes);
					adapter.notifyDataSetChanged();
				}
			}
			// The list is hidden while a request is pending. The first result to arrive shows it
			// again and plays the swipe hint once after each resume.
			if (listView.getVisibility() == View.GONE) {
				showListView(true);
				adapter.notifyDataSetChanged();
				if (showHandAnimation) {
					showHandAnimation = false;
					showAnimHand();
				}
			}
		}
			break;
		// Timer tick from initTimer; every poll re-sends a one-off request of type "1" for the
		// current tab.
		case 201:
			sendRequest(pageIndex, "1");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected sends nothing.
		boolean needChange = true;
		switch (v.getId()) {
		case R.id.market_top_turnover:
			if (pageIndex != 0) {
				pageIndex = 0;
			} else {
				needChange = false;
			}
			break;
		case R.id.market_top_gainers:
			if (pageIndex != 1) {
				pageIndex = 1;
			} else {
				needChange = false;
			}
			break;
		case R.id.market_top_losers:
			if (pageIndex != 2) {
				pageIndex = 2;
			} else {
				needChange = false;
			}
			break;
		default:
			return;
		}

		if (needChange) {
			AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
			codes.clear();
			sendRequest(pageIndex, requestType);
		}
	}

	final int startnum = 0;
	final int totalnum = 20;
	
	@Override
	public void onResume() {
		super.onResume();
		// The refresh control on MarketMainFM is shown only in update mode "0".
		MarketMainFM. refresh.setVisibility(View.GONE);
		showHandAnimation = true;
		// Mode "1" asks for type "2" and keeps it for later requests, mode "0" asks once with type
		// "1", and modes "2"/"3" poll every 3000/5000 ms starting at once; any other value sends
		// nothing.
		if (SettingHandler.updateType.equals("1")) {
			requestType="2";
			sendRequest(pageIndex, "2");
		} else if (SettingHandler.updateType.equals("0")) {
			MarketMainFM. refresh.setVisibility(View.VISIBLE);
			sendRequest(pageIndex,"1");
		} else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each mode undoes only what onResume set up for it; mode "0" leaves nothing running.
		showHandAnimation = false;
		if (SettingHandler.updateType.equals("1"))
			removeRequest();
		else if (SettingHandler.updateType.equals("2") || SettingHandler.updateType.equals("3"))
			destoryTimer();
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void initTimer() {
		// Clearing any earlier timer first keeps a repeated onResume from leaving two pollers
		// running.
		destoryTimer();
		// Daemon timer, so its thread does not keep the process alive.
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				// The tick only posts message 201, and _refreshUI does the actual send.
				mHandler.sendEmptyMessage(201);
			}
		};
	}

	private void destoryTimer() {
		if (quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}

	public void sendRequest(int pageIndex, String requestType) {
		// The list stays hidden behind the loading layout until the next result reaches
		// _refreshUI; if sending throws, it stays hidden.
		showListView(false);
		if (handAnimation != null)
			handAnimation.dismiss();
		// Sort field "37" is turnover, "36" is change percent
		switch (pageIndex) {
		case 0:
			// Every case cancels the current quote and sort subscriptions before adding a new one,
			// so only one ranking is live.
			removeRequest();
			try {
				// Request id "6" and sequence 1 match what removeRequest later cancels.
				TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "37", "D", 0, 20, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			removeRequest();
			try {
				TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "36", "D", 0, 20, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			removeRequest();
			try {
				// Same field as tab 1 but sorted "A" instead of "D", so this tab lists the
				// opposite end of the change-percent ranking.
				TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, requestType, type_code, "36", "A", 0, 20, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	TransTextView item1, item2;
	ImageView iv_arrow;
	PopupWindow handAnimation;
	boolean showHandAnimation;

	/**
	 * Shows a popup with a hand image that slides left for 2000 ms, then dismisses itself.
	 */
	private void showAnimHand() {
		LayoutInflater mLayoutInflater = (LayoutInflater) MQS.overall_activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout tipView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.market_top20stk_hand_tips, null, true);
		final ImageView iv_hand = (ImageView) tipView
				.findViewById(R.id.iv_hand);
		handAnimation = new PopupWindow(tipView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		handAnimation.showAtLocation(tipView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		handAnimation.update();
		// The x offset is negative when the row parts are narrower than the screen: with widths
		// 100, 120 and 20 on a 1080 px screen it is 100+120+20+30-1080 = -810, so the hand moves
		// 810 px left.
		TranslateAnimation tran = new TranslateAnimation(0.f,
				item1.getWidth() + item2.getWidth() + iv_arrow.getWidth() + 30
						- MQS.screenWidth, 0.f, 0.f);
		tran.setDuration(2000);
		// Keeps the hand at its end position until onAnimationEnd hides it.
		tran.setFillAfter(true);
		tran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv_hand.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handAnimation.dismiss();
				iv_hand.setVisibility(View.GONE);
			}
		});
		iv_hand.startAnimation(tran);
	}
	
	/**
	 * Cancels both sort fields, whichever tab is active, plus quotes for every code currently in
	 * codes.
	 */
	public void removeRequest() {
		removeQuoteRequest(codes, fieldList);
		removeSortRequest("6", 1, "36");
		removeSortRequest("6", 1, "37");
	}
	
	/**
	 * Does nothing while the TCP controller or sender is missing, or when seqNo is -1.
	 */
	private void removeSortRequest(String ReqId, int seqNo, String sortFieldIds) {
		if (TCPCommunicate.tcpConnectController != null
				&& TCPCommunicate.tcpConnectController.getTCPSender() != null) {
			if (seqNo != -1) {
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveSortCommand(ReqId, seqNo, sortFieldIds);
			}
		}
	}
	
	@Override
	public void changeCode(String code) {
		sendRequest(pageIndex, requestType);
	}
	
	private void showListView(boolean visible) {
		if (visible) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates only codes that structureData has already put into resultMap, so quotes for other
	 * codes are dropped. A field missing from the update leaves the old value in place.
	 */
	private void setData(QuoteQueue quoteQueue) {
		List<QuoteStruct> list = quoteQueue.getQueue();
		Iterator<QuoteStruct> iter = list.iterator();
		while (iter.hasNext()) {
			QuoteStruct qs = iter.next();
			String code = qs.getCode();
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			if (resultMap.containsKey(code)) {
				PorDataStruct ds = resultMap.get(code);
				ds.setCode(code);
				// The name follows the language: tc uses 2, sc uses 3 and en uses 4, each with a
				// fallback field and then "".
				if (fieldValueMap.containsKey("2") && MQS.checkLan("tc"))
					ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("2"));
				if (fieldValueMap.containsKey("3") && MQS.checkLan("sc"))
					ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("3"));
				if (fieldValueMap.containsKey("4") && MQS.checkLan("en"))
					ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("2") == null ? "" : (String) fieldValueMap.get("2")) : (String) fieldValueMap.get("4"));

				if (fieldValueMap.containsKey("34"))
					ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))	));
				// Positive values get "+" and every value gets "%"; getView strips the "%" and
				// parses the rest, so this format must stay parseable as a double.
				if (fieldValueMap.containsKey("36"))
					ds.setChgPercent(fieldValueMap.get("36") == null ? "" : ((Double) fieldValueMap.get("36")) > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%" : StockFormatter.format3decimals( 3, (Double) fieldValueMap.get("36")) + "%");
				// Fields 37 and 38 must arrive as Long, and fields 36, 40, 41 and 42 as Double, or
				// the casts throw.
				if (fieldValueMap.containsKey("37"))
					ds.setTurnover(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long)fieldValueMap.get("37")));
				if (fieldValueMap.containsKey("40")) {
					Double change = (Double) fieldValueMap.get("40");
					ds.setChg(change==null? "":change>0?"+"+StockFormatter.format3decimals(3, change) : StockFormatter.format3decimals(3, change));
				}
				if (fieldValueMap.containsKey("41")) {
					Double high = (Double) fieldValueMap.get("41");
					ds.setHigh(high==null? "" : StockFormatter.format3decimals(3, high));
				}
				if (fieldValueMap.containsKey("42")) {
					Double low = (Double) fieldValueMap.get("42");
					ds.setLow(low==null? "" : StockFormatter.format3decimals(3, low));
				}
				if (fieldValueMap.containsKey("38")) {
					Long volume = (Long) fieldValueMap.get("38");
					ds.setVolume(volume==null?"" : StringUtil.bigNumVolumeFormatEx1(volume));
				}
			}
		}
	}
	
	/**
	 * Syncs resultMap with the new order and keeps structs for codes in both lists. For example,
	 * old [A,B] and new [B,C] removes A, adds an empty C and keeps B with its last values. A null
	 * or empty new list clears the map, and an empty old list rebuilds it from scratch.
	 */
	private void structureData(List<String> requestCodes, List<String> oldList) {
		if (resultMap != null) {
			if (requestCodes == null || requestCodes.size() == 0) {
				resultMap.clear();
			} else if (oldList.size() != 0) {
				for (int i = 0; i < requestCodes.size(); i++) {
					String code = requestCodes.get(i);
					if (!oldList.contains(code)){
						resultMap.put(code, new PorDataStruct(code));
					}
				}
				for (int i = 0; i < oldList.size(); i++) {
					String code = oldList.get(i);
					if (!requestCodes.contains(code)){
						resultMap.remove(code);
					}
				}
			} else {
				resultMap.clear();
				for (int i = 0; i < requestCodes.size(); i++) {
					String code = requestCodes.get(i);
					resultMap.put(code, new PorDataStruct(code));
				}
			}
		}
	}
	
	/**
	 * Holds its own copy of the row order and reads each row's values from resultMap on every
	 * getView.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<String> codeList = new ArrayList<String>();
		
		public void setList(List<String> codes) {
			codeList = new ArrayList<String>(codes);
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
			// Row id is the hash of the code string.
			return codeList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder instead of looking the child views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.market_top20stk_list_ss, null);
				holder = new ViewHolder();
				holder.code = (TransTextView) convertView.findViewById(R.id.market_top_list_code);
				holder.name = (TransTextView) convertView.findViewById(R.id.market_top_list_name);
				holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);
				holder.nominal = (TransTextView) convertView.findViewById(R.id.market_top_list_nominal);
				holder.turnover = (TransTextView) convertView.findViewById(R.id.market_top_list_turnover);
				holder.changeper = (TransTextView) convertView.findViewById(R.id.market_top_list_changeper);
				holder.change = (TransTextView) convertView.findViewById(R.id.market_top_list_change);
				holder.high = (TransTextView) convertView.findViewById(R.id.market_top_list_high);
				holder.low = (TransTextView) convertView.findViewById(R.id.market_top_list_low);
				holder.volume = (TransTextView) convertView.findViewById(R.id.market_top_list_turnover_other);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String current_code = codeList.get(position);
			PorDataStruct ds = resultMap.get(current_code);
			// With no struct yet, a recycled row keeps whatever text it showed before.
			if (ds != null) {
				holder.code.setText(StockFormatter.formatCode(current_code));
				holder.nominal.setText(ds.getNominal());
				holder.name.setText(ds.getName());
				holder.turnover.setText(ds.getTurnover());
				holder.changeper.setText(ds.getChgPercent());
				holder.change.setText(ds.getChg());
				holder.high.setText(ds.getHigh());
				holder.low.setText(ds.getLow());
				holder.volume.setText(ds.getVolume());
				if (ds.getChgPercent() != null && !ds.getChgPercent().equals("")) {
					// The parsed percent chooses the nominal color, the arrow image and the arrow
					// visibility, in that order in the returned array.
					int[] iarray = ColorArrowUtil.getCurrentColorArrowInt(
							MQS.overall_context, Double.parseDouble(ds
									.getChgPercent().replace("%", "")));
					holder.nominal.setTextColor(iarray[0]);
					holder.updown.setImageResource(iarray[1]);
					holder.updown.setVisibility(iarray[2]);
				} else {
					// Empty change percent gives black text and no arrow.
					holder.nominal.setTextColor(Color.BLACK);
					holder.updown.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TransTextView code, name, changeper, nominal, turnover, change, high,
					low, volume;
			ImageView updown;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the hint popup from staying on screen after the view is gone.
		if (handAnimation != null) {
			handAnimation.dismiss();
		}
	}
	
	/**
	 * Runs off the UI thread. A sort result unsubscribes quotes for the previous order, installs
	 * the new order, syncs resultMap and subscribes quotes of type "2" for the new codes. A quote
	 * queue only fills values. Either way it posts the collected keys for _refreshUI.
	 */
	class MyRunnable implements Runnable {
		private List<String> codes;
		private List<DataStruct> dataStructList;
		
		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}
		
		public void setDataStruct(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		@Override
		public void run() {
			Map<String, Object> cacheMap = new HashMap<String, Object>();
			for(DataStruct dataStruct : dataStructList){
				if(dataStruct instanceof SortStruct){
					SortStruct sortStruct = (SortStruct)dataStruct;
					List<String> oldList = new ArrayList<String>();
					// Null only when setCodes was never called.
					if (codes != null) {
						oldList.addAll(codes);
						removeQuoteRequest(codes, fieldList);
						codes.clear();
						if (sortStruct.getList() != null) {
							codes.addAll(sortStruct.getList());
						}
						structureData(sortStruct.getList(), oldList);
						sendQuoteRequest(codes, fieldList, "2");
					}
					// Puts the runnable's own list, which _refreshUI copies into the fragment's
					// codes.
					cacheMap.put("sort", codes);
				} else if(dataStruct instanceof QuoteQueue){
					setData((QuoteQueue)dataStruct);
					cacheMap.put("refresh", "");
				}
			}
			// Sent even when the map is empty, which still lets _refreshUI reveal a hidden list.
			Message msg = Message.obtain();
			msg.obj = cacheMap;
			msg.what = REFRESH_ADAPTER;
			mHandler.sendMessage(msg);
		}
	}
	
}
