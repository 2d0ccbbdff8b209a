/*
 * Holds six strings, each starting empty, with a getter and setter for each; the fields have no
 * access modifier, so classes in this package can also read and write them directly.
 */
package com.talrotia.storage.struct.portfliostruct;

public class PorSortField implements Cloneable {
	String sort_code = "";
	String sort_nominal = "";
	String sort_chg = "";
	String sort_chgPercent = "";
	String sort_turnover = "" ;
	String sort_peRatio = "";
	public String getSort_code() {
		return sort_code;
	}
	public void setSort_code(String sort_code) {
		this.sort_code = sort_code;
	}
	public String getSort_nominal() {
		return sort_nominal;
	}
	public void setSort_nominal(String sort_nominal) {
		this.sort_nominal = sort_nominal;
	}
	public String getSort_chg() {
		return sort_chg;
	}
	public void setSort_chg(String sort_chg) {
		this.sort_chg = sort_chg;
	}
	public String getSort_chgPercent() {
		return sort_chgPercent;
	}
	public void setSort_chgPercent(String sort_chgPercent) {
		this.sort_chgPercent = sort_chgPercent;
	}
	public String getSort_turnover() {
		return sort_turnover;
	}
	public void setSort_turnover(String sort_turnover) {
		this.sort_turnover = sort_turnover;
	}
	public String getSort_peRatio() {
		return sort_peRatio;
	}
	public void setSort_peRatio(String sort_peRatio) {
		this.sort_peRatio = sort_peRatio;
	}
	/**
	 * Shallow copy through Object.clone; since the fields are immutable Strings, changing one on
	 * the copy leaves the original unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

}
