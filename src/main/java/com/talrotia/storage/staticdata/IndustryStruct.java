/*
 * Holds one industry's code, three name fields, and the array of codes belonging to it. The array
 * is kept and returned as the same reference, so a change made through it by any holder is seen by
 * all.
 */
package com.talrotia.storage.staticdata;

public class IndustryStruct {
	private String traName;
	private String simName;
	private String engName;
	private String[] codeList;
	private String industryCode;

	public String getTraName() {
		return traName;
	}

	public void setTraName(String traName) {
		this.traName = traName;
	}

	public String getSimName() {
		return simName;
	}

	public void setSimName(String simName) {
		this.simName = simName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String[] getCodeList() {
		return codeList;
	}

	public void setCodeList(String[] codeList) {
		this.codeList = codeList;
	}

	public String getIndustryCode() {
		return industryCode;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}
}
