/*
 * A plain holder for one industry's code, name, several turnover figures as strings, and a
 * PriceUDStruct. Every value is kept exactly as set, with no parsing and no derivation between
 * fields.
 */
package com.talrotia.storage.struct.marketstruct;

import com.talrotia.storage.struct.fieldstruct.PriceUDStruct;

public class LeadingIndustryStruct {
	/**
	 * All seven strings start as null, unlike IndexInfo's empty-string defaults. Callers must
	 * therefore handle null until each setter has run.
	 */
	private String code, name, turnover, industriesAverage, dayTurnoverOfMT, perPreviousDayTurnoverOfMT, previousDayTurnover;
	/**
	 * Kept by reference from the setter, so later changes to that object show up here.
	 */
	private PriceUDStruct priceUpDownStruct;

	public String getIndustriesAverage() {
		return industriesAverage;
	}

	public void setIndustriesAverage(String industriesAverage) {
		this.industriesAverage = industriesAverage;
	}

	public String getDayTurnoverOfMT() {
		return dayTurnoverOfMT;
	}

	public void setDayTurnoverOfMT(String dayTurnoverOfMT) {
		this.dayTurnoverOfMT = dayTurnoverOfMT;
	}

	public String getPerPreviousDayTurnoverOfMT() {
		return perPreviousDayTurnoverOfMT;
	}

	public void setPerPreviousDayTurnoverOfMT(String perPreviousDayTurnoverOfMT) {
		this.perPreviousDayTurnoverOfMT = perPreviousDayTurnoverOfMT;
	}

	public String getPreviousDayTurnover() {
		return previousDayTurnover;
	}

	public void setPreviousDayTurnover(String previousDayTurnover) {
		this.previousDayTurnover = previousDayTurnover;
	}

	public PriceUDStruct getPriceUpDownStruct() {
		return priceUpDownStruct;
	}

	public void setPriceUpDownStruct(PriceUDStruct priceUpDownStruct) {
		this.priceUpDownStruct = priceUpDownStruct;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

}
