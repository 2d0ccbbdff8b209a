/*
 * Wraps a Vector of news items with add, indexed get, size and in-place sorting.
 */
package com.talrotia.storage.struct.newsstruct;

import com.talrotia.storage.struct.DataStruct;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class NewsInfoList implements DataStruct{
	List<NewsInfo> newsInfoList = new Vector<NewsInfo>();
	
	public void add(NewsInfo newsInfo){
		newsInfoList.add(newsInfo);
	}
	
	public NewsInfo get(int i){
		return newsInfoList.get(i);
	}
	
	public List<NewsInfo> getList(){
		// Returns the live backing list, so changes made through it show up in this wrapper.
		return newsInfoList;
	}
	
	public void sort(Comparator comparator){
		// Reorders the stored list itself. The sort is stable, so items the comparator ranks equal
		// keep their relative order.
		Collections.sort(newsInfoList, comparator);
	}
	
	public int size(){
		return newsInfoList.size();
	}
	
}
