/*
 * Holds one sidebar menu item: a menu id, icon and name ids, a Class, two flags and an array of
 * child strings, read and written through getters and setters. The values come only from the
 * constructors and setters, and nothing here interprets them.
 */
package com.talrotia.utilities;

/**
 * <p>Sidebar menu item data structure
 *
 *
 */
public class MenuStruct{
	int menuId = -1;
	int iconid = 0;
	int nameid = 0;
	Class cls = null;
	boolean isQuote = false;
	boolean isSS = false;
	/**
	 * Starts as an empty array, so getChilds does not return null unless setChilds is given null;
	 * setChilds stores the caller's array reference as is.
	 */
	private String[] childs = new String[0];
	
	public MenuStruct(int menuId,int iconid,int nameid,Class cls,boolean isQuote,boolean isSS) {
		super();
		this.menuId = menuId;
		this.iconid = iconid;
		this.nameid = nameid;
		this.cls = cls;
		this.isQuote = isQuote;
		this.isSS=isSS;
	}
	
	/**
	 * Leaves menuId at its default of -1 and isSS at false.
	 */
	public MenuStruct(int iconid,int nameid,Class cls,boolean isQuote) {
		super();
		this.iconid = iconid;
		this.nameid = nameid;
		this.cls = cls;
		this.isQuote = isQuote;
	}

	public String[] getChilds() {
		return childs;
	}

	public void setChilds(String[] childs) {
		this.childs = childs;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	} 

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

	public Class getCls() {
		return cls;
	} 

	public boolean isQuote() {
		return isQuote;
	}

	public void setQuote(boolean isQuote) {
		this.isQuote = isQuote;
	}

	public boolean isSS() {
		return isSS;
	}

	public void setSS(boolean isSS) {
		this.isSS = isSS;
	} 

	
}
