/*
 * Parses price-alert service replies: stock identity fields, and the result codes and payloads of
 * delete, search, modify and add requests.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertFormatter {


	/**
	 * Keeps only the Code, Type, Name and NameEng fields of the first array element as strings; an
	 * empty array or parse failure gives an empty map.
	 */
	public HashMap<String, String> formatStockData4Names_Type(String result){
		HashMap<String ,String>hs = new HashMap<String, String>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);

			if( ja.length()>0){
				JSONObject jo = ja.getJSONObject(0);
				for(Iterator it=jo.keys(); it.hasNext(); ){
					String key = (String) it.next();
					if(key.equals("Code")||key.equals("Type")||key.equals("Name")||key.equals("NameEng")){
						hs.put(key, jo.getString(key));	
					}
				}
				return hs;
			}
		}catch (JSONException e) {
				e.printStackTrace();
		}
		return hs;
	}

	/**
	 * Returns resultCode as an int, e.g. "0" gives 0; empty input, bad JSON, a missing code or a
	 * non-numeric one all give -1.
	 */
	public int formatDelMsg(String str){
		if(str == null || str.equals("")) return -1;
		String resultCode;
		int i = -1;
		try {
			JSONObject jo = new JSONObject(str);
			resultCode = jo.getString("resultCode");
			i = Integer.valueOf(resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			i = -1;
		}
		return i;
	}


	public HashMap<String, Object> formatSearchMsges(String result){
		if(result == null || result.equals("")) return null;
		HashMap<String, Object> map = null;
		try {
			JSONObject jo = new JSONObject(result);
			map = new HashMap<String, Object>();
			String resultCode = jo.getString("resultCode");
			map.put("resultCode", resultCode);
			JSONArray ja = jo.getJSONArray("result");
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			// The list goes into the map before it is filled, so a failure partway returns the
			// entries read so far.
			map.put("list", list);
			for(int i=0;i<ja.length();i++){
				JSONObject item = ja.getJSONObject(i);
				Iterator item_keys = ja.getJSONObject(i).keys();
				HashMap<String,Object> temp = new HashMap<String,Object>();
				list.add(temp);
				while(item_keys.hasNext()){
					String key  = (String)item_keys.next();
					temp.put(key, item.get(key));
				}
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * A missing field stops the copy and returns the map holding only the fields read before it.
	 */
	public HashMap<String, String> formatModifyMsges(String str){
		if(str == null || str.equals("")) return null;
		HashMap<String, String> map = null;
		try {
			JSONObject jo = new JSONObject(str);
			map = new HashMap<String, String>();
			map.put("resultCode", jo.getString("resultCode"));
			map.put("result", jo.getString("result"));
			map.put("time", jo.getString("time"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}


	/**
	 * Like formatModifyMsges but reads "resultCode" and "totalCount".
	 */
	public HashMap<String, String> formatAddMsges(String str){
		if(str == null || str.equals("")) return null;
		HashMap<String, String> map = null;
		try {
			JSONObject jo = new JSONObject(str);
			map = new HashMap<String, String>();
			map.put("resultCode", jo.getString("resultCode"));
			map.put("totalCount", jo.getString("totalCount"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
