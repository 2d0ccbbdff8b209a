/*
 * Shows two futures contracts side by side, each panel with quote fields and a minute chart that
 * can overlay an index series. sendRequest builds chart models for the first two entries of codes,
 * subscribes streaming and history data for each chart on a background executor, and subscribes
 * quotes for fieldList. Incoming batches reach _refresh, whose MyRunnable updates the chart
 * models, groups quote maps by code and posts message 100; _refreshUI then writes those maps into
 * the matching panel's views. Panel i is fvs[i], laid out in includes[i] and matched against
 * codes.get(i), so initView has to run before any request or refresh touches fvs.
 */
package com.talrotia.android.future;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.chart.ChartCommand;
import com.talrotia.android.chart.ChartModel;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskQtyStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.structformatter.BidAskQtyFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FutureContentFrag extends FutureRefreshBaseFrag implements View.OnClickListener{
	String[] curFutures;
	public String futureString;
	/**
	 * Scratch strings reused for every field map in _refreshUI; the per-panel results are kept in
	 * fvs[i].change and fvs[i].changeper.
	 */
	String change;
	String changeper;
	/**
	 * Two entries, filled by initView: index 0 belongs to include1 and index 1 to include2.
	 */
	FuturesValuesStruct[] fvs;
	ScrollView include1 ;
	ScrollView include2 ;
	ScrollView[] includes;
	ImageView rotate;
	Animation ani;
	LinearLayout include_two_onclick;
	LinearLayout include_one_onclick;
	/**
	 * Holds the last struct received under "119"; the "52" and "53" branches read queue quantities
	 * from it, so it may come from an earlier map than the price.
	 */
	private BidAskQtyStruct bidAskQtyStruct;
	private BidAskQtyFormatter bidAskQtyFormatter;
	private View view;
	
	/**
	 * Filled once by initField with the thirteen ids of fid_futures followed by "422"; the same
	 * list is passed to both sendQuoteRequest and removeQuoteRequest so subscribe and unsubscribe
	 * match.
	 */
	List<String> fieldList = new ArrayList<String>();
	String[] fid_futures = new String[]{"1","40","34","38","36","52","53","49","54","41","42","39","119"};
	String[] hsi_fid = new String[]{"34","36","40","49"};
	String[] vcm_fid=new String[]{"422"};
	/**
	 * Last nominal text per panel, kept so updatePrem(Double, Double) can recompute the premium
	 * when only the index side changes.
	 */
	private String futuresNominalOne="",futuresNominalTwo="";
	RelativeLayout.LayoutParams setParam;
	String hsi_preClose="",cei_preClose="",vhs_preClose="";
	/**
	 * Copied into FutureMainFM.two_decimal_places by _refreshUI: the up flag applies to code
	 * positions 0 and 1, the down flag to any later position.
	 */
	private boolean two_decimal_places_up = false;
	public boolean two_decimal_places_down = false;
	/**
	 * These three keep their last value across maps and panels, so the per-trade ratio can combine
	 * a "38" from an earlier map with a "39" from a later one.
	 */
	String futures_nominal = "";
	String nooftr = "";
	String volume = "";
	/**
	 * Set in onResume; sendRequest does nothing until it is true, because it writes into fvs
	 * views.
	 */
	public boolean hasInitViews = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Renames the shared title view of FutureMainFM before the layout is inflated.
		FutureMainFM.title.setText(MQS.overall_resources.getString(R.string.futures));
		view = inflater.inflate(R.layout.futures_relative, null);
		initField();
		initView();
		// Each resize is posted so it runs after this method returns and the inflated view is
		// attached; j is copied into a final local because the Runnable captures it.
		for(int i = 0 ;i <fvs.length;i++){
			final int j = i;
			fvs[0].fiveminutechart_main.post(new Runnable() {
				
				@Override
				public void run() {
					AShareTool.reSizeView(fvs[j].fiveminutechart_main);
				}
			});
		}
		return view;
	}
	
	private void initField(){
		// Order matters only for readability: the base fields first, then the "422" field that
		// _refreshUI uses for the icon.
		for(String fid : fid_futures)
			fieldList.add(fid);		
		for(String fid : vcm_fid)
			fieldList.add(fid);	
	}
	
	private void initView(){
		// Gathers every view into the two panel holders and wires the click behaviour, which
		// depends on whether SettingHandler.chartMode is "1".
		bidAskQtyFormatter = BidAskQtyFormatter.getInstance();
		futureString = MQS.overall_resources.getString(R.string.futures).toString();
		include1 = (ScrollView) view.findViewById(R.id.include1);
		include2 = (ScrollView) view.findViewById(R.id.include2);
		
		includes = new ScrollView[]{include1,include2};
		include_one_onclick = (LinearLayout) view.findViewById(R.id.include_one_onclick);
		include_two_onclick = (LinearLayout) view.findViewById(R.id.include_two_onclick);
		// Starts both panels in the unfloated state: half-screen width each, include2 placed right
		// of include1.
		initItemsRules(0,1);
		rotate = (ImageView) view.findViewById(R.id.rotate);
		// The spinner image stays invisible until the animation listener raises alpha to 200 on
		// start and drops it back to 0 on end.
		rotate.setAlpha(0);
		ani = AnimationUtils.loadAnimation(MQS.overall_activity, R.anim.my_rotate_action);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override 	public void onAnimationStart(Animation animation) { rotate.setAlpha(200); }
			@Override 	public void onAnimationRepeat(Animation animation) {}
			@Override 	public void onAnimationEnd(Animation animation) { rotate.setAlpha(0); }
		});
		fvs = new FuturesValuesStruct[]{new FuturesValuesStruct(),new FuturesValuesStruct()};
		for(int i = 0;i<2;i++){
			fvs[i].change = "";
			fvs[i].changeper = "";
			fvs[i].prem =" " ;
			// Every view is looked up inside its own ScrollView, so the same ids resolve to
			// different widgets for panel 0 and panel 1.
			fvs[i].five_fhsi = (TransTextView) includes[i].findViewById(R.id.five_fhsi);
			fvs[i].five_hsi = (TransTextView) includes[i].findViewById(R.id.five_hsi);
			fvs[i].change_changeper = (TransTextView) includes[i].findViewById(R.id.change_changeper);
			fvs[i].previousclose = (TransTextView) includes[i].findViewById(R.id.previousclose);
			fvs[i].enlargeImage = (ImageView) includes[i].findViewById(R.id.enlargeImage);
			fvs[i].month = (TransTextView) includes[i].findViewById(R.id.month);
			fvs[i].arrow = (ImageView) includes[i].findViewById(R.id.arrow_img);
			fvs[i].nominal = (TransTextView) includes[i].findViewById(R.id.nominal);
			fvs[i].quote = (TransTextView) includes[i].findViewById(R.id.quote);
			fvs[i].volume = (TransTextView) includes[i].findViewById(R.id.volume);
			fvs[i].bid = (TransTextView) includes[i].findViewById(R.id.bid);
			fvs[i].ask = (TransTextView) includes[i].findViewById(R.id.ask);
			fvs[i].previous = (TransTextView) includes[i].findViewById(R.id.previousclose_futures);
			fvs[i].open = (TransTextView) includes[i].findViewById(R.id.open_futures);
			fvs[i].high = (TransTextView) includes[i].findViewById(R.id.high_futures);
			fvs[i].low = (TransTextView) includes[i].findViewById(R.id.low_futures);
			fvs[i].nooftr = (TransTextView) includes[i].findViewById(R.id.nooftrchart_values);
			fvs[i].each = (TransTextView) includes[i].findViewById(R.id.each_values);
			fvs[i].drawChart = (LinearLayout) includes[i].findViewById(R.id.mini_chart);
			fvs[i].mini_relat = (RelativeLayout) includes[i].findViewById(R.id.mini_relat);
			fvs[i].fiveminutechart_main = (LinearLayout) includes[i].findViewById(R.id.fiveminutechart_main);
			// Bid and ask cells get a quarter of the screen width each.
			fvs[i].bid.setWidth(MQS.screenWidth/4, 0);
			fvs[i].ask.setWidth(MQS.screenWidth/4, 0);
			fvs[i].vcm_icon = (TransTextView) includes[i].findViewById(R.id.vcm_icon);
		}
		
		LinearLayout five = (LinearLayout) include1.findViewById(R.id.mini_chart);
		LinearLayout include_up = (LinearLayout) view.findViewById(R.id.include1).findViewById(R.id.include_up);
		
		LinearLayout five_two = (LinearLayout) include2.findViewById(R.id.mini_chart);
		LinearLayout include_up_two = (LinearLayout) view.findViewById(R.id.include2).findViewById(R.id.include_up);
		// In chart mode "1" taps on the enlarge icon or the mini chart open ChartActivity for that
		// panel, and the header taps go through the onClick field.
		if("1".equals(SettingHandler.chartMode)){
			fvs[0].enlargeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Falls back to whatever MQS.future_current_code already held when the panel's
					// model has no code yet.
					if(fvs[0].futureChartModel.getCode()!=null){
						MQS.future_current_code = fvs[0].futureChartModel.getCode();
					}
					  if("1".equals(SettingHandler.chartMode)){
						Intent intent = new Intent(MQS.overall_activity,ChartActivity.class);
						intent.putExtra("code", MQS.future_current_code);
						intent.putExtra("interval", "I5");
						intent.putExtra("isForFuture", true);
						startActivity(intent);
					}
				}
			});
			five.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fvs[0].futureChartModel.getCode()!=null){
						MQS.future_current_code = fvs[0].futureChartModel.getCode();
					}
					if("1".equals(SettingHandler.chartMode)){
						Intent intent = new Intent(MQS.overall_activity,ChartActivity.class);
						intent.putExtra("code", MQS.future_current_code);
						intent.putExtra("interval", "I5");
						intent.putExtra("isForFuture", true);
						startActivity(intent);
					}
				}
			});
			
			fvs[1].enlargeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fvs[1].futureChartModel.getCode()!=null){
						MQS.future_current_code = fvs[1].futureChartModel.getCode();
					}
					if("1".equals(SettingHandler.chartMode)){
						Intent intent = new Intent(MQS.overall_activity,ChartActivity.class);
						intent.putExtra("code", MQS.future_current_code);
						intent.putExtra("interval", "I5");
						intent.putExtra("isForFuture", true);
						startActivity(intent);
					}
				}
			});
			// Header taps in chart mode go to the shared onClick field, which switches menu when
			// MQS.contain503 is true.
			include_up.setOnClickListener(onClick);
			five_two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fvs[1].futureChartModel.getCode()!=null){
						MQS.future_current_code = fvs[1].futureChartModel.getCode();
					}
					if("1".equals(SettingHandler.chartMode)){
						Intent intent = new Intent(MQS.overall_activity,ChartActivity.class);
						intent.putExtra("code", MQS.future_current_code);
						intent.putExtra("interval", "I5");
						intent.putExtra("isForFuture", true);
						startActivity(intent);
					}
				}
			});
			
			include_up_two.setOnClickListener(onClick);
		}
		// Tag 0 means the next tap floats the panel; tag 1 means the panel is already floated and
		// the next tap opens the detail menu.
		include_one_onclick.setTag(0);
		include_two_onclick.setTag(0);
		// Only active outside chart mode "1". First tap: floatFuture(0) and tag becomes 1. Second
		// tap: if MQS.contain503, remember the spinner position, ask the child to resend on
		// resume, and switch to menu 1.
		include_one_onclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(SettingHandler.chartMode)){
					int num = (Integer) v.getTag();
					if(num == 0){
						floatFuture(0);
						num++;
						v.setTag(num);
					}else if(num == 1){
						if(MQS.contain503){
							// Saved so the detail screen and the later resend use the same futures
							// selection as the spinner.
							FutureMainFM.currentFutureIndex = FutureMainFM.instance.spinner.getSelectedItemPosition();
							FutureMainFM.isNeedSendRequestByChild = true;
							MQS.currentMainFragment.changeMenu(1);
						}
					}
				}
				
			}
		});
		// Same two-tap sequence as panel 0, floating panel 1 instead.
		include_two_onclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(SettingHandler.chartMode)){
					int num = (Integer) v.getTag();
					if(num == 0){
						floatFuture(1);
						num++;
						v.setTag(num);
					}else if(num == 1){
						if(MQS.contain503){
							FutureMainFM.currentFutureIndex = FutureMainFM.instance.spinner.getSelectedItemPosition();
							FutureMainFM.isNeedSendRequestByChild = true;
							MQS.currentMainFragment.changeMenu(1);
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * Shared header listener; only the include_up case is reached by the listeners attached in
	 * initView.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mini_chart:
				int num = (Integer) v.getTag();
				if(num ==3){
					index = 0;
				}else if(num == 4){
					index = 1;
				}
				if (codes !=null&& codes.size() > 0){
					MQS.future_current_code=codes.get(index);
				}
				  if("1".equals(SettingHandler.chartMode)){
					Intent intent = new Intent(MQS.overall_activity,ChartActivity.class);
					intent.putExtra("code", MQS.future_current_code);
					intent.putExtra("interval", "I5");
					intent.putExtra("isForFuture", true);
					startActivity(intent);
				}
				break;
			// Flags that a resend is needed, which onResume consumes by clearing both panels and
			// calling sendRequestByRefreshType.
			case R.id.include_up:
				if(MQS.contain503){
					FutureMainFM.isNeedSendRequestByChild = true;
					MQS.currentMainFragment.changeMenu(1);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Panel currently floated, or -1 before any panel has been floated; sendRequest uses it to
	 * pick MQS.future_current_code.
	 */
	int index = -1 ;
	
	/**
	 * Lifts one panel visually: restores the previously floated panel, then gives the chosen one a
	 * border background, padding and a small negative top margin. Calling it for the panel already
	 * floated does nothing.
	 */
	void floatFuture(int index) {
		
		if(this.index != index){
			
		// Requires codes to hold at least index + 1 entries; the floated panel's code becomes the
		// current code.
		MQS.future_current_code=codes.get(index);
			if(!"1".equals(SettingHandler.chartMode)){
						rotate.setVisibility(View.VISIBLE);
						rotate.startAnimation(ani);	
			}else {
				rotate.setVisibility(View.GONE);
			}
			
			// Restoring the old panel first means at most one panel carries the float styling at a
			// time.
			if(this.index!=-1){
				initItemsRules(this.index);
			}
			this.index = index;
			ScrollView itemView = includes[index];
			// Width stays half the screen so the floated panel keeps its column; only the rule,
			// margin and background change.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MQS.screenWidth/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			switch (index) {
			case 0:
				// Floating panel 0 resets panel 1's tag, so panel 1 needs two taps again; case 1
				// does the reverse.
				include_two_onclick.setTag(0);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 1:
				include_one_onclick.setTag(0);
				param.addRule(RelativeLayout.RIGHT_OF,include1.getId());
				break;
			}
			if(param.getRules().length>0){
				// The -6 top margin with 3 of padding shifts the panel up while its content keeps
				// the same position.
				param.setMargins(0, -6, 0, 0);
				itemView.setPadding(0, 3, 0,3);
				itemView.setBackgroundResource(R.drawable.rectangle4futureflow);
				itemView.setLayoutParams(param);
			}
		}
	}
	@Override
	public void clearMonth(int id){
		// The message is posted first, so whatever the handler does for 100002 runs after these
		// views are blank.
		mHandler.sendEmptyMessage(100002);
		fvs[id].month.setText("");
		fvs[id].arrow.setBackgroundDrawable(null);
		fvs[id].nominal.setText("");
		fvs[id].quote.setText("");
		fvs[id].volume.setText("");
		fvs[id].bid.setText("");
		fvs[id].ask.setText("");
		fvs[id].previous.setText("");
		fvs[id].open.setText("");
		fvs[id].high.setText("");
		fvs[id].low.setText("");
		fvs[id].nooftr.setText("");
		fvs[id].each.setText("");
		fvs[id].change_changeper.setText("");
	}
	
	/**
	 * Puts each listed panel back into its plain layout: half-screen width, no margin, padding or
	 * background. Passing 0 anchors include1 to the parent's left; passing 1 places include2 right
	 * of include1.
	 */
	void initItemsRules(int... index){
		int num = 0;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MQS.screenWidth/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		for (int item : index) {
			switch (item) {
			case 0:
				RelativeLayout.LayoutParams tempParam = new RelativeLayout.LayoutParams(param);
				tempParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tempParam.setMargins(0, 0, 0, 0);
				include1.setPadding(0, 0, 0, 0);
				include1.setBackgroundDrawable(null);
				include1.setLayoutParams(tempParam);
				// num never changes here, so each restored panel is tagged 0.
				include1.setTag(num);
				break;
			case 1:
				RelativeLayout.LayoutParams tempParam2 = new RelativeLayout.LayoutParams(param);
				tempParam2.addRule(RelativeLayout.RIGHT_OF, include1.getId());
				tempParam2.setMargins(0, 0, 0, 0);
				include2.setPadding(0, 0, 0, 0);
				include2.setBackgroundDrawable(null);
				include2.setLayoutParams(tempParam2);
				include2.setTag(num);
				break;
			}
		}
	}
	
	/**
	 * Per-panel holder for views, display strings, and the future and index chart models with
	 * their trading-time info; chart fields stay null until initChartModelAndView runs.
	 */
	class FuturesValuesStruct{
		FutureChartForMinute futureChartForMinute;
		TransTextView high;
		String prem;
		TransTextView nooftr;
		TransTextView vcm_icon;
		TransTextView volume;
		TransTextView each;
		TransTextView open;
		LinearLayout drawChart;
		RelativeLayout mini_relat;
		TransTextView previousclose;
		TransTextView low;
		ImageView enlargeImage;
		LinearLayout fiveminutechart_main;
		TransTextView ask;
		TradingTimeInfo futureTimeInfo;
		TransTextView month;
		TransTextView quote;
		TransTextView five_fhsi;
		TransTextView five_hsi;
		TransTextView previous;
		String change;
		TransTextView bid;
		TransTextView change_changeper;
		String changeper;
		ImageView arrow;
		TransTextView nominal;
		ChartModel futureChartModel;
		TradingTimeInfo indexTimeInfo;
		ChartModel indexChartModel;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MQS.canShowChar = false;
	}
	
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setCodes(codes);
		myRunnable.setDataStruct(dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	
	/**
	 * Runs one refresh batch: updates the four chart models, refreshes the charts that changed,
	 * and posts the quote maps grouped by code as message 100.
	 */
	class MyRunnable implements Runnable{
		
		private List<String> codes;
		private List<DataStruct> dataStructList;
		
		/**
		 * Shadows the fragment's codes field; inside run, codes means this snapshot.
		 */
		private void setCodes(List<String> codes) {
			this.codes = new ArrayList<>(codes);
		}
		private void setDataStruct(List<DataStruct> dataStructList) {
			this.dataStructList = new ArrayList<>(dataStructList);
		}
		@Override
		public void run() {
			// Maps each code to the list of its field maps in arrival order, so _refreshUI can
			// apply several updates for one code in sequence.
			Map<String, Object> cacheMap = new HashMap<String,Object>();
			boolean future1 = false;
			boolean future2 = false;
			boolean index1 = false;
			boolean index2 = false;
			for(DataStruct dataStruct:dataStructList){
				if(dataStruct instanceof QuoteQueue){
					List<QuoteStruct> list = ((QuoteQueue) dataStruct).getQueue();
					// Returns before any message is sent, so no UI refresh happens for a batch
					// that arrives before initView.
					if(fvs == null){
						return;
					}
					//初始化特殊字段
					initSpecialFieldByChartModel(fvs[0].futureChartModel);
					initSpecialFieldByChartModel(fvs[1].futureChartModel);
					initSpecialFieldByChartModel(fvs[0].indexChartModel);
					initSpecialFieldByChartModel(fvs[1].indexChartModel);
					for(QuoteStruct qs : list){
						Map<String, Object> fieldValueMap = qs.getFieldValueMap();
						String code = qs.getCode();
						// Every quote is tried against all four models; each call matches only its
						// own code, so at most the matching model updates. The flags accumulate
						// over the whole batch, so any earlier match stays recorded.
						future1 |= upDateChartData(code,fieldValueMap,fvs[0].futureChartModel,fvs[0].futureTimeInfo);
						future2 |= upDateChartData(code,fieldValueMap,fvs[1].futureChartModel,fvs[1].futureTimeInfo);
						// When FutureMainFM.instance.isNeedDrawLine is true, index models are
						// neither updated here nor subscribed in subscribeDataForMinute.
						if(!FutureMainFM.instance.isNeedDrawLine){
							index1 |= upDateChartData(code,fieldValueMap,fvs[0].indexChartModel,fvs[0].indexTimeInfo);
							index2 |= upDateChartData(code,fieldValueMap,fvs[1].indexChartModel,fvs[1].indexTimeInfo);
						}
						
						// Only codes in the snapshot are kept; quotes for other codes only feed
						// the chart models.
						if(codes.contains(code)){
							ArrayList<Map<String, Object>> list1 = null;
							if(cacheMap.containsKey(code)){
								list1  = (ArrayList<Map<String, Object>>) cacheMap.get(code);
								list1.add(fieldValueMap);
							}
							if(list1 == null){
								list1 = new ArrayList<Map<String,Object>>();
								list1.add(fieldValueMap);
								cacheMap.put(code, list1);
							}
						}
					}
				}
			}
			// A chart is rebuilt only if its future or index model took an update in this batch;
			// index data is pushed only when the index model changed.
			if(future1||index1){
				if(fvs[0].futureChartForMinute!=null){
					if(index1){
						fvs[0].futureChartForMinute.setIndexChartData(fvs[0].indexChartModel.getChartData());
					}
					fvs[0].futureChartForMinute.setFutureChartData(fvs[0].futureChartModel.getChartData());
					fvs[0].futureChartForMinute.refresh();
				}
			}
			if(future2||index2){
				if(fvs[1].futureChartForMinute!=null){
					if(index2){
						fvs[1].futureChartForMinute.setIndexChartData(fvs[1].indexChartModel.getChartData());
					}
					fvs[1].futureChartForMinute.setFutureChartData(fvs[1].futureChartModel.getChartData());
					fvs[1].futureChartForMinute.refresh();
				}
			}
			// Sent even when cacheMap is empty, so every processed batch produces exactly one
			// message 100.
			Message msg = Message.obtain();
			msg.what = 100;
			msg.obj = cacheMap;
			mHandler.sendMessage(msg);
		}

	}
	
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 100:
			// The worker stored lists, not maps, as values; generic types are erased, so the cast
			// succeeds and each value is cast back to a list below.
			Map<String, Map<String, Object>> cacheMap = (Map<String, Map<String, Object>>) msg.obj;
			Iterator<Map.Entry<String, Map<String, Object>>> iter = cacheMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				if (codes.contains(key)) {
					ArrayList<Map<String, Object>> list1 = (ArrayList<Map<String, Object>>) entry.getValue();
					for (Map<String, Object> valueMap : list1) {
						// Scans every position of codes and skips all but the one equal to key, so
						// one map updates only its own panel.
						for (int i = 0; i < codes.size(); i++) {
							// Sets the shared decimal flag per position before any formatting
							// below; returnDifferentDP itself decides from codes.get(0).
							if ((i == 0) || (i == 1)) {
								if (this.two_decimal_places_up)
									FutureMainFM.two_decimal_places = true;
								else
									FutureMainFM.two_decimal_places = false;
							} else if (this.two_decimal_places_down)
								FutureMainFM.two_decimal_places = true;
							else {
								FutureMainFM.two_decimal_places = false;
							}
							String code = null;
							if ((codes != null) && (codes.size() > 0))
								code = codes.get(i);
							if ((code == null) || (!key.equals(code))) {
								continue;
							}
							// English month names come from the months array at the number in the
							// last two characters minus one: a code ending "07" shows months[6].
							// Codes of four characters or fewer show no month; a non-numeric
							// suffix throws, is caught, and leaves the month empty.
							if (MQS.checkLan("en")) {
								String month = "";
								try {
									if (code.length() > 4)
										month = MQS.overall_resources
												.getStringArray(R.array.months)[(Integer
												.valueOf(code.substring(
														code.length()
																- 2))
												.intValue() - 1)];
									else
										month = "";
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								String futureType = code.substring(0, 3);
								if (FutureMainFM.currentFutureIndex >= 5)
									if (FutureMainFM.currentFutureIndex == 8) {
										futureType = futureType
												.substring(0,futureType.length() - 1)
												+ "H";
										fvs[i].month
												.setText(month);
									} else {
										futureType = futureType
												.substring(0,futureType.length() - 1)
												+ "I";
										fvs[i].month
												.setText(month);
									}
								else
									fvs[i].month
											.setText(month);
							} else {
								// Other languages show the number with 月 appended; Integer.valueOf
								// drops the leading zero, so "07" becomes "7月".
								String futureType = code
										.substring(0, 3);
								String month = "";
								try {
									if (code.length() > 4)
										month = Integer
												.valueOf(code.substring(code.length() - 2))
												+ "月";
									else
										month = "";
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								if (FutureMainFM.currentFutureIndex >= 5)
									if (FutureMainFM.currentFutureIndex == 8) {
										futureType = futureType
												.substring(0, futureType.length() - 1)
												+ "H";
										fvs[i].month.setText(month);
									} else {
										futureType = futureType
												.substring(0, futureType.length() - 1)
												+ "I";
										fvs[i].month.setText(month);
									}
								else
									fvs[i].month
											.setText(month);
							}
							// Reset per map, so a map without "40" or "36" leaves both empty and
							// the check below keeps the previous text on screen.
							fvs[i].change = "";
							fvs[i].changeper = "";
							// A positive change gets a leading "+" after formatting; zero or
							// negative values are shown as formatted, and an unparsable value is
							// caught and leaves the change empty.
							if (valueMap.containsKey("40")) {
								change = valueMap
										.get("40") == null ? ""
										: valueMap.get(
												"40")
												.toString();
								try
								{
									if (FutureMainFM.two_decimal_places) {
										fvs[i].change = (change
												.equals("") ? ""
												: Double.valueOf(change)
														.doubleValue() > 0.0D ? "+"
														+ returnDifferentDP(change)
														: returnDifferentDP(change));
									} else
										fvs[i].change = (change
												.equals("") ? ""
												: Double.valueOf(change)
														.doubleValue() > 0.0D ? "+"
														+ returnDifferentDP(change)
														: returnDifferentDP(change));
								} catch (Exception e) {
									e.printStackTrace();

								}
							}if (valueMap.containsKey("36")) {
							// The value under "36" is cast to Double and formatted with three
							// decimals, then shown in brackets with a percent sign: 1.5 gives
							// "(+1.500%)" when the formatter returns "1.500".
							changeper = valueMap
									.get("36") == null ? ""
									: StockFormatter
											.format3decimals(
													3,
													((Double) valueMap
															.get("36")).doubleValue());
							
							try {
								fvs[i].changeper = (changeper
										.equals("") ? ""
										: "("
												+ (changeper
														.equals("") ? ""
														: Double.valueOf(changeper)
																.doubleValue() > 0.0D ? "+"
																+ changeper
																: changeper) + "%)");
							} catch (Exception e) {
								e.printStackTrace();
							}
											
						}
						// The change and percentage are joined with two spaces; an empty half
						// leaves just the other one.
						if ((!fvs[i].change.equals(""))
								|| (!fvs[i].changeper.equals("")))

							fvs[i].change_changeper
									.setText(fvs[i].change
											+ "  "
											+ fvs[i].changeper);
						// The nominal is shown and also stored per panel: position 0 fills
						// futuresNominalOne, any other position futuresNominalTwo.
						if (valueMap.containsKey("34")) {
							if (FutureMainFM.two_decimal_places)
								futures_nominal = valueMap
										.get("34") == null ? ""
										: returnDifferentDP(valueMap.get("34")
												.toString());
							else {
								futures_nominal = valueMap
										.get("34") == null ? ""
										: returnDifferentDP(valueMap.get("34")
												.toString());
							}
							if (i == 0)
								futuresNominalOne = futures_nominal;
							else {
								futuresNominalTwo = futures_nominal;
							}
							fvs[i].nominal
									.setText(futures_nominal);
							// Colour and arrow come from the "40" value of the same map; when it
							// is missing or unparsable upOrDown stays 0.0.
							String upOrDownStr ="";
							if(valueMap.get("40") == null){
								upOrDownStr = "";
							}else{
								upOrDownStr = String.valueOf(valueMap.get("40"));
							}
							double upOrDown = 0.0D;
							try {
								if (FutureMainFM.two_decimal_places)
									upOrDownStr = upOrDownStr
											.equals("") ? ""
											: returnDifferentDP(upOrDownStr);
								else {
									upOrDownStr = upOrDownStr
											.equals("") ? ""
											: returnDifferentDP(upOrDownStr);
								}
								if (!"".equals(upOrDownStr))
									upOrDown = Double.valueOf(upOrDownStr)
											.doubleValue();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The returned array is used as text colour at [0], arrow drawable at
							// [1] and arrow visibility at [2].
							int[] array = ColorArrowUtil
									.getCurrentColorArrowInt(
											MQS.overall_context,
											Double.valueOf(upOrDown));
							fvs[i].nominal
									.setTextColor(array[0]);
							fvs[i].arrow
									.setBackgroundResource(array[1]);
							fvs[i].arrow
									.setVisibility(array[2]);
							// An empty nominal hides the premium text instead of computing it
							// against FutureMainFM.dnominal and dclose.
							if (!futures_nominal
									.equals(""))
								updatePrem(
										futures_nominal,
										FutureMainFM.dnominal,
										FutureMainFM.dclose, i);
							else
								fvs[i].quote
										.setVisibility(View.INVISIBLE);
						}
						// volume keeps the raw "38" text, unformatted, because the ratio below
						// parses it as a number.
						if (valueMap.containsKey("38")) {
							volume = valueMap
									.get("38") == null ? ""
									: valueMap.get("38").toString();

							fvs[i].volume
									.setText(valueMap.get("38") == null ? ""
											: valueMap.get("38")
													.toString());
						}
						// nooftr goes through returnDifferentDP before it is shown and later
						// parsed.
						if (valueMap.containsKey("39")) {
							nooftr = valueMap.get("39") == null ? ""
									: returnDifferentDP(valueMap.get("39")
											.toString());
							fvs[i].nooftr.setText(nooftr);
						}
						// The ratio is volume divided by nooftr with three decimals, e.g. 1200
						// over 300 gives 4; it is blanked when either is empty or nooftr is "0",
						// which avoids dividing by zero.
						if (valueMap.containsKey("39")) {
							if ((volume.equals(""))
									|| (nooftr.equals(""))
									|| (nooftr.equals("0"))) {
								fvs[i].each.setText("");
							} else {
								String each = "";
								try {
									each = StockFormatter.format3decimals(
											3, Double.valueOf(volume)
													.doubleValue()
													/ Double.valueOf(nooftr)
															.doubleValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
								fvs[i].each.setText(each);
							}
						}
						// A null value is replaced by an empty struct so the bid and ask branches
						// below still have one to read.
						if (valueMap.containsKey("119")) {
							bidAskQtyStruct = valueMap.get("119") == null ? new BidAskQtyStruct()
									: (BidAskQtyStruct) valueMap.get("119");
						}
						if (valueMap.containsKey("52")) {
							String s = valueMap.get("52") == null ? ""
									: valueMap.get("52").toString();
							// A zero price with a positive queue quantity shows "A.O." instead of
							// the price; see formatBidAsk.
							fvs[i].ask.setText(formatBidAsk(s,
									bidAskQtyStruct.getAsk()));
						}
						if (valueMap.containsKey("53")) {
							String s = valueMap.get("53") == null ? ""
									: valueMap.get("53").toString();
							fvs[i].bid.setText(formatBidAsk(s,
									bidAskQtyStruct.getBid()));
						}
						// Both branches format with returnDifferentDP, so the text is the same
						// whichever way the decimal flag is set; the same holds for open, high and
						// low below.
						if (valueMap.containsKey("49")) {
							if (FutureMainFM.two_decimal_places) {
								String preString = valueMap
										.get("49") == null ? ""
										: returnDifferentDP(valueMap.get(
												"49").toString());
								fvs[i].previous
										.setText(preString);
							} else {
								String s = valueMap
										.get("49") == null ? ""
										: returnDifferentDP(valueMap.get(
												"49").toString());
								fvs[i].previous
										.setText(s);
							}
						}
						if (valueMap.containsKey("54")) {
							if (FutureMainFM.two_decimal_places) {
								fvs[i].open
										.setText(valueMap
												.get("54") == null ? ""
												: returnDifferentDP(valueMap.get("54")
														.toString()));
							} else {
								fvs[i].open
										.setText(valueMap
												.get("54") == null ? ""
												: returnDifferentDP(valueMap.get("54")
														.toString()));
							}
						}
						if (valueMap.containsKey("41")) {
							if (FutureMainFM.two_decimal_places) {
								fvs[i].high
										.setText(valueMap
												.get("41") == null ? ""
												: returnDifferentDP(valueMap.get("41")
														.toString()));
							} else {
								fvs[i].high
										.setText(valueMap
												.get("41") == null ? ""
												: returnDifferentDP(valueMap.get("41")
														.toString()));
							}
						}
						if (valueMap.containsKey("42")) {
							if (FutureMainFM.two_decimal_places) {
								fvs[i].low
										.setText(valueMap
												.get("42") == null ? ""
												: returnDifferentDP(valueMap.get("42")
														.toString()));
							} else {
								fvs[i].low
										.setText(valueMap
												.get("42") == null ? ""
												: returnDifferentDP(valueMap.get("42")
														.toString()));
							}
						}
						// The "422" field controls the icon: with no entries or an empty first
						// value the icon is hidden.
						if (valueMap.containsKey("422")) {
							FieldInfoList temp = (FieldInfoList) valueMap.get("422");
							LogUtil.d("DEMO", "Filp 422 : "
									+ temp.size()
									+ "; "
									+ (temp.size() > 0 ? temp
											.getList().get(0)
											.getValue() : ""));
							if ((temp.size() > 0)
									&& (!temp
											.getList().get(0)
											.getValue()
											.equals(""))) {
								// Only the last "#"-separated segment is used; split with -1 keeps
								// trailing empty parts, so "a#" gives an empty last segment and
								// the icon is hidden.
								String[] dataList = temp
										.getList().get(0).getValue()
										.split("#", -1);
								String lastData = dataList[(dataList.length - 
								1)];
								String[] dataItem = lastData.split("\\|", -1);
								// The icon is shown only when that segment has exactly seven
								// "|"-separated parts and the seventh is "1", e.g.
								// "a|b|c|d|e|f|1".
								if ((dataItem.length == 7)
										&& (dataItem[6].equals("1")))
									fvs[i].vcm_icon
											.setVisibility(View.VISIBLE);
								else
									fvs[i].vcm_icon
											.setVisibility(View.GONE);
							} else {
								fvs[i].vcm_icon
										.setVisibility(View.GONE);
							}
						}
					}
				}
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MQS.canShowChar = true;
		hasInitViews  = true;
		if(FutureMainFM.isNeedSendRequestByChild){
			FutureMainFM.isNeedSendRequestByChild = false;
			FutureMainFM.isNeedInitFVS = true;
			clearMonth(0);
			clearMonth(1);
			FutureMainFM.instance.sendRequestByRefreshType();
		}
		// The enlarge icons only appear in chart mode "1", the same mode in which their click
		// listeners were attached.
		if("1".equals(SettingHandler.chartMode)){
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.jump_to_chart),Toast.LENGTH_LONG).show();
			fvs[0].enlargeImage.setVisibility(View.VISIBLE);
			fvs[1].enlargeImage.setVisibility(View.VISIBLE);
		}else {
			fvs[0].enlargeImage.setVisibility(View.GONE);
			fvs[1].enlargeImage.setVisibility(View.GONE);
		}
	}
	@Override
	public void sendRequest(String requestType) {
		if(hasInitViews){
			for(int j = 0;j<2;j++){
				fvs[j].change = "";
				fvs[j].changeper = "";
				fvs[j].prem = "" ;
				// Takes characters 5 to 7 of FutureMainFM.indexBarCode, so that code must have at
				// least eight characters.
				fvs[j].five_hsi.setText(" -"+FutureMainFM.indexBarCode.substring(5,8));
				String five_fhis = "";
				// Selections past position 4 get a "*" after the first four characters of the
				// option name; changeTextByIndex uses the same threshold.
				if(FutureMainFM.currentFutureIndex>4){
					five_fhis = FutureMainFM.futures_options[FutureMainFM.currentFutureIndex].substring(0,4)+"*";
				}else{
					five_fhis = FutureMainFM.futures_options[FutureMainFM.currentFutureIndex].substring(0,4) ;		
				}
				fvs[j].five_fhsi.setText(" -"+five_fhis);
			}
			if (codes != null && codes.size() >= 2) {
				// With no panel floated the first code becomes current, otherwise the floated
				// panel's code.
				if(index == -1){
					MQS.future_current_code = codes.get(0);
				}else {
					MQS.future_current_code = codes.get(index);
				}
				// The flag is cleared before building, so the models are rebuilt once per request
				// from onResume; later refreshes reuse them.
				if(FutureMainFM.isNeedInitFVS){
					FutureMainFM.isNeedInitFVS = false;
					initChartModelAndView(0,codes.get(0), FutureMainFM.indexBarCode);
					initChartModelAndView(1,codes.get(1), FutureMainFM.indexBarCode);
				}
				// Chart subscription and quote subscription use the same codes, so streamed quotes
				// can match both the chart models and the panels.
				subscribeDataForMinute(0,requestType);
				subscribeDataForMinute(1,requestType);
				sendQuoteRequest(codes,fieldList,requestType);
			}
		}
	}
	
	
	@Override
	public void removeRequest() {
		super.removeRequest();
		removeChartrequest();
		removeQuoteRequest(codes,fieldList);
	}

	@Override
	public void changeTextByIndex(int position) {
		for (int i = 0; i < 2; i++){
			if (position > 4) {
				fvs[i].previousclose.setText("T");
			}else{
				
				fvs[i].previousclose.setText(MQS.overall_resources.getString(R.string.previousclose_futures));
			}
		}
			
	}
	
	@Override
	public void updatePrem(Double indexNormal, Double mPreClose) {
		super.updatePrem(indexNormal, mPreClose);
		String[] futureNominals = new String[]{futuresNominalOne,futuresNominalTwo};
		for(int i = 0 ;i<futureNominals.length;i++){
			if(futureNominals[i] != null && !"".equals(futureNominals[i])){
				updatePrem(futureNominals[i],indexNormal, mPreClose,i);
			}
		}
	}
	
	/**
	 * Premium is the futures nominal minus a reference: indexNormal when present, else mPreClose.
	 * For selections at position 5 or later with MQS.hqi_qizhi_statue 0, only mPreClose is used.
	 * With no usable reference the quote is hidden and prem stays 0; parse errors are swallowed
	 * and also leave 0.
	 */
	private void updatePrem(String futuresNominal,Double indexNormal,Double mPreClose,int i){
		fvs[i].quote.setVisibility(View.VISIBLE);
		double prem = 0.0D;
		try {
			if (FutureMainFM.currentFutureIndex < 5) {
				if (indexNormal == null) {
					if (mPreClose != null) {
						prem = Double.valueOf(futuresNominal).doubleValue()
								- mPreClose.doubleValue();
					} else{
						fvs[i].quote.setVisibility(View.INVISIBLE);
					}
				}else{
					prem = (Double.valueOf(futuresNominal).doubleValue() - indexNormal.doubleValue());
				}
			}else if (MQS.hqi_qizhi_statue == 0) {
				if (mPreClose != null)
					prem = Double.valueOf(futuresNominal).doubleValue()
							- mPreClose.doubleValue();
				else{
					fvs[i].quote.setVisibility(View.INVISIBLE);
				}
			}else if (indexNormal == null) {
				if (mPreClose != null)
					prem = Double.valueOf(futuresNominal).doubleValue()
							- mPreClose.doubleValue();
				else{
					fvs[i].quote.setVisibility(View.INVISIBLE);
				}
			} else{
				prem = (Double.valueOf(futuresNominal).doubleValue() - indexNormal.doubleValue());
			}
		}catch (Exception e) {
		}
		String tempPrem;
		// The rounding matches the decimal flag set by _refreshUI for the panel position most
		// recently handled.
		if (FutureMainFM.two_decimal_places) {
			tempPrem = StockFormatter.formatRoundNumber2DB(String
					.valueOf(prem));
		}else{
			tempPrem = StockFormatter.formatRoundNumber(String
					.valueOf(prem));
		}
			
		double tempPremStatus = 0;
		try {
			if(!"".equals(tempPrem)){
				tempPremStatus = Double.valueOf(tempPrem).doubleValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int[] array4premIndex = ColorArrowUtil.getCurrentColorArrowInt(
				MQS.overall_context, Double.valueOf(tempPremStatus));
		
		// English shows the sign explicitly, other languages drop it: nominal 20150 against index
		// 20100 gives prem 50, shown as the water_high label plus "+50" in English and "50"
		// otherwise.
		if (tempPremStatus > 0){
			fvs[i].prem = (MQS.overall_resources
					.getString(R.string.water_high) + " " +
					(MQS.checkLan("en") ? (tempPrem.startsWith("+") ? tempPrem : ("+"+tempPrem)) : (tempPrem.startsWith("+") ? tempPrem
							.substring(1)
							: tempPrem)));
		}else if ((tempPremStatus < 0.0)){
			fvs[i].prem = (MQS.overall_resources
					.getString(R.string.water_low) + " " +
					(MQS.checkLan("en") ? (tempPrem.startsWith("-") ? tempPrem : ("-"+tempPrem)) : (tempPrem.startsWith("-") ? tempPrem
							.substring(1)
							: tempPrem)));
		}else {
			// A premium that rounds to zero is shown as the water_premium label and 0.
			fvs[i].prem = (MQS.overall_resources
					.getString(R.string.water_premium) + " " + 0);
		}
		
		// The colour from ColorArrowUtil is applied through setTextColor, so the whole quote text
		// takes the up, down or flat colour.
		if ((!fvs[i].prem.equals("")) && (array4premIndex != null)) {
			SpannableString ss = null;
			if (!fvs[i].prem.equals(" "))
				ss = new SpannableString(fvs[i].prem);
			ss.setSpan(new ForegroundColorSpan(array4premIndex[0]),
					ss.length() - fvs[i].prem.length(), ss.length(),33);
			fvs[i].quote.setText(ss.toString());
			fvs[i].quote.setTextColor(array4premIndex[0]);
		}else
			fvs[i].quote.setText(fvs[i].prem);
	}
		/**
		 * Satisfies the View.OnClickListener declared on the class; no view id is handled, so
		 * every click falls to default.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
			
		}
		
	/**
	 * Runs only while RefreshContentFragment.codeFieldMapping is empty, passing the model's code
	 * and interval to MQS.reformToRealFieldID before quotes are matched.
	 */
	private void initSpecialFieldByChartModel(ChartModel chartModel){
		if(chartModel != null && RefreshContentFragment.codeFieldMapping.isEmpty()){
			ArrayList<String> reformCodes = new ArrayList<String>(1);
			ArrayList<String> reformFields = new ArrayList<String>(1);
			reformCodes.add(chartModel.getCode());
			reformFields.add(chartModel.getInterval());
			MQS.reformToRealFieldID(reformFields, false, reformCodes);
		}
	}
	
	/**
	 * Returns true only when the update was applied to loaded chart data; a buffered update
	 * returns false, so MyRunnable does not redraw for it.
	 */
	private boolean upDateChartData(String returnCode, Map<String, Object> fieldValueMap, ChartModel chartModel, TradingTimeInfo timeInfo){
		boolean updated = false;
		// A quote counts for this model only if its code equals the model's code and the map has a
		// non-null value for the model's interval.
		if(returnCode != null && chartModel != null && returnCode.equals(chartModel.getCode())
				&& fieldValueMap.containsKey("I5") && fieldValueMap.get(chartModel.getInterval()) != null){
			// Locked on the model so this check and the buffering cannot interleave with
			// getAndHandleHttpData's replay of the buffer.
			synchronized (chartModel) {
				if(chartModel.getChartData() != null){
					updateDataForChart(returnCode, fieldValueMap, chartModel, timeInfo);
					updated = true;
				}else{
					// history not loaded yet, kept until getAndHandleHttpData replays it
					chartModel.ssDataBeforHistory.add(fieldValueMap);
				}
			}
		}
		return updated;
	}
	
	/**
	 * Gives panel index fresh future and index models at interval "I5" with their trading-time
	 * info, and replaces the panel's chart view; the new models start with no chart data, so
	 * streamed updates buffer until history loads.
	 */
	private void initChartModelAndView(int index, String code, String indexCode){
		fvs[index].futureChartModel = new ChartModel();
		fvs[index].futureChartModel.setCode(code);
		fvs[index].futureChartModel.setInterval("I5");
		fvs[index].futureTimeInfo = ChartDataFormatter.getTimeInfo(code);
		fvs[index].indexChartModel = new ChartModel();
		fvs[index].indexChartModel.setCode(indexCode);
		fvs[index].indexChartModel.setInterval("I5");
		fvs[index].indexTimeInfo = ChartDataFormatter.getTimeInfo(indexCode);
		// The index draw line from FutureMainFM is passed in at creation; refreshChart and
		// subscribeDataForMinute can change it later through setPreClose.
		fvs[index].futureChartForMinute = new FutureChartForMinute(
				MQS.overall_context, fvs[index].futureTimeInfo,fvs[index].indexTimeInfo,null,null,FutureMainFM.instance.indexDrawLine);
		fvs[index].drawChart.removeAllViews();
		fvs[index].drawChart.addView(fvs[index].futureChartForMinute);
	}
		
		/**
		 * Runs on MQS.executorService because getAndHandleHttpData blocks on the history request.
		 * Streaming is subscribed before history is fetched, so updates arriving during the fetch
		 * are buffered by upDateChartData and replayed afterwards.
		 */
		public void subscribeDataForMinute(final int index,final String commandType) {
			MQS.executorService.execute(new Runnable() {
				
				@Override
				public void run() {
					// Skips the panel if initChartModelAndView has not built its models yet.
					if(fvs != null &&fvs[index].futureChartModel!=null){
						String futureCode = fvs[index].futureChartModel.getCode();
						String interval = fvs[index].futureChartModel.getInterval();
						if(futureCode != null && !"".equals(futureCode)){
							ChartCommand.subscribeSSData(futureCode, interval,commandType);
							getAndHandleHttpData(fvs[index].futureChartModel,fvs[index].futureTimeInfo);
							OriginalData futureOhartData = fvs[index].futureChartModel.getChartData();
							OriginalData indexOhartData = null;
							// The index chart is loaded only when no draw line is used; loading it
							// also clears FutureMainFM.instance.indexDrawLine, so the chart then
							// gets a null pre-close line.
							if(!FutureMainFM.instance.isNeedDrawLine){
								String indexCode = fvs[index].indexChartModel.getCode();
								ChartCommand.subscribeSSData(indexCode, interval,commandType);
								getAndHandleHttpData(fvs[index].indexChartModel,fvs[index].indexTimeInfo);
								FutureMainFM.instance.indexDrawLine = null;
							}
							// Read even when the index was not loaded, so the chart gets whatever
							// data the index model already holds, possibly null.
							indexOhartData = fvs[index].indexChartModel.getChartData();
							fvs[index].futureChartForMinute.setFutureChartData(futureOhartData);
							fvs[index].futureChartForMinute.setIndexChartData(indexOhartData);
							fvs[index].futureChartForMinute.setPreClose(FutureMainFM.instance.indexDrawLine);
							fvs[index].futureChartForMinute.refresh();
						}else{
							// With no future code the chart is only redrawn with its current data.
							fvs[index].futureChartForMinute.refresh();
						}
					}
				}
			});
		}
	
	/**
	 * Loads the mini-chart history for the model and installs it, then replays streamed updates
	 * that were buffered while no data was present, in arrival order, and empties the buffer. The
	 * buffer is cleared first, so updates held from before this load are dropped.
	 */
	private void getAndHandleHttpData(ChartModel chartModel,TradingTimeInfo timeInfo){
		String code = chartModel.getCode();
		String interval = chartModel.getInterval();
		chartModel.ssDataBeforHistory.clear();
		HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
		List<String> data = ChartCommand.sendGetData4MiniChart(code,interval,type, true);
		OriginalData _chartData = ChartDataFormatter.createChartData(code, data,interval);
	      // Streaming users get empty series when history is missing, so later streamed updates
	      // apply directly instead of buffering; other users keep null data.
	      if(MQS.isStreamingUser() && _chartData == null){
	          _chartData = initOriginalData();
	        }
		chartModel.setChartData(_chartData);
		synchronized (chartModel) {
			if(!chartModel.ssDataBeforHistory.isEmpty()){
				for (int i = 0; i < chartModel.ssDataBeforHistory.size(); i++) {
					updateDataForChart(code,chartModel.ssDataBeforHistory.get(i),chartModel,timeInfo);
				}
				chartModel.ssDataBeforHistory.clear();
			}
		}
	}
	/**
	 * Builds chart data with empty time, open, high, low, close and volume lists, so updates can
	 * append to every series.
	 */
	private OriginalData initOriginalData(){
	      OriginalData _chartData = new OriginalData();
	      _chartData.setTimeList(new ArrayList<>());
	      _chartData.setOpenList(new ArrayList<>());
	      _chartData.setHighList(new ArrayList<>());
	      _chartData.setLowList(new ArrayList<>());
	      _chartData.setCloseList(new ArrayList<>());
	      _chartData.setVolumeList(new ArrayList<>());
	      return _chartData;
	}
	
	/**
	 * Applies a new index draw line to each panel whose chart view exists and redraws it.
	 */
	public void refreshChart(String indexDrawLine) {
		if(fvs[0]!=null&& fvs[0].futureChartForMinute!=null){
			fvs[0].futureChartForMinute.setPreClose(indexDrawLine);
			fvs[0].futureChartForMinute.refresh();
		}
		if(fvs[1]!=null&& fvs[1].futureChartForMinute!=null){
			fvs[1].futureChartForMinute.setPreClose(indexDrawLine);
			fvs[1].futureChartForMinute.refresh();
		}
	}
	
	/**
	 * Only unsubscribes when SettingHandler.updateType is "1"; index charts are skipped when a
	 * draw line is in use, matching subscribeDataForMinute. Failures are printed and ignored.
	 */
	private void removeChartrequest() {
		if(SettingHandler.updateType.equals("1")){
			try {
				if(fvs!=null&&fvs.length>1){						
					if (fvs[0]!=null&&fvs[0].futureChartModel != null){
						ChartCommand.unsubscribeSSData(fvs[0].futureChartModel.getCode(),fvs[0].futureChartModel.getInterval());
					}
					if (fvs[1]!=null&&fvs[1].futureChartModel != null){
						ChartCommand.unsubscribeSSData(fvs[1].futureChartModel.getCode(),fvs[1].futureChartModel.getInterval());
					}
					if(!FutureMainFM.instance.isNeedDrawLine){
						if (fvs[0]!=null&&fvs[0].indexChartModel != null){
							ChartCommand.unsubscribeSSData(fvs[0].indexChartModel.getCode(),fvs[0].indexChartModel.getInterval());
						}
						if (fvs[1]!=null&&fvs[1].indexChartModel != null){
							ChartCommand.unsubscribeSSData(fvs[1].indexChartModel.getCode(),fvs[1].indexChartModel.getInterval());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Merges one streamed field map into the model's chart data for its interval through
	  * ChartDataFormatter.
	  */
	 public void updateDataForChart(String returnCode, Map<String, Object> fieldValueMap,ChartModel chartModel,TradingTimeInfo timeInfo){
		OriginalData chartData = chartModel.getChartData();
		String interval = chartModel.getInterval();
		ChartDataFormatter.setReturnCodeDataForMinute(fieldValueMap,interval,returnCode,chartData,false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Formats a number by the first code, not by the panel it belongs to: a first code starting
	 * "VHS" gives two-decimal rounding, any other gives zero-decimal rounding. Null or empty input
	 * returns "", an empty first code returns the input unchanged, and codes must not be empty.
	 */
	public String returnDifferentDP(String str) {
		if(str == null || str.equals("")){
			str = "";
		}else if(codes.get(0) == null ||codes.get(0).equals("")){
			
		}else if(codes.get(0).substring(0, 3).equals("VHS")){
			str = StockFormatter.formatRoundNumber2DB(str);
		}else{
			str = StockFormatter.formatRoundNumber0DB(str);
		}
		return str;
	}

	/**
	 * Shows "A.O." when the price parses to zero and the quantity is a positive whole number, e.g.
	 * price "0" with quantity "5"; otherwise the price is formatted by returnDifferentDP. A
	 * non-numeric price throws from parseDouble.
	 */
	public String formatBidAsk(String bid,String bidVolume){
		Double dbid = null;
		if(bid==null||bid.equals("")){
			dbid = null;
		}else{
			dbid = Double.parseDouble(bid);
		}
		if(dbid != null&&(dbid == 0||dbid == 0||dbid == 0)){
			if(bidVolume!=null&&bidVolume.length()>0&&StringUtil.isNumeric(bidVolume)&&Long.parseLong(bidVolume)>0){
				return "A.O.";
			}
		}
		return returnDifferentDP(bid);
}
	
	/**
	 * Replaces panel index's chart view, then reloads only the future history on the executor and
	 * redraws; the index series is not passed to the new view here.
	 */
	public void refreshChartWhenStateChanged(final int index){
		fvs[index].futureChartForMinute = new FutureChartForMinute(
				MQS.overall_context, fvs[index].futureTimeInfo,fvs[index].indexTimeInfo,null,null,FutureMainFM.instance.indexDrawLine);
		fvs[index].drawChart.removeAllViews();
		fvs[index].drawChart.addView(fvs[index].futureChartForMinute);
		MQS.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				getAndHandleHttpData(fvs[index].futureChartModel,fvs[index].futureTimeInfo);
				OriginalData futureOhartData = fvs[index].futureChartModel.getChartData();
				fvs[index].futureChartForMinute.setFutureChartData(futureOhartData);
				fvs[index].futureChartForMinute.setPreClose(FutureMainFM.instance.indexDrawLine);
				fvs[index].futureChartForMinute.refresh();
			}
		});
		
	}
}
