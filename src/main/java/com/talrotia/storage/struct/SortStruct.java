/*
 * Holds a list of codes with a sequence number and a separate list size that the caller sets and
 * that is never derived from the list.
 */
package com.talrotia.storage.struct;

import java.util.List;
import java.util.Vector;

/**
 * <p>Description: Sort code List Struct.
 */
public class SortStruct implements DataStruct{
	private int seqNo;
	private int listSize;
	List<String> codeList = new Vector<String> ();
	
	public void setCodeList(List<String> codeList){
		this.codeList = codeList;
	}
	
	public List<String> getList(){
		return codeList;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	
	public int size(){
		// Returns 0 instead of throwing when the list was set to null.
		return codeList==null?0:codeList.size();
	}
	
	public void setListSize(int listSize){
		this.listSize = listSize;
	}
	
	public int getListSize(){
		return listSize;
	}
}
