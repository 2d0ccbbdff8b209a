/*
 * Shows a live quote page for one A-share code: price fields, a small five-minute chart and, for
 * trade logins, the user's holding of that stock. When the page becomes visible, a worker waits
 * until the views exist and then posts message 201, which makes getData send the quote request,
 * the chart request and the holding request. Quote pushes reach _refresh. MyRunnable turns the
 * fields for the current code into display strings off the main thread and posts them back as
 * REFRESH, where setValue and then setValueForAShare write them into the views. preClose, currency
 * and Doardlot are set on the worker and read later on the main thread. The bid and ask buttons
 * open an order ticket popup, which is dismissed when the page is hidden or stopped.
 */
package com.talrotia.android.quote;

import android.annotation.SuppressLint;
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
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.chart.ChartCommand;
import com.talrotia.aoschart.SmallChartForMinute;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.OrderRatioStruct;
import com.talrotia.storage.struct.fieldstruct.TurnOverRateStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.portfolio.ClientPortfolioFM;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteQuoteAShareBmpFrag extends RefreshContentFragment implements View.OnClickListener {
	private View view;
	private View view2, chartView;
	private TransTextView nominal, updown, updown_num, bid, ask, open, high, low, previousclose, one_year_chg, spread_a, mkvalue, 
							fr_float_mkt, admissionfee, one_month_chg, six_month_chg, three_month_chg, s10d_sma, s20d_sma, s50d_sma, 
							s250d_sma,q52whigh_a, q52wlow_a, onemthlow_a, onemthhigh_a, peratio_a, volume_a,turnover_a,turnover_rate,
							boardlot_a,limit_up,limit_down,volume_ratio,order, NoofTr_a, currency_a,high_tv,low_tv , onHand;
	private ImageView  image_ask, image_bid,arrow_img, enlarge, rotate;
	private String url;
	private Resources res;
	private Animation ani;
	private LinearLayout tr_holding ,display_ll;
	/**
	 * Code whose pushes are shown. getData sets it from MQS.searchCode, MyRunnable filters pushes
	 * by it, and the chart screen receives it.
	 */
	private String curCode = "";
	/**
	 * Drawn as the chart view's background. The chart thread fills it with time info and bars, and
	 * setReturnCodeData sets its previous close.
	 */
	private SmallChartForMinute chartForMinute = new SmallChartForMinute();
	/**
	 * REFRESH is the message that carries a formatted value map from MyRunnable to _refreshUI, and
	 * 201 is the separate message that starts getData.
	 */
	private final int DRAWCHART = 1, REFRESH = 100008;
	private String preClose;
	/**
	 * Board lot from field 84, kept across pushes. Zero means none has arrived yet, and then the
	 * admission fee is not computed.
	 */
	long Doardlot ;
	/**
	 * Result of the quote request in getData, used by _refreshUI to fill the refresh-time label.
	 */
	private String[] times;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Formatting runs on MQS.refreshExecutorService so the caller's thread is not held up, and
		// the result comes back through mHandler.
		MyRunnable rb = new MyRunnable();
		rb.setDataStructList(dataStructList);
		MQS.refreshExecutorService.execute(rb);

	}

	/**
	 * Builds one map of display strings per push batch and hands it to the UI thread as a REFRESH
	 * message.
	 */
	private class MyRunnable implements Runnable {
		private List<DataStruct> dataStructList ;
		public void setDataStructList(List<DataStruct> dataStructList) {
			// Copies the list so the caller may reuse or change its own list after handing it
			// over.
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		@Override
		public void run() {
			// One map collects every matching QuoteStruct in the batch, so a later struct for the
			// same code overwrites keys set by an earlier one. The map is sent even when it is
			// empty.
			HashMap<String,Object> map = new HashMap<String,Object>();
			for (DataStruct dataStruct : dataStructList) {
				if(dataStruct instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if(quoteQueue.size() > 0){
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list){
							String returnCode = qs.getCode();
							// Both codes go through formatCode before the comparison, so two
							// spellings that format to the same code are treated as one code.
							if (!StockFormatter.formatCode(curCode).equals(StockFormatter.formatCode(returnCode))) {
								continue;
							}
							Map<String,Object> fieldValueMap = qs.getFieldValueMap();
							if(returnCode != null && !"".equals(returnCode)){
								setReturnCodeData(returnCode, map, fieldValueMap);
							}
						}
					}
				}
			}
			// mHandler is inherited from the base class, and sending to it moves the view updates
			// onto the thread that handler runs on.
			Message msg = new Message();
			msg.obj=map;
			msg.what=REFRESH;
			QuoteQuoteAShareBmpFrag.this.mHandler.sendMessage(msg);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 201:
				// Message 201 comes from setUserVisibleHint once the views are ready.
				getData();
				break;
			case REFRESH:
				// The refresh-time label is on the main fragment that hosts this page: the SS one
				// for a streaming user, the RT one for a real-time user, else the Bmp one.
				if(!MQS.isStreamingUser()){
					AShareTool.setRefreshTime(times,MQS.isRTUser()?QuoteRTMainFM.updateTime:QuoteBmpMainFM.updateTime, MQS.overall_resources.getString(R.string.tip_submenu_refresh));
				}else {
					AShareTool.setRefreshTime(times, QuoteSSMainFM.updateTime, MQS.overall_resources.getString(R.string.tip_submenu_refresh));
				}
				// The map is built by MyRunnable, so every value in it is already a display
				// string, apart from key 84, which is a Long.
				setValue((HashMap<String,Object>) msg.obj);
				break;
			default:
				break;

		}
	} 

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The wait runs on MQS.executorService because onCreateView may not have finished yet.
			// The loop polls isPrepared every 100 ms and only then asks for data.
			MQS.executorService.submit(new Runnable() {
				public void run() {
					while (!isPrepared) {
						try {
							Thread.currentThread().sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					QuoteQuoteAShareBmpFrag.this.mHandler.sendEmptyMessage(201);
				}
			});
		} else {
			// Hiding the page closes any open order ticket.
			onShowPopupBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		res = MQS.overall_resources;
		// Cleared first so the waiting thread and setValueForAShare see false until every view
		// field below has been looked up.
		isPrepared = false;
		view = inflater.inflate(R.layout.quote_quote_main, null, false);
		view2 = inflater.inflate(R.layout.quote_for_ashare, null, false);
		// initViews fills the fields from both layouts, so view2 must be inflated before this
		// call.
		initViews();
		display_ll.addView(view2,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		isPrepared = true;
		return view;
	}

	/**
	 * Binds the fields of the second layout, which holds the turnover, limit, moving-average and
	 * holding rows.
	 */
	private void initViewsForAShare(View view) {
		volume_a = (TransTextView) view.findViewById(R.id.volume);
		turnover_a= (TransTextView) view.findViewById(R.id.turnover);
		peratio_a= (TransTextView) view.findViewById(R.id.peratio);
		onemthhigh_a= (TransTextView) view.findViewById(R.id.onemthhigh);
		onemthlow_a= (TransTextView) view.findViewById(R.id.onemthlow);
		q52whigh_a= (TransTextView) view.findViewById(R.id.q52whigh);
		q52wlow_a= (TransTextView) view.findViewById(R.id.q52wlow);
		boardlot_a = (TransTextView) view.findViewById(R.id.boardlot);
		spread_a = (TransTextView) view.findViewById(R.id.spread);
		limit_up= (TransTextView) view.findViewById(R.id.limit_up);
		limit_down= (TransTextView) view.findViewById(R.id.limit_down);
		volume_ratio= (TransTextView) view.findViewById(R.id.volume_ratio);
		order= (TransTextView) view.findViewById(R.id.order);
		turnover_rate= (TransTextView) view.findViewById(R.id.turnover_rate);
		fr_float_mkt= (TransTextView) view.findViewById(R.id.fr_float_mkt);
		admissionfee= (TransTextView) view.findViewById(R.id.admissionfee);
		one_month_chg = (TransTextView) view.findViewById(R.id.one_month_chg);
		three_month_chg = (TransTextView) view.findViewById(R.id.three_month_chg);
		six_month_chg = (TransTextView) view.findViewById(R.id.six_month_chg);
		one_year_chg = (TransTextView) view.findViewById(R.id.one_year_chg);
		s10d_sma = (TransTextView) view.findViewById(R.id.s10d_sma);
		s20d_sma = (TransTextView) view.findViewById(R.id.s20d_sma);
		s50d_sma = (TransTextView) view.findViewById(R.id.s50d_sma);
		s250d_sma = (TransTextView) view.findViewById(R.id.s250d_sma);
		tr_holding = (LinearLayout) view.findViewById(R.id.tr_holding);
		onHand= (TransTextView) view.findViewById(R.id.onHand);
		mkvalue= (TransTextView) view.findViewById(R.id.marketvolume);
		// The holding row stays hidden until a holding response arrives in setHolding.
		tr_holding.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		url = MQS.overall_resources.getString(R.string.ashare_quote);
		enlarge = (ImageView) view.findViewById(R.id.enlargeImage);
		display_ll=(LinearLayout) view.findViewById(R.id.display_ll);
		arrow_img= (ImageView)view.findViewById(R.id.arrow_img);
		nominal = (TransTextView) view.findViewById(R.id.nominal);
		updown = (TransTextView) view.findViewById(R.id.updown);
		updown_num = (TransTextView) view.findViewById(R.id.updown_num);
		ask = (TransTextView) view.findViewById(R.id.ask);
		bid = (TransTextView) view.findViewById(R.id.bid);
		image_ask = (ImageView) view.findViewById(R.id.image_ask);
		image_bid = (ImageView) view.findViewById(R.id.image_bid);
		open = (TransTextView) view.findViewById(R.id.open);
		previousclose = (TransTextView) view.findViewById(R.id.previousclose);
		high = (TransTextView) view.findViewById(R.id.high);
		low = (TransTextView) view.findViewById(R.id.low);
		high_tv = (TransTextView) view.findViewById(R.id.high_tv);
		low_tv = (TransTextView) view.findViewById(R.id.low_tv);
		rotate = (ImageView) view.findViewById(R.id.rotate);
		ani = AnimationUtils.loadAnimation(MQS.overall_activity, R.anim.my_rotate_action);
		// The rotate hint is visible (alpha 200) only while the animation runs and drops to alpha
		// 0 when the animation ends.
		ani.setAnimationListener(new Animation.AnimationListener(){  
            @Override  
            public void onAnimationStart(Animation paramAnimation) {  
                rotate.setAlpha(200);  
            }  
            @Override  
            public void onAnimationRepeat(Animation paramAnimation) {  
            }  
				@Override  
				public void onAnimationEnd(Animation paramAnimation) {  
					rotate.setAlpha(0);  
				}  
		});

		initViewsForAShare(view2);
		chartView = view.findViewById(R.id.fiveminutechart_main);
		// The minute chart is the view's background drawable, and invalidate later redraws it with
		// new data.
		chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		chartView.setBackgroundDrawable(chartForMinute);
		// Chart taps and the rotate hint are set up only when the hosting main fragment is on its
		// first tab.
		if(judgeParent()){
			if (SettingHandler.chartMode.equals("1")) {
				// Small Chart (Tap, then jump to Chart screen)
				rotate.setVisibility(View.GONE);
				Toast.makeText(MQS.overall_context, R.string.jump_to_chart,
						Toast.LENGTH_SHORT).show();
				chartView.setOnClickListener(this);
				enlarge.setVisibility(View.VISIBLE);
				enlarge.setOnClickListener(this);
			} else {
				// Rotate Chart
				chartView.setOnClickListener(null);
				enlarge.setVisibility(View.GONE);
				rotate.setVisibility(View.VISIBLE);
				rotate.startAnimation(ani);
			}
		}

		// Without trade the buttons show the disabled images and get no listener, so taps do
		// nothing.
		if (MQS.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_bid);
			image_ask.setImageResource(R.drawable.btn_ask);
			image_bid.setOnClickListener(this);
			image_ask.setOnClickListener(this);
		} else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
			image_bid.setOnClickListener(null);
			image_ask.setOnClickListener(null);
		}
	}
	/**
	 * Picks the main fragment of the user's type, the same way restoreMainFragment does, and
	 * returns true only when that fragment's selectIndex is 0. A user who is not logged in always
	 * uses the Bmp fragment.
	 */
	private boolean judgeParent() {
		boolean isParentVisible =true;

		if (MQS.isLoginOn) {
			if (MQS.isRTUser()) {
				if (QuoteRTMainFM.instance.selectIndex != 0) {
					isParentVisible = false;
				}
			}else {
				if (MQS.isStreamingUser()){
					if(QuoteSSMainFM.instance.selectIndex!= 0){
						isParentVisible = false;
					}
				}else{
					if(QuoteBmpMainFM.instance.selectIndex != 0){
						isParentVisible = false;
					}
				}

			}
		} else {
			if (QuoteBmpMainFM.instance.selectIndex != 0) {
				isParentVisible = false;
			}

		}
		return isParentVisible;
	}

	private void getData() {
		// Takes the current code and empties the fields first, so values from the previous code
		// never stay on screen while the new request is in flight.
		curCode = MQS.searchCode;
		clearAll();
		new Thread() {
			public void run() {
				// codes and fieldList are inherited. They are reset here, and then the two extra
				// field IDs are passed with them to reformToRealFieldID before the request is
				// sent.
				codes.clear();
				codes.add(curCode);
				fieldList = new ArrayList<String>();
				fieldList.add("324S1");           //turnover_rate
				fieldList.add("OrderRatioAH");    //order

				MQS.reformToRealFieldID(fieldList, false, codes);
				times = ConnectionTool.sendQuoteRequestBmp(url,  curCode);
			}
		}.start();
		// The chart and holding requests start right after the quote thread, without waiting for
		// it to finish.
		sendChartData(curCode);
		if (MQS.isLoginOn)
			sendAPIPortfolioHolding();
	}
	private void sendChartData(final String code) {
		new Thread() {
			public void run() {
				// Fetches five-minute (I5A) bars for the code on this worker thread, turns them
				// into chart data with the trading-time info, and stores both in the drawable.
				List<String> list = ChartCommand.sendGetData4MiniChart(code,
						"I5A",
						HTTPConnectController.ReqTypeOfChart.Stock, true);
				TradingTimeInfo timeInfo = ChartDataFormatter.getTimeInfo(code);
				OriginalData chartData = ChartDataFormatter.createChartData(
						code, list, "I5A");
				chartForMinute.setTimeInfo(timeInfo);
				chartForMinute.setChartData(chartData);
				// The drawable is updated off the main thread, so the redraw is posted to the view
				// to run on its UI thread.
				chartView.post(new Runnable() {
					public void run() {
						chartView.invalidate();
					}
				});
			}
		}.start();

	}

	/**
	 * Precondition: the views must already be bound by onCreateView. The holding row is not
	 * cleared here, because sendAPIPortfolioHolding resets it.
	 */
	public void clearAll() {
		TransTextView[] fvalue = { nominal, updown, updown_num, open, previousclose, ask, bid, high, low,
				volume_a,turnover_a,peratio_a,onemthhigh_a,onemthlow_a,q52whigh_a,q52wlow_a,boardlot_a,
				spread_a,limit_up,limit_down,volume_ratio,order,turnover_rate, 
				fr_float_mkt,admissionfee,one_month_chg,three_month_chg,six_month_chg,
				one_year_chg,s10d_sma,s20d_sma,s50d_sma,s250d_sma};
		for (TransTextView tf : fvalue) {
			tf.setText("");
		}
		arrow_img.setVisibility(View.GONE);
	}

	private void setValueForAShare(HashMap<String, Object> valueMap) {
		// Only keys present in the map are written, so a field missing from this push keeps the
		// text from an earlier push.
		if(isPrepared){
		if (valueMap.containsKey("37")) {                     		//turnover_a
			turnover_a.setText(valueMap.get("37").toString());
		}
		if (valueMap.containsKey("38")) {                     		//volume_a
			volume_a.setText(valueMap.get("38").toString());
		}
		if (valueMap.containsKey("84")) {                     		//boardlot
			boardlot_a.setText(valueMap.get("84").toString());
		}
		if (valueMap.containsKey("86")) {  							//spread_a
			spread_a.setText(valueMap.get("86").toString());
		}
		if (valueMap.containsKey("11")) {                     		//q52whigh_a
			q52whigh_a.setText(valueMap.get("11").toString());
		}
		if (valueMap.containsKey("12")) {                     		//q52wlow_a
			q52wlow_a.setText(valueMap.get("12").toString());
		}
		if (valueMap.containsKey("9")) {                     		//onemthhigh_a
			onemthhigh_a.setText(valueMap.get("9").toString());
		}
		if (valueMap.containsKey("10")) {                     		//onemthlow_a
			onemthlow_a.setText(valueMap.get("10").toString());
		}
		if (valueMap.containsKey("43")) {                     		//peratio_a
			peratio_a.setText(valueMap.get("43").toString());
		}

		if (valueMap.containsKey("325")) {                     		//limit_up
			limit_up.setText(valueMap.get("325").toString());
		}
		if (valueMap.containsKey("326")) {                     		//limit_down
			limit_down.setText(valueMap.get("326").toString());
		}

		if (valueMap.containsKey("327")) {    //limit_up_down
			// Runs after setValue has set the change arrow, so anything it does to arrow_img is
			// applied last.
			AShareTool.checkLimitUpAndDown(valueMap.get("327").toString(), arrow_img);
		}
		if (valueMap.containsKey("59")) {                     	//volume_ratio
			volume_ratio.setText(valueMap.get("59").toString());
		}
		if (valueMap.containsKey("OrderRatioAH")) {            //order
			order.setText(valueMap.get("OrderRatioAH").toString());
		}
		if (valueMap.containsKey("324S1")) {                     //turnover_rate
			turnover_rate.setText(valueMap.get("324S1").toString());
		}
		if (valueMap.containsKey("18")) {                     //fr_float_mkt
			fr_float_mkt.setText(valueMap.get("18").toString());
		}
		// Admission fee is board lot times nominal, prefixed with the currency. For example,
		// Doardlot 100 and nominal "12.5" give 1250.0, which goes through formatRoundNumber1DB
		// after the currency text. If the nominal text does not parse, the exception is caught and
		// the field keeps its old text.
		if (Doardlot!=0 && valueMap.containsKey("34") && !valueMap.get("34").equals("")) {                     //admission_fee
			try {
				double nomial = Double.valueOf(valueMap.get("34").toString());
				admissionfee.setText(currency
						+ StockFormatter.formatRoundNumber1DB(String.valueOf(Doardlot * nomial)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (valueMap.containsKey("237")) {                     //one_month_chg
			one_month_chg.setText(valueMap.get("237").toString());
		}
		if (valueMap.containsKey("323")) {                     //three_month_chg
			three_month_chg.setText(valueMap.get("323").toString());
		}
		if (valueMap.containsKey("238")) {                     //six_month_chg
			six_month_chg.setText(valueMap.get("238").toString());
		}
		if (valueMap.containsKey("239")) {                  //one_year_chg
			one_year_chg.setText(valueMap.get("239").toString());
		}

		if (valueMap.containsKey("5")) {                    //s10d_sma
			s10d_sma.setText(valueMap.get("5").toString());
		}
		if (valueMap.containsKey("6")) {                  //s20d_sma
			s20d_sma.setText(valueMap.get("6").toString());
		}
		if (valueMap.containsKey("7")) {                  //s50d_sma
			s50d_sma.setText(valueMap.get("7").toString());
		}
		if (valueMap.containsKey("8")) {                  //s250d_sma
			s250d_sma.setText(valueMap.get("8").toString());
		}



			// The high is compared with the 52-week high text as it now stands. That text may be
			// from this push or an earlier one, and the high itself was written by setValue just
			// before.
			high.setTextColor(Color.BLACK);
			if (!q52whigh_a.getText().toString().equals("") && !high.getText().toString().equals("")) {
				if (StockFormatter.formatAndCompareStockHigh(high.getText().toString(), q52whigh_a
						.getText().toString())) {
					int color=-1;
					// With arrowColor "0" a new 52-week high shows in the up colour, and any other
					// setting shows it in the down colour.
					if (SettingHandler.arrowColor.equals("0"))
						color = res.getColor(R.color.up);
					else
						color = res.getColor(R.color.down);

					high.setTextColor(color);
				} else {
					high.setTextColor(Color.BLACK);
				}
			}
			// Mirrors the high check against the 52-week low, with the two colours swapped.
			low.setTextColor(Color.BLACK);
			if (!q52wlow_a.getText().toString().equals("") && !low.getText().toString().equals("")) {
				if (StockFormatter.formatAndCompareStockLow(low.getText().toString(), q52wlow_a
						.getText().toString())) {
					int color=-1;
					if (SettingHandler.arrowColor.equals("0"))
						color = res.getColor(R.color.down);
					else
						color = res.getColor(R.color.up);
					low.setTextColor(color);
				} else {
					low.setTextColor(Color.BLACK);
				}
			}

		}
	}



	private void setValue(HashMap<String, Object> valueMap) {


		if (valueMap.containsKey("34")) {
			nominal.setText(valueMap.get("34").toString());
		}
		if (valueMap.containsKey("36")) {
			updown.setText(valueMap.get("36").toString());
		}
		if (valueMap.containsKey("40")) {
			String chg = valueMap.get("40").toString();
			updown_num.setText(chg);
			// ColorArrowUtil returns three ints for the change text: the price colour, the arrow
			// background resource and the arrow's visibility, in that order.
			int[] currentColorArrow = ColorArrowUtil.getCurrentColorArrowInt(
					MQS.overall_context, chg);
			nominal.setTextColor(currentColorArrow[0]);
			arrow_img.setBackgroundResource(currentColorArrow[1]);
			arrow_img.setVisibility(currentColorArrow[2]);
		}
		if (valueMap.containsKey("54")) {
			open.setText(valueMap.get("54").toString());
		}
		if (valueMap.containsKey("41")) {
			high.setText(valueMap.get("41").toString());
		}
		if (valueMap.containsKey("42")) {
			low.setText(valueMap.get("42").toString());
		}
		if (valueMap.containsKey("49")) {
			previousclose.setText(valueMap.get("49").toString());
		}

		if (valueMap.containsKey("53")) {
			bid.setText(valueMap.get("53").toString());
		}
		if (valueMap.containsKey("52")) {
			ask.setText(valueMap.get("52").toString());
		}
		setValueForAShare(valueMap); // 显示第二个界面

	}

	/**
	 * Runs on the refresh worker and turns raw push values into display text. A null value becomes
	 * "". The casts assume these types: Double for 36, 40, 18, 237, 323, 238 and 239; Long for 37,
	 * 38 and 84; String for 85 and 86. Any other type throws ClassCastException.
	 */
	private void setReturnCodeData(String returnCode, HashMap<String, Object> valueMap, Map<String, Object> fieldValueMap) {
			if (fieldValueMap.containsKey("34")) {              //nominal
				valueMap.put("34", fieldValueMap.get("34") == null ? "" : StockFormatter
						.formatnormal(String.valueOf(fieldValueMap.get("34"))));
			}
			if (fieldValueMap.containsKey("36")) {              //updown
				// Percent change is wrapped in brackets, with a plus sign only when positive. For
				// example, 1.5 gives "(+" then the formatted 1.5 then "%)", and zero gets no sign.
				valueMap.put("36", fieldValueMap.get("36") == null ? "" : "("
						+ (((Double) fieldValueMap.get("36")) > 0 ? "+" + StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("36").toString())
						: StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()))
						+ "%" + ")");
			}
			if (fieldValueMap.containsKey("40")) {
				valueMap.put("40", fieldValueMap.get("40") == null ? "" : (((Double) fieldValueMap
						.get("40")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40")
						.toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40")
						.toString())));
			}
			if (fieldValueMap.containsKey("41")) {
				valueMap.put("41", fieldValueMap.get("41") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("41").toString()));
			}
			if (fieldValueMap.containsKey("42")) {
				valueMap.put("42", fieldValueMap.get("42") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("42").toString()));
			}
			if (fieldValueMap.containsKey("49")) {              //previousclose
				// Also stored in the chart drawable so the minute chart has the previous close.
				preClose = fieldValueMap.get("49") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("49").toString());
				valueMap.put("49", preClose);
				if (chartForMinute != null) {
					chartForMinute.setPrevClose(preClose);
					chartView.post(new Runnable() {
						public void run() {
						}
					});
				}
			}
			if (fieldValueMap.containsKey("54")) {
				valueMap.put("54", fieldValueMap.get("54") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("54").toString()));
			}
			if (fieldValueMap.containsKey("53")) {
				valueMap.put("53", fieldValueMap.get("53") == null ? "" : StockFormatter
						.formatnormal(String.valueOf(fieldValueMap.get("53"))));
			}
			if (fieldValueMap.containsKey("52")) {
				valueMap.put("52", fieldValueMap.get("52") == null ? "" : StockFormatter
						.formatnormal(String.valueOf(fieldValueMap.get("52"))));
			}

			if (fieldValueMap.containsKey("85")) {              //currency_a
				// Keeps only the first three characters and adds a space, so "ABCD" becomes "ABC
				// ". A value shorter than three characters gives just " ".
				currency =  fieldValueMap.get("85") == null ? "" :  (((String) fieldValueMap.get("85")).length() >= 3 ? ((String) fieldValueMap
								.get("85")).substring(0, 3) : "");
				currency = currency + " ";
			}

			if (fieldValueMap.containsKey("11")) {              //q52whigh_a
				valueMap.put("11", fieldValueMap.get("11") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("11").toString()));
			}
			if (fieldValueMap.containsKey("12")) {            //q52wlow_a
				valueMap.put("12", fieldValueMap.get("12") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("12").toString()));
			}
			if (fieldValueMap.containsKey("9")) {            //onemthhigh_a
				valueMap.put("9", fieldValueMap.get("9") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("9").toString()));
			}
			if (fieldValueMap.containsKey("10")) {            //onemthlow_a
				valueMap.put("10", fieldValueMap.get("10") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("10").toString()));
			}
			if (fieldValueMap.containsKey("37")) {            //turnover_a
				valueMap.put("37", fieldValueMap.get("37") == null ? "" : StringUtil
						.bigNumVolumeFormatEx1((Long)fieldValueMap.get("37")));
			}
			if (fieldValueMap.containsKey("38")) {            //volume_a
				valueMap.put("38", fieldValueMap.get("38") == null ? "" : StringUtil
						.bigNumVolumeFormatEx1((Long)fieldValueMap.get("38")));
			}
			if (fieldValueMap.containsKey("84")) {            //boardlot
				valueMap.put("84", fieldValueMap.get("84") == null ? "" : String.valueOf(fieldValueMap.get("84")));
			}
			if (fieldValueMap.containsKey("86")) {            //spread_a
				// The raw spread is two parts joined by a bar and is shown in reversed order. For
				// example, "0.01|0.02" gives the formatted "0.02" then "/" then the formatted
				// "0.01". For "0.01|", split drops the trailing empty part, leaving one part, so
				// the last character is cut and the result is "/0.01", unformatted.
				String str="";
				if (fieldValueMap.get("86")!= null){
					String spr =(String)fieldValueMap.get("86");
					String spread = (String) fieldValueMap.get("86");
					String[] sp = spread.split("\\|");
					if (sp.length == 2){
						if(!sp[0].equals("")) {
							sp[0] = StockFormatter.formatRoundNumber3DB(sp[0]);
						}
						if(!sp[1].equals("")){
							sp[1] = StockFormatter.formatRoundNumber3DB(sp[1]);
						}
						str = sp[1] + "/" + sp[0];
					}else if(sp.length == 1){
						if(spr.startsWith("|")){
							str = spr.substring(1,spr.length()).toString() + "/";
						}else{
							str = "/" + spr.substring(0,spr.length()-1).toString();
						}
					}
				}
				valueMap.put("86", str);
			}
			if (fieldValueMap.containsKey("325")) {            //limit_up
				valueMap.put("325", fieldValueMap.get("325") == null ? "" : StockFormatter
						.formatRoundNumber2DB(fieldValueMap.get("325").toString()));
			}
			if (fieldValueMap.containsKey("326")) {            //limit_down
				valueMap.put("326", fieldValueMap.get("326") == null ? "" : StockFormatter
						.formatRoundNumber2DB(fieldValueMap.get("326").toString()));
			}

			if (fieldValueMap.containsKey("327")) {            //limit_up_down
				// Put only when non-null, so a null limit state leaves arrow_img as it was.
				if (fieldValueMap.get("327")!= null)
					valueMap.put("327", fieldValueMap.get("327").toString());
			}

			if (fieldValueMap.containsKey("43")) {            //peratio_a
				valueMap.put("43", fieldValueMap.get("43") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("43").toString()));
			}
			if (fieldValueMap.containsKey("59")) {            //volume_ratio
				valueMap.put("59", fieldValueMap.get("59") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("59").toString()));
			}
			if (fieldValueMap.containsKey("OrderRatioAH")) {            //order
				if (fieldValueMap.get("OrderRatioAH")!= null){
					Double OrderRatio=((OrderRatioStruct) fieldValueMap.get("OrderRatioAH")).getOrderRatio();
					String str;
					if(OrderRatio > 0){
						str = "+" + StockFormatter.formatRoundNumber3DB(String.valueOf(OrderRatio));
					}else{
						str = StockFormatter.formatRoundNumber3DB(String.valueOf(OrderRatio));
					}
					valueMap.put("OrderRatioAH", str);
				}
			}
			if (fieldValueMap.containsKey("324S1")) {      //turnover_rate
				if ((TurnOverRateStruct) fieldValueMap.get("324S1") != null) {
					TurnOverRateStruct turnOverRate = (TurnOverRateStruct) fieldValueMap.get("324S1");
					// The rate is multiplied by 100 before formatting, so 0.0123 is shown as the
					// formatted 1.23 followed by "%".
					String turRate = StockFormatter.formatRoundNumber3DB(String.valueOf(turnOverRate.getTurnOverRate() * 100));
					valueMap.put("324S1", turRate + "%");
				}
			}
			if (fieldValueMap.containsKey("18")) {    //fr_float_mkt
				valueMap.put("18", fieldValueMap.get("18") == null ? "" : StringUtil.
						bigNumVolumeFormatEx1(Math.round((Double)fieldValueMap.get("18"))));
			}
			if (fieldValueMap.containsKey("84")) {            //boardlot
				if (fieldValueMap.get("84")!= null){
					// Overwrites the String that the earlier block put for key 84 with the Long
					// itself. Doardlot keeps this value for the admission fee in later pushes.
					Doardlot = (Long)fieldValueMap.get("84");
					valueMap.put("84", Doardlot);
				}
			}
			if (fieldValueMap.containsKey("5")) {            //10s_sma
				valueMap.put("5", fieldValueMap.get("5") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("5").toString()));
			}
			if (fieldValueMap.containsKey("6")) {           //20s_sma
				valueMap.put("6", fieldValueMap.get("6") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("6").toString()));
			}
			if (fieldValueMap.containsKey("7")) {           //50s_sma
				valueMap.put("7", fieldValueMap.get("7") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("7").toString()));
			}
			if (fieldValueMap.containsKey("8")) {           //250s_sma
				valueMap.put("8", fieldValueMap.get("8") == null ? "" : StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("8").toString()));
			}
			if (fieldValueMap.containsKey("237")) {           //one_month_chg
				valueMap.put("237", fieldValueMap.get("237") == null ? "" : ((Double) fieldValueMap
						.get("237")) > 0 ?"+" +StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("237").toString())+ "%"
						:StockFormatter.formatRoundNumber3DB(fieldValueMap.get("237").toString())+ "%");
			}
			if (fieldValueMap.containsKey("323")) {           //three_month_chg
				valueMap.put("323", fieldValueMap.get("323") == null ? "" : ((Double) fieldValueMap
						.get("323")) > 0 ? "+" +StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("323").toString()) + "%"
						:StockFormatter.formatRoundNumber3DB(fieldValueMap.get("323").toString()) + "%");
			}
			if (fieldValueMap.containsKey("238")) {           //six_month_chg
				valueMap.put("238", fieldValueMap.get("238") == null ? "" : ((Double) fieldValueMap
						.get("238")) > 0 ? "+" +StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("238").toString())+ "%"
						:StockFormatter.formatRoundNumber3DB(fieldValueMap.get("238").toString())+ "%");
			}
			if (fieldValueMap.containsKey("239")) {           //one_year_chg
				valueMap.put("239", fieldValueMap.get("239") == null ? "" : ((Double) fieldValueMap
						.get("239")) >0 ? "+" +StockFormatter
						.formatRoundNumber3DB(fieldValueMap.get("239").toString()) + "%"
						:StockFormatter.formatRoundNumber3DB(fieldValueMap.get("239").toString()) + "%");
			}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enlargeImage:
		case R.id.fiveminutechart_main:
			// Tapping the chart or the enlarge icon opens the full chart screen on the same
			// five-minute interval.
			Intent intent = new Intent(MQS.overall_activity, ChartActivity.class);
			intent.putExtra("code", curCode);
			intent.putExtra("interval", "I5A");
			startActivity(intent);
			break;

		case R.id.image_bid:
			// Needs a current code and a non-empty bid. A bid that does not parse as a number is
			// only logged, and no ticket opens.
			if (!MQS.searchCode.equals("") && !bid.getText().equals("")) {
				try {
					double price = Double.parseDouble(bid.getText().toString()
							.trim());
					Bundle extras = new Bundle();
					// The ticket takes the code without an "SH." prefix, so "SH.123456" is sent as
					// "123456".
					extras.putString("STOCK_CODE",MQS.searchCode.startsWith("SH.")?MQS.searchCode.replace("SH.", ""):MQS.searchCode);
					extras.putString("BID_ASK", "B");
					extras.putBoolean("SET_NOMINAL_PRICE", false);
					extras.putString("ALLOW_ACTION", "C");
					extras.putDouble("PRICE", price);
					extras.putBoolean("FLOAT_WIN", true);
					extras.putBoolean("RT_QUOTE", false);
					extras.putString("ORDER_ACTION", "N");
					extras.putString("EXCHANGE_CODE", "SH-A");
					openNewOrderWindow(this.getView(),extras);
				} catch (NumberFormatException e) {
					Log.e("Quote", "NumberFormatException, when click image_bid. _code="
									+ MQS.searchCode
									+ ", bid price ="
									+ bid.getText());
				}
			}
			break;
		case R.id.image_ask:
			// Same as the bid case, but with the ask price and side "A".
			if (!MQS.searchCode.equals("") && !ask.getText().equals("")) {
				try {
					double price = Double.parseDouble(ask.getText().toString()
							.trim());
					Bundle extras = new Bundle();
					extras.putString("STOCK_CODE",	MQS.searchCode.startsWith("SH.")?MQS.searchCode.replace("SH.", ""):MQS.searchCode);
					extras.putString("BID_ASK", "A");
					extras.putBoolean("SET_NOMINAL_PRICE", false);
					extras.putString("ALLOW_ACTION", "C");
					extras.putDouble("PRICE", price);
					extras.putBoolean("FLOAT_WIN", true);
					extras.putBoolean("RT_QUOTE", false);
					extras.putString("ORDER_ACTION", "N");
					extras.putString("EXCHANGE_CODE", "SH-A");
					openNewOrderWindow(this.getView(),extras);
				} catch (NumberFormatException e) {
					Log.e("Quote", "NumberFormatException, when click image_ask. _code="
									+ MQS.searchCode
									+ ", ask price ="
									+ ask.getText());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The open ticket, if any. It is reused while open, and the dismiss listener sets it back to
	 * null.
	 */
	BidAskChinaTicketForQuoteFM chinaTicket;
	public void openNewOrderWindow(View view,Bundle extras) {
		Intent intent = new Intent();
		intent.putExtras(extras);
		// A ticket is created only when none is open, so a second tap reuses the open popup.
		if (chinaTicket == null) {
			chinaTicket = new BidAskChinaTicketForQuoteFM(this);
		}
		chinaTicket.showPopupWindow(intent, this.getActivity());
		// The listener is set after showPopupWindow, on the popup that call uses.
		chinaTicket.popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						restoreMainFragment();
						chinaTicket = null;
					}
				});
	}

	/** A dismissed ticket hands back to the quote main fragment of the user's type. */
	static void restoreMainFragment() {
		if (MQS.isLoginOn && MQS.isRTUser()) {
			MQS.currentMainFragment = QuoteRTMainFM.instance;
		} else if (MQS.isLoginOn && MQS.isStreamingUser()) {
			MQS.currentMainFragment = QuoteSSMainFM.instance;
		} else {
			MQS.currentMainFragment = QuoteBmpMainFM.instance;
		}
	}

	private void sendAPIPortfolioHolding() {
		// Holdings come from the trade API: only a trade login has a session for it.
		if (!MQS.isContainTrade) return;
		onHand.setText("---");
		mkvalue.setText("---");
		tr_holding.setBackgroundColor(Color.TRANSPARENT);
		TradeApi.sendAPIPortfolioHolding(this,ConnectionTool.loginDataMap.get("sessionId"),
				MQS.searchCode.startsWith("SH.")?MQS.searchCode.replace("SH.", ""):MQS.searchCode, exchangeCode,apiPortfolioHoldingMsgHandler);

	}

	private Handler apiPortfolioHoldingMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Responses that arrive after the fragment is detached, or that are not strings, are
			// ignored. A response that checkErrorMsg flags as an error leaves the row as
			// sendAPIPortfolioHolding set it.
			if (QuoteQuoteAShareBmpFrag.this.isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					ClientPortfolioStruct clientPortfolioStruct = updatePortfolioHolding(msg.obj.toString());
					setHolding(clientPortfolioStruct);
				}
			}
		}
	};

	/**
	 * Shows the holding row either way. A found holding gets a yellow background, and no holding
	 * shows "---" on a transparent background.
	 */
	private void setHolding(ClientPortfolioStruct clientPortfolioStruct) {
		tr_holding.setVisibility(View.VISIBLE);
		if (clientPortfolioStruct != null) {
			onHand.setText(clientPortfolioStruct.getStockOnHand());
			mkvalue.setText(Util.getFormattedAmountMoneyNoDec(clientPortfolioStruct.getMktValue()));
			tr_holding.setBackgroundColor(Color.YELLOW);
		} else {
			onHand.setText("---");
			mkvalue.setText("---");
			tr_holding.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Parses only JSON that carries returnCode, totalRecord and portfolioHoldingList, and skips
	 * the literal "RTN00001". Returns the first holding, or null when none is found.
	 */
	private ClientPortfolioStruct updatePortfolioHolding(String rSMsg) {
		LogUtil.e("updatePortfolioHolding", rSMsg);
		ArrayList<ClientPortfolioStruct> clientPortfolioStruct = new ArrayList<ClientPortfolioStruct>();
		if (!rSMsg.equals("RTN00001") && Util.isJSON(rSMsg)) {
			Map<String, String> map = Util.getJSONData(rSMsg);
			if (map.containsKey("returnCode") && map.containsKey("totalRecord")
					&& map.containsKey("portfolioHoldingList")) {
				clientPortfolioStruct = ClientPortfolioFM.getJSONClientPortfolio(rSMsg,false);
			}
		}
		if (clientPortfolioStruct != null && clientPortfolioStruct.size() > 0)
			return clientPortfolioStruct.get(0);
		else
			return null;
	}

	/**
	 * exchangeCode goes to the holding request. currency is set from field 85 and prefixes the
	 * admission fee.
	 */
	String exchangeCode="SH-A",currency="";

	@Override
	public void onShowPopupBar() {
		// Besides the base behaviour, closes the open order ticket, if there is one.
		super.onShowPopupBar();
		if (chinaTicket != null)
			chinaTicket.dismissPopupWindow();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Makes sure the ticket popup does not stay open once the fragment has stopped.
		onShowPopupBar();
	}
}
