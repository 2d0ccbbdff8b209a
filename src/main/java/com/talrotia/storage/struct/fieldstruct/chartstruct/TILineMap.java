/*
 * Holds TiPointStruct points keyed by String in a synchronized TreeMap and can build an
 * independent copy in which each point is duplicated through its own copy method.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

import com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct.TiPointStruct;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TILineMap {
	/**
	 * TreeMap keeps keys in natural String order, so iteration and copy follow that order.
	 */
	private Map<String,TiPointStruct> tiLineMap = Collections.synchronizedMap(new TreeMap<String,TiPointStruct>());

	public Map<String,TiPointStruct> getTiLineMap() {
		return tiLineMap;
	}

	public void setTiLineMap(Map<String,TiPointStruct> tiLineMap) {
		this.tiLineMap = tiLineMap;
	}
	
	TILineMap copy(){
		TILineMap newTILineMap = new TILineMap();
		Set<String> dataSet = tiLineMap.keySet();
		Iterator<String> dateIt = dataSet.iterator();
		while(dateIt.hasNext()){
			String date = dateIt.next();
			TiPointStruct value = tiLineMap.get(date);
			// Null points stay as null entries instead of being skipped, so the copy keeps every
			// key.
			if(value!=null){
				value = value.copy();
			}
			newTILineMap.getTiLineMap().put(date,value);
		}
		return newTILineMap;
	}
	
}
