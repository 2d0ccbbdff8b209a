/*
 * Shows two stock quotes side by side, each in its own panel of views held in a QuoteValuesStruct,
 * and keeps them live from a quote subscription. Incoming data goes to _refresh, which copies it
 * and runs MyRunnable on MQS.refreshExecutorService; that task matches each quote to slot 0 or 1
 * of the inherited codes list and formats the fields into a map with setReturnCodeData. Each map
 * is posted to mHandler as REFRESH_ZERO plus the slot, and _refreshUI hands it to setValue on the
 * UI thread. The subscription is sent on resume and on a code change through updateCodes,
 * initField and sendQuoteRequest, and removed on pause. Panel clicks change the code, open the
 * single-quote screen, add the code to a portfolio or watch list, or open a bid or ask order
 * ticket.
 */
package com.talrotia.android.quote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.adapter.AskBidAdapter1;
import com.talrotia.android.adapter.LastTransAdapter1;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.ticket.BidAskTicketForQuoteFM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteDualSSFrag extends RefreshContentFragment{
    /**
     * Message code that _refreshUI treats as a code change for the panel stored in tmp_select;
     * msg.obj must carry the new code as a String.
     */
    public static final int CHANGE_CODE= 2014;
    private View view;
	private LayoutInflater mInflater;
	private LinearLayout quote1, quote2;
	private QuoteValuesStruct[] mQVS;
	/**
	 * Panel whose code is being replaced, or -1 when no change is pending; updateCodes reads it to
	 * decide which slot of codes to keep.
	 */
	private int select;
	/**
	 * Panel picked by a search click, copied into select only when the CHANGE_CODE message
	 * arrives.
	 */
	private int tmp_select;
	
	/**
	 * Field ids sent with each subscription; setReturnCodeData and setValue read these same keys
	 * from the returned data.
	 */
	private String[] fid = {
			"2","3","4",
			"11","12","16","20","28","34","36","37",
			"38","39","40","41","42","43","49","52","53",
			"54","55","64","85","241"};
	
	/**
	 * Extra field whose value setValue parses to show or hide vcm_icon.
	 */
	private String[] fid_vcm = {"422"};
    /**
     * Passed through MQS.reformToRealFieldID in initField, so its final ids depend on the current
     * codes; the key "82S1" also names the last-trades list in the value map.
     */
    private String[] special = {"82S1"};
	
	/**
	 * Code for the first panel; initViews may replace it from MQS.searchCode or the search
	 * history.
	 */
	private String mCode1 = "1"; 
	/**
	 * Static, so the second panel's code is shared by every instance of this fragment and outlives
	 * a recreated view.
	 */
	private static String mCode2 = "5";
	
	/**
	 * The two message codes are REFRESH_ZERO plus the panel index, so panel 1 posts 10001, which
	 * is REFRESH_ONE.
	 */
	private final int REFRESH_ZERO = 10000;
	private final int REFRESH_ONE = 10001;
	/**
	 * Set true by setReturnCodeData when a panel's code resolves to a non-empty name; the
	 * stockbar, bid, ask and watch-list clicks act on the code only when the entry is true.
	 */
	private boolean[] isInvalidCodes;
	
	/**
	 * Portfolio popup built lazily on the first add click and reused after that; onCreateView
	 * resets it to null.
	 */
	public AddToPortfolioPop mAddWindow ;
	/**
	 * Background task that turns one batch of pushed data into one value map per panel and posts
	 * each map to the UI thread.
	 */
	private class MyRunnable implements Runnable{

		private List<DataStruct> dataStructList;

		/**
		 * Copies the list, so a later change to the caller's list does not affect a task that has
		 * not run yet.
		 */
		public void setDataStructList(List<DataStruct> dataStructList){
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		/**
		 * Builds map[i] and needRefresh[i] for each code, fills them from every QuoteStruct whose
		 * formatted code equals the formatted slot code, then posts only the slots that matched.
		 */
		public void run() {
			HashMap<String,Object>[] map = (HashMap<String,Object>[])new HashMap[codes.size()];
			boolean[] needRefresh = new boolean[codes.size()];
			int i;
			for(i=0;i<codes.size();i++){
				map[i]= new HashMap<String, Object>();
				needRefresh[i] = false;
			}
			for(DataStruct dataStruct : dataStructList){
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue qq = (QuoteQueue)dataStruct;
					if(qq.size()>0){
						List<QuoteStruct> list =  qq.getQueue();
						for(QuoteStruct qs:list){
							String returnCode = qs.getCode();
							for(i=0 ; i < codes.size() ; i++){
								// Formatting both sides makes the match ignore whatever
								// StockFormatter.formatCode normalises; if both panels hold the
								// same code, one quote fills both maps.
								if(StockFormatter.formatCode(returnCode).equals(StockFormatter.formatCode(codes.get(i)))){ 
									needRefresh[i] = true;
									Map<String, Object> fieldValueMap = qs.getFieldValueMap();
									// A match with a null or empty return code still marks the
									// slot for refresh but adds no values, so setValue redraws it
									// from earlier text only.
									if(returnCode == null || "".equals(returnCode)){
									}else {
										setReturnCodeData(i, map[i], fieldValueMap);
									}
								}
							}
						}
					}

				}
			}
			for(i = 0 ; i < codes.size() ; i++){
				if(needRefresh[i]){
					// msg.what is REFRESH_ZERO plus the slot, so slot 0 gives 10000 and slot 1
					// gives 10001, the two cases _refreshUI handles.
					Message msg = new Message();
					msg.obj = map[i];
					msg.what = REFRESH_ZERO + i;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// A new task for each call, so batches are formatted off the UI thread and never share one
		// list.
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what){
		// Clears both panels and subscribes again from scratch.
		case 201:
			clearAll(0);
			clearAll(1);
			sendSSAndHttpRequest();
			break;
		case REFRESH_ZERO:
			setValue(0, (HashMap<String, Object>) msg.obj);
			break;
		case REFRESH_ONE:
			setValue(1, (HashMap<String, Object>) msg.obj);
			break;
		// The old subscription is removed before sendSSAndHttpRequest rebuilds codes, so the
		// remove command still names the old pair; select must hold the changed panel when
		// updateCodes runs and is reset to -1 afterwards.
		case CHANGE_CODE:
			select = tmp_select;
			clearAll(select);
			if(select == 0){
				mCode1 = (String)msg.obj;
				MQS.searchCode = mCode1;
			}else{
				mCode2 = (String)msg.obj;
			}
			removeSSAndHttpRequest();
			sendSSAndHttpRequest();
			select = -1;
			
			break;
		default:
			break;
		}
		// Runs after every message, whatever its code.
		MQS.isRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both panels are emptied before subscribing, so no stale values show until fresh data
		// arrives.
		clearAll(0);
		clearAll(1);
		sendSSAndHttpRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unsubscribes with the current codes and fieldList, the same lists the last send used.
		removeSSAndHttpRequest();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view gets a fresh popup the next time add is clicked, instead of reusing one tied
		// to the old view.
		mAddWindow = null;
		mInflater = inflater;
		view = mInflater.inflate(R.layout.quote_dual_frag, null, false);
		initViews();
		return view;
	}

	/**
	 * Binds each panel's views into mQVS, picks the first code, and attaches all click listeners;
	 * the loop index is captured in index so each listener acts on its own panel.
	 */
	private void initViews() {
		quote1 = (LinearLayout)view.findViewById(R.id.quote1);
		quote2 = (LinearLayout)view.findViewById(R.id.quote2);
		bank_view = view.findViewById(R.id.bank_view);
		
		LinearLayout[] quotes = {quote1, quote2};
		
		// For A shares the first code comes from history: the newest entry, or the second newest
		// when the newest equals mCode2; a missing entry throws, and the catch keeps the default
		// "1".
		if(!MQS.isAShare)
			mCode1 = MQS.searchCode;
		else{
			try {
				String tmp = MQS.searchCodeHistory.get(0);
				if(StockFormatter.formatCode(tmp).equals(StockFormatter.formatCode(mCode2)))
					tmp = MQS.searchCodeHistory.get(1);
				if(!tmp.equals(""))
					mCode1 = tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		select = -1;
		mQVS = new QuoteValuesStruct[]{new QuoteValuesStruct(), new QuoteValuesStruct()};
		// Both flags start false, so the trade, stockbar and watch-list actions stay blocked until
		// a name arrives.
		isInvalidCodes = new boolean[2];
		
		
		for(int i=0; i<quotes.length; i++){
			LinearLayout layout = quotes[i];
			final int index = i;
			
			mQVS[i].stockbar = (RelativeLayout)layout.findViewById(R.id.stockbar);
			mQVS[i].search = (LinearLayout)layout.findViewById(R.id.search);
			ViewGroup.LayoutParams params = mQVS[i].search.getLayoutParams();
			// Scales the search box from its layout size, for example a width of 100 with
			// MQS.resize 1.5 becomes 150.
			params.width = (int)(params.width * MQS.resize);
			params.height = (int)(params.height * MQS.resize);
			mQVS[i].search.setLayoutParams(params);
			mQVS[i].code = (TransTextView)layout.findViewById(R.id.code);
			mQVS[i].name = (TransTextView)layout.findViewById(R.id.name);
			mQVS[i].vcm_icon = (TransTextView) layout.findViewById(R.id.vcm_icon);
			mQVS[i].add = (ImageView)layout.findViewById(R.id.dual_add2protfolio);
			
			// Portfolio type "1" uses the add-to-portfolio popup; any other type uses the
			// watch-list dialogs.
			if(SettingHandler.portfolioType.equals("1")){
				class addPortfolioListener implements View.OnClickListener{
					@Override
					public void onClick(View v) {
						// The same click hides the popup when it is showing and shows it for this
						// panel's code and name when it is not.
						if(mAddWindow!=null){
							if(mAddWindow.isShowing()){
								mAddWindow.dismiss();
							}else{
								mAddWindow.showAddWindow(codes.get(index),mQVS[index].nameStr,false);
							}
						}else{
							mAddWindow = new AddToPortfolioPop();
							mAddWindow.showAddWindow(codes.get(index), mQVS[index].nameStr,false);
						}
						
					}
					
				}
				mQVS[i].add.setOnClickListener(new addPortfolioListener());
			}else{
				class addWatchListListener implements View.OnClickListener{
					@Override
					public void onClick(View v) {
						// Acts only when both codes are set; the checks run in order: unresolved
						// code, code already in the watch list, list already holding 20 or more
						// codes, and only then a confirm dialog that adds the code.
						if(codes.size() == 2 ){
							AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
                            if(!isInvalidCodes[index]){
                            	builder.setTitle(null)
                            	.setMessage(MQS.overall_resources.getString(R.string.invalid_cannot_add))
                            	.setCancelable(false)
                            	.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            		public void onClick(DialogInterface dialog, int id) {}})
                            	;
                            	AlertDialog alert = builder.create();
                            	alert.show();
                            }else if(MQS.watchListCode.contains(codes.get(index))){
                            	builder.setTitle(null)
                            	.setMessage(MQS.overall_resources.getString(R.string.code_exist))
                            	.setCancelable(false)
                            	.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            		public void onClick(DialogInterface dialog, int id) {}})
                            	;
                            	AlertDialog alert = builder.create();
                            	alert.show();
                            }else if(MQS.watchListCode.size() >= 20){
                            	builder.setTitle(null)
                            	.setMessage(MQS.overall_resources.getString(R.string.max_code_reach))
                            	.setCancelable(false)
                            	.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            		public void onClick(DialogInterface dialog, int id) {}})
                            	;
                            	AlertDialog alert = builder.create();
                            	alert.show();
                            }else{
                            	builder.setTitle(MQS.overall_resources.getString(R.string.add))
                            	.setMessage(MQS.overall_resources.getString(R.string.add_confirm))
                            	.setCancelable(false)
                            	.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            		public void onClick(DialogInterface dialog, int id) {
                            			MQS.addWatchList(codes.get(index), false);
                            		}
                            		})
                            	.setNegativeButton(MQS.overall_resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            		public void onClick(DialogInterface dialog, int id) {}})
                            		;
                            	AlertDialog alert = builder.create();
                            	alert.show();
                            }
						}
					}
				}
				mQVS[i].add.setOnClickListener(new addWatchListListener());
			}

			
			mQVS[i].arrow_img = (ImageView)layout.findViewById(R.id.arrow_img);
			mQVS[i].nominal = (TransTextView)layout.findViewById(R.id.nominal);
			mQVS[i].change = (TransTextView)layout.findViewById(R.id.updown_num);
			mQVS[i].changer = (TransTextView)layout.findViewById(R.id.updown);
			
			mQVS[i].high = (TransTextView)layout.findViewById(R.id.high);
			mQVS[i].open = (TransTextView)layout.findViewById(R.id.open);
			mQVS[i].low = (TransTextView)layout.findViewById(R.id.low);
			mQVS[i].previousclose = (TransTextView)layout.findViewById(R.id.previousclose);
			mQVS[i].turnover = (TransTextView)layout.findViewById(R.id.turnover);
			mQVS[i].volume = (TransTextView)layout.findViewById(R.id.volume);
			mQVS[i].NoofTr = (TransTextView)layout.findViewById(R.id.NoofTr);
			mQVS[i].currency = (TransTextView)layout.findViewById(R.id.currency);
			
			mQVS[i].q52whigh = (TransTextView)layout.findViewById(R.id.q52whigh);
			mQVS[i].peratio_t = (TransTextView)layout.findViewById(R.id.peratio_t);
			mQVS[i].peratio = (TransTextView)layout.findViewById(R.id.peratio);
			
			mQVS[i].q52wlow = (TransTextView)layout.findViewById(R.id.q52wlow);
			mQVS[i].yield_t = (TransTextView)layout.findViewById(R.id.yield_t);
			mQVS[i].yield = (TransTextView)layout.findViewById(R.id.yield);
			
			mQVS[i].bid = (TransTextView)layout.findViewById(R.id.bid);
			mQVS[i].ask = (TransTextView)layout.findViewById(R.id.ask);
			
			mQVS[i].dual_bid = (LinearLayout)layout.findViewById(R.id.dual_bid_ll); 
			mQVS[i].dual_ask = (LinearLayout)layout.findViewById(R.id.dual_ask_ll);
			mQVS[i].askbidlist = (ListView)layout.findViewById(R.id.askbid_list);
			mQVS[i].lasttranslist = (ListView)layout.findViewById(R.id.lasttrans_list);
			
			// Text size in pixels for both list adapters, for example 14 with resize 1 and density
			// 2 gives 28.
			int textSize = (int) (14 * MQS.resize * MQS.density);
			mQVS[i].askbidadapter = new AskBidAdapter1(mInflater, textSize);
			mQVS[i].lastTransadapter = new LastTransAdapter1(mInflater, textSize);
			
			mQVS[i].askbidlist.setAdapter(mQVS[i].askbidadapter);
			mQVS[i].lasttranslist.setAdapter(mQVS[i].lastTransadapter);
			
			//change code
			mQVS[i].search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the panel so the CHANGE_CODE message knows which code to replace,
					// then asks the parent fragment to show the search popup.
					tmp_select= index;
					QuoteDualSSMainFM.instance.mHandler.sendEmptyMessage(QuoteDualSSMainFM.SHOWPOP);
				}
			});
			
			//sub quote
			mQVS[i].stockbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the single-quote screen for this panel's code, only once the code has
					// resolved to a name.
					if(isInvalidCodes[index]){
						MQS.searchCode = codes.get(index);
						MQS.switchFragment(MQS.overall_activity, R.id.main_content, new QuoteSSMainFM());
					}
				}
			});
			
			//new order for bid
			mQVS[i].dual_bid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(isInvalidCodes[index]){
						// Needs a resolved code, a non-empty MQS.searchCode and bid text; text
						// that does not parse as a double is only logged and no ticket opens.
						if(!MQS.searchCode.equals("") && !mQVS[index].bid.getText().equals("")){
							double bidPrice = 0.0d;
							try	{
								bidPrice = Double.parseDouble(mQVS[index].bid.getText().toString());
								Bundle bundle = new Bundle();
								bundle.putString("STOCK_CODE", mQVS[index].code.getText().toString());
								bundle.putString("BID_ASK", "B");
								bundle.putBoolean("SET_NOMINAL_PRICE", false);
								// Keys read by the order ticket: side "B" for a bid at the shown
								// bid price, with the stock code taken from the panel's code view.
								bundle.putString("ALLOW_ACTION", "C");
								bundle.putDouble("PRICE", bidPrice);
								bundle.putBoolean("FLOAT_WIN", true);
								bundle.putBoolean("RT_QUOTE", false);
								bundle.putString("ORDER_ACTION", "N");
								openNewOrderWindow(getView(), bundle, index);
							} catch (NumberFormatException e) {
								Log.e("Quote", "NumberFormatException, when click image_bid. _code="
									+  mQVS[index].code.getText().toString() + ", bid price =" + mQVS[index].bid.getText());
							}
						}
					}
				}
			});
			
			//new order for ask
			mQVS[i].dual_ask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(isInvalidCodes[index]){
						// Same checks as the bid click, but uses the ask text and side "A".
						if(!MQS.searchCode.equals("") && !mQVS[index].ask.getText().equals("")){
							double askPrice = 0.0d;
							try {
								askPrice = Double.parseDouble(mQVS[index].ask.getText().toString());
								Bundle bundle = new Bundle();
								bundle.putString("STOCK_CODE", mQVS[index].code.getText().toString());
								bundle.putString("BID_ASK", "A");
								bundle.putBoolean("SET_NOMINAL_PRICE", false);
								bundle.putString("ALLOW_ACTION", "C");
								bundle.putDouble("PRICE", askPrice);
								bundle.putBoolean("FLOAT_WIN", true);
								bundle.putBoolean("RT_QUOTE", false);
								bundle.putString("ORDER_ACTION", "N");
								openNewOrderWindow(getView(), bundle, index);
							} catch (NumberFormatException e) {
								Log.e("Quote", "NumberFormatException, when click image_ask. _code="
									+  mQVS[index].code.getText().toString() + ", ask price =" + mQVS[index].ask.getText());
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Empties every value view of one panel and both of its lists; labels, colours, codetype, the
	 * field ids and askMap are left as they are.
	 */
	private void clearAll(int index){
		QuoteValuesStruct qvs = mQVS[index];
		qvs.code.setText("");
		qvs.name.setText("");
		qvs.arrow_img.setVisibility(View.GONE);
		qvs.nominal.setText("");
		qvs.change.setText("");
		qvs.changer.setText("");
		
		qvs.high.setText("");
		qvs.open.setText("");
		qvs.low.setText("");
		qvs.previousclose.setText("");
		qvs.turnover.setText("");
		qvs.volume.setText("");
		qvs.NoofTr.setText("");
		qvs.currency.setText("");
		
		qvs.q52whigh.setText("");
		qvs.peratio.setText("");
		qvs.q52wlow.setText("");
		qvs.yield.setText("");
		
		qvs.bid.setText("");
		qvs.ask.setText("");
		
		qvs.askbidadapter.clear();
		qvs.lastTransadapter.clear();
	}
	
	/**
	 * Rebuilds fieldList on every send: the ids in fid, then fid_vcm, then the ids
	 * MQS.reformToRealFieldID derives from special for the current codes, which is why it runs
	 * after updateCodes.
	 */
	private void initField() {
		fieldList = new ArrayList<String>();
		for(String s: fid){
			fieldList.add(s);
		}
		for(String s: fid_vcm){
			fieldList.add(s);
		}
		ArrayList<String> tmp = new ArrayList<String>();
		for(String s: special)
			tmp.add(s);
		fieldList.addAll(MQS.reformToRealFieldID(tmp, false, codes));
	}
	
	/**
	 * Draws one panel from a formatted map; only keys present are written, so a field missing from
	 * an update keeps its previous text.
	 */
	private void setValue(final int i, HashMap<String,Object> valueMap){
		mQVS[i].code.setText(StockFormatter.formatCode(codes.get(i)));
		if( mQVS[i].nameStr != null ){
			mQVS[i].name.setText(mQVS[i].nameStr);
		}
		if(valueMap.containsKey("34")){
			mQVS[i].nominal.setText(valueMap.get("34").toString());
		}
		if(valueMap.containsKey("36")){
			mQVS[i].changer.setText(valueMap.get("36").toString());
		}
		// The change value sets the nominal colour, the arrow image and the arrow visibility from
		// the three entries ColorArrowUtil returns.
		if(valueMap.containsKey("40")){
			String str = valueMap.get("40").toString();
			mQVS[i].change.setText(str);
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, str);
			
			mQVS[i].nominal.setTextColor(array[0]);
			mQVS[i].arrow_img.setBackgroundResource(array[1]);
			mQVS[i].arrow_img.setVisibility(array[2]);
		}
		if(valueMap.containsKey("53")){
			mQVS[i].bid.setText(valueMap.get("53").toString());
		}
		if(valueMap.containsKey("52")){
			mQVS[i].ask.setText(valueMap.get("52").toString());
		}
		if(valueMap.containsKey("54")){
			mQVS[i].open.setText(valueMap.get("54").toString());
		}
		if(valueMap.containsKey("41")){
			mQVS[i].high.setText(valueMap.get("41").toString());
		}
		if(valueMap.containsKey("42")){
			mQVS[i].low.setText(valueMap.get("42").toString());
		}
		if(valueMap.containsKey("49")){
			mQVS[i].previousclose.setText(valueMap.get("49").toString());
		}
		if(valueMap.containsKey("37")){
			mQVS[i].turnover.setText(valueMap.get("37").toString());
		}
		if(valueMap.containsKey("38")){
			mQVS[i].volume.setText(valueMap.get("38").toString());
		}
		if(valueMap.containsKey("39")){
			mQVS[i].NoofTr.setText(valueMap.get("39").toString());
		}
		// Yield and P/E read the ids setReturnCodeData chose for this code type, not fixed keys.
		if(valueMap.containsKey(mQVS[i].yieldid)){
			mQVS[i].yield.setText(valueMap.get(mQVS[i].yieldid).toString());
		}
		if(valueMap.containsKey(mQVS[i].peratioid)){
			mQVS[i].peratio.setText(valueMap.get(mQVS[i].peratioid).toString());
		}
		if(valueMap.containsKey("85")){
			mQVS[i].currency.setText(valueMap.get("85").toString());
		}
		if(valueMap.containsKey("11")){
			mQVS[i].q52whigh.setText(valueMap.get("11").toString());
		}
		if(valueMap.containsKey("12")){
			mQVS[i].q52wlow.setText(valueMap.get("12").toString());
		}
		if(valueMap.containsKey("422")){
			// Uses the last '#' segment split on '|'; for example "a|b|c|d|e|f|1" gives seven
			// items ending in "1", so the icon shows, and any other count or last item hides it.
			String []dataList = valueMap.get("422").toString().split("#",-1);
			String []dataItem = dataList[dataList.length-1].split("\\|",-1);
			if(dataItem.length == 7 && dataItem[6].equals("1")){
				mQVS[i].vcm_icon.setVisibility(View.VISIBLE);
			} else {
				mQVS[i].vcm_icon.setVisibility(View.GONE);
			}
		}
		Resources res = MQS.overall_resources;
		String yieldname = res.getString(R.string.dual_yield);
		String perationame = res.getString(R.string.dual_peratio);
		// Code type 1 and 2 relabel the two rows for their own ids; type 0 or any other value
		// keeps the yield and P/E labels.
		switch(mQVS[i].codetype){
		case 0:
			break;
		case 1:
			yieldname = res.getString(R.string.dual_periv);
			perationame = res.getString(R.string.dual_exercseprice);
			break;
		case 2:
			yieldname = res.getString(R.string.dual_periv);
			perationame = res.getString(R.string.dual_callprice);
			break;
		}
		mQVS[i].yield_t.setText(yieldname);
		mQVS[i].peratio_t.setText(perationame);
		
		
		// Reads the texts already on screen, so a high set by an earlier update still compares
		// against a new 52-week high; when the check passes, arrowColor "0" uses the up colour,
		// and otherwise the down colour.
		if(!mQVS[i].q52whigh.getText().toString().equals("") && !mQVS[i].high.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockHigh(mQVS[i].high.getText().toString(),mQVS[i].q52whigh.getText().toString())){
				int i1 = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.up) : res.getColor(R.color.down);
				mQVS[i].high.setTextColor(i1);
			}else{
				mQVS[i].high.setTextColor(Color.BLACK);
			}
		}
		
		// Same test for the low against the 52-week low, with the colours swapped so the two
		// settings mirror each other.
		if(!mQVS[i].q52wlow.getText().toString().equals("") && !mQVS[i].low.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockLow(mQVS[i].low.getText().toString(),mQVS[i].q52wlow.getText().toString())){
				int i1 = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.down) : res.getColor(R.color.up);
				mQVS[i].low.setTextColor(i1);
			}else{
				mQVS[i].low.setTextColor(Color.BLACK);
			}
		}
		// The "241" entry is only a signal; the levels themselves live in this panel's askMap,
		// filled by setReturnCodeData.
		if(valueMap.containsKey("241")){
			mQVS[i].askbidadapter.setMap(mQVS[i].askMap);
		}
		if(valueMap.containsKey("82S1")){
			mQVS[i].lastTransadapter.setList((List<TransStruct>)valueMap.get("82S1"));
		}
	}
	
	/**
	 * Formats one quote's raw fields into valueMap as strings (or a list for "82S1") and updates
	 * this panel's name, code type, yield and P/E ids and bid-ask levels; it runs on the executor
	 * thread.
	 */
	private void setReturnCodeData(final int i, HashMap<String, Object> valueMap, Map<String, Object> fieldValueMap) {
		// The name is rebuilt only when all three name fields arrive; an empty result marks the
		// code unresolved, a non-empty one marks it resolved and adds the code to history once.
		if(fieldValueMap.containsKey("2") && fieldValueMap.containsKey("3") && fieldValueMap.containsKey("4")){
			String name = MQS.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"));
			if(name.equals("")){
				isInvalidCodes[i] = false;
			}else{
				isInvalidCodes[i] = true;
				if(!MQS.searchCodeHistory.contains(codes.get(i)))
					MQS.addHistory(codes.get(i));
			}
			mQVS[i].nameStr = name;
		}
		if (fieldValueMap.containsKey("11")){
			valueMap.put("11", fieldValueMap.get("11") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("11").toString()));
		}
		if (fieldValueMap.containsKey("12")){
			valueMap.put("12", fieldValueMap.get("12") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("12").toString()));
		}
		// A null type field resets to 0; with no type field the earlier codetype stays and chooses
		// the ids below.
		if (fieldValueMap.containsKey("16")){
			CodeTypeFormatter cf = new CodeTypeFormatter();
			mQVS[i].codetype = (fieldValueMap.get("16") == null ? 0 : cf.formatData((String) fieldValueMap.get("16")));
		}
		// Type 1 reads yield from "20" and P/E from "64", type 2 from "20" and "28", and any other
		// type from "55" and "43", the same defaults QuoteValuesStruct starts with.
		switch(mQVS[i].codetype){
		case 1: mQVS[i].yieldid = "20"; mQVS[i].peratioid = "64"; break;
		case 2: mQVS[i].yieldid = "20"; mQVS[i].peratioid = "28"; break;
		default: mQVS[i].yieldid = "55"; mQVS[i].peratioid = "43"; break;
		}
		if (fieldValueMap.containsKey(mQVS[i].yieldid)){
			String yieldid = mQVS[i].yieldid;
			// Type 0 shows a rounded percentage; other types use the large-number format with
			// arguments 3, true and 1000.
			if (mQVS[i].codetype == 0){
				valueMap.put(yieldid, (fieldValueMap.get(yieldid) == null ? "" : StockFormatter.formatRoundNumber3DB((fieldValueMap.get(yieldid).toString())) + "%"));
			} else {
				String s = StringUtil.bigNumVolumeFormatEx4Double(
						(Double) fieldValueMap.get(yieldid), 3, true, 1000);
				valueMap.put(yieldid, (fieldValueMap.get(yieldid) == null ? ""
						: s));
			}
		}
		if (fieldValueMap.containsKey(mQVS[i].peratioid)){
			String peratioid = mQVS[i].peratioid;
			if (mQVS[i].codetype == 0){
				valueMap.put(peratioid,  (fieldValueMap.get(peratioid) == null ? "" : StockFormatter.formatRoundNumber3DB((fieldValueMap.get(peratioid).toString()))));
			} else {
				String s = StringUtil.bigNumVolumeFormatEx4Double(
						(Double) fieldValueMap.get(peratioid), 3, true, 1000);
				valueMap.put(peratioid, (fieldValueMap.get(peratioid) == null ? ""
						: s));
			}
		}
		if(fieldValueMap.containsKey("34")){
			valueMap.put("34", fieldValueMap.get("34")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
		}
		if (fieldValueMap.containsKey("36")){		
			// A positive value gets a plus sign and the result is wrapped as a percentage, for
			// example 1.5 becomes "(+" then its rounded text then "%)"; zero and negative values
			// get no added sign.
			valueMap.put("36", fieldValueMap.get("36") == null ?"" : "("+(((Double)fieldValueMap.get("36")).doubleValue() > 0 ? "+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString())) +"%)");
		}
		if (fieldValueMap.containsKey("37")){
			valueMap.put("37", fieldValueMap.get("37") == null?"":StringUtil.bigNumVolumeFormatEx1((Long)fieldValueMap.get("37")));
		}
		if (fieldValueMap.containsKey("38")){
			valueMap.put("38", fieldValueMap.get("38") == null?"":StringUtil.bigNumVolumeFormatEx1((Long)fieldValueMap.get("38")));
		}
		if (fieldValueMap.containsKey("39")){
			valueMap.put("39", fieldValueMap.get("39") == null?"":String.valueOf(fieldValueMap.get("39")));
		}
		if (fieldValueMap.containsKey("40")){
			// Same plus-sign rule as above but with no brackets or percent sign.
			valueMap.put("40", fieldValueMap.get("40") == null ? "" : ((Double)fieldValueMap.get("40")).doubleValue() > 0 ? "+"+StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()));
		}
		if (fieldValueMap.containsKey("41")){
			valueMap.put("41", fieldValueMap.get("41") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("41").toString()));
		}
		if (fieldValueMap.containsKey("42")){
			valueMap.put("42", fieldValueMap.get("42") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("42").toString()));
		}
		if (fieldValueMap.containsKey("49")){
			valueMap.put("49", fieldValueMap.get("49") == null?"":StockFormatter.formatRoundNumber3DB(fieldValueMap.get("49").toString()));
		}
		if (fieldValueMap.containsKey("52")){
			valueMap.put("52", fieldValueMap.get("52")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52"))));
		}
		if (fieldValueMap.containsKey("53")){
			valueMap.put("53",fieldValueMap.get("53")==null?"":StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53"))));
		}
		if (fieldValueMap.containsKey("54")){
			valueMap.put("54", fieldValueMap.get("54") == null?"":StockFormatter.formatRoundNumber3DB(fieldValueMap.get("54").toString()));
		}
		
		// Only a TransQueueStruct is read; any other object under this key is ignored and the list
		// on screen is kept.
		if(fieldValueMap.containsKey("82S1") && fieldValueMap.get("82S1")!=null && fieldValueMap.get("82S1") instanceof TransQueueStruct) {
			TransQueueStruct transQueueStruct = (TransQueueStruct) fieldValueMap.get("82S1");
			if(transQueueStruct != null && transQueueStruct.getTransQueueStruct() != null) {
				List<TransStruct> recordsList = new ArrayList<TransStruct>();
				Vector<TransStruct> list = transQueueStruct.getTransQueueStruct();
				if(list != null) {
					// newest five transactions, newest first
					int j = 0;
					// For example with 8 records this takes indices 7, 6, 5, 4 and 3; with fewer
					// than five it takes them all.
					for (int  k = list.size()-1; k >= 0; k--) {
						recordsList.add(list.get(k));
						if (++j == 5) {
							break;
						}
					}
					valueMap.put("82S1", recordsList);
				}
			}
		}
		
		if(fieldValueMap.containsKey("85")){
			// Keeps the first three characters, for example "HKD123" becomes "HKD", and any value
			// shorter than three becomes empty.
			valueMap.put("85", fieldValueMap.get("85")==null?"":((String)fieldValueMap.get("85")).length() >= 3 ? ((String)fieldValueMap.get("85")).substring(0,3) : "");
		}
		
		if(fieldValueMap.containsKey("241")&&fieldValueMap.get("241")!=null&&fieldValueMap.get("241") instanceof BidAskSummaryMap){
			BidAskSummaryMap bidMap = (BidAskSummaryMap)fieldValueMap.get("241");
			// Copies levels 0 to 9 into the panel's askMap, using an empty struct where a level's
			// struct is null; levels missing from this update keep their earlier entries.
			for(int j=0;j<10;j++){
				if(bidMap.containKey(j)){
					mQVS[i].askMap.put(j,bidMap.getStruct(Integer.valueOf(j))==null?new BidAskSummaryStruct():bidMap.getStruct(Integer.valueOf(j)));
				}
			}
			valueMap.put("241", "");
		}
		if(fieldValueMap.containsKey("422")&&fieldValueMap.get("422")!=null){
			FieldInfoList temp = (FieldInfoList)fieldValueMap.get("422");
			LogUtil.d("DEMO1", "422 : " + temp.size() + "; " + temp.getList().get(0).getValue() );
			// Only the first entry's value is stored; setValue then splits it on '#' and '|'.
			valueMap.put("422",temp.getList().get(0).getValue());
		}
	}
	
	/**
	 * Per-panel holder: view references bound once in initViews, plus state that lasts across
	 * updates such as the name, code type, chosen field ids and bid-ask levels.
	 */
	class QuoteValuesStruct{
		LinearLayout search;
		
		RelativeLayout stockbar;
		TransTextView code, name;
		TransTextView vcm_icon;
		LinearLayout dual_bid;
		LinearLayout dual_ask;
		TransTextView bid, ask;
		ImageView add, arrow_img;
		TransTextView nominal, change, changer;
		TransTextView open,high,low,previousclose,turnover,volume,NoofTr,currency;
		TransTextView q52whigh,peratio_t,peratio,q52wlow,yield_t,yield;
		ListView askbidlist,lasttranslist;
		
		AskBidAdapter1 askbidadapter;
		LastTransAdapter1 lastTransadapter;
		String nameStr = "";
		int codetype = 0;
		/**
		 * Defaults match code type 0, so yield and P/E read "55" and "43" until a type field says
		 * otherwise.
		 */
		String peratioid = "43";
		String yieldid = "55";
		Map<Integer,BidAskSummaryStruct> askMap = new HashMap<Integer,BidAskSummaryStruct>();
		
	}
	
	/**
	 * Sets codes to exactly two entries; with no change pending it uses mCode1 and mCode2,
	 * otherwise it replaces only the selected slot, for example select 1 keeps codes.get(0) and
	 * puts mCode2 second; a select other than 0 or 1 leaves codes as it is.
	 */
	private void updateCodes(){
		String[] temp_codes = null;
		
		// A pending change reads codes.get of the other slot, so codes must already hold two
		// entries.
		if(select != -1){
			switch(select){
			case 0: temp_codes = new String[]{mCode1, codes.get(1)}; break;
			case 1: temp_codes = new String[]{codes.get(0), mCode2}; break;
			}
		}else{
			temp_codes = new String[]{mCode1, mCode2};
		}
		
		
		if(temp_codes != null){
			codes.clear();
			codes.add(temp_codes[0]);
			codes.add(temp_codes[1]);
		}
	}
	
	//send SS to TCP, request to HTTP
	public void sendSSAndHttpRequest() {
		//initialize codes
		updateCodes();
		
		//initialize fields
		initField();		
		
		// Update type "1" sends the subscription with mode "2"; any other setting sends mode "1".
		if(SettingHandler.updateType.equals("1")){
			sendQuoteRequest(codes, fieldList, "2");
		}else{
			sendQuoteRequest(codes, fieldList, "1");
		}
	}
	
	/**
	 * Sends the remove command only when both lists are non-empty and the TCP controller and its
	 * sender exist, so it does nothing before the first send.
	 */
	private void removeSSAndHttpRequest(){
		if(codes!= null && codes.size()> 0 && fieldList!= null && fieldList.size()> 0 && TCPCommunicate.tcpConnectController!= null && TCPCommunicate.tcpConnectController.getTCPSender() != null)
			TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldList);
	}
	
	View bank_view;
	BidAskTicketForQuoteFM ticket;
	/**
	 * For the second panel, hides the first panel behind bank_view with animations before showing
	 * the ticket; one ticket is reused until it is dismissed.
	 */
	public void openNewOrderWindow(View paramView, Bundle bundle,int idx) {
		if(idx>0){
			bank_view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
			bank_view.setVisibility(View.INVISIBLE);
	
			quote1.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_out));
			quote1.setVisibility(View.GONE);
	
		}
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		
		if (ticket == null){
			ticket =  new BidAskTicketForQuoteFM(this);
		}
		ticket.showPopupWindow(intent, getActivity());
		
			// The dismiss listener puts the first panel back only when bank_view is not GONE,
			// resets the main fragment to the dual-quote screen, and drops the ticket so the next
			// order builds a new one.
			if (ticket.popupWindow != null){
				ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(bank_view.getVisibility() != View.GONE){
							bank_view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
							bank_view.setVisibility(View.GONE);
					
							quote1.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_in));
							quote1.setVisibility(View.VISIBLE);
					
						}
						MQS.currentMainFragment = QuoteDualSSMainFM.instance;
						ticket = null;
					}
				});
			}
	

	}

	@Override
	public void onShowPopupBar(){
		if(ticket != null){
			ticket.dismissPopupWindow();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onShowPopupBar();
	}

}
