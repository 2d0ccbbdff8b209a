/*
 * Plain holder for one set of analysis values, keyed by an indicator code and a date string. It is
 * filled and read through its accessors with no checks or defaults, so every field reads null
 * until it is set.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.List;

public class AnaStruct implements FieldStruct {
	private String indCode;

	private Double fundInflow;

	private List<Double> region;

	private Double turnover;

	private String date;

	private Double average;

	
	public String getIndCode() {
		return indCode;
	}

	public void setIndCode(String indCode) {
		this.indCode = indCode;
	}

	public Double getFundInflow() {
		return fundInflow;
	}

	public void setFundInflow(Double fundInflow) {
		this.fundInflow = fundInflow;
	}

	public List<Double> getRegion() {
		return region;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getRegion.
	 */
	public void setRegion(List<Double> region) {
		this.region = region;
	}

	public Double getTurnover() {
		return turnover;
	}

	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Double getAverage() {
		return average;
	}

	public void setAverage(Double average) {
		this.average = average;
	}

	

}
