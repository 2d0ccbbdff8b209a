/*
 * Holds an industry code with its names in three scripts. toString shows the name for the
 * instance's language index, and compareTo orders instances by code.
 */
package com.talrotia.storage.struct.newsstruct;

import com.talrotia.global.SettingHandler;

public class IndustryCode implements Comparable{
	private String code = null;
	private String scName = "";
	private String tcName = "";
	private String enName = "";	
	/**
	 * Read from SettingHandler.globalLan once, when the instance is created. Later changes to that
	 * setting affect only new instances, unless setLang is called.
	 */
	private int lang = new Integer(SettingHandler.globalLan);
	
	/**
	 * Index 0 gives the traditional name, 1 the simplified name and 2 the English name. Any other
	 * value returns null, and so does toString.
	 */
	public String getName(int seq){
		String name = null;
		switch(seq){
			case 0:
				name = getTcName();
				break;
			case 1:
				name = getScName();
				break;
			case 2:	
				name = getEnName();
				break;
			default:
				break;						
		}
		return name;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String aCode) {
		this.code = aCode;
	}
	
	public String getScName() {
		return scName;
	}
	public void setScName(String scName) {
		this.scName = scName;
	}
	public String getTcName() {
		return tcName;
	}
	public void setTcName(String tcName) {
		this.tcName = tcName;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	public int getLang() {
		return lang;
	}
	public void setLang(int lang) {
		this.lang = lang;
	}
	
	public String toString(){
		return getName(lang);
	}
	
	@Override
	public int compareTo(Object another) {
		// Compares code strings lexically. This instance's code must be set, because a null code
		// throws NullPointerException.
		IndustryCode c = (IndustryCode) another;
		
		return code.compareTo(c.code);
	}

}
