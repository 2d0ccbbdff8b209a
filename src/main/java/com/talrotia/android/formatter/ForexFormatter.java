/*
 * Parses a JSON array of currency quotes into a two-element list. Index 0 maps each currCode to
 * its Chinese and English names. Index 1 holds the quote rows, sorted by the fixed currency order
 * in forexCode. The constructor fills forexOrder from forexCode and the inner comparator reads
 * both, so the array and the map must stay in step.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForexFormatter {
	String[] forexCode = {"HKD","CNY","JPY","EUR","GBP","CHF","AUD","NZD","CAD"};
	
	HashMap<String,Integer> forexOrder = new HashMap<String, Integer>();

	public ForexFormatter(){
		for (int i = 0; i < forexCode.length; i++) {
			forexOrder.put(forexCode[i], i);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Object> format(String jsonString) {
		ArrayList<Object> allData = new ArrayList<Object>();

		Map<String, Map<String,String>> currency = new HashMap<String, Map<String,String>>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Both containers are added before parsing, so a parse error still returns a two-element
		// list holding whatever was filled.
		allData.add(currency);
		allData.add(listItem);
		JSONArray result = null;
		try {
			result = new JSONArray(jsonString);
			for (int i = 0; i < result.length(); i++) {
				HashMap<String, Object> map_data = new HashMap<String, Object>();
				Map<String,String> map_currency = new HashMap<String, String>();
				JSONObject jsonObj = result.getJSONObject(i);
 
				map_currency.put("Name", jsonObj.getString("Name"));
				map_currency.put("NameEng", jsonObj.getString("NameEng"));
				// A repeated currCode overwrites the earlier name entry.
				currency.put(jsonObj.getString("currCode"), map_currency);

				// Rows with an empty againCurrCode only feed the name map and never become quote
				// rows.
				if (jsonObj.getString("againCurrCode") != null
						&& !jsonObj.getString("againCurrCode").equals("")) {
					map_data.put("currCode",jsonObj.getString("currCode"));
					map_data.put("againCurrCode", jsonObj.getString("againCurrCode"));
					map_data.put("Bid", jsonObj.getString("Bid"));
					map_data.put("Ask", jsonObj.getString("Ask"));
					map_data.put("Close", jsonObj.getString("Close"));
					map_data.put("Highestbid", jsonObj.getString("Highestbid"));
					map_data.put("Lowestask", jsonObj.getString("Lowestask"));
					map_data.put("Change", jsonObj.getString("Change"));
					map_data.put("PercentChange",jsonObj.getString("PercentChange"));
					map_data.put("Time", jsonObj.getString("Time"));
					
					listItem.add(map_data);
					// Sorting after every add keeps the list in forexCode order at each step,
					// including when parsing stops early.
					Collections.sort(listItem, new MyCompare());
				}

			}
			return allData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allData;

	}
	
	class MyCompare implements Comparator {
		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object object1, Object object2){
			HashMap<String, Object> hs1 = (HashMap<String, Object>)object1;
			HashMap<String, Object> hs2 = (HashMap<String, Object>)object2;
			String key1 = (String)hs1.get("currCode");
			String key2 = (String)hs2.get("currCode");
			// A currCode that is not in forexCode sorts after all listed codes.
			Integer order1 = forexOrder.get(key1);
			Integer order2 = forexOrder.get(key2);
			// Worked example: HKD against EUR gives 0 - 3 = -3, so HKD comes first; an unknown
			// code against CAD gives 9 - 8 = 1, so the unknown code follows.
			return (order1 == null ? forexCode.length : order1) - (order2 == null ? forexCode.length : order2); 
		}
	}
}
