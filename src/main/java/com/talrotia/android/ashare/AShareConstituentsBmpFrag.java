/*
 * Shows the constituent stocks of one of three indexes, picked by the three title tabs, and keeps
 * their quotes current. sendRequest clears codes and resultMap and shows the loader. On
 * MQS.executorService it then fetches the sorted code list for IndexCodes[currentIndex], fills
 * codes and resultMap, and posts REFRESH_ADAPTER. It also starts a MyThread whose quote response
 * lands in times and is shown through REFRESH_TIME. Pushed quote batches reach _refresh, which
 * hands a snapshot of codes to MyRunnable on MQS.refreshExecutorService; that runnable updates
 * matching resultMap entries and posts REFRESH_ADAPTER, so view changes happen only in _refreshUI.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareConstituentsBmpFrag extends RefreshContentFragment implements AbsListView.OnScrollListener ,View.OnClickListener{
	private View view;
	private LayoutInflater mInflater;
	
	/** The return code. */
	private String returnCode;
	
	/**
	 * Message code posted by MyThread once its quote response has been stored in times.
	 */
	private final int REFRESH_TIME = 1;
	/** The Constant REFRESH_ADAPTER. */
	private final int REFRESH_ADAPTER = 2;
	/**
	 * Static, so the selected tab outlives this instance and is restored in onResume; it indexes
	 * both IndexCodes and title_btns and stays within 0 to 2.
	 */
	private static int currentIndex = 0;
	/**
	 * Id of the selected tab; onClick compares against it so that clicking the current tab again
	 * does nothing.
	 */
	private static int temClickId = R.id.shanghaiA;
	private TransTextView updated;	
	private TransTextView[] title_btns;

	/** The title. */
	private String updatedTitle;
	
	private AShareNominalChgAdapter adapter;
	
	/** The list view. */
	private MyListViewItemNoMove listView;
	
	/** The loading. */
	private LinearLayout loading;
	
	/** The is need refresh. */
	private boolean isNeedRefresh;
	
	private String[] times;
	private String sorturl;
	private String listUrl;
	
	/**
	 * Indexed by currentIndex, so the order must match title_btns: entry 0 for the first tab, 1
	 * for the second, 2 for the third.
	 */
	private String[] IndexCodes = new String[]{"CSI.000002","CSI.000010","CSI.000009"};
	
	/**
	 * Row count sent with each sort request, always starting at offset 0.
	 */
	private int size = 1000 ;
	/**
	 * Sort field and order are sent with every sort request; nothing in this class changes them.
	 */
	private static String sortFieldID = "1" ;
	private static String sort = "A" ;
	private View industrytop20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.ashare_constituents_main, null);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the tab highlight from the static currentIndex before reloading that index.
		AShareTool.changeBlueTitleMenu(title_btns,currentIndex);
		sendRequest();
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		sendRequest();
	}
	
	private void initViews(){
		if (null != view) {
			updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView) view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			
			sorturl = MQS.overall_resources.getString(R.string.bmp_sort_url);
			listUrl = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
			
			title_btns = new TransTextView[3];
			title_btns[0] = (TransTextView) view.findViewById(R.id.shanghaiA);
			title_btns[1] = (TransTextView) view.findViewById(R.id.ss180);
			title_btns[2] = (TransTextView) view.findViewById(R.id.ss380);
			
			for (TransTextView  tv : title_btns) {
				tv.setOnClickListener(this);
			}
			
			listView =  (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
			loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
			industrytop20 = view.findViewById(R.id.industrytop20);
			// The adapter reads codes and resultMap. Because sendRequest's worker replaces codes
			// with a new list, _refreshUI must call setList(codes) again to point the adapter at
			// it.
			adapter =  new AShareNominalChgAdapter(codes,resultMap,mInflater);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

					// The row position indexes codes directly, so the list must hold the same
					// order as codes.
					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					
				}
			});
		}	
	}
	
	private void sendRequest() {
		// The time label shows its placeholder title until MyThread reports new times.
		updated.setText(updatedTitle);
		codes.clear();
		resultMap.clear();
		// Resetting the list and re-setting the adapter empties the visible rows at once, while
		// the loader covers the list.
		adapter.setList(codes);
		listView.setAdapter(adapter);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Asks for rows 0 to size-1 of the selected index, using the static sort field and
				// order.
				String str = ConnectionTool.sendSortRequestForBmp(sorturl, "14", IndexCodes[currentIndex], sortFieldID, sort, 0, size, "", "", "rt");
				// On a null response codes stays the cleared empty list, yet REFRESH_ADAPTER is
				// still posted, so the loader hides over an empty list.
				if(str!=null){
					codes = AShareTool.getList(AShareTool.getArry(str));
					AShareTool.structureData(codes, resultMap);
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				List<String> preList = new ArrayList<String>();
				// The first quote request covers the codes picked from codes and listView's
				// position, with the flag true.
				preList = AShareTool.getTempList(listView, codes,true);
				MyThread myThread = new MyThread(preList);
				myThread.start();
				
			}
		});
	}
	
	
	/**
	 * The setters copy their lists, so the loop below works on a snapshot and is not affected when
	 * the shared codes is replaced or cleared meanwhile.
	 */
	class MyRunnable implements Runnable{
		private List<DataStruct> dataStructList;
		private List<String> codes;
		public void setCodes(List<String> codes){
			this.codes = new ArrayList<String>(codes);
		}
		public void setDataStructs(List<DataStruct> dataStructList){
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		@Override
		public void run() {
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if(quoteQueue.size()>0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// Skips entries without a code; a code that is in the snapshot but has
							// no resultMap entry is skipped as well.
							if (returnCode == null || "".equals(returnCode)) continue;
							if (codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds == null) continue;
								AShareTool.setReturnCodeData(returnCode,ds,fieldValueMap);
								isNeedRefresh = true;
							}
						}
						// At most one REFRESH_ADAPTER per non-empty QuoteQueue, and only if that
						// queue changed a row.
						if(isNeedRefresh){
							isNeedRefresh = false;
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					}
				}
			}
		}
	}
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case REFRESH_ADAPTER:
				// Rebinding to codes also picks up the list object that sendRequest's worker
				// created.
				adapter.setList(codes);
				loading.setVisibility(View.GONE);
				industrytop20.setVisibility(View.VISIBLE);
				break;
			case REFRESH_TIME:
				AShareTool.setRefreshTime(times,updated,updatedTitle);
				break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Quotes are requested only when scrolling stops, for the codes picked with the flag
		// false, rather than on every scroll frame.
		if(scrollState == SCROLL_STATE_IDLE ){
			List<String> currentSendList = new ArrayList<String>();
			currentSendList = AShareTool.getTempList(listView, codes,false);
			MyThread myThread = new MyThread(currentSendList);
			myThread.start();
		}
	}
	
	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Joins reqList into one comma-terminated string, for example ["A","B"] gives "A,B,", sends it
	 * to listUrl and stores the response in the shared times field before posting REFRESH_TIME.
	 */
	class MyThread extends Thread{
		List<String> reqList;
		public MyThread(List<String> reqList) {
			this.reqList = reqList;
		}
		
		@Override
		public void run() {
			super.run();
			String str = "";
			for(String code : reqList){
				str+= code+",";
			}
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, str);
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case sets the index, remembers the tab id, moves the highlight and reloads; a click
		// on the tab already selected is ignored.
		if(temClickId != v.getId()){
			switch (v.getId()) {
				case R.id.shanghaiA:
					currentIndex = 0;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					sendRequest();
					break;
				case R.id.ss180:
					currentIndex = 1;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					sendRequest();
					break;
				case R.id.ss380:
					currentIndex = 2;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					sendRequest();
					break;
			}
		}
	}
}
