/*
 * Shows broker transaction data for one code, either a stock (rows are brokers) or a broker (rows
 * are stocks), on one of three pages: turnover, net buy or net sell. Tab clicks, row clicks,
 * resume and search messages set page, mCode or isBroker and then call showCorrectBtn, which sets
 * the column headers and calls getData. getData shows the loading state, builds the request URL
 * and starts two threads: one resolves the title name, the other downloads, parses and sorts up to
 * five CSV rows. The threads post Message codes that _refreshUI handles, and it hands the rows to
 * BrokerAdapter. The adapter reads page, isBroker, names and regions from the fragment, so those
 * must describe the same rows that setData received.
 */
package com.talrotia.android.broker;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.staticdata.BrokerSrchStruct;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * a fragment for broker transaction page
 */
public class BrokerTransSSFrag extends RefreshContentFragment implements View.OnClickListener{
    /**
     * Public message codes handled in _refreshUI; the three private codes below are posted by the
     * worker threads in getData.
     */
    public static final int REFRESH=1002;
    public static final int SEARCH_STOCK=1004;
    public static final int SEARCH_BROKER=1005;
    private final int SUCCESS_GET_LIST = 1000;
    private final int SUCCESS_GET_NAME = 1001;
    private final int NO_DATA=1003;
    
    private View view;
    private TransTextView broker_5buy;//5 top buyers
    private TransTextView broker_5sell;//5 top sellers 
    private TransTextView broker_5turn;//5 top turnover
    private TransTextView[] btn_titles;
    private TransTextView nodata;
    private TransTextView broker_name;
    private TransTextView broker_avg_rate;
    private TransTextView broker_timestamp;
    private TransTextView title_name;
    private LinearLayout loading;
    private LinearLayout data_ll;
    private LinearLayout lv_region;
    private ListView broker_list;
	private LayoutInflater mInflater;
	private BrokerAdapter adapter;
	/**
	 * Rows of the last accepted reply, indexed the same way as the list; showListView(false)
	 * clears it while a request is loading.
	 */
	private ArrayList<HashMap<String,String>> resultList = new ArrayList<HashMap<String,String>>();
	
	//0-received from search broker 9
	//0-received from search stock 2
	//1-buyer 6
	//1-buyer 3
	//2-seller 7
	//2-seller 4
	private int page;
	private String url;
	/**
	 * Starts as "1" and is then replaced by the first search history entry, by a search message's
	 * code, or by the code of a clicked row.
	 */
	private String mCode = "1";
	
	/**
	 * Parallel to the rows by position; the adapter only uses them when their size equals its row
	 * count.
	 */
	private ArrayList<String> names;
	private ArrayList<String> regions;
	private final String NAMES = "names";
	private final String REGIONS = "regions";
	private final String GET_LIST = "list";
	
	/**
	 * True when mCode is a broker, so the rows are stocks and the region column is hidden; false
	 * when mCode is a stock and the rows are brokers.
	 */
	private boolean isBroker;
	/**
	 * Incremented by each getData call so that list replies from older requests can be recognised.
	 */
	private int requestSeq;
	
	@Override
	public void _refresh(List<DataStruct> newList) {
	}

	@Override
	public void _refreshUI(Message message) {
		// Switches on the same what codes that getData's threads post to mHandler, plus the public
		// search and refresh codes.
		switch(message.what){
		case SEARCH_STOCK:
			isBroker = false;
			mCode = message.getData().getString("code");
			showCorrectBtn(page);
			break;
		
		case SEARCH_BROKER:
			isBroker = true;
			mCode = message.getData().getString("code");
			showCorrectBtn(page);
			break;
			
		case SUCCESS_GET_LIST:
			// Drops stale list replies. For example, switching tabs twice starts requests 3 and 4;
			// if reply 3 arrives after requestSeq became 4, it is ignored.
			if(message.arg1 != requestSeq)
				break;
			names = message.getData().getStringArrayList(NAMES);
			regions = message.getData().getStringArrayList(REGIONS);
			resultList.clear();
			resultList.addAll((ArrayList<HashMap<String, String>>) message.getData().getSerializable(GET_LIST));
			// Visibility is decided from resultList's new size before the adapter gets the same
			// rows.
			showListView(true);
			adapter.setData(resultList);
			break;
			
		case SUCCESS_GET_NAME:
			title_name.setText(message.obj.toString());
			break;
			
		case REFRESH:
			showCorrectBtn(page);
			break;
			
		case NO_DATA:
			showListView(true);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the current page.
		showCorrectBtn(page);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.broker_content, null, false);
		initViews();
		return view;
	}

