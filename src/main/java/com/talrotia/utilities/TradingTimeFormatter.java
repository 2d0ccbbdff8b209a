/*
 * Parses pipe-separated records of comma-separated fields into a map keyed by market, then by
 * product, each holding one TradingTimeInfo with its session times. Null or blank input returns
 * null instead of an empty map.
 */
package com.talrotia.utilities;

import com.talrotia.storage.staticdata.TradingTimeInfo;

import java.util.HashMap;
import java.util.Map;

public class TradingTimeFormatter{
	/**
	 * formatData
	 * @param input		(input)the source of formatting
	 * @return	market	(output)the formatted data 
	 */
	public Map<String, Map<String, TradingTimeInfo>> formatData(String input) {
		Map<String, Map<String, TradingTimeInfo>> market=null;
		if (input==null) return null;
		if (input.trim().equals("")) return null;
		market = new HashMap<String, Map<String, TradingTimeInfo>>();
		Map<String, TradingTimeInfo> marketMap = null;
		TradingTimeInfo timeInfo=null;
		
		String[] temp=input.split("\\|");
		for (int i = 0; i < temp.length; i++) {
			// Field 0 is the market and field 1 the product, so every record needs at least one
			// comma or the index lookup throws.
			String[] eachContent = temp[i].split(",");
			String marketName = eachContent[0];
			String product = eachContent[1];
			
			String amOpen="";
			String amClose="";
			String cutOff="";
			String pmOpen="";
			String pmClose="";
			// Only a full seven-field record carries times; any other length stores empty strings
			// in all five.
			if (eachContent.length == 7){
				 amOpen = eachContent[2];
				 amClose = eachContent[3];
				 cutOff = eachContent[4];
				 pmOpen = eachContent[5];
				 pmClose = eachContent[6];
			}
			//put record into market map
			marketMap = market.get(marketName);
			if (marketMap == null){
				marketMap = new HashMap<String, TradingTimeInfo>();
				market.put(marketName, marketMap);
			}
			//put time record into marketMap
			timeInfo = marketMap.get(product);
			// A repeated market and product pair reuses the same TradingTimeInfo, so the later
			// record's times overwrite the earlier ones.
			if (timeInfo == null){
				timeInfo = new TradingTimeInfo();
				marketMap.put(product, timeInfo);
			}
			
			timeInfo.setAmOpen(amOpen);
			timeInfo.setAmClose(amClose);
			timeInfo.setCutOff(cutOff);
			timeInfo.setPmOpen(pmOpen);
			timeInfo.setPmClose(pmClose);
			
		}
		return market;
	}
	
	/**
	 * getField
	 * @return always null
	 */
	public String getField() {
		return null;
	}
}
