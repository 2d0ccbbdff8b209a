/*
 * Converts several market-data responses into lists of string maps, copying each key of every row
 * object with getString. The methods differ in where the rows sit and what header travels with
 * them: a timestamp in a separate slot, a timestamp as the first list element, or a market status
 * copied into every row. The static trading-month method instead maps each futures code to its
 * list of months. Every method returns what was built before a parse error rather than null.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePortfolioFormatter {

	/**
	 * Only the first array element is read: its "Timestamp" becomes index 0 and the MultiQuote
	 * rows become index 1. An empty array, or an error before the rows finish, leaves the list
	 * without its second slot.
	 */
	public ArrayList<Object> formatForFreePortfolioContent(String jsonString) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		JSONArray ja = null;
		try {
			ja = new JSONArray(jsonString);
			if(ja.length()>0){
				JSONObject jo = ja.getJSONObject(0);
				totalList.add(jo.getString("Timestamp"));
				JSONArray ja1 = jo.getJSONArray("MultiQuote");
				for (int i = 0; i < ja1.length(); i++) {
					HashMap<String, String> hs = new HashMap<String, String>();
					JSONObject jo1 = ja1.getJSONObject(i);
					Iterator it = jo1.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						hs.put(key, jo1.getString(key));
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

	public ArrayList<HashMap<String, String>> formatIndexBarContent(
			String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jo1 = new JSONObject(result);
			// Rows come from the "content" array of a top-level object. No timestamp or other
			// header is kept, so the list holds rows only.
			JSONArray ja = jo1.getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, String> hs = new HashMap<String, String>();
				JSONObject jo2 = ja.getJSONObject(i);
				Iterator it = jo2.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, jo2.getString(key));
				}
				listItem.add(hs);
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	public ArrayList<HashMap<String, String>> formatFuturesContent(
			String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jo = new JSONObject(result);
			// The first list element holds only "timestamp", so content rows start at index 1.
			HashMap<String, String> hs = new HashMap<String, String>();
			String time = jo.getString("timestamp").toString();
			hs.put("timestamp", time);
			listItem.add(hs);
			JSONArray ja = jo.getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, String> hs1 = new HashMap<String, String>();
				JSONObject jo1 = ja.getJSONObject(i);
				Iterator it = jo1.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs1.put(key, jo1.getString(key));
				}
				listItem.add(hs1);
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	public ArrayList<HashMap<String, String>> formatWidget(String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        try
        {

            JSONObject jo = new JSONObject(result);

            HashMap<String, String> hs = new HashMap<String, String>();


            // Reads "Timestamp" with a capital T but stores it under lowercase "timestamp", giving
            // the same layout as formatFuturesContent: a header map, then one map per content row.
            String time = jo.getString("Timestamp").toString();
            hs.put("timestamp", time);
            listItem.add(hs);

            JSONArray ja = jo.getJSONArray("content");
            for (int i = 0; i < ja.length(); i++)
            {
                HashMap<String, String> hs1 = new HashMap<String, String>();
                JSONObject jo1 = ja.getJSONObject(i);
                Iterator it = jo1.keys();
                while (it.hasNext())
                {
                    String key = (String)it.next();
                    hs1.put(key, jo1.getString(key));
                }
                listItem.add(hs1);
            }
            return listItem;
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return listItem;
    }
	
	   /**
	    * FutMktStatus is read once from the top-level object and attached to each row, so the rows
	    * carry the status without a separate header element.
	    */
	   public  ArrayList<HashMap<String, String>> formatFuturesIndexBarContent(String result) {
	        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	        try {
	            JSONObject jo = new JSONObject(result);
	            String status = jo.getString("FutMktStatus");
				// An empty status defaults to "0".
				if(status == null || status.equals("")){
					status = "0";
				}
	            JSONArray ja = jo.getJSONArray("content");
	            for (int i = 0; i < ja.length(); i++) {
	                HashMap<String, String> hs = new HashMap<String, String>();
	                JSONObject jo1 = ja.getJSONObject(i);
	                Iterator it = jo1.keys();
	                while (it.hasNext()) {
	                    String key = (String) it.next();
	                    hs.put(key, jo1.getString(key));
	                }
					// Written after the row's own keys, so it replaces any FutMktStatus value the
					// row carried; every row gets the same status.
					hs.put("FutMktStatus", status);
	                listItem.add(hs);
	            }
	            return listItem;
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return listItem;
	    }

	public static HashMap<String, ArrayList<String>> formatFuturesTradingMontht(String result) {
		HashMap<String, ArrayList<String>> futuresTradingMontht = new HashMap<String, ArrayList<String>>();
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("content");
			int length = ja.length();
			for (int i = 0; i < length; i++) {
				ArrayList<String> month = new ArrayList<String>();
				JSONObject jo1 = ja.getJSONObject(i);
				String futCode = jo1.getString("FutCode");
				// Each element of TradeMthList is read as a string, in array order. A repeated
				// FutCode replaces the earlier month list.
				JSONArray mList = jo1.getJSONArray("TradeMthList");
				int n = mList.length();
				for (int j = 0; j < n; j++){	
					month.add(mList.getString(j));
				}
				futuresTradingMontht.put(futCode,month);
			}
			return futuresTradingMontht;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return futuresTradingMontht;
	}
}
