/*
 * Turns a dividend JSON response into a list read by position: header strings first, then a list
 * of maps built from the "content" array. formatDividendNewsest yields [pageno, noofpage, list].
 * formatDividendPersonal yields [code, name, list], where the name field is chosen by
 * ConnectionTool.checkLan. If parsing fails partway, the list stops at the last element added, so
 * it can be shorter than three.
 */
package com.dorravio.android.dividend;

import com.dorravio.android.ConnectionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DividendFormatter {
	public ArrayList<Object> formatDividendNewsest(String jsonString) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		JSONObject jo;

		try {
			jo = new JSONObject(jsonString);

			// Order of the adds defines the positions callers index, so it must not change.
			totalList.add(jo.getString("pageno"));
			totalList.add(jo.getString("noofpage"));

			JSONArray ja = jo.getJSONArray("content");
			int i = 0;
			while (i < ja.length()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo1 = ja.getJSONObject(i);
				Iterator it = jo1.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					// Values are kept as raw org.json objects via get rather than getString, so
					// numbers and nested values keep their JSON types.
					map.put(key, jo1.get(key));
				}
				listItem.add(map);
				i = i + 1;
			}
			totalList.add(listItem);

		} catch (JSONException e) {
			// A missing header key ends parsing here, so the content list at index 2 is absent,
			// not empty.
			e.printStackTrace();
		}

		return totalList;
	}
	
	
	public ArrayList<Object> formatDividendPersonal(String jsonString) {
		ArrayList<Object> totalList = new ArrayList<Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		JSONObject jo;

		try {
			jo = new JSONObject(jsonString);

			totalList.add(jo.getString("code"));
			
			// "sc" is checked before "en", and any other language falls back to the "nametc"
			// field.
			if(ConnectionTool.checkLan("sc"))
			{
				totalList.add(jo.getString("namesc"));
			}
			else if (ConnectionTool.checkLan("en"))
			{
				totalList.add(jo.getString("nameeng"));
			}
			else
			{
				totalList.add(jo.getString("nametc"));
			}
			
			
			JSONArray ja = jo.getJSONArray("content");
			int i = 0;
			while (i < ja.length()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo1 = ja.getJSONObject(i);
				Iterator it = jo1.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					map.put(key, jo1.get(key));
				}
				listItem.add(map);
				i = i + 1;
			}
			totalList.add(listItem);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return totalList;
	}
	
}
