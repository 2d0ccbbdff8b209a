/*
 * Parses monitor service replies into maps keyed by result code, and takes the first
 * comma-separated field from stock records.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorFormatter {
		
		/**
		 * Returns null for empty input or text that is not JSON; if "resultCode" is missing, an
		 * empty map is returned.
		 */
		public HashMap<String, String> formatAddMsges(String str) {
			if (str == null || str.equals("")) {
				return null;
			}
			HashMap<String, String> map = null;
			try {
				JSONObject jo = new JSONObject(str);
				map = new HashMap<String, String>();
				map.put("resultCode", jo.getString("resultCode"));
				return map;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}
		
		/**
		 * Takes the first field of each comma-separated record; a null list, or any record with
		 * fewer than seven fields, makes the whole result null.
		 */
		public ArrayList<String> format4SyncCoed(ArrayList<String> list){
			if(list!=null){
				ArrayList<String> listItem = new ArrayList<String>();
				for (String s : list) {
					String[] arr = s.split(",");
					if(arr.length <7) return null;
					listItem.add(arr[0].toString());
				}
				return listItem;
			}
			return null;
		}
		
		public HashMap<String, Object> formatSelectMsges(String str) {
			if (str == null || str.equals("")) {
				return null;
			}
			HashMap<String, Object> map = null;
			try {
				
				JSONObject jo = new JSONObject(str);
				map = new HashMap<String, Object>();
				map.put("resultCode", jo.getString("resultCode"));
				
				// Only code "0" adds "totalCount" and the list of non-empty "stock" values under
				// "result"; other codes return just "resultCode".
				if(jo.getString("resultCode").equals("0")){
					map.put("totalCount", jo.getString("totalCount"));
					JSONArray ja1 = jo.getJSONArray("result");
					
					int codesLength = ja1.length();
					JSONObject jo1 ;
					// A failure inside this block is discarded, so the map comes back without
					// "result".
					try {
					
						ArrayList<String> returnCoeds = new ArrayList<String>();
						
						for(int i=0;i<codesLength;i++){
							jo1 = (JSONObject) ja1.get(i);
							if(!jo1.getString("stock").toString().equals("")){
							returnCoeds.add(jo1.getString("stock").toString());
							}
						}
						
							map.put("result", returnCoeds);

					} catch (Exception e) {
					
					}
				}else if(jo.getString("resultCode").equals("-1")){
					//error
				}
				return map;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}
}
