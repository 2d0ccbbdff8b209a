/*
 * Builds a comma-joined text record: header text and chars go in unseparated, each int or string
 * gets a leading comma, and null strings become empty fields.
 */
package com.talrotia.utilities;

public class WriteObject{
	private final StringBuilder writeObject=new StringBuilder();
	public void append(char c){
		writeObject.append(c);
	}
	public void append(int n){
		writeObject.append(",");
		writeObject.append(String.valueOf(n));
	}
	public void append(String str){
		if(str==null)
			str="";
		writeObject.append(",");
		writeObject.append(str);
	}
	public void appendHeader(String str){
		writeObject.append(str);
	}
	public String toString(){
		return writeObject.toString();
	}
}
