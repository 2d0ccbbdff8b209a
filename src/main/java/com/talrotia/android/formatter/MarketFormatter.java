/*
 * Turns JSON quote payloads into lists of HashMaps for display: local, China and global index
 * feeds, ranking lists and chip lists. The constructor builds one code-to-rank map per index group
 * from the fixed code arrays. Each index parser keeps only the codes in its map, adds a display
 * name from MQS.indexNameMap, copies every field of the entry and sorts with MyCompare against
 * that same map. On a JSONException the stack trace is printed and the partly filled result is
 * returned.
 */
package com.talrotia.android.formatter;

import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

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
	 * Display order of each group: a code's array position becomes its sort rank, and codes not
	 * listed are dropped by the matching parser.
	 */
	String[] IndexeslocalOrder = new String[]{"AOI","HSI","CEI","CCI","FSI","USI","PSI","CSI","HSIVI"};
	String[] IndexesChinaOrder = new String[]{"CS300","SHCI","SHEA","SHEB"};
	String[] IndexesGlobalOrder = new String[]{"NKI","KSI","TWI","SETI","DJI","SPI","NDI","GDAX","FCAC"};
	/**
	 * Replaces IndexesGlobalOrder when MQS.isShow3Index is set at construction; KLSE, STI and FTSE
	 * shift the ranks after them, e.g. DJI is rank 6 here against 4 in the shorter list.
	 */
	String[] IndexesGlobalOrderWithNew3Index = new String[]{"NKI","KSI","TWI","SETI","KLSE","STI","DJI","SPI","NDI","FTSE" ,"GDAX","FCAC"};
	
	/**
	 * Filled once by the constructor, these maps are both the filter and the sort key, so they
	 * must hold every code a list may contain.
	 */
	HashMap<String, Integer> hsLocalOrder = new HashMap<String, Integer>();
	HashMap<String, Integer> hsChinaOrder = new HashMap<String, Integer>();
	HashMap<String, Integer> hsGlobalOrder = new HashMap<String, Integer>();
	
	public MarketFormatter(){
		for(int i = 0; i < IndexeslocalOrder.length; i++){
			hsLocalOrder.put(IndexeslocalOrder[i], i);
		}
		for(int i = 0; i < IndexesChinaOrder.length; i++){
			hsChinaOrder.put(IndexesChinaOrder[i], i);
		}
		// The flag is read only here, so changing it later does not alter the global order of an
		// existing instance.
		if(MQS.isShow3Index){
			for(int i = 0; i<IndexesGlobalOrderWithNew3Index.length;i++){
				hsGlobalOrder.put(IndexesGlobalOrderWithNew3Index[i], i);
			}
		}else{
			for(int i = 0; i < IndexesGlobalOrder.length; i++){
				hsGlobalOrder.put(IndexesGlobalOrder[i], i);
			}

		}

	}
	
	
	/**
	 * Reads the "local" object and returns the sorted list under "local" plus the feed's
	 * "timestamp".
	 */
	public HashMap<String,Object> formatIndexesLocal(String jsonString){

		HashMap<String, Object> result = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Stored before parsing so callers always get a "local" entry, empty if the JSON cannot be
		// read; "timestamp" is present only once that field has been read.
		result.put("local", listItem);
		
		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			JSONObject local = JSONObj.getJSONObject("local");
			JSONObject content = local.getJSONObject("content");
			String timestamp = local.getString("timestamp");
			result.put("timestamp", timestamp);

			for(Iterator content_it = content.keys(); content_it.hasNext();){
				String key = (String) content_it.next();
				
				if(hsLocalOrder.containsKey(key)){
				
					HashMap<String,Object> map = new HashMap<String,Object>();
					String indexName = "";
					// globalLan "0", "1" or "2" selects that column of the name array; any other
					// value, or a code with no name entry, leaves the name empty.
					if(MQS.indexNameMap.get(key)!=null){
						if(SettingHandler.globalLan.equals("0"))
							indexName = MQS.indexNameMap.get(key)[0];
						else if(SettingHandler.globalLan.equals("1"))
							indexName = MQS.indexNameMap.get(key)[1];
						else if(SettingHandler.globalLan.equals("2"))
							indexName = MQS.indexNameMap.get(key)[2];
					}
					map.put("indexname", indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					for(Iterator index_it = index.keys(); index_it.hasNext();){
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
						// For AOI the "nominal" value is overwritten with "turnover"; if
						// "turnover" is absent, index.get throws and the parse ends before this
						// entry is added.
						if(key.equals("AOI")&&key1.equals("nominal")){
							map.put(key1, index.get("turnover"));
						}
					}
					
					listItem.add(map);
					// Sorting after each insertion keeps rank order; every code reaching here is
					// in hsLocalOrder, so the comparator's lookups find a rank.
					Collections.sort(listItem, new MyCompare("L"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Like formatIndexesLocal but reads a top-level "content", ranks by hsGlobalOrder and returns
	 * only the list, without a timestamp.
	 */
	public ArrayList<HashMap<String, Object>> formatIndexesGlobal_fromOcean(String jsonString){

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			JSONObject content = JSONObj.getJSONObject("content");

			for(Iterator content_it = content.keys(); content_it.hasNext();){
				String key = (String) content_it.next();
				
				if(hsGlobalOrder.containsKey(key)){
				
					HashMap<String,Object> map = new HashMap<String,Object>();
					String indexName = "";
					if(MQS.indexNameMap.get(key)!=null){
						if(SettingHandler.globalLan.equals("0"))
							indexName = MQS.indexNameMap.get(key)[0];
						else if(SettingHandler.globalLan.equals("1"))
							indexName = MQS.indexNameMap.get(key)[1];
						else if(SettingHandler.globalLan.equals("2"))
							indexName = MQS.indexNameMap.get(key)[2];
					}
					
					map.put("indexname", indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					for(Iterator index_it = index.keys(); index_it.hasNext();){
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
					}
					
					listItem.add(map);
					Collections.sort(listItem, new MyCompare("G"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem;
	}
	
	/**
	 * Reads "china" then "content", ranks by hsChinaOrder and returns only the list.
	 */
	public ArrayList<HashMap<String, Object>> formatIndexesChina(String jsonString){

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			JSONObject china = JSONObj.getJSONObject("china");
			JSONObject content = china.getJSONObject("content");


			for(Iterator content_it = content.keys(); content_it.hasNext();){
				String key = (String) content_it.next();
				
				if(hsChinaOrder.containsKey(key)){
				
					HashMap<String,Object> map = new HashMap<String,Object>();
					String indexName = "";
					if(MQS.indexNameMap.get(key)!=null){
						if(SettingHandler.globalLan.equals("0"))
							indexName = MQS.indexNameMap.get(key)[0];
						else if(SettingHandler.globalLan.equals("1"))
							indexName = MQS.indexNameMap.get(key)[1];
						else if(SettingHandler.globalLan.equals("2"))
							indexName = MQS.indexNameMap.get(key)[2];
					}
					map.put("indexname", indexName);
					map.put("index", key);
					
					JSONObject index = content.getJSONObject(key);
					for(Iterator index_it = index.keys(); index_it.hasNext();){
						String key1 = (String) index_it.next();
						map.put(key1, index.get(key1));
					}
					
					listItem.add(map);
					Collections.sort(listItem, new MyCompare("C"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem;
	}
	
	/**
	 * Keeps array order with no sorting; the size check runs after each add, so at most 21 entries
	 * are kept.
	 */
	public ArrayList<HashMap<String, Object>> formatTop20(String jsonString){

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		try {
			JSONObject JSONObj = new JSONObject(jsonString);
			
			JSONArray content = JSONObj.getJSONArray("content");
			
			for(int i = 0; i < content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject jo = content.getJSONObject(i);
				for(Iterator it = jo.keys(); it.hasNext();){
					String key = (String) it.next();
					map.put(key, jo.get(key));
				}
				listItem.add(map);
				if(listItem.size() > 20){
					break;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem;
	}

	/**
	 * Expects a top-level array of objects, each holding a "content" array, and appends their
	 * elements into one list stored under "Top20" only if all blocks parse.
	 */
	public HashMap<String, Object> formatTop20BMP(String jsonString) {

		HashMap<String, Object> result = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		
		try {
			JSONArray ja=new JSONArray(jsonString);
			for(int i =0;i<ja.length();i++){
				JSONArray content = ja.getJSONObject(i).getJSONArray("content");

				HashMap<String,Object> map ;
				JSONObject jo ;

			for(int j = 0; j < content.length(); ){
				map = new HashMap<String,Object>();
				jo = content.getJSONObject(j);
				for(Iterator it = jo.keys(); it.hasNext();){
					String key = (String) it.next();
					map.put(key, jo.get(key));
				}
				listItem.add(map);
				if(listItem.size() > 20){
					break;
				}
				j++;
			}
			}

			result.put("Top20", listItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Copies every element of "content" with no filter, limit or sorting.
	 */
	public ArrayList<HashMap<String, Object>> formatBlueRedChips(String jsonString){

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		try {
			JSONObject JSONObj = new JSONObject(jsonString);

			JSONArray content = JSONObj.getJSONArray("content");
			
			for(int i = 0; i < content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();

				JSONObject jo = content.getJSONObject(i);
				for(Iterator it = jo.keys(); it.hasNext();){
					String key = (String) it.next();
					map.put(key, jo.get(key));
				}
				listItem.add(map);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem;
	}
	
	/**
	 * Orders maps by the rank of their "index" code: "L" local, "C" China, "G" global; any other
	 * type, including the default empty string, treats all items as equal.
	 */
	class MyCompare implements Comparator {
		String indexType = "";
		
		public MyCompare() {
		}
		
		public MyCompare(String indexType) {
			this.indexType = indexType;
		}
		
		public void setIndexType(String type) {
			this.indexType = type;
		}
		
		@Override
		public int compare(Object object1, Object object2) {
			HashMap<String,Object> hs1 = (HashMap<String,Object>)object1;
			HashMap<String,Object> hs2 = (HashMap<String,Object>)object2;
			String key1 = (String) hs1.get("index");
			String key2 = (String) hs2.get("index");
			if(indexType.equals("L")){
				// Rank difference, e.g. HSI (1) against AOI (0) gives 1, so AOI sorts first; ranks
				// are small, so the subtraction cannot overflow.
				return hsLocalOrder.get(key1)-hsLocalOrder.get(key2);
			}else if(indexType.equals("C")){
				return hsChinaOrder.get(key1)-hsChinaOrder.get(key2);
			}else if(indexType.equals("G")){
				return hsGlobalOrder.get(key1)-hsGlobalOrder.get(key2);
			}else
				return 0;
			
		}
	}
	

}
