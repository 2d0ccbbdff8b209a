/*
 * Parses JSON response text whose top level is an array and copies every key of its first object
 * into a HashMap of untrimmed string values; both methods do exactly the same work.
 */
package com.dorravio.android.quote;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLQuoteFormatter {
	public HashMap<String, String> formatDLQuoteLogin(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			// An empty array returns an empty map, and a JSONException during the copy returns the
			// keys copied before it.
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				Iterator it0 = jo.keys();
				while (it0.hasNext()) {
					String key = (String) it0.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			} else {
				return hs;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return hs;
	}

	public HashMap<String, String> formatDLQuote(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				Iterator it0 = jo.keys();
				while (it0.hasNext()) {
					String key = (String) it0.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			} else {
				return hs;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return hs;
	}
}
