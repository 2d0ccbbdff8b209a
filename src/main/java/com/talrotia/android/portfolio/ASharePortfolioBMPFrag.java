/*
 * Shows the A-share watch list as a draggable list whose rows display the code, name, price,
 * change and change percent of each stock. Codes are copied from MQS on creation, and onResume or
 * changeCode sends a quote request on a background thread. Quote data that later arrives in
 * _refresh is merged into resultMap on MQS.refreshExecutorService, then REFRESH_ADAPTER makes
 * _refreshUI redraw the list. The codes list, resultMap and times are shared between these
 * threads, while the adapter keeps its own copy of the codes. Edit buttons owned by
 * WatchListMainFM or WatchListBmpMainFM toggle the delete and drag controls, and finished edits
 * are written back through MQS.editWatchList.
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
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ASharePortfolioBMPFrag extends RefreshContentFragment implements View.OnClickListener{
	private View view;
	/** list view */
	private TouchInterceptor listView;
	/** loading bar */
	private LinearLayout loadingLayout;
	/** refresh time */
	TransTextView timestamp_textview;
	private String timeTitle;
	/** adapter*/
	private MyAdapter adapter;
	/** quote data by code */
	Map<String, Object> resultMap = new HashMap<String, Object>();
	private String url = "";//send quote URL
	private final int REFRESH_ADAPTER = 1;

	/**
	 * Set by deletes and drags, so finishing edit mode saves the list only when it actually
	 * changed.
	 */
	private boolean hasEdit = false;
	/**
	 * Working order of the watch list; item clicks, drag moves and deletes all index into it.
	 */
	public List<String> codes  = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout,null);
		initCode();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		sendRequtst();
	}

	/** Gets AShareCode data **/
	private void initCode() {
		// Copies the elements, so reordering and deleting here leave the global list alone until
		// edit_finish saves them.
		codes.addAll(MQS.aShareWatchListCode);
	}

	// initView
	private void initView() {
		// Resets edit mode on view creation so rows start without delete and drag icons.
		WatchListBmpMainFM.isShow = false;
		hasEdit = false;
		timestamp_textview = (TransTextView)view.findViewById(R.id.time);
		timeTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
		url = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
		loadingLayout = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		listView = (TouchInterceptor)view.findViewById(R.id.listView);
		// The loading bar stays up until the first REFRESH_ADAPTER reveals the list.
		showListView(false);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setDropListener(mDropListener);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A visible drag icon on the first row means edit mode, so taps are ignored
				// instead of opening a quote.
				if(parent.getChildAt(0) != null && parent.getChildAt(0).findViewById(R.id.drag_icon).getVisibility() == View.VISIBLE)
					return;
				// position indexes codes directly, which holds because every change to codes is
				// followed by adapter.setCodes or by a matching codeList removal.
				MQS.searchCode = codes.get(position);
				MQS.isAShare = true;
				MQS.jumpToQuote = MQS.isRTUser();
				MenuFragment.changeMainMenu(MenuFragment.QUOTE);
			}
		});
		
		// Either main fragment's edit buttons may be null, so each is checked before wiring; all
		// of them route to this fragment's onClick.
		if(WatchListMainFM.edit_mywatch != null)
			WatchListMainFM.edit_mywatch.setOnClickListener(this);
		if(WatchListMainFM.edit_finish != null)
			WatchListMainFM.edit_finish.setOnClickListener(this);
		if(WatchListMainFM.add_protfolio != null)
			WatchListMainFM.add_protfolio.setVisibility (View.GONE);		
		
		if(WatchListBmpMainFM.edit_mywatch != null)
			WatchListBmpMainFM.edit_mywatch.setOnClickListener(this);
		if(WatchListBmpMainFM.edit_finish != null)
			WatchListBmpMainFM.edit_finish.setOnClickListener(this);
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Moves the merge off the calling thread, and the copies made by the setters let codes and
		// the incoming list change meanwhile without disturbing the loop.
		MyRunnable myRunnabled = new MyRunnable();
		myRunnabled.setCodes(codes);
		myRunnabled.setDataStructs(dataStructList);
		MQS.refreshExecutorService.execute(myRunnabled);
	}
	class MyRunnable implements Runnable{
		private List<String> codes;
		private List<DataStruct> dataStructList;

		public void setCodes(List<String> codes) {
			this.codes = new ArrayList<String>(codes);
		}
		public void setDataStructs(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		@Override
		public void run() {
			for (DataStruct dataStruct : dataStructList) {
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue)dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							String returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// Only non-empty codes still in the snapshot are applied, and only
							// when structureData already created an entry for them; other quotes
							// are dropped.
							if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if(ds!=null)
									AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
							}
						}
					}
				}
			}
			// Sent even when nothing matched, so the list and timestamp still refresh.
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
	}

	/**
	 * Written by MyThread with the result of sendQuoteRequestBmp and read in _refreshUI to show
	 * the refresh time.
	 */
	private String[] times = new String[2];
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_ADAPTER:
			// The adapter copies codes here, so getView works from its own list rather than the
			// shared one.
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			if(listView.getVisibility() ==View.GONE){
				showListView(true);
			}
			AShareTool.setRefreshTime(times,timestamp_textview,timeTitle);
			break;
		default:
			break;
		}
	};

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

	private void sendRequtst() {
		String codeStr = "";
		for (String code : codes) {
			// Each code is prepended, so codes A, B, C give the string "C,B,A," with a trailing
			// comma.
			codeStr = code + "," + codeStr;
		}
		// With no codes there is nothing to request, so the empty list is shown at once in place
		// of the loading bar.
		if (codes.isEmpty()) {
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}else{
			new MyThread(codeStr).start();
		}
	}

	class MyThread extends Thread{
		String codeStr;
		public MyThread(String codeStr){
			this.codeStr = codeStr;
		}
		@Override
		public void run() {
			super.run();
			// Entries must exist in resultMap before quotes come back, since MyRunnable skips
			// codes that have no entry.
			AShareTool.structureData(codes, resultMap);
			times = ConnectionTool.sendQuoteRequestBmp(url,codeStr);
		}
	}


	/** MyAdapter **/
	class MyAdapter extends BaseAdapter{
		private List<String> codeList = new ArrayList<String>();//use local codelist avoid ui thread use same code list while refreshing

		public void setCodes(List<String> codeList){
			this.codeList.clear();
			this.codeList.addAll(codeList);
		}
		@Override
		public int getCount() {return codeList.size();}

		@Override
		public Object getItem(int position) {return codeList.get(position);}

		@Override
		public long getItemId(int position) {return codeList.size();}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			int inner_position = position;
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.watch_list_adapter_layout, null);
				holder = new ViewHolder();
				holder.stock = (LinearLayout)convertView.findViewById(R.id.stock);
				holder.delete_icon = (ImageView)convertView.findViewById(R.id.delete_icon);
				holder.code = (TransTextView)convertView.findViewById(R.id.code);
				holder.arrow = (ImageView)convertView.findViewById(R.id.arrow_img);
				holder.nominal = (TransTextView)convertView.findViewById(R.id.nominal);
				holder.name = (TransTextView)convertView.findViewById(R.id.name);
				holder.change = (TransTextView)convertView.findViewById(R.id.change);
				holder.change_per = (TransTextView)convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView)convertView.findViewById(R.id.drag_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// position refers to codeList, the adapter's own copy, not the shared codes.
			String code = codeList.get(position);
			PorDataStruct ds = (PorDataStruct) resultMap.get(code);
			if(ds!=null){
				String str = "";
				if(ds.getCode() != null && !ds.getCode().equals("")){
					// Drops the "SH." prefix for display; for example, "SH.600000" becomes
					// "600000".
					str = ds.getCode().replace("SH.", "");
				}
				holder.code.setText(str);
				if(MQS.checkLan("en")){
					// English puts a space between the event marker and the name; other languages
					// join them directly.
					holder.name.setText(ds.getAshareEvent()+" "+ds.getName());
				}else{
					holder.name.setText(ds.getAshareEvent()+ds.getName());
				}
				holder.nominal.setText(ds.getNominal());
				holder.change.setText(ds.getChg());
				// Parentheses are added only to a non-empty percent; for example, "1.20%" shows as
				// "(1.20%)".
				if(ds.getChgPercent().equals("")){
					holder.change_per.setText("");
				}else{
					holder.change_per.setText("("+ds.getChgPercent()+")");
				}

				if(ds.getChg() != null && !ds.getChg().equals("")){
					// The plus sign is stripped before the call, and the returned array gives the
					// text color, the arrow drawable and the arrow visibility, in that order.
					int[] colors = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg().replace("+", ""), R.color.black);
					holder.nominal.setTextColor(colors[0]);
					holder.change.setTextColor(colors[0]);
					holder.change_per.setTextColor(colors[0]);
					holder.arrow.setBackgroundResource(colors[1]);
					holder.arrow.setVisibility(colors[2]);
				}else{
					holder.nominal.setTextColor(Color.BLACK);
					holder.arrow.setVisibility(View.INVISIBLE);
				}

				// Runs after the arrow has been set from the change, passing the same arrow view
				// with the row's limit state.
				AShareTool.checkLimitUpAndDown(ds.getLimitState(),holder.arrow);

				// Edit mode is read from the isShow flags of both main fragments.
				if(WatchListBmpMainFM.isShow || WatchListMainFM.isShow){
					holder.delete_icon.setVisibility(View.VISIBLE);
					holder.drag_icon.setVisibility(View.VISIBLE);
					holder. delete_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both lists drop the same index so that codes and the adapter copy
							// stay aligned; the shortened list is saved only later, on
							// edit_finish.
							codes.remove(inner_position);
							codeList.remove(inner_position);
							adapter.notifyDataSetChanged();
							hasEdit = true;
						}
					});
				}else{
					holder.delete_icon.setVisibility(View.GONE);
					holder.drag_icon.setVisibility(View.GONE);
				}
			}

			return convertView;  
		}
	}
	private class ViewHolder{
		LinearLayout stock;
		ImageView delete_icon,arrow;
		TransTextView code,name,nominal,change,change_per;
		ImageView drag_icon;
	}

	// Moves the dragged code to its drop position
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener(){
		@Override
		public void drop(int from, int to){
			// Dropping on the same row changes nothing, so hasEdit stays as it was.
			if(from != to){
				hasEdit = true;
				String code = codes.get(from);
				codes.remove(from);
				// to is checked against the shortened list: with A, B, C, drop(0, 2) removes A,
				// finds that 2 is not below 2 and appends, giving B, C, A, while drop(2, 0) gives
				// C, A, B.
				if(to<codes.size()){
					codes.add(to,code);
				}else{
					int inner_to = codes.size();
					codes.add(inner_to,code);
				}
				// Syncs the adapter copy so row positions match codes again.
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_mywatch:
			changeEditButtonState(true);
			// hasEdit restarts at false each time edit mode opens, so only changes from this
			// session trigger a save.
			hasEdit =false;
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			break;
		case R.id.edit_finish:
			changeEditButtonState(false);
			// The list is saved only if a delete or drag happened; if the result is empty, message
			// 10003 is also sent on the handler.
			if(hasEdit){
				MQS.editWatchList(codes,true);
				hasEdit = false;
				if(codes.size()<=0)
					mHandler.sendEmptyMessage(10003);
			}
			// Redraws so the rows pick up the new edit state.
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void changeCode(String code) {
		// Shows the loading bar and requests quotes again for the current codes.
		super.changeCode(code);
		showListView(false);
		sendRequtst();
	}
	
	private void changeEditButtonState(boolean isEditing){
		// For logged-in streaming users the edit state is held by WatchListMainFM; for all others,
		// by WatchListBmpMainFM.
		if(MQS.isLoginOn && MQS.isStreamingUser()){  
			WatchListMainFM.changeEditState(isEditing,true);
		}else{
			WatchListBmpMainFM.changeEditState(isEditing);
		}
	}
}
