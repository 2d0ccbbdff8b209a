/*
 * Turns JSON text from login-related responses into Java maps and lists of strings, URL-decoding
 * exchange names through turnUnicode. Each method catches JSONException itself, prints the trace
 * and returns what it built before the failure, so callers get an empty or partial result instead
 * of an exception.
 */
package com.dorravio.android.login;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormatter {
	
	/**
	 * Copies each top-level key with its getString value; if a later key fails, entries already
	 * copied stay in the returned map.
	 */
	public static HashMap<String,String> formatLoginResult(String result) {
    	HashMap<String,String> hs = new HashMap<String,String>();
    	try { 
			JSONObject jo = new JSONObject(result);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = jo.getString(key);
				hs.put(key, value);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return hs;
	}
	
	public static String turnUnicode(String unicode) {
		String str = "";
		try {
			// UTF-8 URL-decoding also turns '+' into a space; the replace then changes the
			// two-character text backslash-n into a real line break.
			str = URLDecoder.decode(unicode,"utf-8");
			if (str.contains("\\n"))
				str = str.replace("\\n", "\n");
		} catch (UnsupportedEncodingException e) {
			str = unicode;
			e.printStackTrace();
		}
		
		return str;
	}
	
	public static List<HashMap<String, String>> getExchangeList( String result) {
		List<HashMap<String, String>> exchangeList = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				HashMap<String, String> objMap = new HashMap<String, String>();
				JSONObject o = ja.getJSONObject(i);
				// The map joins the list only after every field is read, so an element missing any
				// field adds nothing, while earlier elements stay in the list.
				String disallowOrderInput = o.getString("disallowOrderInput");
				String defaultName = turnUnicode(o.getString("defaultName"));
				objMap.put("defaultName", defaultName);
				
				String enName = turnUnicode(o.getString("enName"));
				// A name that decodes to empty falls back to defaultName instead; scName and
				// tcName below follow the same rule.
				if ("".equals(enName))
					enName = defaultName;
				objMap.put("enName", enName);
				
				String scName = turnUnicode(o.getString("scName"));
				if ("".equals(scName))
					scName = defaultName;
				objMap.put("scName", scName);
				
				String tcName = turnUnicode(o.getString("tcName"));
				if ("".equals(tcName))
					tcName = defaultName;
				objMap.put("tcName", tcName);
				
				objMap.put("disallowOrderInput", disallowOrderInput);
				objMap.put("disallowOrderUpdate", o.getString("disallowOrderUpdate"));
				objMap.put("exchangeCode", o.getString("exchangeCode"));
				exchangeList.add(objMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exchangeList;
	}
	
	public static HashMap<String, String> formatLoginResult2(
			String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		try {
			JSONArray arr = new JSONArray(result);
			// An empty array makes getJSONObject(0) throw, which leaves the map empty.
			JSONObject jo = arr.getJSONObject(0);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = jo.getString(key);
				hs.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}

}
