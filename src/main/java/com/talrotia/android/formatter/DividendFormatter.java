/*
 * Parses dividend responses into a positional list: two header strings, then a list of row maps,
 * one per element of "content", with each value kept as its raw JSON value. The newest variant
 * heads the list with "pageno" and "noofpage". The personal variant heads it with "code" and a
 * name chosen by the app language. Callers read by index, so on a parse error the list may stop
 * short, holding only the headers or nothing.
 */
package com.talrotia.android.formatter;

import com.talrotia.global.MQS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DividendFormatter {
	public ArrayList<Object> formatDividendNewsest(String jsonString){
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		JSONObject jo;
        try {
        	jo = new JSONObject(jsonString);
            totalList.add(jo.getString("pageno"));
            totalList.add(jo.getString("noofpage"));
            JSONArray ja = jo.getJSONArray("content");
			for(int i=0;i<ja.length();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo1 = ja.getJSONObject(i);
				Iterator it = jo1.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					// get keeps the JSON type, so numbers and nested objects reach the map
					// unconverted, unlike the string-only formatters.
					map.put(key, jo1.get(key));
				}
				listItem.add(map);
			}
			totalList.add(listItem);
			return totalList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return totalList;
	}
	
	public ArrayList<Object> formatDividendPersonal(String jsonString){
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		JSONObject jo;
        try {
        	jo = new JSONObject(jsonString);
            totalList.add(jo.getString("code"));
            // Language picks the name field: "sc" reads namesc, "en" reads nameeng, and anything
            // else falls back to nametc.
            if(MQS.checkLan("sc")){
            	totalList.add(jo.getString("namesc"));
            } else if(MQS.checkLan("en")){
            	totalList.add(jo.getString("nameeng"));
            } else {
            	totalList.add(jo.getString("nametc"));
            }
            JSONArray ja = jo.getJSONArray("content");
			for(int i=0;i<ja.length();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo1 = ja.getJSONObject(i);
				Iterator it = jo1.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					map.put(key, jo1.get(key));
				}
				listItem.add(map);
			}
			totalList.add(listItem);
			return totalList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return totalList;
	}
}
