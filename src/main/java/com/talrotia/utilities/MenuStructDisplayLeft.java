/*
 * Holds an icon id, a name id and a child-level string, with getters and setters; both ids start
 * at 0 and childLevel at null.
 */
package com.talrotia.utilities;

public class MenuStructDisplayLeft {
	int iconid=0;
	int nameid=0;
	String childLevel;
	
	public int getIconid() {
		return iconid;
	}
	public void setIconid(int iconid) {
		this.iconid = iconid;
	}
	public int getNameid() {
		return nameid;
	}
	public void setNameid(int nameid) {
		this.nameid = nameid;
	}
	public String getChildLevel() {
		return childLevel;
	}
	public void setChildLevel(String childLevel) {
		this.childLevel = childLevel;
	}
	
	
}
