/*
 * Turns a field-info list into a MemoStruct by splitting the value of its first entry on "|". The
 * string, list and field hooks all return null.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.storage.struct.fieldstruct.MemoStruct;

import java.util.List;

public class MemoFormatter extends FieldFormatter{

	private static MemoFormatter memoFormatter;
	private MemoFormatter(){}
	public static MemoFormatter getInstance(){
		if(memoFormatter == null){
			memoFormatter = new MemoFormatter();
		}
		
		return memoFormatter;
	}
	
	public Object formatData(String code, String field, Object data) {
		MemoStruct memoStruct = null;
		
		// Null data, or a first value that is blank after trimming, leaves the result null. Only
		// the entry at index 0 is read.
		if (data != null) {
			FieldInfoList memoFieldInfoList = (FieldInfoList) data;
			FieldInfoStruct memoFieldInfoStruct  = memoFieldInfoList.getStruct(0);
			String value = memoFieldInfoStruct.getValue();
			if(!value.trim().equals("")){
				// The untrimmed value is split, so "buy|hold" gives the memo array ["buy",
				// "hold"].
				String[] memoList = value.split("\\|");
				memoStruct = new MemoStruct();
				memoStruct.setMemo(memoList);
			}
		}
		return memoStruct;
	}
	@Override
	public Object formatList(List list) {
		return null;
	}

	@Override
	public Object formatString(String string) {
		return null;
	}
	@Override
	public String getField() {
		return null;
	}
}
