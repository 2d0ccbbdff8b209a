/*
 * Parses JSON quote responses into lists of string maps, with one map for each object in an inner
 * array. Three methods expect a top-level array whose first element holds a "MultiQuote" array,
 * while formatIndexBarContent expects an object holding a "content" array. Each method catches
 * JSONException, prints it and returns whatever it had built by then. A malformed response
 * therefore gives an empty or partial list rather than an exception.
 */
package com.talrotia.android.portfolio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLPortfolioFormatter{
	
	/**
	 * Builds one map for each "MultiQuote" entry and reads only the first element of the top-level
	 * array. An empty array returns the empty list at once.
	 */
	public ArrayList<HashMap<String, String>> formatDLPortfolioContentOnly(String result)
  	{
  	 	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
  		try {
  			JSONArray ja = new JSONArray(result);
  			
  			if(ja.length()>0)
  			{
  				JSONObject jo = ja.getJSONObject(0);
  				JSONArray ja1 = jo.getJSONArray("MultiQuote");
	  			
	  			// Each map uses the quote object's own field names as keys, so the key set follows
	  			// the response and not a fixed schema.
	  			for (int i = 0; i < ja1.length(); i++) {
	  				HashMap<String, String> hs = new HashMap<String, String>();
	  				JSONObject jo1 = ja1.getJSONObject(i);
	  				Iterator<?> it = jo1.keys();
	  				while(it.hasNext()){
	  					String key = (String) it.next();
	  					String value = jo1.getString(key);
	  					hs.put(key, value);
	  				}
	  				listItem.add(hs);
	  			}
  			}else{
  				return listItem;
  			}
  			
  		}catch (JSONException e) {
  			// Maps already added stay in the result. If entry 3 of 5 fails to parse, the first two
  			// maps are still returned.
  			e.printStackTrace();
  		}
  		
  		return listItem;
  	}

  	/**
  	 * Returns [timestamp, list of quote maps]. If parsing fails after "Timestamp" is read, the
  	 * list holds only the timestamp, so callers must check for size 2 before casting index 1.
  	 */
  	public ArrayList<Object> formatDLPortfolioContent(String jsonString)
  	{
  		ArrayList<Object> totalList = new ArrayList<Object>();
  	 	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
  		try {
  			JSONArray ja = new JSONArray(jsonString);
  			
  			if(ja.length()>0)
  			{
  				JSONObject jo = ja.getJSONObject(0);
  				totalList.add(jo.getString("Timestamp"));
  				JSONArray ja1 = jo.getJSONArray("MultiQuote");
	  			
	  			for (int i = 0; i < ja1.length(); i++) {
	  				HashMap<String, String> hs = new HashMap<String, String>();
	  				JSONObject jo1 = ja1.getJSONObject(i);
	  				Iterator<?> it = jo1.keys();
	  				while(it.hasNext()){
	  					String key = (String) it.next();
	  					String value = jo1.getString(key);
	  					hs.put(key, value);
	  				}
	  				listItem.add(hs);
	  			}
	  			totalList.add(listItem);
  			}else{
  				return totalList;
  			}
  			
  		}catch (JSONException e) {
  			e.printStackTrace();
  		}
  		
  		return totalList;
  	}

  	/**
  	 * Keeps only the three name fields and "code". An entry that has none of them still adds an
  	 * empty map, so on success the list length equals the MultiQuote length.
  	 */
  	public ArrayList<HashMap<String, String>> formatDLNotification(String jsonString)
  	{
  	 	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
  		try {
  			JSONArray ja = new JSONArray(jsonString);
  			
  			if(ja.length()>0)
  			{
  				JSONObject jo = ja.getJSONObject(0);
  				
  				JSONArray ja1 = jo.getJSONArray("MultiQuote");
	  			
	  			for (int i = 0; i < ja1.length(); i++) {
	  				HashMap<String, String> hs = new HashMap<String, String>();
	  				JSONObject jo1 = ja1.getJSONObject(i);
	  				Iterator<?> it = jo1.keys();
	  				while(it.hasNext()){
	  					String key = (String) it.next();
	  					
	  					if("stknameeng".equals(key) || "stknametc".equals(key) || "stknamesc".equals(key) || "code".equals(key)){
	  						
	  						String value = jo1.getString(key);
	  						hs.put(key, value);
	  					}
	  					
	  				}
	  				listItem.add(hs);
	  			}
  			}else{
  				return listItem;
  			}
  			
  		}catch (JSONException e) {
  			e.printStackTrace();
  		}
  		
  		return listItem;
  	}
  	
  	/**
  	 * Here the top level is an object and "content" is read directly. A zero-length array just
  	 * skips the loop.
  	 */
  	public ArrayList<HashMap<String, String>> formatIndexBarContent(String result)
  	{
  	 	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
  		try {
  			JSONObject json = new JSONObject(result);
  			
  			
  			JSONArray ja1 = json.getJSONArray("content");
  			
  			for (int i = 0; i < ja1.length(); i++) {
  				HashMap<String, String> hs = new HashMap<String, String>();
  				JSONObject jo1 = ja1.getJSONObject(i);
  				Iterator<?> it = jo1.keys();
  				while(it.hasNext()){
  					String key = (String) it.next();
  					String value = jo1.getString(key);
  					hs.put(key, value);
  				}
  				listItem.add(hs);
  			}
  			
  			
  		}catch (JSONException e) {
  			e.printStackTrace();
  		}
  		
  		return listItem;
  	}
}
