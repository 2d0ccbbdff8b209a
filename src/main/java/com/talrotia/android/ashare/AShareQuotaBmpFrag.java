/*
 * Shows two quota panels, north and south, each with a daily and an aggregate pair of figures, a
 * percentage line and a trade bar. On resume or on a code change it asks for field values of eight
 * fixed quote codes on a background executor, using a URL read from resources. It stores the
 * returned time strings in times before posting REFRESH_TIME, so that _refreshUI can write the
 * update time label. Quote values reach _refresh as a list of DataStruct, where each code fills
 * one text view and one bar. The last value of every pair is cached so the pair's percentage can
 * be recomputed whichever half arrives second.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.AShareQuotaTradeView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;

import java.util.List;
import java.util.Map;

/**
 * A-Share quota
 */
public class AShareQuotaBmpFrag extends RefreshContentFragment {
	private View view;
	private String url;
	private String updatedTitle;
	private View north_ly, south_ly;
	private LayoutInflater mInflater;
	private TransTextView updated;
	/**
	 * Last value received for each code. A pair's percentage uses both cached halves, so a half
	 * not yet received is still null when the other one arrives.
	 */
	private Long SDQStr,SDLStr,SAQStr,SALStr, HDQStr,HDLStr,HAQStr,HALStr;
	private TransTextView SDQTrans,SDLTrans,SAQTrans,SALTrans, HDQTrans,HDLTrans,HAQTrans,HALTrans;
	private TransTextView SDialyPercentTrans,SAggPercentTrans,HDialyPercentTrans,HAggPercentTrans;
	private AShareQuotaTradeView SDQuotaTrqns,SAQuotaTrans,HDQuotaTRans,HAQuotatrans;
	private String returnCode;
	/**
	 * The eight codes requested and matched in _refresh. Q codes feed balances and L codes feed
	 * totals; S codes fill the north panel and H codes the south panel.
	 */
	private String SDQ = "HSIS.SDQ";
	private String SDL = "GLOBAL.SDL";
	private String SAQ = "GLOBAL.SAQ";
	private String SAL = "GLOBAL.SAL";
	private String HDQ = "GLOBAL.HDQ";
	private String HDL = "GLOBAL.HDL";
	private String HAQ = "GLOBAL.HAQ";
	private String HAL = "GLOBAL.HAL";
	/**
	 * Message what value that _refreshUI answers by drawing the refresh time.
	 */
	private final int REFRESH_TIME = 1;
	/**
	 * Written on the executor thread by sendRequest and read by _refreshUI once the REFRESH_TIME
	 * message is handled.
	 */
	private String[] times;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ashare_quota_mian, null);
		initViews();
		return view;
	}

	/**
	 * Fetches once per resume; nothing in this class repeats the request on a schedule.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sendRequest();
	}
	
	/**
	 * The code argument only reaches the superclass; the request that follows always uses the same
	 * eight codes.
	 */
	@Override
	public void changeCode(String code){
		super.changeCode(code);
		sendRequest();
	}
	
	private void sendRequest() {
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The codes are joined with commas into one request, for example
				// "HSIS.SDQ,GLOBAL.SDL,..." through HAL. times must be assigned before the message
				// is sent, because _refreshUI reads the field when it handles that message.
				times = ConnectionTool.sendQuoteRequestBmp(url, SDQ+","+SDL+","+SAQ+","+SAL+","+HDQ+","+HDL+","+HAQ+","+HAL);
				mHandler.sendEmptyMessage(REFRESH_TIME);
			}
		});
	}

	private void initViews() {
		if(view != null){
			// url must be set here because sendRequest runs from onResume, which a fragment
			// reaches only after onCreateView has called this method.
			url = MQS.overall_resources.getString(R.string.ashare_quota);
			updatedTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
			updated = (TransTextView) view.findViewById(R.id.time);
			updated.setVisibility(View.VISIBLE);
			ImageView greenImg = (ImageView) view.findViewById(R.id.greenImg);
			AShareTool.reSizeView(greenImg);
			ImageView emptyImg = (ImageView) view.findViewById(R.id.emptyImg);
			AShareTool.reSizeView(emptyImg);
			
			TextView northTitle = (TextView) view.findViewById(R.id.northTitle);
			AShareTool.reSizeTextSize(northTitle);
			TextView southTitle = (TextView) view.findViewById(R.id.southTitle);
			AShareTool.reSizeTextSize(southTitle);
			north_ly = view.findViewById(R.id.north_ly);
			south_ly = view.findViewById(R.id.south_ly);
			
			// Both panels use the same child ids, so each lookup is made inside north_ly or
			// south_ly to get that panel's own view.
			SDQTrans = (TransTextView) north_ly.findViewById(R.id.dialy_banlance);
			SDLTrans = (TransTextView) north_ly.findViewById(R.id.dialy_total);
			
			SAQTrans = (TransTextView) north_ly.findViewById(R.id.agg_banlance);
			SALTrans = (TransTextView) north_ly.findViewById(R.id.agg_total);
			
			SDialyPercentTrans = (TransTextView) north_ly.findViewById(R.id.dialy_of_total);
			SAggPercentTrans = (TransTextView) north_ly.findViewById(R.id.agg_of_total);
			
			HDQTrans = (TransTextView) south_ly.findViewById(R.id.dialy_banlance);
			HDLTrans = (TransTextView) south_ly.findViewById(R.id.dialy_total);
			
			HAQTrans = (TransTextView) south_ly.findViewById(R.id.agg_banlance);
			HALTrans = (TransTextView) south_ly.findViewById(R.id.agg_total);
			
			HDialyPercentTrans = (TransTextView) south_ly.findViewById(R.id.dialy_of_total);
			HAggPercentTrans = (TransTextView) south_ly.findViewById(R.id.agg_of_total);
			
			SDQuotaTrqns = (AShareQuotaTradeView) north_ly.findViewById(R.id.aShareQuotaTradeView1);			
			SAQuotaTrans = (AShareQuotaTradeView) north_ly.findViewById(R.id.aShareQuotaTradeView2);
			
			HDQuotaTRans = (AShareQuotaTradeView) south_ly.findViewById(R.id.aShareQuotaTradeView1);
			HAQuotatrans = (AShareQuotaTradeView) south_ly.findViewById(R.id.aShareQuotaTradeView2);
			
		}
	}


	/**
	 * Only QuoteQueue entries holding at least one quote are read; other DataStruct types are
	 * skipped. Each quote's code is compared with all eight codes, and a branch runs only when the
	 * map holds key "37".
	 */
	@Override
	public void _refresh(List<DataStruct> dss) {
		for (DataStruct ds : dss) {
			if (ds instanceof QuoteQueue) {
				final QuoteQueue qq = (QuoteQueue) ds;
				if (qq.size() > 0) {
					final List<QuoteStruct> qss = qq.getQueue();
					for (QuoteStruct qs : qss) {
						returnCode = qs.getCode();
						final Map<String, Object> map = qs.getFieldValueMap();
						
						// Example: an SDQ quote with 37 → 1200 caches SDQStr, shows the formatted
						// balance, sets the bar balance and recomputes the daily percentage with
						// whatever SDLStr is cached.
						if(returnCode.equals(SDQ) && map.containsKey("37")){
							SDQStr = (Long) map.get("37");
							SDQTrans.setText(AShareTool.formatterTurnover(SDQStr));
							SDQuotaTrqns.setBalance(SDQStr);
							SDialyPercentTrans.setText(AShareTool.calculatePercentage(SDQStr, SDLStr));
						}
						if(returnCode.equals(SDL) && map.containsKey("37")){
							SDLStr = (Long) map.get("37");
							// A key present with a null value blanks this text, yet the null is
							// still cached and passed to setTotalAmount.
							SDLTrans.setText(map.get("37") == null ? "" :
								"("+AShareTool.formatterTurnover(SDLStr)+")");
							SDQuotaTrqns.setTotalAmount(SDLStr);
							SDialyPercentTrans.setText(AShareTool.calculatePercentage(SDQStr, SDLStr));
						}
						if(returnCode.equals(SAQ) && map.containsKey("37")){
							SAQStr = (Long) map.get("37");
							SAQTrans.setText(AShareTool.formatterTurnover(SAQStr));
							SAQuotaTrans.setBalance(SAQStr);
							SAggPercentTrans.setText(AShareTool.calculatePercentage(SAQStr, SALStr));
						}
						if(returnCode.equals(SAL) && map.containsKey("37")){
							SALStr = (Long) map.get("37");
							SALTrans.setText(map.get("37") == null ? "" : 
								"("+AShareTool.formatterTurnover(SALStr)+")");
							SAQuotaTrans.setTotalAmount(SALStr);
							SAggPercentTrans.setText(AShareTool.calculatePercentage(SAQStr, SALStr));
						}
						if(returnCode.equals(HDQ) && map.containsKey("37")){
							HDQStr = (Long) map.get("37");
							HDQTrans.setText(AShareTool.formatterTurnover(HDQStr));
							HDQuotaTRans.setBalance(HDQStr);
							HDialyPercentTrans.setText(AShareTool.calculatePercentage(HDQStr, HDLStr));
						}
						if(returnCode.equals(HDL) && map.containsKey("37")){
							HDLStr = (Long) map.get("37");
							HDLTrans.setText(map.get("37") == null ? "" : 
								"("+AShareTool.formatterTurnover(HDLStr)+")");
							HDQuotaTRans.setTotalAmount(HDLStr);
							HDialyPercentTrans.setText(AShareTool.calculatePercentage(HDQStr, HDLStr));
						}
						if(returnCode.equals(HAQ) && map.containsKey("37")){
							HAQStr = (Long) map.get("37");
							HAQTrans.setText(AShareTool.formatterTurnover(HAQStr));
							HAQuotatrans.setBalance(HAQStr);
							HAggPercentTrans.setText(AShareTool.calculatePercentage(HAQStr, HALStr));
						}
						if(returnCode.equals(HAL) && map.containsKey("37")){
							HALStr = (Long) map.get("37");
							HALTrans.setText(map.get("37") == null ? "" :
								"("+AShareTool.formatterTurnover(HALStr)+")");
							HAQuotatrans.setTotalAmount(HALStr);
							HAggPercentTrans.setText(AShareTool.calculatePercentage(HAQStr, HALStr));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only REFRESH_TIME is handled; any other what value is ignored.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case REFRESH_TIME:
			AShareTool.setRefreshTime(times, updated, updatedTitle);
			break;
		}
	}


}
