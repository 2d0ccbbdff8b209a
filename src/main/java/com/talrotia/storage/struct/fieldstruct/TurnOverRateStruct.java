/*
 * Holds a volume, a value named loatISC and a turnover rate. The rate is stored as given and not
 * computed from the other two here, and each field stays null until set.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Turn Over Rate attribute.
 */
public class TurnOverRateStruct {
	private Long volumn;
	private Double loatISC;
	private Double turnOverRate;
	
	public Long getVolumn() {
		return volumn;
	}
	public void setVolumn(Long volumn) {
		this.volumn = volumn;
	}
	public Double getLoatISC() {
		return loatISC;
	}
	public void setLoatISC(Double loatISC) {
		this.loatISC = loatISC;
	}
	public Double getTurnOverRate() {
		return turnOverRate;
	}
	public void setTurnOverRate(Double turnOverRate) {
		this.turnOverRate = turnOverRate;
	}
}
