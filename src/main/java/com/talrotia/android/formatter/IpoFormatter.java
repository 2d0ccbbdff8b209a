package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the IPO JSON replies into lists of maps, one map per row, for list adapters.
 */
public class IpoFormatter {
	/**
	 * Upcoming IPOs: {"content":[{code, name, industry, appperiod, appstart, append, resdate,
	 * listdate, offerp, boardlot, admissionfee}, ...]}, dates as "yyyy/MM/dd" or "--". Values are
	 * kept as strings; bad input gives the rows parsed so far.
	 */
	public ArrayList<HashMap<String, Object>> formatUpcomingIpo(String jsonString) {
		return formatContent(jsonString);
	}

	/**
	 * Latest listings: {"content":[{code, name, listdate, offerp, nominal, percenchange}, ...]}.
	 */
	public ArrayList<HashMap<String, Object>> formatListIpo(String jsonString) {
		return formatContent(jsonString);
	}

	private ArrayList<HashMap<String, Object>> formatContent(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// If the reply is not JSON or has no "content" array, the list comes back empty.
			JSONArray ja = new JSONObject(jsonString).getJSONArray("content");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Keys go into a HashMap, so the order of the fields in the reply is not kept.
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					// getString stores every value in string form, numbers included.
					map.put(key, jo.getString(key));
				}
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
}
