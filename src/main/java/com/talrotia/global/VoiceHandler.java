/*
 * Loads three raw resources into static lists and turns spoken search text into codes.
 * initSearchKeywordFile fills three keyword lists that share positions, while initSearchFile_HK
 * and initSearchFile_CN parse JSON arrays into code and name lists. The getSearch* methods return
 * the input when it is already a code. Otherwise they return the code at the position where the
 * input matches a name, or an empty string when nothing matches. Each init method must run before
 * its lookup, since the lists stay null until then.
 */
package com.talrotia.global;

import android.content.Context;

import com.dorravio.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHandler {
	// voice search
	public static int systemLan = 0;
	public static List<String> normal_stockName_HK;
	public static List<String> normal_stockCode_HK;
	public static List<String> normal_stockName_CN;
	public static List<String> normal_stockCode_CN;
	public static List<String> keycord_lanage_HK;
	public static List<String> keycord_lanage_CN;
	public static List<String> keycord_lanage_code;
	
	/**
	 * The match on the locale's language code ignores case, so only "en" or "zh" returns true; a
	 * "fr" locale returns false and resets systemLan to 0.
	 */
	public static boolean isSupportLanage(){
		boolean result = false;
		String systemLanage = Locale.getDefault().getLanguage().toString();
		if(systemLanage.equalsIgnoreCase("en")){
			systemLan = 1;
			result = true;
		}else if(systemLanage.equalsIgnoreCase("zh")){
			systemLan = 2;
			result = true;
		}else{
			systemLan = 0;
			result = false;
		}
		return result;
	}
	
	public static void initSearchKeywordFile(Context context){
		// Each call builds fresh lists, so the clear checks below always find them empty and a
		// reload never appends to old data.
		keycord_lanage_HK = new ArrayList<String>();
		keycord_lanage_CN = new ArrayList<String>();
		keycord_lanage_code = new ArrayList<String>();
		
		
		InputStream in_s = context.getResources().openRawResource(R.raw.keyword);
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(in_s, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		BufferedReader br = new BufferedReader(isr);
		@SuppressWarnings("unused")
		StringBuffer sb = new StringBuffer("");
		String line = null;
		try {
			if (!keycord_lanage_HK.isEmpty()){
				keycord_lanage_HK.clear();
			}
			if (!keycord_lanage_CN.isEmpty()){
				keycord_lanage_CN.clear();
			}
			if (!keycord_lanage_code.isEmpty()){
				keycord_lanage_code.clear();
			}
			while ((line = br.readLine()) != null){
				// Each line needs at least three comma-separated fields: HK text, CN text, then
				// code, so "a,b,c" adds "a", "b" and "c" at one shared index. A shorter line
				// throws ArrayIndexOutOfBoundsException, which the IOException handler does not
				// catch.
				String[] nameArray = line.split("\\,");
				keycord_lanage_HK.add(nameArray[0].toString().trim());
				keycord_lanage_CN.add(nameArray[1].toString().trim());
				keycord_lanage_code.add(nameArray[2].toString().trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void initSearchFile_HK(Context context) {
		normal_stockCode_HK = new ArrayList<String>();
		normal_stockName_HK = new ArrayList<String>();
		// read stocklist
		try {
			if (!normal_stockCode_HK.isEmpty()){
				normal_stockCode_HK.clear();
			}
			if (!normal_stockName_HK.isEmpty()){
				normal_stockName_HK.clear();
			}
			InputStream is = context.getResources().openRawResource(R.raw.stocklisthk);
			// The buffer is sized from available(), and after each read that does not return -1
			// the whole buffer is decoded and parsed as one JSON array.
			byte[] buf = new byte[is.available()];
			while (is.read(buf) != -1) {
				// Decodes the bytes with the platform default charset, not an explicit one.
				String json = new String(buf);
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Iterator<?> iterator = jo.keys();
					while (iterator.hasNext()) {
						String tmp = (String) iterator.next();
						// Keys match ignoring case, so "code" also counts. An object missing
						// either key adds to only one list, which shifts the name-to-code pairing
						// that getSearchFile_HK relies on.
						if ("Code".equalsIgnoreCase(tmp)) {
							normal_stockCode_HK.add(jo.get(tmp).toString().trim());
						}
						if (("Name").equalsIgnoreCase(tmp)) {
							normal_stockName_HK.add(jo.get(tmp).toString().trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void initSearchFile_CN(Context context) {
		normal_stockCode_CN = new ArrayList<String>();
		normal_stockName_CN = new ArrayList<String>();
		// read stocklistcn
		try {
			if (!normal_stockCode_CN.isEmpty()){
				normal_stockCode_CN.clear();
			}
			if (!normal_stockName_CN.isEmpty()){
				normal_stockName_CN.clear();
			}
			// Same parsing as initSearchFile_HK, but reads the stocklistcn resource into the CN
			// lists.
			InputStream is = context.getResources().openRawResource(R.raw.stocklistcn);
			byte[] buf = new byte[is.available()];
			while (is.read(buf) != -1) {
				String json = new String(buf);
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Iterator<?> iterator = jo.keys();
					while (iterator.hasNext()) {
						String tmp = (String) iterator.next();
						if ("Code".equalsIgnoreCase(tmp)) {
							normal_stockCode_CN.add(jo.get(tmp).toString().trim());
						}
						if (("Name").equalsIgnoreCase(tmp)) {
							normal_stockName_CN.add(jo.get(tmp).toString().trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An exact code is returned unchanged. Otherwise the HK column is scanned before the CN
	 * column, and the first equal entry (case-sensitive) gives the code at that index. If neither
	 * matches, the result is "".
	 */
	public static String getSearchKeywordFile(String searchCode){
		String search_code = "";
		if (keycord_lanage_code.contains(searchCode)) {
			search_code = searchCode;
		} else {
			for(int i = 0 ; i <  keycord_lanage_HK.size() ; i++){
				if (keycord_lanage_HK.get(i).equals(searchCode)){
					return keycord_lanage_code.get(i);
				}
			}
			for(int i = 0 ; i <  keycord_lanage_CN.size() ; i++){
				if (keycord_lanage_CN.get(i).equals(searchCode)){
					return keycord_lanage_code.get(i);
				}
			}
		}
		return search_code;
	}
	
	public static String getSearchFile_HK(String searchCode){
		String search_code = "";
		// The code list is checked first, so a string that is both a code and a name returns
		// itself.
		if (normal_stockCode_HK.contains(searchCode)) {
			search_code = searchCode;
		} else {
			if (normal_stockName_HK.contains(searchCode)) {
				// The first name equal to the input wins, and the code at the same index is
				// returned; this needs both lists to have been filled in the same order.
				for (int i = 0; i < normal_stockName_HK.size(); i++) {
					if (normal_stockName_HK.get(i).equals(searchCode)) {
						search_code = normal_stockCode_HK.get(i);
						break;
					}
				}
			}
		}
		return search_code;
	}
	
	public static String getSearchFile_CN(String searchCode){
		String search_code = "";
		// Same rules as getSearchFile_HK, applied to the CN lists.
		if (normal_stockCode_CN.contains(searchCode)) {
			search_code = searchCode;
		} else {
			if (normal_stockName_CN.contains(searchCode)) {
				for (int i = 0; i < normal_stockName_CN.size(); i++) {
					if (normal_stockName_CN.get(i).equals(searchCode)) {
						search_code = normal_stockCode_CN.get(i);
						break;
					}
				}
			}
		}
		return search_code;
	}

}
