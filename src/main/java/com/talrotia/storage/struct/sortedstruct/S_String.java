/*
 * Wraps a String, empty by default, and orders it through String.compareTo, so results can be any
 * int, not only -1, 0 or 1.
 */
package com.talrotia.storage.struct.sortedstruct;

public class S_String implements MyComparable<Object>{
	private String value="";
	public S_String(){}
	public S_String(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Natural order: null sorts before any string, the empty one included.
	 */
	@Override
	public int compareTo(Object anotherS_String) {
		S_String anotherS_String_con=(S_String)anotherS_String;
		int compare =1;
		if (this.getValue()==null && anotherS_String_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare =  -1;
		}
		else if(anotherS_String_con.getValue()==null){
			compare =  1;
		}
		else{
			int compareTemp = this.getValue().compareTo(anotherS_String_con.getValue());
			compare =  compareTemp;									
		}
		return compare ;
	}
	/**
	 * Swapping the operands gives descending order, and the -1 that "A" sets flips it back to
	 * ascending; e.g. "b" against "a" gives -1 × -1 = 1, so "a" comes first.
	 */
	@Override
	public int compareTo(Object anotherS_String,String CompareType) {
		S_String anotherS_String_con=(S_String)anotherS_String;
		int compare =1;
		if("A".equalsIgnoreCase(CompareType))
			compare=-1;
		if (this.getValue()==null && anotherS_String_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare =  1;
		}
		else if(anotherS_String_con.getValue()==null){
			compare =  -1;
		}
		else{
			int compareTemp = anotherS_String_con.getValue().compareTo(this.getValue());
			compare =  compare*compareTemp;									
		}
		return compare ;
	}
	
}
