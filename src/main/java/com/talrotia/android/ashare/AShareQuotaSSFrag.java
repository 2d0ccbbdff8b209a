/*
 * Shows the same north and south quota panels, but sends requests through the AShareSSBaseFrag
 * request methods, with a field list holding "37" and a code list holding eight quote codes.
 * onResume rebuilds the codes and then branches on SettingHandler.updateType. "0" and "1" send one
 * request with commandType "1" or "2"; "2" and "3" start a timer that fires at once and then every
 * 3000 or 5000 ms; any other value sends nothing. onPause removes the request for the same codes
 * and fields. _refresh caches each code's last value so a pair's percentage is recomputed whenever
 * either half arrives.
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
import com.talrotia.components.AShareQuotaTradeView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A-Share quota
 */
public class AShareQuotaSSFrag extends AShareSSBaseFrag {
	private View view;
	private View north_ly, south_ly;
	/**
	 * Last value per code; a pair's percentage is computed from both cached halves, so a half not
	 * yet received is still null.
	 */
	private Long SDQStr,SDLStr,SAQStr,SALStr, HDQStr,HDLStr,HAQStr,HALStr;
	private TransTextView SDQTrans,SDLTrans,SAQTrans,SALTrans, HDQTrans,HDLTrans,HAQTrans,HALTrans;
	private TransTextView SDialyPercentTrans,SAggPercentTrans,HDialyPercentTrans,HAggPercentTrans;
	private AShareQuotaTradeView SDQuotaTrqns,SAQuotaTrans,HDQuotaTRans,HAQuotatrans;
	private String returnCode;
	/**
	 * The eight codes requested and matched in _refresh. Q codes set bar balances, L codes set bar
	 * totals, S codes go north and H codes go south.
	 */
	private String SDQ = "HSIS.SDQ";
	private String SDL = "GLOBAL.SDL";
	private String SAQ = "GLOBAL.SAQ";
	private String SAL = "GLOBAL.SAL";
	private String HDQ = "GLOBAL.HDQ";
	private String HDL = "GLOBAL.HDL";
	private String HAQ = "GLOBAL.HAQ";
	private String HAL = "GLOBAL.HAL";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run here because it builds fieldList, which every later request and
		// removal passes.
		view = inflater.inflate(R.layout.ashare_quota_mian, null);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The codes are rebuilt before any request, so the request below and the removal in
		// onPause use the same eight codes.
		initFields();
		// Example: updateType "2" gives commandType "1" and a fixed-rate schedule with delay 0 and
		// period 3000. The first run is immediate, and later runs start about every three seconds.
		if (SettingHandler.updateType.equals("1")) {
			commandType = "2";
			sendRequest();
		} else if (SettingHandler.updateType.equals("2")) {
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			commandType = "1";
			initTimer();
			futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
		} else if (SettingHandler.updateType.equals("0")) {
			commandType = "1";
			sendRequest();
		}
	}
	
	private void sendRequest() {
		// Sends the codes, fieldList and the commandType chosen by the most recent onResume
		// branch.
		sendQuoteRequest(codes, fieldList, commandType);
	}
	
	/**
	 * Resends with the current codes, fields and commandType; the code argument only reaches the
	 * superclass.
	 */
	@Override
	public void changeCode(String code){
		super.changeCode(code);
		sendQuoteRequest(codes, fieldList, commandType);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Passes the same code and field lists that onResume used to send the request.
		removeQuoteRequest(codes, fieldList);
	}

	private void initViews() {
		if(view != null){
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
			
			// Both panels share child ids, so each lookup is scoped to north_ly or south_ly to
			// reach that panel's own view.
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
			
			// Only field "37" is requested, and it is the only key _refresh reads.
			fieldList = new ArrayList<String>();
			fieldList.add("37");
			
		}
	}
	
	private void initFields(){
		// Clearing first stops repeated resumes from appending the eight codes again.
		codes.clear();
		codes.add(SDQ);		
		codes.add(SDL);
		codes.add(SAQ);
		codes.add(SAL);
		
		codes.add(HDQ);
		codes.add(HDL);
		codes.add(HAQ);
		codes.add(HAL);
	}


	/**
	 * Skips anything that is not a non-empty QuoteQueue. Each quote is checked against all eight
	 * codes, and a branch runs only when key "37" is present.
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
						
						// Example: an HAQ quote with 37 → 800 caches HAQStr, shows the formatted
						// balance, sets the south aggregate bar balance and recomputes its
						// percentage against the cached HALStr.
						if(returnCode.equals(SDQ) && map.containsKey("37")){
							SDQStr = (Long) map.get("37");
							SDQTrans.setText(AShareTool.formatterTurnover(SDQStr));
							SDQuotaTrqns.setBalance(SDQStr);
							SDialyPercentTrans.setText(AShareTool.calculatePercentage(SDQStr, SDLStr));
						}
						if(returnCode.equals(SDL) && map.containsKey("37")){
							SDLStr = (Long) map.get("37");
							// A present but null value blanks the total text; the null is still
							// cached and handed to setTotalAmount.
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
	 * A message with what 201 resends the request with the current codes, fields and commandType;
	 * any other value is ignored.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 201:
			sendRequest();
			break;
		}
	}


}
