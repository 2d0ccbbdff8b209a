/*
 * Three methods of the same shape read only the first object of a JSON array and copy its keys
 * into a string map. formatDLQuote also writes the raw response to the debug log before parsing.
 * An empty array or a parse error returns an empty map, or the keys copied before the error.
 */
package com.talrotia.android.formatter;

import com.talrotia.utilities.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeQuoteFormatter 
{
	public HashMap<String, String> formatDLQuoteLogin(String result)
	{
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONArray ja;
		try 
		{
			ja = new JSONArray(result);
			// An empty array skips straight to returning the empty map.
			if(ja.length()>0){
				JSONObject jo = ja.getJSONObject(0);
				Iterator it = jo.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hs;
	}

	public HashMap<String, String> formatDLQuote(String result) 
	{
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONArray ja;
		try 
		{
			// Logged before parsing, so the raw text is recorded even when it fails to parse.
			LogUtil.d("tester dlQuote",result);
			ja = new JSONArray(result);
			if(ja.length()>0){
				JSONObject jo = ja.getJSONObject(0);
				Iterator it = jo.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hs;
	}

	public HashMap<String, String> formatQuoteForFree(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			if(ja.length()>0){
				JSONObject jo = ja.getJSONObject(0);
				Iterator it = jo.keys();
				while(it.hasNext()){
					String key = (String)it.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}

}
