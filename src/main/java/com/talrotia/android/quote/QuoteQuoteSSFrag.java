/*
 * Shows a live quote panel for the single stock code held in MQS.searchCode: it subscribes to a
 * list of numeric field ids plus an intraday chart, formats each pushed update into display
 * strings on a background executor, and applies them to the views on the handler thread. Updates
 * flow from _refresh into MyRunnable on MQS.refreshExecutorService, through setReturnCodeData into
 * a key-to-text map, then as a REFRESH message to _refreshUI, setValue and setValueForHK. The
 * worker thread also sets codetype and the row field ids, which the UI pass then reads to pick
 * labels and values. Logged-in trade users also get a holding row from the trade API and can open
 * a bid or ask order ticket from the price icons. Subscribing needs the views bound first, so
 * requests wait for isPrepared, which onCreateView sets at its end.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.chart.ChartCommand;
import com.talrotia.android.chart.ChartModel;
import com.talrotia.aoschart.SmallChartForMinute;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.portfolio.ClientPortfolioFM;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * codes, fieldList, mHandler, isVisible and isPrepared are not declared here, so they come from
 * RefreshContentFragment; this class fills and reads them.
 */
public class QuoteQuoteSSFrag extends RefreshContentFragment implements View.OnClickListener{
	private TransTextView nominal,updown,updown_num,open,high,low,previousclose,bid,ask,high_tv,low_tv,
	q52whigh,q52wlow,spread,turnover,volume;
	private TransTextView boardlot,peratio,NoofTr,yield,currency,shortsell,marketcap;
	private TransTextView yield_t,peratio_t,shortsell_t,marketcap_t;
	private TransTextView 	vcmcas_refprice, 	vcmcas_uplow ,cas_direction,cas_balance_qty;
	private LinearLayout vcmcas_price_ll,cas_signal_11;
	private Animation ani;
	private ImageView image_bid,image_ask,rotate,arrow_img,enlarge;
	private Resources res;
	private LinearLayout display_ll, tr_holding ,tr_dtdc;
	private TransTextView	stock_code ,	stock_onHand ,dtdc_stock_code,dtdc_stock_onHand;
	private View view,view1;
	/**
	 * Base field ids sent with every subscription; each id is also the key setValue looks up in
	 * the formatted map, for example "34" fills nominal and "49" fills previousclose.
	 */
	private String[] fid = new String[] { "34", "36", "40", "53", "52", "54", "41", "42", "49" };
	/**
	 * Second batch of ids. Several of them ("64", "28", "68", "67", "55", "43", "78", "18" and
	 * others) are only read for certain code types, so all of them are requested and
	 * setReturnCodeData picks the ones that match the current codetype.
	 */
	private String[] fid_hk = { "37", "38", "39","84", "86", "16", "57", "56", "64", "20", "80", "28", "68",
			"67","55", "43", "78", "18", "85", "11", "12","9","10"};
	/**
	 * Appended to the request only when ConnectionTool.isVCM is set.
	 */
	private String[] fid_vcm = { "422" };
	/**
	 * Appended to the request only when ConnectionTool.isCAS is set.
	 */
	private String[] fid_cas = { "424", "425", "426", "427", "428" };
	
	private TransTextView mkvalue, onHand;
	
