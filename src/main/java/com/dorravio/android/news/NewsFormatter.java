/*
 * Converts JSON news responses into maps for headline lists and single articles. The first two
 * methods read the result array of an object, while the _News methods read a top-level array; only
 * the first two rewrite timestamp values through formatterDate. Each catches JSONException, prints
 * it and returns what was built so far.
 */
package com.dorravio.android.news;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFormatter {

	//format get headline json, return an arraylist.
	public ArrayList<HashMap<String, Object>> getHeadlineFromJson(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject newsjo = new JSONObject(jsonString);
			// An object without result throws JSONException here and yields an empty list.
			JSONArray ja = (JSONArray) newsjo.get("result");
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject arrayObject = ja.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				Iterator it = arrayObject.keys();
				Object value;
				while (it.hasNext()) {
					String key = (String) it.next();
					// The check is case-sensitive on the original key, so TIMESTAMP is copied
					// unformatted, though stored as timestamp.
					if (key.equals("timestamp")){
						value = formatterDate(arrayObject.getString(key));
					}
					else{
						value = arrayObject.get(key);
					}
					// Lowercasing means two keys that differ only in case share one entry, the
					// later one in iteration order winning.
					map.put(key.toLowerCase(), value);  //use the lower case of the key to replace 
				}
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	//get article data from json, return an map.
	public HashMap<String, Object> getContentFromJson(String jsonString) {
		HashMap<String, Object> hs = new HashMap<String, Object>();  
		try {
			JSONObject newsjo = new JSONObject(jsonString);
			JSONArray ja = (JSONArray) newsjo.get("result");
			int length = ja.length();
			// Only the first article is read; an empty array returns an empty map.
			if (length > 0) {
				JSONObject arrayObject = ja.getJSONObject(0);
				Iterator it = arrayObject.keys();
				Object value;
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key.equals("timestamp")){
						value = formatterDate(arrayObject.getString(key));
					}
					else{
						value = arrayObject.get(key);
					}
					// Unlike the headline list, article keys keep their original case.
					hs.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}

	public ArrayList<HashMap<String, Object>> getHeadlineFromJson_News(
			String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray ja = new JSONArray(jsonString);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					map.put(key.toLowerCase(), jo.get(key));
				}
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	public HashMap<String, Object> getContentFromJson_News(String jsonString) {
		HashMap<String, Object> hs = new HashMap<String, Object>();
		try {
			JSONArray ja = new JSONArray(jsonString);
			int length = ja.length();
			if (length > 0) {
				JSONObject jo = ja.getJSONObject(0);
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, jo.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * format time for news.
	 * @param date yyyyMMddHHmm...
	 * @return yyyy/MM/dd HH:mm..., or null for a null or empty date
	 */
	private Object formatterDate(String date){
		// Inserts separators at fixed positions, e.g. "123456789012" becomes "1234/56/78 90:12";
		// input needs at least 10 characters or substring throws, and anything past position 10
		// stays after the colon.
		Object dateFormatted = null;
		if (date != null && !date.equals("")){
			StringBuilder sb = new StringBuilder();
			sb.append(date.substring(0, 4)); // year
			sb.append("/").append(date.substring(4, 6)) // month
					.append("/").append(date.substring(6, 8)) // day
					.append(" ").append(date.substring(8, 10)) // hour
					.append(":").append(date.substring(10)); // minute and the rest
			dateFormatted = sb.toString();
		}
		return dateFormatted;
	}
	
}
