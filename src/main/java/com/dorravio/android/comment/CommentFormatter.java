/*
 * Parses a JSON array of objects into a list of string maps, one map per array element.
 * formatCommentNewest keeps every element, while formatCommentPersonal keeps only elements whose
 * "hl" value contains the given topic. Both catch JSON errors and return whatever list was built
 * before the failure.
 */
package com.dorravio.android.comment;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFormatter {
	
	public ArrayList<HashMap<String, String>> formatCommentNewest(String result) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		JSONObject jo;
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				Iterator it = jo.keys();
				HashMap<String, String> hs = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = (String) it.next();
					hs.put(key, jo.getString(key));
				}
				listItem.add(hs);
			}
		} catch (JSONException e) {
			// Elements converted before the failing one stay in the returned list.
			e.printStackTrace();
		}
		return listItem;

	}
	
	
	public ArrayList<HashMap<String, String>> formatCommentPersonal(String result, String topic) {
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		JSONObject jo;
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				// An element with no "hl" key is kept, because isOK only becomes false while that
				// key is being checked.
				boolean isOK=true;
				jo = ja.getJSONObject(i);
				Iterator it = jo.keys();
				HashMap<String, String> hs = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = (String) it.next();
					// skip items whose headline does not contain the topic
					if(key.equals("hl"))
					{
						// indexOf is a case-sensitive substring test, so an empty topic matches
						// every headline.
						if(jo.getString(key).indexOf(topic) < 0)
						{
							isOK = false;
							// Leaving the loop early leaves hs partly filled, but that map is then
							// dropped because isOK is false.
							break;
						}
					}
					hs.put(key, jo.getString(key));
				}
				if(isOK)
				{
					listItem.add(hs);
				}
				
			}
		} catch (JSONException e) {
			Log.e("CommentFormatter:formatCommentPersonal","No Result");
		}
		return listItem;

	}

}
