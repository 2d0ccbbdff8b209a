/*
 * Wraps a nullable Long, ordered like S_Integer: compareTo(Object) puts null first, and the
 * CompareType form sorts ascending for "A", descending otherwise, with null last.
 */
package com.talrotia.storage.struct.sortedstruct;

public class S_Long implements MyComparable<Object>{
	private Long value;
	/**
	 * Long.valueOf throws NumberFormatException on unparsable text; this class has no lenient
	 * String setter.
	 */
	public S_Long(String value) {
		super();
		this.value =Long.valueOf(value);
	}
	public S_Long(){
		
	}
	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	public int compareTo(Object anotherS_Long) {
		S_Long anotherS_Long_con=(S_Long)anotherS_Long;
		int compare = 0;
		if (this.getValue()==null && anotherS_Long_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare=-1;
		}
		else if(anotherS_Long_con.getValue()==null){
			compare=1;
		}
		else if(this.getValue()>anotherS_Long_con.getValue()){
			compare =  1;									
		}
		else if(this.getValue()<anotherS_Long_con.getValue()){
			compare =  -1;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
	@Override
	public int compareTo(Object anotherS_Long,String CompareType) {
		S_Long anotherS_Long_con=(S_Long)anotherS_Long;
		// The sign starts at -1 for "A" and 1 otherwise, then multiplies the greater or smaller
		// result; e.g. 2 against 9 under "D" gives 1, which puts 9 first.
		int compare = 1;
		if("A".equalsIgnoreCase(CompareType))
			compare=-1;
		if (this.getValue()==null && anotherS_Long_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare=1;
		}
		else if(anotherS_Long_con.getValue()==null){
			compare=-1;
		}
		else if(this.getValue()>anotherS_Long_con.getValue()){
			compare =  -1*compare;									
		}
		else if(this.getValue()<anotherS_Long_con.getValue()){
			compare =  1*compare;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
}
