/*
 * Gives access to a record's fields by name as MyComparable values, plus a field map.
 */
package com.talrotia.storage.struct.sortedstruct;

import java.util.Map;

public interface SortedStruct{
	public MyComparable getData(String fieldName);
	public Map getFieldMap();
}
