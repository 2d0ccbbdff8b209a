/*
 * Pairs a code with an optional underlying and renders the pair as a single string, as a list, or
 * as a new copy.
 */
package com.talrotia.storage.struct.newsstruct;

import java.util.ArrayList;
import java.util.List;

public class CodeStruct {
	private String code;
	private String underlying;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getUnderlying() {
		return underlying;
	}
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	
	public String toCode(){
		return this.code;
	}
	
	public String toAllCode(){
		String allCode="";
		// Joins the parts with $: code A and underlying B give A$B. With only an underlying set
		// the result is $B, and with neither set it is empty.
		if(this.code!=null) allCode+=this.code;
		if(this.underlying!=null) allCode+="$"+this.underlying;
		return allCode;
	}
	
	public List<String> toList(){
		List<String> list = new ArrayList<String>();
		// Yields zero, one or two entries, code first, skipping whichever part is null.
		if(this.code!=null) list.add(this.code);
		if(this.underlying!=null) list.add(this.underlying);
		return list;
	}
	
	public CodeStruct clone(){
		// Builds a new instance through the setters instead of calling Object.clone, so no
		// CloneNotSupportedException can arise.
		CodeStruct codeStruct = new CodeStruct();
		codeStruct.setCode(this.code);
		codeStruct.setUnderlying(this.underlying);
		return codeStruct;
	}
}
