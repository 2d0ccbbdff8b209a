/*
 * Static helpers that turn server text into plain string maps. Two of them flatten one JSON object
 * into a key-to-string map: formatLoginResult takes the object itself, and formatLoginResult2
 * takes the first element of an array. getExchangeList turns an array of exchange records into one
 * map per record. Each localized name passes through turnUnicode and falls back to defaultName
 * when it is empty. A JSONException is printed, and the caller gets whatever was built before the
 * failure.
 */
package com.talrotia.android.home;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class LoginFormatter
 */
public class LoginFormatter {
	
	/**
	 * the JSON string to HashMap
	 * @param result
	 * @return a HashMap
	 */
	public static HashMap<String,String> formatLoginResult(String result){
		
		HashMap<String,String>  hs = new HashMap<String,String> ();
		
		try {
			// Malformed text throws here, before the loop, so the caller gets an empty map rather
			// than null.
			JSONObject jo = new JSONObject(result);
			Iterator<String> it = jo.keys();
			while(it.hasNext()){
				String key = it.next();
				// Every value is stored as a string under its JSON key; a repeated key cannot
				// occur in a JSONObject, so nothing is overwritten.
				String value = jo.getString(key);
				hs.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hs;
	}
	
	/**
	 * URL-decodes the string as UTF-8 and turns escaped "\n" into line breaks
	 * @param unicode the encoded string
	 * @return the decoded string, or the input if decoding is not supported
	 */
	public static String turnUnicode(String unicode){
		String str=null;
		try {
			// URLDecoder turns "+" into a space and each %XX sequence into UTF-8 bytes; a
			// malformed % sequence throws IllegalArgumentException, which passes to the caller.
			str = URLDecoder.decode(unicode, "utf-8");
			// Replaces a literal backslash followed by n with a real line break, so text reading
			// a\nb becomes two lines.
			if(str.contains("\\n")){
				str = str.replace("\\n", "\n");
			}
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 decoding is not supported, the raw input is returned unchanged.
			str = unicode;
			e.printStackTrace();
		}
		return str;
	}
	
	public static List<HashMap<String,String>> getExchangeList(String result) {
		List<HashMap<String,String>> exchangeList = new ArrayList<HashMap<String,String>>();
		try {
			
			// A missing key in any record throws and ends the loop, so records before the bad one
			// stay in the list; a bad fourth record yields three maps.
			JSONArray ja = new JSONArray(result);
			for(int i=0;i<ja.length();i++){
				HashMap<String,String> objMap = new HashMap<String,String>();
				JSONObject o_temp = (JSONObject) ja.get(i);
				
				String disallowOrderInput = o_temp.getString("disallowOrderInput");
				
				String defaultName = turnUnicode(o_temp.getString("defaultName"));
				objMap.put("defaultName", defaultName);
				
				String enName = turnUnicode(o_temp.getString("enName"));
				// An empty localized name falls back to the decoded defaultName, so enName "" with
				// defaultName "X" is stored as "X".
				if("".equals(enName))
					enName = defaultName;
				objMap.put("enName", enName);
				
				String scName = turnUnicode(o_temp.getString("scName"));
				if("".equals(scName))
					scName = defaultName;
				objMap.put("scName", scName);
				
				String tcName = turnUnicode(o_temp.getString("tcName"));
				if("".equals(tcName)) 
					tcName = defaultName;
				objMap.put("tcName", tcName);
				
				objMap.put("disallowOrderInput", disallowOrderInput);
				objMap.put("disallowOrderUpdate", o_temp.getString("disallowOrderUpdate"));
				objMap.put("exchangeCode", o_temp.getString("exchangeCode"));
				exchangeList.add(objMap);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exchangeList;
	}
	/**
	 * the JSON string to HashMap
	 * @param result
	 * @return a HashMap
	 */
	public static HashMap<String,String> formatLoginResult2(String result){
		
		HashMap<String,String>  hs = new HashMap<String,String> ();
		
		try {
			// Only the first array element is read; an empty array throws and gives an empty map.
			JSONArray ja = new JSONArray(result);
			JSONObject jo = ja.getJSONObject(0);
			Iterator<String> it = jo.keys();
			while(it.hasNext()){
				String key = it.next();
				String value = jo.getString(key);
				hs.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hs;
	}
	
}