	/*initializing views*/
	private void initViews() {
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		data_ll = (LinearLayout) view.findViewById(R.id.data_ll);
		lv_region = (LinearLayout) view.findViewById(R.id.lv_region);
		title_name = (TransTextView) view.findViewById(R.id.title_name);
		broker_5turn = (TransTextView) view.findViewById(R.id.broker_5turn);
		broker_5buy = (TransTextView) view.findViewById(R.id.broker_5buy);
		broker_5sell = (TransTextView) view.findViewById(R.id.broker_5sell);
		btn_titles = new TransTextView[]{broker_5turn, broker_5buy, broker_5sell};
		broker_timestamp = (TransTextView) view.findViewById(R.id.broker_timestamp);
		broker_name = (TransTextView) view.findViewById(R.id.broker_name);
		broker_avg_rate = (TransTextView) view.findViewById(R.id.broker_avg_rate);
		nodata = (TransTextView) view.findViewById(R.id.nodata);
		broker_list = (ListView) view.findViewById(R.id.broker_list);
		adapter = new BrokerAdapter(mInflater);
		broker_list.setAdapter(adapter);
		broker_5turn.setOnClickListener(this);
		broker_5buy.setOnClickListener(this);
		broker_5sell.setOnClickListener(this);
		// With empty search history the lookup throws, and mCode keeps its previous value.
		try{
			mCode = MQS.searchCodeHistory.get(0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		isBroker = false;
		page = 0;
		broker_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row's code becomes the new subject and isBroker flips, so a broker row opens
				// that broker's stocks and a stock row opens that stock's brokers, on the same
				// page.
				HashMap<String, String> hs = resultList.get(position);
				if(hs!=null && hs.containsKey("code")){
					mCode = hs.get("code");
					isBroker = !isBroker;
					showCorrectBtn(page);
				}
			}
		});
		// Highlights the first tab, matching page 0.
		AShareTool.changeBlueTitleMenu(btn_titles, 0);
	}
	
	
	/**
	 * controlling visibility of views
	 * @param 	flag		true =show content ; false = loading
	 */
	@SuppressLint("SimpleDateFormat")
	private void showListView(boolean flag){
		if(flag){
			loading.setVisibility(View.GONE);
			data_ll.setVisibility(View.VISIBLE);
			if(resultList.size()>0){
				broker_list.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
			}else{
				broker_list.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
			// The region flag column only applies when the rows are brokers.
			lv_region.setVisibility(!isBroker? View.VISIBLE : View.GONE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
			// The timestamp is the device time when the list is shown, appended to the disclaimer
			// text.
			broker_timestamp.setText(MQS.overall_resources.getString(R.string.broker_disclaimer)+sdf.format(new Date()));
		}else{
			// The loading state discards the old rows, so a following empty reply shows the
			// no-data view.
			resultList.clear();
			loading.setVisibility(View.VISIBLE);
			data_ll.setVisibility(View.GONE);
		}
		// Writes the shared title view of the host screen in both states, according to the current
		// isBroker.
		BrokerSSMainFM.broker_title.setText(MQS.overall_resources.getString(isBroker? R.string.broker_broker :R.string.broker_stock));
		
	};
	
	/*listener method of on click listener*/
	@Override
	public void onClick(View v) {
		// Each tab stores its page index, highlights the same index in btn_titles and refetches
		// through showCorrectBtn.
		switch(v.getId()){
		
		case R.id.broker_5turn:
			page=0;
			AShareTool.changeBlueTitleMenu(btn_titles, 0);
			showCorrectBtn(page);
			break;
		
		case R.id.broker_5buy:
			page=1;
			AShareTool.changeBlueTitleMenu(btn_titles, 1);
			showCorrectBtn(page);
			break;
		
		case R.id.broker_5sell:
			page=2;
			AShareTool.changeBlueTitleMenu(btn_titles, 2);
			showCorrectBtn(page);
			break;
		}
	}
	
	/**
	 * The parameter shadows the page field. It picks header texts for the isBroker/page pair; any
	 * other page leaves both headers empty. It always ends by calling getData, so each header
	 * change also starts a new request.
	 */
	private void showCorrectBtn(int page){
		String broker_nameStr="";
		String broker_avg_rateStr="";
		Resources res = MQS.overall_resources;
		if(isBroker){
			switch(page){
			case 0:
		    	broker_nameStr = res.getString(R.string.broker_stkname)+res.getString(R.string.broker_turnover);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice)+"/"+res.getString(R.string.broker_buysellratio);
		    	break;
			case 1:
		    	broker_nameStr = res.getString(R.string.broker_buystock)+res.getString(R.string.broker_netbuy);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice);
		    	break;
			case 2:
		    	broker_nameStr = res.getString(R.string.broker_sellstock)+res.getString(R.string.broker_netsell);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice);
		    	break;
			}
		}else{
			switch(page){
			case 0:
		    	broker_nameStr = res.getString(R.string.broker_name)+res.getString(R.string.broker_turnover);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice)+"/"+res.getString(R.string.broker_buysellratio);
		    	break;
			case 1:
		    	broker_nameStr = res.getString(R.string.broker_buybroker)+res.getString(R.string.broker_netbuy);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice);
		    	break;
			case 2:
		    	broker_nameStr = res.getString(R.string.broker_sellbroker)+res.getString(R.string.broker_netsell);
		    	broker_avg_rateStr = res.getString(R.string.broker_avgprice);
		    	break;
			}
		}
    	broker_name.setText(broker_nameStr);
    	broker_avg_rate.setText(broker_avg_rateStr);
    	getData();
	}
	
	/**
	 * a Comparator for sorting the results
	 */
	private class Compare implements Comparator<HashMap<String,String>>{
		@Override
		public int compare(HashMap<String,String> map01, HashMap<String,String> map02) {
			String str1;
			String str2;
			int i;
			// Sorts in descending order by turnover on page 0 and by flow on the other pages. For
			// example, 500 against 1200 gives (int)(1200-500)=700, which is positive, so the 1200
			// row comes first.
			if(page==0){
				str1 = map01.get("turnover");
			 	str2 = map02.get("turnover");
			}else {
				str1 = map01.get("flow");
			 	str2 = map02.get("flow");
			}
			if(str1!=null && !str1.equals("") && str2!=null && !str2.equals("")){
				 double num1 = Double.valueOf(str1);
		    	 double num2 = Double.valueOf(str2);
		    	 // The difference is cut to an int, so values less than 1 apart compare as equal:
		    	 // 10.3 against 10.8 gives 0.
		    	 i = (int)(num2-num1);
			}else
				i = 0;
			return i;
		}
    }
	
	/**
	 * form url and get result from MQS
	 */
	private void getData() {
		// The URL is the broker_trans resource plus code, a brokerType picked from the
		// isBroker/page pair as listed above page, and then uid and token.
		url = MQS.overall_resources.getString(R.string.broker_trans);
		url+="?code="+mCode;
		/** url for user info */
		String url_userInfo = "&uid="+ConnectionTool.uid+"&token="+ConnectionTool.login_token;
		String titleStr;
		MQS.overall_resources.getString(R.string.broker);
		if(isBroker){
			titleStr = MQS.overall_resources.getString(R.string.broker_broker);
			if(page==0){
				url+="&brokerType=9";
			}else if(page==1){
				url+="&brokerType=6";
			}else if(page==2){
				url+="&brokerType=7";
			}
		}else{
			titleStr = MQS.overall_resources.getString(R.string.broker_stock);
			if(page==0){
				url+="&brokerType=2";
			}else if(page==1){
				url+="&brokerType=3";
			}else if(page==2){
				url+="&brokerType=4";
			}
		}
		url += url_userInfo;
		BrokerSSMainFM.broker_title.setText(titleStr);
		showListView(false);
		// Captured before the threads start; the list thread returns it in arg1 for the check in
		// _refreshUI.
		final int seq = ++requestSeq;
		
		// Resolves the title: for a broker, its name in the current language, falling back to the
		// English name when that is empty; for a stock, the formatted code plus the stock name. It
		// reads mCode and isBroker when it runs.
		new Thread(){
			public void run() {
				String name = "";
				if(isBroker){
					BrokerSrchStruct bssTemp = MQS.getBrokerName(mCode, true);
					if(bssTemp!=null){
						if(MQS.checkLan("tc")){
							name = bssTemp.getTcName();
						}else if(MQS.checkLan("sc")){
							name = bssTemp.getScName();
						}else{
							name = bssTemp.getEngName();
						}
						if(name==null || name.equals("")){
							name = bssTemp.getEngName();
						}
					}
				}else{
					
					name = StockFormatter.formatCode(mCode)+" "+MQS.getStockName(mCode);
				}
				Message msg = new Message();
				msg.what = SUCCESS_GET_NAME;
				msg.obj = name;
				mHandler.sendMessage(msg);
			};
		}.start();
		
		new Thread(){
			public void run() {
				// the token part of the url is kept out of the log
				LogUtil.d("dana_broker", "url = "+url.split("&token=")[0]);
				// The reply is treated as one CSV line per list entry; a null or empty reply posts
				// NO_DATA.
				List<String> rs = ConnectionTool.GetFromHttpServer4IqPortf(url);
				if(rs!=null && rs.size()>0){
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
					int i = 0;
					for(String str : rs) {
						// Stops once five rows have been counted or at the first empty line. Rows
						// skipped by continue are not counted.
						if(i!=5){
							if(str!=null && !str.equals("")){
								String[] temp = null;
								try {
									temp = StringUtil.buildCsvArray(str);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(temp != null && temp.length!=0){
									HashMap<String, String> hm = new HashMap<String, String>();
									switch(page){
									case 0:
										// On page 0, broker mode needs at least 12 columns with
										// column 11 equal to "STK", and stock mode needs at least
										// 11 columns.
										if(isBroker && (temp.length<12||!temp[11].equalsIgnoreCase("STK")))
											continue;
										else if(!isBroker && (temp.length<11))
											continue;
										hm.put("code", temp[0]);
										hm.put("turnover", temp[1]);
										hm.put("trandedShares", temp[2]);
										hm.put("sellShares", temp[3]);
										hm.put("buyShares", temp[4]);
										hm.put("sellTurnover", temp[5]);
										hm.put("buyTurnover", temp[6]);
										hm.put("differTurnover", temp[7]);
										hm.put("differShare", temp[8]);
										hm.put("average", temp[9]);
										hm.put("cdate", temp[10]);
										String fund1="";
										// Turnover is formatted through
										// bigNumVolumeFormatEx4Double with arguments 0 and
										// 1000000. If the result has no M or B suffix but has a
										// decimal point, the fraction is dropped and the integer
										// part is formatted with bigNumFormat1.
										if(temp[1]!=null && !temp[1].equals(""))
											fund1 = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(temp[1]),0,false,1000000);
										if(fund1.indexOf('M')==-1 && fund1.indexOf('B')==-1 && fund1.indexOf('.')!=-1)
											fund1 = StringUtil.bigNumFormat1(fund1.substring(0, fund1.indexOf('.')));
										hm.put("fund", fund1);
										break;
									case 1:
									// Net buy and net sell pages share one nine-column layout,
									// with the net flow in column 1.
									case 2:
										if(temp.length<9)
											continue;
										// A non-positive or empty net flow leaves the map empty, so
										// the row is counted toward the five but not added. Any other
										// non-numeric flow throws here and ends the thread without any
										// message to the handler.
										if(temp[1]==null || temp[1].equals("") || Float.valueOf(temp[1])<=0)
											break;
										hm.put("code", temp[0]);
										hm.put("flow", temp[1]);
										hm.put("turnover", temp[2]);
										hm.put("tradedShares", temp[3]);
										hm.put("average", temp[4]);
										hm.put("shareRate", temp[5]);
										hm.put("turnRate", temp[6]);
										hm.put("cdate", temp[7]);
										hm.put("differShare", temp[8]);
										String fund2="";
										if(temp[1]!=null && !temp[1].equals(""))
											fund2 = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(temp[1]),3,false,1000);
										if(fund2.indexOf('M')==-1 && fund2.indexOf('B')==-1)
											fund2 = StringUtil.bigNumFormat1(fund2.substring(0, fund2.indexOf('.')));
										hm.put("fund", fund2);
										break;
									}
									i++;
									// Only filled maps become rows, so rows that were skipped or
									// had no positive flow never reach the list.
									if(hm.size()>0)
										result.add(hm);
								}
							
							}else break;
						}else break;
					}
					
					if(result.size()>0){
						// Sorting happens before the names are resolved, so names and regions
						// follow the sorted order.
						Collections.sort(result, new Compare());
						
						/** pass the result to the handler in a message bundle */
						
						Bundle data = new Bundle();
						ArrayList<String> names;
						names = new ArrayList<String>();
						// For broker mode, all stock names are fetched in one call with the codes
						// joined as "c1,c2," including the trailing comma.
						if(isBroker){
							String codes = "";
							for(HashMap<String, String> map : result){
								codes+=map.get("code")+",";
							}
							names = MQS.getStocksNames(codes);
							data.putStringArrayList(NAMES, names);
						}else{
							BrokerSrchStruct bss;
							
							ArrayList<String> regionArray = new ArrayList<String>();
							String region;
							for(HashMap<String, String> map : result){
								String code = map.get("code");
								// Brokers that the lookup cannot find add no name or region. The
								// lists then end up shorter than the rows, and the adapter falls
								// back to the formatted code and hides the flags.
								bss = MQS.getBrokerName(code, true);
								if(bss!=null){
									String name;
									// English is checked first here, then simplified, then
									// traditional as the default, with the English name as the
									// fallback for an empty name.
									if(MQS.checkLan("en")){
										name = bss.getEngName();
									}
									else if(MQS.checkLan("sc")){
										name = bss.getScName();
									}else{
										name = bss.getTcName();
									}
									if(name==null || name.equals("")){
										name = bss.getEngName();
									}
									names.add(name);
									// Upper-cased so that it matches the keys of the adapter's
									// regionMap.
									region = bss.getRegion().toUpperCase();
									regionArray.add(region);
								}
							}
							data.putStringArrayList(NAMES, names);
							data.putStringArrayList(REGIONS, regionArray);
						}
						
						data.putSerializable(GET_LIST, result);
						Message msg = new Message();
						msg.setData(data);
						msg.what = SUCCESS_GET_LIST;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					}else
						mHandler.sendEmptyMessage(NO_DATA);
				}else
					mHandler.sendEmptyMessage(NO_DATA);
				};
			}.start();
	}
	
	/**
	 * a ListView adapter for broker transaction contents
	 *
	 */
	@SuppressWarnings("unused")
	public class BrokerAdapter extends BaseAdapter{
		/**
		 * Holds its own copy of the rows, so clearing resultList during loading does not empty the
		 * visible list.
		 */
		private ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		private LayoutInflater inflater;
		/**
		 * Value of row 0, used to scale the bars of the later rows.
		 */
		private float mMaxValue;
		private HashMap<String, Drawable> regionMap;
		
		/**
		 * Region keys are the upper-case codes built in getData; a region without an entry yields
		 * a null drawable.
		 */
		public BrokerAdapter(LayoutInflater inflater){
			this.inflater=inflater;
			regionMap = new HashMap<String, Drawable>();
			regionMap.put("CN", MQS.overall_resources.getDrawable(R.drawable.broker_cn));
			regionMap.put("HK", MQS.overall_resources.getDrawable(R.drawable.broker_hk));
			regionMap.put("TW", MQS.overall_resources.getDrawable(R.drawable.broker_tw));
			regionMap.put("US", MQS.overall_resources.getDrawable(R.drawable.broker_us));
			regionMap.put("EU", MQS.overall_resources.getDrawable(R.drawable.broker_eu));
			regionMap.put("OTHERS", MQS.overall_resources.getDrawable(R.drawable.broker_others));
		};
		
		/**
		 * setting data from Handler message
		 * @param list
		 */
		private void setData(ArrayList<HashMap<String,String>> list) {
			// Copies the list instead of keeping the caller's reference, then redraws.
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled row views through the ViewHolder stored in the tag. Rows without a code
		 * leave the recycled content unchanged.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if(v==null){
				v = inflater.inflate(R.layout.broker_listitem, null);
				holder = new ViewHolder();
				holder.from=(ImageView) v.findViewById(R.id.from);
				holder.name=(TransTextView) v.findViewById(R.id.name);
				holder.avgprice=(TransTextView) v.findViewById(R.id.avgprice);
				holder.fundflow=(TransTextView) v.findViewById(R.id.fundflow);
				holder.rate_buy_value = (TextView) v.findViewById(R.id.rate_buy_value);
				holder.rate_sell_value = (TextView) v.findViewById(R.id.rate_sell_value);
				
				holder.rate_bar = (LinearLayout) v.findViewById(R.id.rate_bar);
				holder.rate_bar2 = (LinearLayout) v.findViewById(R.id.rate_bar2);
				holder.rate_buy = v.findViewById(R.id.rate_buy);
				holder.rate_sell = v.findViewById(R.id.rate_sell);
				v.setTag(holder);
				
			}else{
				holder = (ViewHolder) v.getTag();
			}
			HashMap<String, String> hs =data.get(position);
			String code = hs.get("code");
			String turnover;
			String flow;
			if(code!=null && !code.equals("")){
				turnover = hs.get("turnover");
				flow = hs.get("flow");
				holder.from.setVisibility(isBroker? View.GONE : View.VISIBLE);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rate_bar.getLayoutParams();
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.rate_bar2.getLayoutParams();
				float value = 0;
				try{
					// A missing or non-numeric value is logged and counts as 0.
					value = Float.valueOf(page==0?turnover:flow);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Rows are sorted in descending order, so row 0 fills the bar. For example, with a
				// row 0 value of 2000, a row worth 500 gets weight 0.25 and its filler gets 0.75.
				// When mMaxValue is 0, the weight from the recycled view is kept.
				if(position==0){
					mMaxValue = value;
					lp.weight = 1.0f;
					lp2.weight = 0.0f;
				}else{
					if(mMaxValue!=0)
						lp.weight = value/mMaxValue;
					lp2.weight = 1.0f-lp.weight;
				}
				
				holder.rate_bar.setLayoutParams(lp);
				holder.rate_bar2.setLayoutParams(lp2);
				if(isBroker){
					// The name comes from names only when it lines up with the rows by size;
					// otherwise the formatted code is shown alone.
					if(names!=null && names.size()==data.size()){
						holder.name.setText(StockFormatter.formatCode(code)+" "+names.get(position));
					}else{
						holder.name.setText(StockFormatter.formatCode(code));
					}
				}else{
					if(names!=null && names.size()==data.size()){
						holder.name.setText(names.get(position));
					}else{
						holder.name.setText(StockFormatter.formatCode(code));
					}
					if(regions!=null && regions.size()==data.size())
						holder.from.setImageDrawable(regionMap.get(regions.get(position)));
					else
						holder.from.setVisibility(View.GONE);
				}
				String buyShares = hs.get("buyShares");
				String sellShares = hs.get("sellShares");
				int rate_buy;
				int rate_sell;
				double buy=0;
				double sell=0;
				double rate;
				LinearLayout.LayoutParams lp_buy = (LinearLayout.LayoutParams) holder.rate_buy.getLayoutParams();
				LinearLayout.LayoutParams lp_sell = (LinearLayout.LayoutParams) holder.rate_sell.getLayoutParams();
				switch(page){
				case 0:
					// The buy share is rounded to a whole percent and the sell share is what
					// remains of 100. For example, buy 300 and sell 100 give 75% and 25%, and buy
					// 0 with sell 0 gives 0% and 100%.
					if(buyShares!=null && !buyShares.equals("")){
						buy = Double.valueOf(buyShares);
						sell = Double.valueOf(sellShares);
						rate = 0;
						if(buy!=0 || sell!=0){
							rate = 100*buy/(buy+sell);
						}
						rate_buy = (int) (0.5 + rate);
						lp_buy.weight = rate_buy;
						holder.rate_buy.setLayoutParams(lp_buy);
						holder.rate_buy.setVisibility(View.VISIBLE);
						holder.rate_buy_value.setText(""+rate_buy+"%");
						holder.rate_buy_value.setVisibility(View.VISIBLE);
						rate_sell = 100-rate_buy;
						lp_sell.weight = rate_sell;
						holder.rate_sell.setLayoutParams(lp_sell);
						holder.rate_sell.setVisibility(View.VISIBLE);
						holder.rate_sell_value.setText(""+rate_sell+"%");
						holder.rate_sell_value.setVisibility(View.VISIBLE);
					}
					break;
				// The net buy page shows only a full buy bar with no percentages; the net sell
				// page below does the same with the sell bar.
				case 1:
					lp_buy.weight = 1;
					holder.rate_buy.setLayoutParams(lp_buy);
					holder.rate_buy.setVisibility(View.VISIBLE);
					holder.rate_sell.setVisibility(View.GONE);
					holder.rate_buy_value.setVisibility(View.GONE);
					holder.rate_sell_value.setVisibility(View.GONE);
					break;
				case 2:
					lp_sell.weight = 1;
					holder.rate_sell.setLayoutParams(lp_sell);
					holder.rate_sell.setVisibility(View.VISIBLE);
					holder.rate_buy.setVisibility(View.GONE);
					holder.rate_buy_value.setVisibility(View.GONE);
					holder.rate_sell_value.setVisibility(View.GONE);
					break;
				}
				// Both values are shown with a "$" prefix, and a missing key shows as "$null".
				holder.fundflow.setText("$"+hs.get("fund"));
				holder.avgprice.setText("$"+hs.get("average"));
			}
			return v;
		}
		
		/**
		 * Caches the child views of one row layout so getView only looks them up when it inflates
		 * a new row.
		 */
		class ViewHolder{
			private ImageView from;
			private TransTextView name;
			private View rate_buy;
			private View rate_sell;
			private TransTextView avgprice;
			private TransTextView fundflow;
			private TextView rate_buy_value;
			private TextView rate_sell_value;
			private LinearLayout rate_bar;
			private LinearLayout rate_bar2;
		}
		
	}
	
}
