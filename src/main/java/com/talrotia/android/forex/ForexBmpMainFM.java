/*
 * Fetches a forex quote table over HTTP and shows it in a list that the ForexAdapter renders.
 * onResume and the refresh button both call getData. getData shows the loading panel and runs the
 * download and parsing on a new thread. structData then rebuilds codes and resultMap from the
 * parsed rows. The thread then posts message 1 to mHandler, and _refreshUI hides the loading panel
 * and passes both collections to the adapter.
 */
package com.talrotia.android.forex;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.ForexAdapter;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.formatter.ForexFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.marketstruct.ForexData;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页外汇模块布局控制类
 */
public class ForexBmpMainFM extends BaseFragment {
	private View ForexView;
	private LayoutInflater mInflater;

	private ListView forex_listview;
	private ForexAdapter adapter;
	private ImageView refresh;
	private LinearLayout loading;

	/**
	 * Holds the ForexFormatter output for the latest fetch; structData reads element 1 of it as
	 * the list of row maps, and the list also serves as the lock for the rebuild.
	 */
	private ArrayList<Object> allData = new ArrayList<Object>();
	/**
	 * Keyed by the pair string "currCode/againCurrCode" built in structData, with one ForexData
	 * per key; codes keeps the row order the adapter displays.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	private List<String> codes = new ArrayList<String>();
	private String forex_url;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
	}

	/**
	 * Message 1 is posted by the fetch thread only after codes and resultMap have been rebuilt, so
	 * the adapter gets a complete set.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 1:
			loading.setVisibility(View.GONE);
			forex_listview.setVisibility(View.VISIBLE);
			adapter.setData(codes, resultMap);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, not just the first, so returning to the screen always reloads
		// the table.
		getData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		mInflater = inflater;
		ForexView = inflater.inflate(R.layout.forex_main, null, false);
		initViews();
		return ForexView;
	}

	private void initViews() {
		refresh = (ImageView) ForexView.findViewById(R.id.refresh);
		forex_listview = (ListView) ForexView.findViewById(R.id.forex_listview);
		loading = (LinearLayout) ForexView.findViewById(R.id.fullscreen_loading_style);
		forex_url = MQS.overall_resources.getString(R.string.forex_url);
		adapter = new ForexAdapter(mInflater);
		forex_listview.setAdapter(adapter);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
	}

	private void getData() {
		// The list stays hidden from here until message 1 arrives, so a failed fetch that never
		// posts it leaves the loading panel showing.
		loading.setVisibility(View.VISIBLE);
		forex_listview.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				ForexFormatter ff = new ForexFormatter();
				ArrayList<Object> tempArray = ff.format(ConnectionTool.GetFromHttpServerForFree(forex_url));
				// Clearing, refilling and rebuilding happen under one lock, so a resume fetch and
				// a refresh-button fetch that overlap cannot interleave their rebuilds.
				synchronized (allData) {
					allData.clear();
					allData.addAll(tempArray);
					structData();
				}
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	@SuppressWarnings("unchecked")
	private void structData(){
		// Both collections start empty on each rebuild, so the reuse check below only finds an
		// entry when the same pair appears twice in one batch; the later row's values then win,
		// and codes lists that pair twice.
		codes.clear();
		resultMap.clear();
		// quoting direction of each currency against USD
		Map<String,String> exchangeDir = new HashMap<String,String>();
		// currCodes and dirs are parallel arrays, so currCodes[i] maps to dirs[i], which gives the
		// conventional quote direction against USD.
		String[] currCodes = new String[]{"HKD","CNY","JPY","EUR","GBP","CHF","AUD","NZD","CAD"};
		String[] dirs = new String[]{"USD/HKD","USD/CNY","USD/JPY","EUR/USD","GBP/USD","USD/CHF","AUD/USD","NZD/USD","USD/CAD"};
		for(int i=0;i<currCodes.length;i++)
			exchangeDir.put(currCodes[i], dirs[i]);
		// Unchecked cast: the formatter's second element is assumed to be a list of maps with keys
		// currCode, againCurrCode, Bid, Ask, Change and PercentChange.
		ArrayList<HashMap<String,Object>> listItem = (ArrayList<HashMap<String, Object>>) allData.get(1);
		for(HashMap<String,Object> hs : listItem){
			String againCurrCode = (String) hs.get("againCurrCode");
			String currCode = (String) hs.get("currCode");
			String code = currCode + "/" + againCurrCode;
			codes.add(code);
			ForexData fd = (ForexData) resultMap.get(code);
			if(fd == null){
				fd = new ForexData();
				resultMap.put(code, fd);
			}
			String dir = exchangeDir.get(currCode);
			// If againCurrCode leads the quote string, the name is againCurrCode/currCode. For
			// example, currCode HKD with againCurrCode USD gives dir "USD/HKD", where HKD is at
			// index 4 and USD at index 0, so the name is the localized USD/HKD.
			if(dir.indexOf(currCode)>dir.indexOf(againCurrCode) && dir.indexOf(againCurrCode)==0){
				// indexNameMap arrays hold the display name at index 2 for "en", index 1 for "sc"
				// and index 0 otherwise.
				if(MQS.checkLan("en")){
					currCode=MQS.indexNameMap.get(currCode)[2];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[2];
				}else if(MQS.checkLan("sc")){
					currCode=MQS.indexNameMap.get(currCode)[1];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[1];
				}else{
					currCode=MQS.indexNameMap.get(currCode)[0];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[0];
				}
				fd.setName(againCurrCode + "/" + currCode);
			}else if(dir.indexOf(currCode)<dir.indexOf(againCurrCode) && dir.indexOf(currCode)==0){
				if(MQS.checkLan("en")){
					currCode=MQS.indexNameMap.get(currCode)[2];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[2];
				}else if(MQS.checkLan("sc")){
					currCode=MQS.indexNameMap.get(currCode)[1];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[1];
				}else{
					currCode=MQS.indexNameMap.get(currCode)[0];
					againCurrCode=MQS.indexNameMap.get(againCurrCode)[0];
				}
				fd.setName(currCode + "/" + againCurrCode);
			}
			// Bid and Ask are only rounded, Change is rounded and then passed through formatChg,
			// and PercentChange is stored as received.
			fd.setBid(StockFormatter.formatRoundNumber4DB((String)hs.get("Bid")));
			fd.setAsk(StockFormatter.formatRoundNumber4DB((String)hs.get("Ask")));
			fd.setChange(StockFormatter.formatChg(StockFormatter.formatRoundNumber4DB((String)hs.get("Change"))));
			fd.setChangeper((String)hs.get("PercentChange"));
		}
	}
}
