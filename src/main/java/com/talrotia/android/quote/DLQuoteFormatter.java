/*
 * Turns JSON quote responses into maps. Each response must be a JSON array, and only its first
 * object is read. formatDLQuoteLogin and formatDLQuote flatten that object into a map from key to
 * string. formatDLQuote1 sorts the keys into queue maps, transaction lists, order lists and a flat
 * map of the remaining strings. The methods share no state and build new maps on every call. A
 * JSONException is printed and the map built so far is returned, so a bad response gives the
 * caller an empty or partial map instead of an exception.
 */
package com.talrotia.android.quote;

import android.util.Log;

import com.talrotia.utilities.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLQuoteFormatter {

	/**
	 * Each value is read with getString, so numbers and booleans come back as text. For example,
	 * [{"a":1,"b":"x"}] gives {a=1, b=x}. An empty array gives an empty map, and elements after
	 * the first are ignored.
	 */
	public HashMap<String, String> formatDLQuoteLogin(String string) {
		HashMap<String, String> map = new HashMap<String, String>();
		Log.e("result1", string);
		try {
			JSONArray jsonArray = new JSONArray(string);
			if (jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					map.put(key, object.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Gives the same result as formatDLQuoteLogin. It differs only in logging the raw response
	 * through LogUtil instead of Log.e.
	 */
	public HashMap<String, String> formatDLQuote(String string) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			LogUtil.d("ivan dlQuote",string);
			JSONArray jsonArray = new JSONArray(string);
			if (jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					map.put(key, object.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * The result has these entries: "hs" holds every unrecognised key as a string; "brkQue_ask"
	 * and "brkQue_bid" hold row maps; the lastTxn_*, bidOrdq, askOrdq and askOrds keys hold string
	 * lists. "bidOrds" is present only when its array is non-empty.
	 */
	public HashMap<String, Object> formatDLQuote1(String string) {
		System.out.println("result"+ string);
		HashMap<String, Object> mapall = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		// LinkedHashMap keeps rows in the order they were inserted, so iterating gives "0s", "1s"
		// and so on in array order. A plain HashMap would not guarantee that order.
		LinkedHashMap<String, ArrayList<String>> mapQuesASK = new LinkedHashMap<String, ArrayList<String>>();
		LinkedHashMap<String, ArrayList<String>> mapQuesBid = new LinkedHashMap<String, ArrayList<String>>();
		try {
			JSONArray jsonArray = new JSONArray(string);
			if (jsonArray.length() > 0) {
				JSONObject object = jsonArray.getJSONObject(0);
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (key.equals("brkQue_ask")) {
						JSONArray object_ask = object.getJSONArray(key);
						for (int i = 0; i < object_ask.length(); i++) {
							JSONArray array = (JSONArray) object_ask.opt(i);
							ArrayList<String> list = new ArrayList<String>();
							for (int j = 0; j < array.length(); j++) {
								String string2 = (String) array.opt(j);
								list.add(string2);
							}
							// The row key is the row index with "s" appended, so the third row is
							// stored as "2s".
							mapQuesASK.put(i + "s", list);
						}
					} else if (key.equals("brkQue_bid")) {
						JSONArray object_bid = object.getJSONArray(key);
						for (int i = 0; i < object_bid.length(); i++) {
							JSONArray array = (JSONArray) object_bid.opt(i);
							ArrayList<String> list = new ArrayList<String>();
							for (int j = 0; j < array.length(); j++) {
								String string2 = (String) array.opt(j);
								list.add(string2);
							}
							mapQuesBid.put(i + "s", list);
						}
					} else if (key.equals("lastTxn_time")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							// optString converts each element to its text form, unlike the String
							// casts used for the broker queue rows.
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("lastTxn_time", list);
					} else if (key.equals("lastTxn_bidAskMark")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("lastTxn_bidAskMark", list);
					} else if (key.equals("lastTxn_price")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("lastTxn_price", list);
					} else if (key.equals("lastTxn_type")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("lastTxn_type", list);
					} else if (key.equals("lastTxn_volume")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("lastTxn_volume", list);
					} else if (key.equals("bidOrdq")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("bidOrdq", list);
					} else if (key.equals("bidOrds")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						// Because of optString, entries are never null. An empty "bidOrds" array
						// is not added to mapall.
						if(!list.isEmpty() && list.get(0) != null){
							mapall.put("bidOrds", list);
						}
						
					} else if (key.equals("askOrdq")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("askOrdq", list);
					} else if (key.equals("askOrds")) {
						JSONArray array = object.getJSONArray(key);
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String optString = array.optString(i);
							list.add(optString);
						}
						mapall.put("askOrds", list);
					} else {
						// Every key not matched above is stored as a string in the flat map that
						// is later placed under "hs".
						map.put(key, object.getString(key));
					}
				}
				// These three entries are added only when the array held an object. An empty array
				// therefore returns an empty mapall, and an exception raised inside the loop
				// leaves these entries out.
				mapall.put("hs", map);
				mapall.put("brkQue_ask", mapQuesASK);
				mapall.put("brkQue_bid", mapQuesBid);
				System.out.println("map..."+mapall.get("lastTxn_bidAskMark")); 
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mapall;
	}

}
