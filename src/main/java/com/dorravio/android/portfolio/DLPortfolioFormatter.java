/*
 * Turns JSON response text into lists of string maps, one map per JSON object, with each key
 * copied to the value read by getString. The two portfolio methods read the first element of a
 * top-level array and walk its "MultiQuote" array, trimming each value. formatIndexBarContent
 * reads a top-level object's "content" array and keeps values untrimmed. No method keeps state,
 * and each prints a JSONException and returns what it had built so far instead of throwing.
 */
package com.dorravio.android.portfolio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLPortfolioFormatter {
	public ArrayList<HashMap<String, String>> formatDLPortfolioContentOnly(
			String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		JSONArray ja;
		try {
			ja = new JSONArray(result);
			// An empty array skips the loop and falls through to return the empty list, the same
			// result a parse failure gives.
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				JSONArray ja1 = jo.getJSONArray("MultiQuote");
				for (int i = 0; i < ja1.length(); i++) {
					HashMap<String, String> hs = new HashMap<String, String>();
					JSONObject jo1 = ja1.getJSONObject(i);
					Iterator it = jo1.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						// Maps added in earlier iterations stay in listItem if a later object
						// fails, so a failure part way through returns a partial list.
						hs.put(key, jo1.getString(key).trim());
					}
					listItem.add(hs);
				}
				return listItem;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * The result has the shape [timestamp String, list of maps], so callers read index 0 as the
	 * timestamp and index 1 as the quote list.
	 */
	public ArrayList<Object> formatDLPortfolioContent(String jsonString) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray ja = new JSONArray(jsonString);
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				String timestamp = jo.getString("Timestamp");
				totalList.add(timestamp);
				JSONArray ja1 = jo.getJSONArray("MultiQuote");
				for (int i = 0; i < ja1.length(); i++) {
					HashMap<String, String> hs = new HashMap<String, String>();
					JSONObject jo1 = ja1.getJSONObject(i);
					Iterator it = jo1.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						hs.put(key, jo1.getString(key).trim());
					}
					listItem.add(hs);
				}
				// The list is appended only after the loop completes. A failure part way through,
				// such as a missing "MultiQuote", leaves totalList holding just the timestamp
				// (size 1), and an empty or unparsable array gives size 0.
				totalList.add(listItem);
				return totalList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalList;
	}

	public ArrayList<HashMap<String, String>> formatIndexBarContent(String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		JSONObject all;
		try {
			all = new JSONObject(result);
			JSONArray ja = all.getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, String> hs = new HashMap<String, String>();
				JSONObject jo = ja.getJSONObject(i);
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, jo.getString(key));
				}
				listItem.add(hs);
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
}
