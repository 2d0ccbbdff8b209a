/*
 * Indexes news items by ID in a synchronized map. Adding an existing ID replaces the earlier item.
 */
package com.talrotia.storage.struct.newsstruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NewsInfoMap {
	private Map<String,NewsInfo> newsInfoMap = Collections.synchronizedMap(new HashMap<String, NewsInfo>());
	
	public void addNews(String newsID,NewsInfo newsInfo){
		newsInfoMap.put(newsID, newsInfo);
	}
	
	public NewsInfo getNewsInfo(String newsID){
		return newsInfoMap.get(newsID);
	}
	
	public Map<String,NewsInfo> getMap(){
		// Returns the synchronized wrapper itself. Iterating over it requires synchronizing on the
		// map.
		return newsInfoMap;
	}
}
