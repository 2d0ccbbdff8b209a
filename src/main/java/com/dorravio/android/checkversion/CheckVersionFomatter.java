/*
 * Flattens one JSON object string into a map of key to string value.
 */
package com.dorravio.android.checkversion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionFomatter {

	public HashMap<String, String> formatVersion(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONObject jo;
		try {
			jo = new JSONObject(result);
			Iterator it = jo.keys();

			while (it.hasNext()) {
				String key = (String) it.next();
				hs.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			// Parse errors are only printed, so callers get an empty or partly filled map instead
			// of an exception.
			e.printStackTrace();
		}

		return hs;
	}

}
