/*
 * Builds one record of three language URLs plus a list of target strings from a split row of text.
 * Index 0 of the row is ignored, index 1 is the English URL, and indexes 2 and 3 are the
 * traditional and simplified URLs. Every element from index 4 on is copied into targetList.
 */
package com.talrotia.storage.staticdata;

import java.util.ArrayList;
import java.util.List;

public class IEInfoStruct {

	private String en_Url;
	private String tc_Url;
	private String sc_Url;
	private List<String> targetList;

	public IEInfoStruct(String[] datas) {
		targetList = new ArrayList<String>();
		setEn_Url(datas[1]);
		// A row of two elements reuses datas[1] for all three URLs. A row of three or more
		// elements reads datas[3], so it needs at least four.
		if (datas.length < 3) {
			setTc_Url(datas[1]);
			setSc_Url(datas[1]);
		} else {
			setTc_Url(datas[2]);
			setSc_Url(datas[3]);
		}
			if (datas.length > 4) {
			for (int j = 4; j < datas.length; j++) {
				targetList.add(datas[j]);
			}
		}
	}

	public String getEn_Url() {
		return en_Url;
	}

	public void setEn_Url(String en_Url) {
		this.en_Url = en_Url;
	}

	public String getTc_Url() {
		return tc_Url;
	}

	public void setTc_Url(String tc_Url) {
		this.tc_Url = tc_Url;
	}

	public String getSc_Url() {
		return sc_Url;
	}

	public void setSc_Url(String sc_Url) {
		this.sc_Url = sc_Url;
	}

	public List<String> getTargetList() {
		return targetList;
	}

	public void setTargetList(List<String> targetList) {
		this.targetList = targetList;
	}

}
