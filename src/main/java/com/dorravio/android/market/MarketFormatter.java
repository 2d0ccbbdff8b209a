/*
 * Builds display rows for market indexes, top-20 lists and chip lists from JSON quote responses.
 * The constructor maps each code in the three order arrays to its position. The index formatters
 * keep only codes found in the matching map, attach a localized name from
 * ConnectionTool.indexNameMap, copy every field and sort with MyCompare over that same map. Every
 * formatter catches JSONException, prints it and returns the rows added before the failure.
 */
package com.dorravio.android.market;

import android.util.Log;

import com.dorravio.android.ConnectionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketFormatter {
	/**
	 * Array position is the display rank: the constructor stores it per code, so reordering or
	 * adding a code here changes both the filter and the sort of the matching formatter.
	 */
	String[] IndexeslocalOrder = {"AOI","HSI","CEI","CCI","FSI","USI","PSI","CSI"};
	String[] IndexesChinaOrder = {"CS300","SHCI","SHEA","SHEB"};
	String[] IndexesGlobalOrder = {"NKI","KSI","TWI","SETI","DJI","SPI","NDI","GDAX","FCAC"};
	HashMap<String,Integer>hsLocalOrder = new HashMap<String,Integer>();
	HashMap<String,Integer>hsChinaOrder = new HashMap<String,Integer>();
	HashMap<String,Integer>hsGlobalOrder = new HashMap<String,Integer>();
		
	public ArrayList<HashMap<String, Object>> formatIndexesLocal(
			String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			Log.e("made", jsonString);

			// Only content under local is read; a missing local or content object throws and
			// yields an empty list.
			JSONObject content = new JSONObject(jsonString).getJSONObject("local").getJSONObject("content");
			Iterator content_it = content.keys();
			while (content_it.hasNext()){
				String key = (String) content_it.next();
				// Skipping codes absent from hsLocalOrder keeps every listed row's index in the
				// map, which MyCompare relies on because it unboxes the looked-up positions.
				if(hsLocalOrder.containsKey(key)){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String indexName = "";
					if (ConnectionTool.indexNameMap.get(key) != null) {
						// globalLan "0", "1" and "2" pick columns 0, 1 and 2 of the name array;
						// any other value, or a code with no entry, leaves the name empty.
						if (ConnectionTool.globalLan.equals("0")) {// tc
							indexName = ConnectionTool.indexNameMap.get(key)[0];
						} else if (ConnectionTool.globalLan.equals("1")) {
							indexName = ConnectionTool.indexNameMap.get(key)[1];
						} else if (ConnectionTool.globalLan.equals("2")) {
							indexName = ConnectionTool.indexNameMap.get(key)[2];
						}
					}
					
					map.put("indexname",indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					Iterator index_it = index.keys();
					while (index_it.hasNext()) {
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
						// For AOI, nominal is replaced by turnover joined as a string with
						// ConnectionTool.getY(); because turnover is read straight from the index
						// object, key order does not matter, but an AOI without turnover throws
						// and ends the whole method.
						if (key.equals("AOI") && key1.equals("nominal")) {
							map.put(key1, index.get("turnover")+ ConnectionTool.getY());
						}
					}
					listItem.add(map);									
					// Sorting after each add keeps the list ordered at every step; for example HSI
					// at rank 1 and AOI at rank 0 compare as 1 - 0 = 1, so AOI comes first.
					Collections.sort(listItem, new MyCompare("L"));												
				}
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	public ArrayList<HashMap<String, Object>> formatIndexesChina(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			Log.e("made in china", jsonString);

			JSONObject content = new JSONObject(jsonString).getJSONObject("china").getJSONObject("content");
			Iterator content_it = content.keys();
			while (content_it.hasNext()){
				String key = (String) content_it.next();
				if(hsChinaOrder.containsKey(key)){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String indexName = "";
					if (ConnectionTool.indexNameMap.get(key) != null) {
						if (ConnectionTool.globalLan.equals("0")) {// tc
							indexName = ConnectionTool.indexNameMap.get(key)[0];
						} else if (ConnectionTool.globalLan.equals("1")) {
							indexName = ConnectionTool.indexNameMap.get(key)[1];
						} else if (ConnectionTool.globalLan.equals("2")) {
							indexName = ConnectionTool.indexNameMap.get(key)[2];
						}
					}
					
					map.put("indexname",indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					Iterator index_it = index.keys();
					while (index_it.hasNext()) {
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
					}
					listItem.add(map);
					Collections.sort(listItem, new MyCompare("C"));
				}
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	public ArrayList<HashMap<String, Object>> formatIndexesGlobal(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			Log.e("made", jsonString);

			// Unlike the local and china formatters, the global content sits directly at the top
			// level.
			JSONObject content = new JSONObject(jsonString).getJSONObject("content");
			Iterator content_it = content.keys();
			while (content_it.hasNext()){
				String key = (String) content_it.next();
				if(hsGlobalOrder.containsKey(key)){
					HashMap<String, Object> map = new HashMap<String, Object>();
					String indexName = "";
					if (ConnectionTool.indexNameMap.get(key) != null) {
						// checkLan decides the name column here: tc takes column 0, sc column 1,
						// and every other language column 2.
						if (ConnectionTool.checkLan("tc"))
							indexName = ConnectionTool.indexNameMap.get(key)[0];
						else if (ConnectionTool.checkLan("sc")) {
							indexName = ConnectionTool.indexNameMap.get(key)[1];
						} else
							indexName = ConnectionTool.indexNameMap.get(key)[2];
					}
					
					map.put("indexname",indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					Iterator index_it = index.keys();
					while (index_it.hasNext()) {
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
					}
					listItem.add(map);
					Collections.sort(listItem,new MyCompare("G"));
				}
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	public ArrayList<HashMap<String, Object>> formatTop20(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray content = new JSONObject(jsonString).getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo = content.getJSONObject(i);
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					map.put(key, jo.get(key));
				}
				listItem.add(map);
				// The size check runs after the add, so the loop stops once the list holds 21
				// rows; shorter arrays are copied in full.
				if (listItem.size() > 20)
					break;
			}
			
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	public ArrayList<HashMap<String, Object>> formatBlueRedChips(String jsonString) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray content = new JSONObject(jsonString).getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo = content.getJSONObject(i);
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					map.put(key, jo.get(key));
				}
				listItem.add(map);
			}
			return listItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	/**
	 * Field initializers run before this body, so the arrays are filled when their positions are
	 * stored.
	 */
	public MarketFormatter(){
		for(int i=0; i<IndexeslocalOrder.length; i++){
			hsLocalOrder.put(IndexeslocalOrder[i], i);
		}		
		for(int i=0; i<IndexesChinaOrder.length; i++){
			hsChinaOrder.put(IndexesChinaOrder[i], i);
		}
		for(int i=0; i<IndexesGlobalOrder.length; i++){
			hsGlobalOrder.put(IndexesGlobalOrder[i], i);
		}		
	}
	
    /**
     * Orders index rows by their code's position in the order map chosen by indexType: L, C or G
     * pick local, china or global.
     */
    class MyCompare implements Comparator { 

    	String indexType = "";
    	public MyCompare(){}
    	
		public MyCompare(String indexType){
			this.indexType=indexType;
		}
		
		public void setIndexType(String type){
			this.indexType = type;
		}
		
		
        public int compare(Object object1, Object object2) {
            HashMap<String,Object> hs1 = (HashMap<String,Object>)object1;
            HashMap<String,Object> hs2 = (HashMap<String,Object>)object2;
            String key1 = (String) hs1.get("index");
            String key2 = (String) hs2.get("index");
            int i=0;    
            Log.e("key1key2", key1 + "    " + key2);
            // A code missing from the chosen map makes unboxing throw NullPointerException, so
            // only rows filtered through that same map should be sorted.
            if (indexType.equals("L")) {
            	Integer temp1=hsLocalOrder.get(key1);
                Integer temp2 =hsLocalOrder.get(key2);
                i= temp1-temp2;
            }
            else if (indexType.equals("C")) {
            	i= hsChinaOrder.get(key1)-hsChinaOrder.get(key2);
            }
            else if (indexType.equals("G")) {
            	i= hsGlobalOrder.get(key1)-hsGlobalOrder.get(key2);
            }else {
            	// Returning 0 for every pair leaves rows in their input order, because
            	// Collections.sort is stable.
            	i=0;
            }
            
            return  i; 
        } 
    } 

}
