/*
 * Parses a JSON object into a two-slot list: its "timestamp" string, then one string map per
 * element of "content", keyed as in the source.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryFormatter {
	public ArrayList<Object> formatForIndustryUpAndDown(String jsonString){
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		JSONObject jo1;
		try {
			jo1 = new JSONObject(jsonString);
			// An empty object returns an empty list, and a parse error can leave only the
			// timestamp, so callers should check the size before reading index 1.
			if(jo1.length()>0){
				totalList.add(jo1.getString("timestamp"));
				JSONArray ja1 = jo1.getJSONArray("content");
				for(int i=0;i<ja1.length();i++){
					HashMap<String, String> hs = new HashMap<String, String>();
					JSONObject jo2 = ja1.getJSONObject(i);
					Iterator it = jo2.keys();
					while(it.hasNext()){
						String key = (String)it.next();
						hs.put(key, jo2.getString(key));
					}
					listItem.add(hs);
				}
				totalList.add(listItem);
				return totalList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}
}
