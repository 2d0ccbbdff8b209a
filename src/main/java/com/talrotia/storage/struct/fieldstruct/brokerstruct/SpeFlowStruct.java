/*
 * Holds fund-flow figures for one code: flow, turnover, volume, an average and two rates, all
 * boxed and null until set. Nothing here computes the rates or the average from turnover or
 * volume; they are stored as given.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

/**
 * Fund flow of one code: flow, turnover, volume, average price and their rates.
 */
public class SpeFlowStruct {
	String code;
	Double flow;
	Double turnover;
	Long volume;
	Double average;
	/**
	 * Whether volumeRate and turnoverRate are fractions or per cent is up to the code that sets
	 * them.
	 */
	Double volumeRate;
	Double turnoverRate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Double getFlow() {
		return flow;
	}

	public void setFlow(Double flow) {
		this.flow = flow;
	}

	public Double getTurnover() {
		return turnover;
	}

	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}

	public Long getVolume() {
		return volume;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}

	public Double getAverage() {
		return average;
	}

	public void setAverage(Double average) {
		this.average = average;
	}

	public Double getVolumeRate() {
		return volumeRate;
	}

	public void setVolumeRate(Double volumeRate) {
		this.volumeRate = volumeRate;
	}

	public Double getTurnoverRate() {
		return turnoverRate;
	}

	public void setTurnoverRate(Double turnoverRate) {
		this.turnoverRate = turnoverRate;
	}
}
