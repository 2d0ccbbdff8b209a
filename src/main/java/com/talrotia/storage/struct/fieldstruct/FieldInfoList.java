/*
 * Wraps a list of FieldInfoStruct entries that starts as an empty ArrayList; setList replaces it
 * with the given list.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.ArrayList;
import java.util.List;

public class FieldInfoList{

	List<FieldInfoStruct> list;

	public FieldInfoList(){
		list=new ArrayList<FieldInfoStruct>();
	}

	public List<FieldInfoStruct> getList() {
		return list;
	}

	public void setList(List<FieldInfoStruct> list) {
		this.list = list;
	}
	
	public void add(FieldInfoStruct struct){
		list.add(struct);
	}
	
	/**
	 * An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
	 */
	public FieldInfoStruct getStruct(int i){
		FieldInfoStruct struct=null;
		struct=list.get(i);
		return struct;
	}
	
	public int size(){
		int size=0;
		size=list.size();
		return size;
	}
}
