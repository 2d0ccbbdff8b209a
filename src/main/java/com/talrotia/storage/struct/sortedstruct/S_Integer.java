/*
 * Wraps a nullable Integer with a natural order that puts nulls first and a directional order,
 * chosen on each call, that puts nulls last.
 */
package com.talrotia.storage.struct.sortedstruct;

public class S_Integer implements MyComparable<Object>{
	private Integer value;
	public S_Integer(String value) {
		super();
		this.value =Integer.valueOf(value);
	}
	public S_Integer(){
		
	}
	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	/**
	 * Unlike the String constructor, null or unparsable text clears the value to null instead of
	 * throwing.
	 */
	public void setValue(String value) {
		this.value = null;		
		if(value != null){
			try{
				this.value =  Integer.valueOf(value);
			}catch (NumberFormatException e) {
				this.value = null;
			}
		}
	}
	@Override
	public int compareTo(Object anotherS_Integer) {
		S_Integer anotherS_Integer_con=(S_Integer)anotherS_Integer;
		int compare = 0;
		if (this.getValue()==null && anotherS_Integer_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare=-1;
		}
		else if(anotherS_Integer_con.getValue()==null){
			compare=1;
		}
		else if(this.getValue()>anotherS_Integer_con.getValue()){
			compare =  1;									
		}
		else if(this.getValue()<anotherS_Integer_con.getValue()){
			compare =  -1;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
	/**
	 * With "A" in any case the sign starts at -1, so smaller values come first; any other type
	 * reverses this. Both directions return 1 when only this is null. E.g. 7 against 2 gives 1
	 * under "A".
	 */
	@Override
	public int compareTo(Object anotherS_Integer,String CompareType) {
		S_Integer anotherS_Integer_con=(S_Integer)anotherS_Integer;
		int compare = 1;
		if("A".equalsIgnoreCase(CompareType))
			compare=-1;
		if (this.getValue()==null && anotherS_Integer_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare=1;
		}
		else if(anotherS_Integer_con.getValue()==null){
			compare=-1;
		}
		else if(this.getValue()>anotherS_Integer_con.getValue()){
			compare =  -1*compare;									
		}
		else if(this.getValue()<anotherS_Integer_con.getValue()){
			compare =  1*compare;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
}
