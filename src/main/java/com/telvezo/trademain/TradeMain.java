/*
 * Translates server return codes into user-facing text. A static map, filled once when the class
 * loads, ties each code string to an Android string resource id, and getRespString resolves that
 * id through the caller's Resources. Codes absent from the map fall back to the RTN_UNKNOWN
 * message, so callers receive text rather than null.
 */
package com.telvezo.trademain;

import android.content.res.Resources;

import com.dorravio.android.R;

import java.util.HashMap;

public class TradeMain {
	public static HashMap<String, Integer> respCodeMap=null;
	
	static {
		// The field initializer has just set the map to null, so this branch runs once per class
		// load and builds the only instance.
		if(respCodeMap==null){
			respCodeMap = new HashMap<String, Integer>();
			respCodeMap.put("RTN00000", R.string.RTN00000);
			respCodeMap.put("RTN00001", R.string.RTN00001);
			respCodeMap.put("RTN00002", R.string.RTN00002);
			respCodeMap.put("RTN00003", R.string.RTN00003);
			respCodeMap.put("RTN00004", R.string.RTN00004);
			respCodeMap.put("RTN00005", R.string.RTN00005);
			respCodeMap.put("RTN00006", R.string.RTN00006);
			respCodeMap.put("RTN00100", R.string.RTN00100);
			respCodeMap.put("RTN00102", R.string.RTN00102);
			respCodeMap.put("RTN00103", R.string.RTN00103);
			respCodeMap.put("RTN00201", R.string.RTN00201);
			respCodeMap.put("RTN00202", R.string.RTN00202);
			respCodeMap.put("RTN00203", R.string.RTN00203);
			respCodeMap.put("RTN00204", R.string.RTN00204);
			respCodeMap.put("RTN00205", R.string.RTN00205);
			respCodeMap.put("RTN00206", R.string.RTN00206);
			respCodeMap.put("RTN00207", R.string.RTN00207);
			respCodeMap.put("RTN00208", R.string.RTN00208);
			respCodeMap.put("RTN00209", R.string.RTN00209);
			respCodeMap.put("RTN00210", R.string.RTN00210);
			respCodeMap.put("RTN00211", R.string.RTN00211);
			respCodeMap.put("RTN00212", R.string.RTN00212);
			respCodeMap.put("RTN00213", R.string.RTN00213);
			respCodeMap.put("RTN00214", R.string.RTN00214);
			respCodeMap.put("RTN00215", R.string.RTN00215);
			respCodeMap.put("RTN00216", R.string.RTN00216);
			respCodeMap.put("RTN00217", R.string.RTN00217);
			respCodeMap.put("RTN00218", R.string.RTN00218);
			respCodeMap.put("RTN00219", R.string.RTN00219);
			respCodeMap.put("RTN00220", R.string.RTN00220);
			respCodeMap.put("RTN00221", R.string.RTN00209);
			// Several alias keys share one message: unknown, RTN_UNKNOWN, connection and
			// RTN_CONNECTION all show RTN_UNKNOWN, while timeout has its own RTN_TIMEOUT text.
			respCodeMap.put("unknown", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
			respCodeMap.put("connection", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
			respCodeMap.put("timeout", R.string.RTN_TIMEOUT);
			
			// IPO alerts
			respCodeMap.put("RTN00401", R.string.eipoalert_message_closed);
			respCodeMap.put("RTN00402", R.string.eipoalert_message_subscribed);
			respCodeMap.put("RTN00403", R.string.eipoalert_message_maginexceed);
			respCodeMap.put("RTN00404", R.string.eipoalert_message_postponed);
			respCodeMap.put("RTN00405", R.string.eipoalert_message_infoupdated);
			respCodeMap.put("RTN00406", R.string.eipoalert_message_maxloanexceed);
			respCodeMap.put("RTN00407", R.string.eipoalert_message_validationfailed);
		}
	}
	
	/**
	 * Looks up the resource id for returnCode and reads its text from res. For example, RTN00002
	 * yields the RTN00002 string, while an unmapped code, or null, finds no entry and yields the
	 * RTN_UNKNOWN string.
	 */
	public static String getRespString(String returnCode, Resources res) {
		Integer codeInteger = respCodeMap.get(returnCode);
    	        String temp =null;
    	        if (codeInteger != null)
                    temp = res.getText(codeInteger).toString();
    	
    	        // temp is still null here only when the lookup found no entry.
    	        if (temp == null)
    		    temp = res.getText(R.string.RTN_UNKNOWN).toString();
    		    
    					
    		return temp;
	}
	
}
