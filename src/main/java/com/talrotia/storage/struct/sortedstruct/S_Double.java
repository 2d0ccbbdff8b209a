/*
 * Wraps a nullable Double so it can be ordered through MyComparable, either in its natural order
 * or in a direction chosen on each call.
 */
package com.talrotia.storage.struct.sortedstruct;

public class S_Double implements MyComparable<Object>{
	private Double value;
	/**
	 * Double.valueOf throws NumberFormatException on text it can't parse; the no-arg constructor
	 * leaves value null.
	 */
	public S_Double(String value) {
		super();
		this.value =Double.valueOf(value);
	}
	public S_Double(){
		
	}
	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * Only the both-null case gives 0; if exactly one side is null, the null side is the
	 * greater one whichever side it is on.
	 */
	@Override
	public int compareTo(Object anotherS_Double) {
		S_Double anotherS_Double_con=(S_Double)anotherS_Double;
		int compare =1;
		if (this.getValue()==null && anotherS_Double_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			
		}
		else if(anotherS_Double_con.getValue()==null){
			compare = -1;
		}
		else if(this.getValue()>anotherS_Double_con.getValue()){
			compare =  1;									
		}
		else if(this.getValue()<anotherS_Double_con.getValue()){
			compare =  -1;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
	/**
	 * CompareType "A", in any case, starts the sign at -1 and sorts ascending; any other value,
	 * null included, sorts descending, and nulls come last either way. E.g. 3 against 5 gives -1
	 * under "A" and 1 under "D".
	 */
	@Override
	public int compareTo(Object anotherS_Double,String CompareType) {
		int compare =1;
		if("A".equalsIgnoreCase(CompareType))
			compare=-1;
		S_Double anotherS_Double_con=(S_Double)anotherS_Double;
		if (this.getValue()==null && anotherS_Double_con.getValue()==null){
			compare=0;
		}
		else if(this.getValue()==null){
			compare =  1;
		}
		else if(anotherS_Double_con.getValue()==null){
			compare =  -1;
		}
		else if(this.getValue()>anotherS_Double_con.getValue()){
			compare =  compare*-1;									
		}
		else if(this.getValue()<anotherS_Double_con.getValue()){
			compare =  compare*1;									
		}
		else{
			compare =  0;									
		}
		return compare;
	}
}
