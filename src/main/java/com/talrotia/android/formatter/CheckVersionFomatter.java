/*
 * Copies each top-level key of a JSON object into a string map; input that does not parse as an
 * object yields an empty map.
 */
package com.talrotia.android.formatter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionFomatter {
	public HashMap<String, String> formatVersion(String result){
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONObject jo;
		try {
			jo = new JSONObject(result);
			Iterator it = jo.keys();
			while(it.hasNext()){
				String key = (String)it.next();
				hs.put(key, jo.getString(key));
			}
			return hs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
}
