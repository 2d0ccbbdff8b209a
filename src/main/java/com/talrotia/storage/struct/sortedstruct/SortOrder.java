/*
 * Keeps an ordered list of SortFieldInfo entries, each pairing a field ID with an order flag.
 * Entries can be added, replaced or read by index, their non-null field IDs collected, or the
 * whole list printed as text.
 */
package com.talrotia.storage.struct.sortedstruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is ArrayList of SortFieldInfo.
 */
public class SortOrder {

	protected ArrayList<SortFieldInfo> sortInfo = new ArrayList<SortFieldInfo>();

	public void addOrder(SortFieldInfo fieldInfo) {
		sortInfo.add(fieldInfo);
	}

	public SortFieldInfo getOrder(int i) {
		SortFieldInfo object = null;
		if (sortInfo.size() != 0) {
			object = sortInfo.get(i);
		}
		return object;
	}

	public void setOrder(int i, SortFieldInfo fieldInfo) {
		if (i < sortInfo.size()) {
			sortInfo.set(i, fieldInfo);
		} else {
			// This branch runs only when i is at or past the end. ArrayList.add appends when i
			// equals the size and throws IndexOutOfBoundsException when i is larger.
			sortInfo.add(i, fieldInfo);
		}
	}

	public SortFieldInfo get(int index) {
		// Unlike getOrder, an index at or past the end returns null instead of throwing. For
		// example, with size 2, index 2 gives null.
		return index >= size() ? null : sortInfo.get(index);
	}

	public int size() {
		return sortInfo.size();
	}

	public String toString() {
		String info = "[";
		for (int p = 0; p < sortInfo.size(); p++) {
			SortFieldInfo sfi = sortInfo.get(p);
			if (p != 0)
				info += ", ";
			info += "FieldID = " + sfi.getFieldID() + ", Order = "
					+ sfi.getOrder();
		}
		return info + "]";
	}

	public List<String> getAllSortFieldIds() {
		List<String> fieldIdList = new ArrayList<String>();
		for (SortFieldInfo sfi : sortInfo) {
			String fieldID = sfi.getFieldID();
			if (fieldID != null)
				fieldIdList.add(fieldID);
		}
		return fieldIdList;
	}

	public void clear() {
		if (sortInfo != null && sortInfo.size() > 0) {
			sortInfo.clear();
		}
	}
	
}
