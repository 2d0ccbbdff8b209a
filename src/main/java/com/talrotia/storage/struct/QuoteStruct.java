/*
 * Holds one code and a map from field name to value, created as a synchronized HashMap.
 */
package com.talrotia.storage.struct;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: QUY structure.
 */
public class QuoteStruct{
	private String code;
	public boolean isHttpData;
	private Map<String, Object> fieldValueMap;
	
	public QuoteStruct(String code){
		fieldValueMap=Collections.synchronizedMap(new HashMap<String, Object>());
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public Map<String, Object> getFieldValueMap() {
		return fieldValueMap;
	}
	
	public void put(String type,Object obj){
		// Putting an existing key replaces its value, so size() counts distinct field names.
		fieldValueMap.put(type, obj);
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * The given map is stored as is and replaces the synchronized one.
	 */
	public void setFieldValueMap(Map fieldValueMap) {
		this.fieldValueMap = fieldValueMap;
	}

	public int size(){
		return fieldValueMap.size();
	}
}