	private ChartModel chartModel;
	private View chartView;
	/**
	 * One drawable per fragment instance: it is the chart view's background and also receives the
	 * previous close from setReturnCodeData.
	 */
	private SmallChartForMinute chartForMinute = new SmallChartForMinute();
	private TradingTimeInfo timeInfo;
	/**
	 * 0 unless field "16" has arrived; it is written on the worker thread and read by
	 * setValueForHK on the handler thread to choose row labels.
	 */
	private int codetype;
	/**
	 * The what codes handled by _refreshUI.
	 */
	private final int REFRESH = 1000,REMOVEREQUEST = 1001;
	private ClientPortfolioStruct clientPortfolioStruct;
	/**
	 * Field id currently feeding each of the four rows whose meaning changes with codetype;
	 * assigned in setReturnCodeData and used as map keys in setValueForHK.
	 */
	String yieldid,peratioid,shortsellid,marketcapid;
	/**
	 * Row labels loaded from resources in setValueForHK for the current codetype.
	 */
	String yieldname,perationame,shortsellname,marketcapname;
	QuoteChartTool quoteChartTool;
	BidAskTicketForQuoteFM ticket ;
	/**
	 * Exchange sent with every holding request.
	 */
	String exchangeCode = "HKEX";
	@Override
	public void _refresh(List<DataStruct> dataStructList){
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH:
			setValue((HashMap<String, Object>) msg.obj);
			break;
		case 201:
			clearAll();
			sendSSAndHttpRequest();
			if(MQS.isLoginOn){
				sendAPIPortfolioHolding();
			}
			break;
		case REMOVEREQUEST:
			removeSSRequest();
			break;
		default:
			break;
		}
		MQS.isRefresh = false;
	}
	
	/**
	 * Worker that turns one batch of pushed structures into a single map of display strings and
	 * posts it to mHandler.
	 */
	private class MyRunnable implements Runnable {
		private List<DataStruct> dataStructList;

		public void setDataStructList(List<DataStruct> dataStructList) {
			// Copies the list so that changes the caller makes later do not affect this worker's
			// loop.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			// Collects results for the whole batch; if several updates carry the same key, the
			// later one overwrites the earlier, so the newest value is shown.
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (DataStruct dataStruct : this.dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						// When the base class's codeFieldMapping is empty, the chart's code and
						// interval are passed to MQS.reformToRealFieldID before this queue's
						// quotes are read.
						if (chartModel!=null&&RefreshContentFragment.codeFieldMapping.isEmpty()) {
							ArrayList<String> reformCodes = new ArrayList<String>(1);
							ArrayList<String> reformFields = new ArrayList<String>(1);
							reformCodes.add(chartModel.getCode());
							reformFields.add(chartModel.getInterval());
							MQS.reformToRealFieldID(reformFields, false, reformCodes);
						}
						for (QuoteStruct qs : list) {
							String returnCode = qs.getCode();
							// Keeps only updates for the code on screen. Both sides go through
							// StockFormatter.formatCode first, so the check is made on the
							// formatted forms.
							if((StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode)))){
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								if(returnCode != null && !"".equals(returnCode)){
									setReturnCodeData(returnCode,map, fieldValueMap);
								}
								// Chart data is taken only when the code exactly equals the chart
								// model's code and the update carries the "I5" key that
								// sendChartData set as the interval.
								if (returnCode != null && chartModel!=null&&returnCode.equals(chartModel.getCode()) && fieldValueMap.containsKey("I5")) {
									try{
										if(fieldValueMap.get(chartModel.getInterval()) != null){
											// The null check and the choice between applying and
											// buffering run as one step under the model's monitor:
											// before chart history exists, updates queue in
											// ssDataBeforHistory; once it exists, quoteChartTool
											// applies them directly.
											synchronized (chartModel) {
												if(chartModel.getChartData()!=null){
													quoteChartTool.updateDataForChart(returnCode, fieldValueMap, chartModel, timeInfo, false);
												}else{
													chartModel.ssDataBeforHistory.add(fieldValueMap);
												}
											}
										}
									}catch(Exception e){e.printStackTrace();}
								}
							}
						}
					}
				}
			}

			// Sent even when the map is empty; setValueForHK still runs, relabelling rows and
			// recolouring high and low from the texts already shown.
			Message msg = new Message();
			msg.obj = map;
			msg.what = REFRESH;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			MQS.executorService.submit(new Runnable() {
				@Override
				public void run() {
					while(!isPrepared)try {Thread.currentThread().sleep(100);} catch (Exception e) {e.printStackTrace();}
					sendSSAndHttpRequest();
				}
			});
		} else {
			isVisible = false;
			removeSSRequest();
			onShowPopupBar();
		}
	}
	
	/**
	 * Builds a new ChartModel for every request, so anything buffered for the previous model is
	 * dropped. Chart data and previous close are cleared so the old stock's line is not drawn
	 * while the new data loads. commandType is "1" or "2", as chosen in sendSSAndHttpRequest.
	 */
	private void sendChartData(String commandType){
		chartModel = new ChartModel();
		chartModel.setCode(MQS.searchCode);
		chartModel.setInterval("I5");
		timeInfo = ChartDataFormatter.getTimeInfo(MQS.searchCode);
		quoteChartTool.setTimeInfo(timeInfo);
		chartForMinute.setChartData(null);
		chartForMinute.setPrevClose(null);
		quoteChartTool.subscribeDataForMinute(chartModel, commandType);
	}
	
	/**
	 * Unsubscribes the quote fields and the chart feed; before the first sendChartData, chartModel
	 * is null and only the quote part runs.
	 */
	private void removeSSRequest(){
		removeQuoteRequest(codes,fieldList);
		if(chartModel!=null){
			ChartCommand.unsubscribeSSData(chartModel.getCode(), chartModel.getInterval());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isVisible)removeSSRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_quote_main, null, false);
		view1 = inflater.inflate(R.layout.quote_for_hk_dl, null, false);
		initViews();
		display_ll.addView(view1,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		isPrepared = true;
		if(MQS.isLoginOn){
			sendAPIPortfolioHolding();
		}
		return view;
	}
	
	/**
	 * Rebuilds the list on each request, in this order: base ids, second batch, CAS ids, VCM ids.
	 * A change to isCAS or isVCM therefore takes effect at the next subscription.
	 */
	private void initField() {
		fieldList = new ArrayList<String>();
		for(String id:fid){
			fieldList.add(id);
		}
		for(String id:fid_hk){
			fieldList.add(id);
		}
		LogUtil.d("DEMO", ConnectionTool.isCAS + "; VCM = " + ConnectionTool.isVCM);
		if(ConnectionTool.isCAS){
			for(String id: fid_cas){
				fieldList.add(id);
			}
		}
		if(ConnectionTool.isVCM){
			for(String id:fid_vcm){
				fieldList.add(id);
			}
		}
		
	}

	/**
	 * Binds the detail rows from the separately inflated layout. The holding row and the VCM/CAS
	 * rows start hidden and are shown later by setHolding and setValueForHK.
	 */
	private void initViewsForHK(View view) {
		NoofTr = (TransTextView) view.findViewById(R.id.NoofTr);
		boardlot = (TransTextView) view.findViewById(R.id.boardlot);
		peratio= (TransTextView) view.findViewById(R.id.peratio);
		q52whigh=(TransTextView)view.findViewById(R.id.q52whigh);
		q52wlow=(TransTextView)view.findViewById(R.id.q52wlow);
		spread=(TransTextView)view.findViewById(R.id.spread);
		turnover=(TransTextView)view.findViewById(R.id.turnover);
		volume=(TransTextView)view.findViewById(R.id.volume);
		yield=(TransTextView)view.findViewById(R.id.yield);
		currency=(TransTextView)view.findViewById(R.id.currency);
		shortsell=(TransTextView)view.findViewById(R.id.shortsell);
		marketcap=(TransTextView)view.findViewById(R.id.marketcap);
		yield_t=(TransTextView)view.findViewById(R.id.yield_t);
		peratio_t=(TransTextView)view.findViewById(R.id.peratio_t);
		shortsell_t=(TransTextView)view.findViewById(R.id.shortsell_t);
		marketcap_t=(TransTextView)view.findViewById(R.id.marketcap_t);
		
		tr_holding = (LinearLayout)	view.findViewById(R.id.tr_holding);
		onHand = (TransTextView) view.findViewById(R.id.onHand);
		mkvalue = (TransTextView) view.findViewById(R.id.marketvolume);
		tr_holding.setVisibility(View.GONE);
		tr_dtdc = (LinearLayout) view.findViewById(R.id.tr_dtdc);
		stock_code	= (TransTextView)view.findViewById(R.id.stock_code);
		stock_onHand	= (TransTextView)view.findViewById(R.id.stock_onHand);
		dtdc_stock_code	= (TransTextView)view.findViewById(R.id.dtdc_stock_code);
		dtdc_stock_onHand	= (TransTextView)view.findViewById(R.id.dtdc_stock_onHand);
		vcmcas_price_ll = (LinearLayout) view.findViewById(R.id.tr_vcmcas_price);
		cas_signal_11 =  (LinearLayout) view.findViewById(R.id.tr_cas_signal);
		vcmcas_price_ll.setVisibility(View.GONE);
		cas_signal_11.setVisibility(View.GONE);
		vcmcas_refprice = (TransTextView) view.findViewById(R.id.vcmcas_refprice);
		vcmcas_uplow = (TransTextView) view.findViewById(R.id.vcmcas_refuplowlimit);
		cas_direction = (TransTextView) view.findViewById(R.id.cas_direction);
		cas_balance_qty = (TransTextView) view.findViewById(R.id.cas_balance_qty);
	}

	/**
	 * Binds the top price views, then the detail views, and wires the chart and the bid/ask icons.
	 */
	private void initViews() {
		enlarge =(ImageView) view.findViewById(R.id.enlargeImage);
		display_ll = (LinearLayout)view.findViewById(R.id.display_ll);
		arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
		image_bid=(ImageView)view.findViewById(R.id.image_bid);
		image_ask=(ImageView)view.findViewById(R.id.image_ask);
		nominal=(TransTextView)view.findViewById(R.id.nominal);
		updown=(TransTextView)view.findViewById(R.id.updown);
		updown_num=(TransTextView)view.findViewById(R.id.updown_num);
		open=(TransTextView)view.findViewById(R.id.open);
		ask=(TransTextView)view.findViewById(R.id.ask);
		bid=(TransTextView)view.findViewById(R.id.bid);
		high=(TransTextView)view.findViewById(R.id.high);
		low=(TransTextView)view.findViewById(R.id.low);
		high_tv = (TransTextView)view.findViewById(R.id.high_tv);
		low_tv = (TransTextView)view.findViewById(R.id.low_tv);
		previousclose=(TransTextView)view.findViewById(R.id.previousclose);
		initViewsForHK(view1);
		rotate =(ImageView)view.findViewById(R.id.rotate);
		// The listener shows the rotate image (alpha 200) while the animation runs and hides it
		// (alpha 0) when it ends.
		ani =  AnimationUtils.loadAnimation(MQS.overall_activity, R.anim.my_rotate_action);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				rotate.setAlpha(200);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				rotate.setAlpha(0);
			}
		});
		chartView = view.findViewById(R.id.fiveminutechart_main);
		// The chart is drawn by a drawable set as the view's background, and the view is given a
		// software layer.
		chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// QuoteChartTool draws into chartForMinute and targets chartView; the next line makes that
		// same drawable the view's background.
		quoteChartTool = new QuoteChartTool(chartView,chartForMinute);
		chartView.setBackgroundDrawable(chartForMinute);
	
		image_ask.setOnClickListener(this);
		image_bid.setOnClickListener(this);
		// Applies only when logged in and the parent's selectIndex is 0. Chart mode "1" makes the
		// chart and the enlarge icon open ChartActivity; any other mode plays the rotate animation
		// instead. Outside this condition neither is set up.
		if(MQS.isLoginOn&&QuoteSSMainFM.instance.selectIndex == 0){
			if(SettingHandler.chartMode.equals("1")){
				rotate.setVisibility(View.GONE);
				Toast.makeText(MQS.overall_context, R.string.jump_to_chart,Toast.LENGTH_SHORT).show();
				chartView.setOnClickListener(this);
				enlarge.setVisibility(View.VISIBLE);
				enlarge.setOnClickListener(this);
			}else{
				chartView.setOnClickListener(null);
				enlarge.setVisibility(View.GONE);
				rotate.setVisibility(View.VISIBLE);
				rotate.startAnimation(ani);
			}
		}
	}
	
	/**
	 * Blanks every value view before a resubscribe. vcmcas_uplow gets "-", the same placeholder
	 * setValueForHK writes when VCM ends.
	 */
	private void clearAll(){
		TransTextView[] fvalue=new TransTextView[]{nominal, updown, updown_num, open,previousclose, ask, bid, high,
		        low,peratio,NoofTr,boardlot,q52whigh,q52wlow,spread,turnover,volume,yield,currency,shortsell,
		        marketcap,vcmcas_refprice,vcmcas_uplow,cas_direction,cas_balance_qty};
		for (TransTextView view : fvalue) {
			view.setText("");
		}
		vcmcas_uplow.setText("-");
		arrow_img.setVisibility(View.GONE);
	}
	
	/**
	 * Runs after the top prices have been set, so the high/low colouring below compares texts
	 * already on screen.
	 */
	private void setValueForHK(HashMap<String, Object> valueMap){
		if(valueMap.containsKey("37"))turnover.setText(valueMap.get("37").toString());
		if(valueMap.containsKey("38"))volume.setText(valueMap.get("38").toString());
		if(valueMap.containsKey("39"))NoofTr.setText(valueMap.get("39").toString());
		if(valueMap.containsKey("84"))boardlot.setText(valueMap.get("84").toString());
		if(valueMap.containsKey("86"))spread.setText(valueMap.get("86").toString());
		// These four ids are null until the first update has been formatted; a lookup with null
		// then finds nothing and the rows keep their text.
		if(valueMap.containsKey(yieldid))yield.setText(valueMap.get(yieldid).toString());
		if(valueMap.containsKey(peratioid))peratio.setText(valueMap.get(peratioid).toString());
		if(valueMap.containsKey(shortsellid))shortsell.setText(valueMap.get(shortsellid).toString());
		if(valueMap.containsKey(marketcapid)) marketcap.setText(valueMap.get(marketcapid).toString());
		if(valueMap.containsKey("85"))currency.setText(valueMap.get("85").toString());
		if(valueMap.containsKey("11"))q52whigh.setText(valueMap.get("11").toString());
		if(valueMap.containsKey("12"))q52wlow.setText(valueMap.get("12").toString());
		if(ConnectionTool.isCAS){
			if(valueMap.containsKey("424"))vcmcas_refprice.setText(valueMap.get("424").toString());
			if(valueMap.containsKey("425") && valueMap.containsKey("426")){
				// Joined as "426" then "425": for 426 = "X" and 425 = "Y" the row shows "X-Y".
				vcmcas_uplow.setText(valueMap.get("426").toString() + "-" + valueMap.get("425").toString());
			}
			if(valueMap.containsKey("427"))cas_direction.setText(valueMap.get("427").toString());
			// An empty balance clears the text; otherwise the value is wrapped in parentheses, so
			// "X" shows as "(X)".
			if(valueMap.containsKey("428")){
				if(valueMap.get("428").toString().length() !=0)
					cas_balance_qty.setText("(" + valueMap.get("428").toString() + ")");
				else
					cas_balance_qty.setText("");
			}
		}
		
		// split with limit -1 keeps trailing empties, so a value ending in "#" yields an empty
		// last record, which splits into one item and matches neither branch. A record must have
		// exactly 7 "|"-separated items. Item 6 "1" shows item 3 as the reference price and items
		// 4 and 5 as limits; "0" clears them only when CAS is off, because CAS writes to the same
		// views.
		if(valueMap.containsKey("422") && ConnectionTool.isVCM){
			// only the last '#'-separated record is used
			String[] dataList = valueMap.get("422").toString().split("#", -1);
			String[] dataItem = dataList[dataList.length-1].split("\\|", -1);
			if(dataItem.length==7&&dataItem[6].equals("1")){
				vcmcas_refprice.setText(StockFormatter.formatRoundNumber3DB(dataItem[3]));
				vcmcas_uplow.setText(StockFormatter.formatRoundNumber3DB(dataItem[4])
						+ "-" + StockFormatter.formatRoundNumber3DB(dataItem[5]));
				if(QuoteSSMainFM.vcm_icon!=null) 
					QuoteSSMainFM.vcm_icon.setVisibility(View.VISIBLE);
			}else if(dataItem.length==7&&dataItem[6].equals("0")&& !ConnectionTool.isCAS){
				vcmcas_refprice.setText("");
				vcmcas_uplow.setText("-");
				if(QuoteSSMainFM.vcm_icon!=null){
					QuoteSSMainFM.vcm_icon.setVisibility(View.GONE);
				}
			}
		}
		
		// The price row is visible when either VCM or CAS is on; the CAS block runs after this
		// line, so its VISIBLE overrides a GONE set here.
		if(ConnectionTool.isVCM)	vcmcas_price_ll.setVisibility(View.VISIBLE);
		else   vcmcas_price_ll.setVisibility(View.GONE);
		
		if(ConnectionTool.isCAS){
			vcmcas_price_ll.setVisibility(View.VISIBLE);
			cas_signal_11.setVisibility(View.VISIBLE);
		} else {
			cas_signal_11.setVisibility(View.GONE);
		}
		
		// Code types 1 and 2 each get their own labels; every other value, including 0, uses the
		// default set. These cases must stay in step with the id switch in setReturnCodeData.
		res =MQS.overall_resources;
		switch (codetype) {
		case 1:
			perationame=res.getString(R.string.exercseprice_login);
			yieldname=res.getString(R.string.periv);
			shortsellname=res.getString(R.string.availabletradingday_login);
			marketcapname=res.getString(R.string.effectivegearingratio);
			break;
		case 2:
			yieldname=res.getString(R.string.periv);
			perationame=res.getString(R.string.callprice);
			shortsellname=res.getString(R.string.availabletradingday_login);
			marketcapname=res.getString(R.string.gearingratio);
			break;
		default:
			yieldname=res.getString(R.string.yield);
			perationame=res.getString(R.string.peratio);
			shortsellname=res.getString(R.string.shortsell);
			marketcapname=res.getString(R.string.marketcap);
			break;
		}
		yield_t.setText(yieldname);
		peratio_t.setText(perationame);
		shortsell_t.setText(shortsellname);
		marketcap_t.setText(marketcapname);
		
		// Black is set first so that an earlier highlight does not stay when either text is empty.
		// High is coloured when formatAndCompareStockHigh returns true; arrowColor "0" picks the
		// up colour for high, and low uses the opposite pair.
		high.setTextColor(Color.BLACK);
		if(!q52whigh.getText().toString().equals("")&&!high.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockHigh(high.getText().toString(),
					q52whigh.getText().toString())){
				int i = SettingHandler.arrowColor.equals("0")?res.getColor(R.color.up):res.getColor(R.color.down);
				high.setTextColor(i);
			}else{
				high.setTextColor(Color.BLACK);
			}
		}
		low.setTextColor(Color.BLACK);
		if(!q52wlow.getText().toString().equals("")&&!low.getText().toString().equals("")){
			if(StockFormatter.formatAndCompareStockLow(low.getText().toString(),
					q52wlow.getText().toString())){
				int i = SettingHandler.arrowColor.equals("0")?res.getColor(R.color.down):res.getColor(R.color.up);
				low.setTextColor(i);
			}else{
				low.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * Does nothing until the views are bound. Each view changes only when its key is present, so a
	 * partial update leaves the other views as they were.
	 */
	private void setValue(HashMap<String, Object> valueMap) {
		if (isPrepared) {
			for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
				LogUtil.d("D_KEY", entry.getKey() + ", " + entry.getValue());
			}
			if(valueMap.containsKey("34")) {
				nominal.setText(valueMap.get("34").toString());
				// Recomputes the holding's market value with the nominal text just set.
				setHolding(clientPortfolioStruct);
			}	
			if(valueMap.containsKey("36"))updown.setText(valueMap.get("36").toString());
			if(valueMap.containsKey("40")){
				String str = valueMap.get("40").toString();
				updown_num.setText(str);
				// ColorArrowUtil returns three ints: the text colour for nominal, the arrow
				// background resource and the arrow visibility.
				int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, str);
				nominal.setTextColor(array[0]);
				arrow_img.setBackgroundResource(array[1]);
				arrow_img.setVisibility(array[2]);
			}
			if(valueMap.containsKey("53"))bid.setText(valueMap.get("53").toString());
			if(valueMap.containsKey("52"))ask.setText(valueMap.get("52").toString());
			if(valueMap.containsKey("54"))open.setText(valueMap.get("54").toString());
			if(valueMap.containsKey("41"))high.setText(valueMap.get("41").toString());
			if(valueMap.containsKey("42"))low.setText(valueMap.get("42").toString());
			if(valueMap.containsKey("49"))previousclose.setText(valueMap.get("49").toString());
			setValueForHK(valueMap);
		
		}
	}
	
	/**
	 * Converts raw field values into display strings on the worker thread; a key present with a
	 * null value becomes "". It also updates codetype and the row ids that the UI pass depends on.
	 */
	private void setReturnCodeData(String returnCode,HashMap<String, Object> valueMap,Map<String, Object> fieldValueMap){
		LogUtil.d("DEMO1", "return data");
		if (fieldValueMap.containsKey("34")) {
			valueMap.put("34", fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
		}
		if (fieldValueMap.containsKey("36")) {
			// Positive values get a "+" and the result is wrapped as "(…%)": 1.5 becomes "(+" plus
			// the formatted 1.5 plus "%)"; zero and negatives get no added sign.
			valueMap.put("36" ,fieldValueMap.get("36") == null ? "" : new StringBuilder("(")
					.append(((Double) fieldValueMap.get("36")) > 0 ? 
							("+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()))
							: (StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString())))
							.append("%)").toString());
		}
		if (fieldValueMap.containsKey("40")) {
			// Same sign rule as field 36, without the parentheses and percent sign.
			valueMap.put("40", (fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? ("+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString())) : (StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString())))); 
		}
		if (fieldValueMap.containsKey("53")) {  
			valueMap.put("53", fieldValueMap.get("53") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53")))); 
		}
		if (fieldValueMap.containsKey("52")) {  
			valueMap.put("52", fieldValueMap.get("52") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52")))); 
		}
		if (fieldValueMap.containsKey("41")) {  
			valueMap.put("41", fieldValueMap.get("41") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("41").toString())); 
		}
		if (fieldValueMap.containsKey("42")) { 
			valueMap.put("42", fieldValueMap.get("42") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("42").toString())); 
		}
		if (fieldValueMap.containsKey("49")) {
			// The previous close also goes to the chart drawable; the redraw is posted to
			// chartView so that invalidate runs on the UI thread.
			String tmpPrevClose = fieldValueMap.get("49") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("49").toString());
			if(chartView!=null){
				chartForMinute.setPrevClose(tmpPrevClose);
				chartView.post(new Runnable() {
					@Override
					public void run() {
						chartView.invalidate();
					}
				});
			}
			valueMap.put("49", tmpPrevClose);
		}
		if (fieldValueMap.containsKey("54")) {  
			valueMap.put("54", fieldValueMap.get("54") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("54").toString()));
		}
		
		
		if (fieldValueMap.containsKey("85")) {
			// Keeps the first three characters: "ABCD" becomes "ABC", and anything shorter than
			// three characters becomes "".
			valueMap.put("85", fieldValueMap.get("85") == null ? "" : (((String)fieldValueMap.get("85")).length()>=3?((String)fieldValueMap.get("85")).substring(0,3):""));
		}
		if (fieldValueMap.containsKey("11")) {
			valueMap.put("11", fieldValueMap.get("11") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("11").toString()));
		}
		if (fieldValueMap.containsKey("12")) {
			valueMap.put("12", fieldValueMap.get("12") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("12").toString()));
		}
		if (fieldValueMap.containsKey("9")) {
			valueMap.put("9", fieldValueMap.get("9") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("9").toString()));
		}
		if (fieldValueMap.containsKey("10")) {
			valueMap.put("10", fieldValueMap.get("10") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("10").toString()));
		}
		
		if (fieldValueMap.containsKey("37")) {
			// Fields 37 and 38 are cast to Long before being formatted.
			valueMap.put("37", fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("37")));
		}
		if (fieldValueMap.containsKey("38")) {
			valueMap.put("38", fieldValueMap.get("38") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("38")));
		}
		if (fieldValueMap.containsKey("39")) {
			valueMap.put("39", fieldValueMap.get("39") == null ? "" : String.valueOf(fieldValueMap.get("39")));
		}
		if (fieldValueMap.containsKey("84")) {
			valueMap.put("84", fieldValueMap.get("84") == null ? "" : String.valueOf(fieldValueMap.get("84")));
		}
		// "a|b" becomes formatted b, then "/", then formatted a, so the two sides swap; an empty
		// side stays empty. "x|" splits to one part (split drops the trailing empty), and the text
		// minus its last character gives "/x", unformatted.
		if (fieldValueMap.containsKey("86")) {
			String spreadValue = "";
			if (fieldValueMap.get("86")!=null) {
				String spreadTmp1 = (String)fieldValueMap.get("86");
				String spreadTmp2[] = ((String)fieldValueMap.get("86")).split("\\|");
				if(spreadTmp2.length==2) {
					if(!spreadTmp2[0].equals("")) spreadTmp2[0]=StockFormatter.formatRoundNumber3DB(spreadTmp2[0]);
					if(!spreadTmp2[1].equals("")) spreadTmp2[1]=StockFormatter.formatRoundNumber3DB(spreadTmp2[1]);
					spreadValue = spreadTmp2[1]+"/"+spreadTmp2[0];
				} else if (spreadTmp2.length == 1){
					if (spreadTmp1.startsWith("|")) {
						spreadValue = spreadTmp1.substring(1, spreadTmp1.length()).toString() + "/";
					} else if (spreadTmp1.length() > 0) {
						spreadValue = "/"+spreadTmp1.substring(0, spreadTmp1.length()-1).toString();
					}
				}
			}
			valueMap.put("86", spreadValue);
		}
		// Null maps to type 0. The type is also copied to QuoteSSMainFM.instance, and it is set
		// before the id switch below, so the same update's type chooses the ids.
		if (fieldValueMap.containsKey("16")) { 
			CodeTypeFormatter cf = new CodeTypeFormatter();
			codetype = fieldValueMap.get("16") == null ? 0 : cf.formatData(((String)fieldValueMap.get("16")));
			QuoteSSMainFM.instance.codeType = codetype;
		}
		if (fieldValueMap.containsKey("57")) { 
			valueMap.put("57", fieldValueMap.get("57") == null ? ""
					: StockFormatter.formatRoundNumber3DB(fieldValueMap.get("57").toString()));
		}
		if (fieldValueMap.containsKey("56")) { 
			valueMap.put("56", fieldValueMap.get("56") == null ? ""
					: StockFormatter.formatRoundNumber3DB(fieldValueMap.get("56").toString()));
		}
		
		// The CAS and VCM fields arrive as FieldInfoList; only the first entry's value is used.
		if (fieldValueMap.containsKey("424") && fieldValueMap.get("424") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("424");
			LogUtil.d("DEMO1", "424 : " + temp.size() + "; " + temp.getList().get(0).getValue() + "; " + StockFormatter.formatRoundNumber3DB(temp.getList().get(0).getValue()));
			valueMap.put("424", StockFormatter.formatRoundNumber3DBor2DB(temp.getList().get(0).getValue()));
			
		}
		if (fieldValueMap.containsKey("425") && fieldValueMap.get("425") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("425");
			LogUtil.d("DEMO1", "425 : " + temp.size() + "; " + temp.getList().get(0).getValue() + StockFormatter.formatRoundNumber3DBor2DB(temp.getList().get(0).getValue()));
			valueMap.put("425", StockFormatter.formatRoundNumber3DBor2DB(temp.getList().get(0).getValue()));
		}
		if (fieldValueMap.containsKey("426") && fieldValueMap.get("426") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("426");
			LogUtil.d("DEMO1", "426 : " + temp.size() + "; " + temp.getList().get(0).getValue() + StockFormatter.formatRoundNumber3DBor2DB(temp.getList().get(0).getValue()));
			valueMap.put("426", StockFormatter.formatRoundNumber3DBor2DB(temp.getList().get(0).getValue()));
		}
		if (fieldValueMap.containsKey("427") && fieldValueMap.get("427") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("427");
			LogUtil.d("DEMO1", "427 : " + temp.size() + "; " + temp.getList().get(0).getValue());
			// Only B, S and N map to localized text, and only when CAS is on; any other value
			// leaves the key out, so the view keeps its previous text.
			if (ConnectionTool.isCAS && temp.size() > 0) {
				if (temp.getList().get(0).getValue().equals("B"))   
					valueMap.put("427", getResources().getString(R.string.cas_direction_b));
				else if (temp.getList().get(0).getValue().equals("S"))   
					valueMap.put("427", getResources().getString(R.string.cas_direction_s));
				else if (temp.getList().get(0).getValue().equals("N"))   
						valueMap.put("427", getResources().getString(R.string.cas_direction_n));
			}
			
		}
		if (fieldValueMap.containsKey("428") && fieldValueMap.get("428") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("428");
			LogUtil.d("DEMO1", "428 : " + temp.size() + "; " + temp.getList().get(0).getValue());
			try{
				if (temp.size() > 0) {
					// Parsed as a double and rounded before formatting, so "1234.6" is formatted
					// as 1235. A parse failure is caught and the key is left out.
					Double dd = Double.valueOf(temp.getList().get(0).getValue());
					valueMap.put("428", temp.getList().get(0).getValue() == null ? "": StringUtil.bigNumVolumeFormatEx1(Long.valueOf(Math.round(dd))));
				}
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
		}
		// Passed on raw; setValueForHK splits it into records.
		if (fieldValueMap.containsKey("422") && fieldValueMap.get("422") != null) { 
			FieldInfoList temp = (FieldInfoList) fieldValueMap.get("422");
			LogUtil.d("DEMO1", "422 : " + temp.size() + "; " + temp.getList().get(0).getValue());
			valueMap.put("422", temp.getList().get(0).getValue());
			
		}
		
		// Chooses which field id feeds each of the four reusable rows for the current code type.
		switch (codetype) {
		case 1:
			peratioid="64";
			yieldid="20";
			shortsellid="80";
			marketcapid="68";
			break;
		case 2:
			peratioid="28";
			yieldid="20";
			shortsellid="80";
			marketcapid="67";
			break;
		default:
			yieldid="55";
			peratioid="43";
			shortsellid="78";
			marketcapid="18";
			break;
		}
		if(fieldValueMap.containsKey(yieldid)){
			// The percent sign is added only for code type 0.
			if(codetype==0){
				valueMap.put(yieldid, fieldValueMap.get(yieldid) == null ? ""
						: StockFormatter.formatRoundNumber3DB(fieldValueMap.get(yieldid).toString())+"%")  ;
			}else{
				valueMap.put(yieldid, fieldValueMap.get(yieldid) == null ? ""
						: StockFormatter.formatRoundNumber3DB(fieldValueMap.get(yieldid).toString()));
			}
			
		}
		if(fieldValueMap.containsKey(peratioid)){
			String s = fieldValueMap.get(peratioid) == null ? ""
					: StockFormatter.formatRoundNumber3DB(fieldValueMap.get(peratioid).toString());
			valueMap.put(peratioid, s);
		}

		if(fieldValueMap.containsKey(shortsellid)){
			// Code type 0 formats the value as a big number; other types show the raw value's
			// string.
			String s = fieldValueMap.get(shortsellid) == null ? ""
					: codetype==0?StockFormatter.formatBigNumVolumeFromString(fieldValueMap.get(shortsellid).toString()):""+fieldValueMap.get(shortsellid);
			valueMap.put(shortsellid,s );
		}

		
		if(fieldValueMap.containsKey(marketcapid)){
			// Code type 0 expects a Double, which is rounded to a Long before formatting; other
			// types use the three-decimal formatter.
			String s = fieldValueMap.get(marketcapid) == null ? ""
					: codetype==0?StringUtil.bigNumVolumeFormatEx1(Long.valueOf(Math.round(((Double) fieldValueMap.get(marketcapid)).doubleValue()))):StockFormatter.formatRoundNumber3DB(fieldValueMap.get(marketcapid).toString());
			valueMap.put(marketcapid, s);
		}
	}
	/**
	 * Resets the subscription to the one search code with a rebuilt field list. updateType "1"
	 * sends command "2"; any other value sends "1", and the chart gets the same command.
	 */
	public void sendSSAndHttpRequest() {
		
		codes.clear();
		codes.add(MQS.searchCode);
		initField();
		if (SettingHandler.updateType.equals("1")) {
			sendQuoteRequest(codes, fieldList, "2");
			sendChartData("2");
		} else {
			sendQuoteRequest(codes, fieldList, "1");
			sendChartData("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.enlargeImage:
		case R.id.fiveminutechart_main:
			Intent intent = new Intent(MQS.overall_activity, ChartActivity.class);
			intent.putExtra("code", MQS.searchCode);
			intent.putExtra("interval", "I5");
			startActivity(intent);
			break;
		case R.id.image_bid:
			if(!MQS.searchCode.equals("")&&!bid.getText().equals("")){
				try {
					double bidPrice = Double.parseDouble(bid.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("STOCK_CODE", MQS.searchCode);
					// The bid icon sends side "B"; the ask branch below is the same apart from
					// side "A" and the ask price.
					bundle.putString("BID_ASK", "B");
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putDouble("PRICE", bidPrice);
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", false);
					bundle.putString("ORDER_ACTION", "N");
					openNewOrderWindow(getView(), bundle);
				} catch (NumberFormatException nfe) {
					Log.e("Quote", "NumberFormatException, when click image_bid. _code="+MQS.searchCode+", bid price =" + bid.getText());
				} 
			}
			break;
		case R.id.image_ask:
			if(!MQS.searchCode.equals("")&&!ask.getText().equals("")){
				try {
					double askPrice = Double.parseDouble(ask.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("STOCK_CODE", MQS.searchCode);
					bundle.putString("BID_ASK", "A");
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putDouble("PRICE", askPrice);
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", false);
					bundle.putString("ORDER_ACTION", "N");
					openNewOrderWindow(getView(), bundle);
				} catch (NumberFormatException nfe) {
					Log.e("Quote", "NumberFormatException, when click image_ask. _code="+MQS.searchCode+", ask price =" + ask.getText());
				} 
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the open ticket if there is one. Its dismiss listener makes QuoteSSMainFM the current
	 * main fragment again and clears ticket, so the next click builds a new one.
	 */
	public void openNewOrderWindow(View v, Bundle bundle){	
		Intent intent = new Intent();
		intent.putExtras(bundle);

		if(ticket == null) 
			ticket = new BidAskTicketForQuoteFM(this);
		ticket.showPopupWindow(intent, getActivity());
		ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MQS.currentMainFragment = QuoteSSMainFM.instance;
				ticket = null;
			}
		});
	}
	
	private void sendAPIPortfolioHolding(){
		// Holdings come from the trade API: only a trade login has a session for it.
		if (!MQS.isContainTrade) return;
		// Clears the previous holding and shows placeholders before the request, so a stale
		// holding from another code is not shown while the reply is pending.
		clientPortfolioStruct = null;
		onHand.setText("---");
		mkvalue.setText("---");
		tr_holding.setBackgroundColor(Color.TRANSPARENT);
		// The code is zero-padded to five digits, so "5" is sent as "00005"; a code that is not a
		// plain integer makes Integer.valueOf throw.
		TradeApi.sendAPIPortfolioHolding(this,
			ConnectionTool.loginDataMap.get("sessionId"),
			String.format("%05d", Integer.valueOf(MQS.searchCode)), exchangeCode, apiPortfolioHoldingMsgHandler);
	}
	
	/**
	 * Ignores replies after the fragment is detached, payloads that are not Strings, and replies
	 * that MQS.checkErrorMsg flags.
	 */
	private Handler apiPortfolioHoldingMsgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if(!MQS.checkErrorMsg(msg.obj.toString(), false)){
					clientPortfolioStruct = updatePortfolioHolding(msg.obj.toString());
					setHolding(clientPortfolioStruct);
			    }
			}
		}
	};
	
	/**
	 * Always makes the row visible. Market value is nominal times on-hand: 12.5 × 2000 gives
	 * 25000, then formatted without decimals. If parsing fails, the factor not yet parsed stays 0,
	 * so the value shows as 0. Yellow marks that a holding was found.
	 */
	private void setHolding(ClientPortfolioStruct clientPortfolioStruct){
		tr_holding.setVisibility(View.VISIBLE);
		if (clientPortfolioStruct != null) {
			onHand.setText(clientPortfolioStruct.getStockOnHand());
			// This reads the nominal view; the float locals declared next shadow the nominal and
			// onHand fields for the rest of this block.
			String nominalStr = nominal.getText() == null ? "0" : nominal.getText();
			float nominal = 0, onHand = 0;
			try{
				nominal = Float.valueOf(nominalStr);
				onHand = Float.valueOf(Util.Str2Num(clientPortfolioStruct.getStockOnHand()));
			}catch(Exception e){}
			mkvalue.setText(Util.getFormattedAmountMoneyNoDec(nominal * onHand));
			tr_holding.setBackgroundColor(Color.YELLOW);
		} else {
			onHand.setText("---");
			mkvalue.setText("---");
			tr_holding.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Returns the first holding, or null when the reply is "RTN00001", is not JSON, lacks any of
	 * the three keys, or lists no items; null makes setHolding show placeholders.
	 */
	private ClientPortfolioStruct updatePortfolioHolding(String responseMsg) {
		ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();
		if(!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)){
			Map<String, String> dataMap = Util.getJSONData(responseMsg);
			if (dataMap.containsKey("returnCode")
					&& dataMap.containsKey("totalRecord")
					&& dataMap.containsKey("portfolioHoldingList")){
				itemList = ClientPortfolioFM.getJSONClientPortfolio(responseMsg, false);
			}
		}
		ClientPortfolioStruct clientPortfolioStruct = null;
		if (itemList != null && itemList.size() > 0) {
			clientPortfolioStruct = itemList.get(0);
		}
		return clientPortfolioStruct;
	}

	@Override
	public void onShowPopupBar() {
		super.onShowPopupBar();
		if(ticket!=null){
			ticket.dismissPopupWindow();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		onShowPopupBar();
	}
}
