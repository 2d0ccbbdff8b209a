/*
 * Turns a JSON array of comment objects into a list of string maps, one per object, with every key
 * copied. The personal variant also filters by topic, keeping an entry only when its "hl" value
 * contains the topic text. On a parse failure both methods return the entries collected so far.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFormatter {
	public ArrayList<HashMap<String, String>> formatCommentNewest(String result){
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				Iterator it = jo.keys();
				HashMap<String, String> hs = new HashMap<String, String>();
				while(it.hasNext()){
					String key = (String)it.next();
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
	public ArrayList<HashMap<String, String>> formatCommentPersonal(String result,String topic){
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				Iterator it = jo.keys();
				boolean isOK = true;
				HashMap<String, String> hs = new HashMap<String, String>();
				while(it.hasNext()){
					String key = (String)it.next();
					// A non-matching "hl" discards the whole entry, including keys already copied.
					// An entry with no "hl" key is kept, and an empty topic matches every headline
					// because indexOf("") is 0. For example, hl "Market update" with topic
					// "update" gives index 7, so the entry is kept.
					if(key.equals("hl") && jo.getString(key).indexOf(topic) < 0){
						isOK = false;
						break;
					}
					hs.put(key, jo.getString(key));
				}
				if(isOK){
					listItem.add(hs);
				}
			}
			return listItem;
		} catch (JSONException e) {
			// ignored: returns the items parsed so far
		}
		return listItem;
	}
}
