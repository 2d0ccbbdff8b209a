/*
 * Shows the same three-index constituent list, but through the request and subscription helpers
 * and state inherited from AShareSSBaseFrag. onResume clears everything and then picks a mode from
 * SettingHandler.updateType: "1" sets commandType "2" and requests once; "2" and "3" set "1" and
 * schedule futuresTask at once and then every 3000 or 5000 ms; "0" sets "1" and requests once.
 * Results arrive in _refresh, where MyRunnable either merges quote values into resultMap or takes
 * a new sorted code list, then posts one REFRESH_ADAPTER. onPause and every tab change first
 * remove outstanding sort and quote requests, then clear the lists.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AShareConstituentsSSFrag extends AShareSSBaseFrag implements View.OnClickListener{
	private View view;
	private LayoutInflater mInflater;
	
	private static int currentIndex = 0;
	private static int temClickId = R.id.shanghaiA;
	private TransTextView[] title_btns;

	private AShareNominalChgAdapter adapter;
	
	/** The isNeedRefresh */
	private boolean isNeedRefresh;
	private String returnCode;
	
	private String[] IndexCodes = new String[]{"CSI.000002","CSI.000010","CSI.000009"};
	
	private int size = 1000 ;
	/**
	 * Field ids turned into fieldList in initViews; removeAllRequest passes fieldList when
	 * removing the quote request.
	 */
	private String[] fieldIds = new String[]{"2","3","4","34","36","315","327"};
	private static String sortFieldID = "1";
	private static String sort = "A";
	private final int REFRESH_ADAPTER = 2;
	/**
	 * Message codes handled in _refreshUI: REQUEST_TYPE sends the sort request again,
	 * RUNNABLE_TYPE shows the loader and hides the list.
	 */
	private static final int REQUEST_TYPE = 201;
	private static final int RUNNABLE_TYPE = 1001;
	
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
		// Clearing first means rows from the previous visit never show; if updateType matches none
		// of the four values, no request is sent and the loader clearAll shows stays up.
		clearAll();
		AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
		if(SettingHandler.updateType.equals("1")){
			commandType = "2";
			sendRequest();
		}else if(SettingHandler.updateType.equals("2")){
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
		}else if(SettingHandler.updateType.equals("0")){
			commandType = "1";
			sendRequest();
		}
	}
	
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		clearAll();
		sendRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Requests are removed before clearAll, because removeAllRequest reads preList and
		// clearAll empties it.
		removeAllRequest();
		clearAll();
	}
	
	@SuppressWarnings("static-access")
	private void initViews(){
		if (null != view) {
			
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
			adapter =  new AShareNominalChgAdapter(codes,resultMap,mInflater);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

					MQS.searchCode = codes.get(position);
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					
				}
			});
			fieldList = AShareTool.getList(fieldIds);
		}	
	}
	
	private void sendRequest() {
		// The sort request runs on MQS.executorService, not on the thread that called sendRequest;
		// its result comes back later through _refresh rather than as a return value.
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				sendSortRequest("14",IndexCodes[currentIndex], sortFieldID, sort, 0, size, "", "");
			}
		});	
	}
	

	private void removeAllRequest(){
		removeSortRequest("14",seqNo,sortFieldID);
		removeQuoteRequest(preList, fieldList);
	}
	
	/**
	 * Handles one pushed batch on a snapshot of codes. A SortStruct replaces the snapshot's
	 * contents with the new order, and the snapshot is handed to the UI thread in the message.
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
			// Set only when a SortStruct was handled; it decides whether the message carries the
			// new code list.
			boolean sorted = false;
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if(quoteQueue.size()>0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							if (returnCode == null || "".equals(returnCode)) continue;
							if (codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds == null) continue;
								AShareTool.setReturnCodeData(returnCode,ds,fieldValueMap);
								isNeedRefresh = true;
							}
						}
					}
				}else if(dataStruct instanceof SortStruct){
					SortStruct sortStruct = (SortStruct) dataStruct;
					// The previous codes are kept so that structureData gets both the new and the
					// old list.
					List<String> oldList = new ArrayList<String>();
					if(codes != null){
						oldList.addAll(codes);
						codes.clear();
						if(sortStruct.getList()!=null){
							codes.addAll(sortStruct.getList());
						}
					}
					structureData(sortStruct.getList(),oldList);
					// curList is refilled from the cached current code list for the new order, and
					// a MyThread is started for it.
					List<String> tempList = AShareTool.getCurrentCodeListWithCache(listView, codes);
					curList.clear();
					curList.addAll(tempList);
					isNeedRefresh = true;
					sorted = true;
					new MyThread().start();
				}
			}
			// Only one message is posted for the whole batch, whether it held quote queues, sort
			// results or both.
			if(isNeedRefresh){
				isNeedRefresh = false;
				Message msg = new Message();
				// Passes the runnable's own copy only after a sort result, which _refreshUI copies
				// into the shared codes on the UI thread; quote updates pass null.
				msg.obj = sorted ? codes : null;
				msg.what = REFRESH_ADAPTER;
				mHandler.sendMessage(msg);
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
				// A null obj means quote values changed but the code order did not, so codes is
				// left as it is.
				if (msg.obj != null) {
					codes.clear();
					codes.addAll((List<String>)msg.obj);
				}
				adapter.setList(codes);
				loading.setVisibility(View.GONE);
				industrytop20.setVisibility(View.VISIBLE);
				// MQS.isRefresh is cleared after every adapter refresh.
				MQS.isRefresh = false;
				break;
			case REQUEST_TYPE:
				sendRequest();
				break;
			case RUNNABLE_TYPE:
				loading.setVisibility(View.VISIBLE);
				industrytop20.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// An ignored repeat click sends nothing. Otherwise the old requests are removed before the
		// index changes and before clearAll empties preList, and only then is the new index
		// requested.
		if(temClickId != v.getId()){
			switch (v.getId()) {
				case R.id.shanghaiA:
					removeAllRequest();
					currentIndex = 0;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					clearAll();
					sendRequest();
					break;
				case R.id.ss180:
					removeAllRequest();
					currentIndex = 1;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					clearAll();
					sendRequest();
					break;
				case R.id.ss380:
					removeAllRequest();
					currentIndex = 2;
					temClickId = v.getId();
					AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
					clearAll();
					sendRequest();
					break;
			}
		}
	}
	
	/**
	 * Empties every list this fragment uses, sets the adapter again so the rows vanish, and shows
	 * the loader until the next REFRESH_ADAPTER.
	 */
	private void clearAll(){
		codes.clear();
		resultMap.clear();
		curList.clear();
		preList.clear();
		adapter.setList(codes);
		listView.setAdapter(adapter);
		loading.setVisibility(View.VISIBLE);
		industrytop20.setVisibility(View.GONE);
	}
}
