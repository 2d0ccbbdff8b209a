/*
 * A fragment shows instruments from a sort query under one of two filter tabs, keeps their quotes
 * current, and shows one quota figure. sendRequest resets the screen and, on the executor, fetches
 * the sorted codes, builds resultMap rows, posts REFRESH_ADAPTER, asks for the SDQ quote, and
 * starts a MyThread whose reply in times becomes the refresh time. Pushed data reaches _refresh,
 * which hands copies to a MyRunnable on refreshExecutorService; that runner updates rows and posts
 * messages that _refreshUI applies on mHandler. The tab index, clicked id, sort and filter are
 * static, so every instance shares them and they outlive the fragment.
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

public class AShareNorthboundBmpFrag extends RefreshContentFragment implements View.OnClickListener, AbsListView.OnScrollListener{

	private LinearLayout loading;
	private TransTextView noDta; //无数据
	private View view;
	private TransTextView updated;
	private View industrytop20;
	private MyListViewItemNoMove listView;
	private AShareNominalChgAdapter adapter;
	private TransTextView[] title_btns;
	private LayoutInflater mInflater;
	private TransTextView quotaTrans; // 北水额度
	private String[] times;
	private String listUrl;
	/**
	 * Message codes posted to mHandler and switched on in _refreshUI.
	 */
	private final int REFRESH_TIME = 1;
	private final int REFRESH_ADAPTER = 2;
	private final int REFRESH_QUOTA = 3;
	private String returnCode;
	private boolean isNeedRefresh;
	/**
	 * Guards requestSeq and the clearing or replacing of codes and resultMap between the UI thread
	 * and the executor task.
	 */
	private final Object requestLock = new Object();
	/**
	 * Incremented once per sendRequest; a background task compares its captured id with this to
	 * tell whether a newer request has superseded it.
	 */
	private int requestSeq;
	/**
	 * Passed to each sort request right after the starting 0.
	 */
	private int size = 1000;
	private static int temClickId = R.id.northbound;
	private static int currentIndex = 0;
	private LinearLayout quota_ly;
	private String updatedTitle;
    /**
     * The filter starts as the value getFilter gives for index 0, so the first request matches the
     * default tab.
     */
    private static String sortFieldID = "1";
    private static String sort = "A";
    private static String filter = "319=C";
    private String sorturl;
    private String sdqUrl;
    /**
     * Quote code whose field "37" fills quotaTrans.
     */
    private String SDQ = "HSIS.SDQ";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.ashare_northbound_main, null);
		initViews();
		return view;
	}	
	@Override
	public void onResume() {
		super.onResume();
		// currentIndex is static and may still be 1 from an earlier visit, so the tab highlight is
		// restored before requesting.
		AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
		sendRequest();
	}
	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		sendRequest();
	}
	 private void initViews(){
			if(view != null){
				quota_ly = (LinearLayout) view.findViewById(R.id.quota_ly);
				updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
				updated = (TransTextView) view.findViewById(R.id.time);
				updated.setVisibility(View.VISIBLE);
				sorturl = MQS.overall_resources.getString(R.string.bmp_sort_url);
				listUrl = MQS.overall_resources.getString(R.string.ashare_right_list_quote);
				sdqUrl = MQS.overall_resources.getString(R.string.ashare_quota);
				quotaTrans = (TransTextView) view.findViewById(R.id.northbound_quota);
				title_btns = new TransTextView[]{
					(TransTextView) view.findViewById(R.id.northbound),
					(TransTextView) view.findViewById(R.id.ex_northbound),
				};
				// The loop variable hides the view field; each tab button sends its clicks to
				// onClick.
				for (TransTextView view : title_btns) {
					view.setOnClickListener(this);
				}
				listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
				loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
				noDta = (TransTextView) view.findViewById(R.id.no_data);
				industrytop20 = view.findViewById(R.id.industrytop20);
				// The adapter starts with the inherited codes and resultMap; later codes lists
				// reach it through setList.
				adapter = new AShareNominalChgAdapter(codes,resultMap,mInflater);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(this);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row position indexes codes; the chosen code becomes the global
						// search code before the main menu switches to the quote screen.
						MQS.searchCode = codes.get(position);
						MQS.jumpToQuote = MQS.isRTUser();
						MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					}
				});

			}
	 }
	 private void sendRequest() {
       // The quota row is shown only on tab 0.
       if(currentIndex == 0){
    	   quota_ly.setVisibility(View.VISIBLE);
       }else{
    	   quota_ly.setVisibility(View.GONE);
       }
       
	   updated.setText(updatedTitle);
	   quotaTrans.setText("");
       final int requestId;
       // Bumping the id and clearing inside the lock means a task still running for an older id
       // finds a mismatch and leaves the fresh lists alone.
       synchronized (requestLock) {
    	   requestId = ++requestSeq;
    	   codes.clear();
    	   resultMap.clear();
       }
       adapter.setList(codes);
       listView.setAdapter(adapter);
       loading.setVisibility(View.VISIBLE);
	   industrytop20.setVisibility(View.GONE);
	   noDta.setVisibility(View.GONE);
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread, so the network call does not block the UI.
				String codeStr = ConnectionTool.sendSortRequestForBmp(sorturl, "6", "9", sortFieldID, sort, 0, size, "", filter,"rt");
				// On a null reply codes stays empty, and REFRESH_ADAPTER then shows the no-data
				// view. A reply to a request that a later one has replaced is dropped.
				synchronized (requestLock) {
					if (requestId != requestSeq) {
						return;
					}
					if (codeStr != null) {
						// codes is replaced by a new list rather than filled in place, which is
						// why REFRESH_ADAPTER passes the current codes to the adapter again.
						codes = AShareTool.getList(AShareTool.getArry(codeStr));
						AShareTool.structureData(codes,resultMap);
					}
				}
				mHandler.sendEmptyMessage(REFRESH_ADAPTER);
				ConnectionTool.sendQuoteRequestBmp(sdqUrl, SDQ);
				// MyThread asks for list quotes only for the codes that getTempList picks from the
				// list view.
				List<String> tempList = AShareTool.getTempList(listView,codes,true);
				new MyThread(tempList).start();
			}
		});
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The runner gets copies, so a later sendRequest that clears or replaces codes does not
		// change the list it is iterating.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructs(dataStructList);
		myRunnable.setCodes(codes);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_TIME:
			AShareTool.setRefreshTime(times, updated,updatedTitle);
			break;
		case REFRESH_ADAPTER:
			adapter.setList(codes);
			loading.setVisibility(View.GONE);
			if(codes.size() != 0){
	        industrytop20.setVisibility(View.VISIBLE);
	        noDta.setVisibility(View.GONE);
			}else{
	    	industrytop20.setVisibility(View.GONE);
		    noDta.setVisibility(View.VISIBLE);
			}
			break;
		case REFRESH_QUOTA:
			quotaTrans.setText(msg.obj + "");
			break;
		default:
			break;
		}
	}

	class MyRunnable implements Runnable {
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
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							// returnCode is a fragment field, so every runner writes the same
							// variable.
							returnCode = qs.getCode();
							Map<String, Object> fieldValueMap = qs.getFieldValueMap();
							// Only codes in the snapshot that already have a resultMap row are
							// updated; any other code is skipped.
							if (returnCode != null && !"".equals(returnCode)
									&& codes.contains(returnCode)) {
								PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode,ds,fieldValueMap);
									isNeedRefresh = true;
								}
							}
							// The SDQ check does not depend on list membership; each matching
							// quote posts its own REFRESH_QUOTA.
							if(SDQ.equals(returnCode) && fieldValueMap.containsKey("37")){
							   String str =  AShareTool.formatterTurnover((Long) fieldValueMap .get("37"));
							   Message msg = new Message();
							   msg.obj = str;
							   msg.what = REFRESH_QUOTA;
							   mHandler.sendMessage(msg);
							}
						}
						// At most one REFRESH_ADAPTER is posted per non-empty queue, however many
						// of its quotes changed rows.
						if (isNeedRefresh) {
							isNeedRefresh = false;
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					}
				} 
			}
		}

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, list quotes are requested for the rows now on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			List<String> currentList = AShareTool.getTempList(listView,codes,false);
			new MyThread(currentList).start();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing.
		if (temClickId != v.getId()) {
			switch (v.getId()) {
			case R.id.northbound:
				   currentIndex = 0;
				   temClickId = v.getId();
				   AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
				   // The filter is set before sendRequest because the background task reads the
				   // static field when it runs.
				   filter = getFilter(currentIndex);
				   sendRequest();
				break;
			case R.id.ex_northbound:
				   currentIndex = 1;
				   temClickId = v.getId();
				   AShareTool.changeBlueTitleMenu(title_btns, currentIndex);
				   filter = getFilter(currentIndex);
				   sendRequest();
				break;
		 }
	  }
	}

	/**
	 * Any index other than 0 or 1 gives an empty filter.
	 */
	private String getFilter(int index){
		if(index == 0){
		   return "319=C";
		}else if(index == 1){
		   return "319=E";
		}else{
		return "";
		}
	}
   /**
    * Joins reqList with a trailing comma, e.g. ["X","Y"] becomes "X,Y,", sends it to listUrl, and
    * stores the reply in times before posting REFRESH_TIME.
    */
   class MyThread extends Thread{
	    List<String> reqList ;
        public MyThread(List<String> reqList){
        	this.reqList = reqList;
        }
		@Override
		public void run() {
			super.run();
			String str = "";
			for (String s : reqList) {
				str += s + ",";
			}
			times = ConnectionTool.sendQuoteRequestBmp(listUrl, str);
			mHandler.sendEmptyMessage(REFRESH_TIME);
		}
   }

}
