/*
 * Holds total, call and put turnover as Longs and call and put percentages as Doubles. The
 * percentages are stored as given rather than derived from the turnovers. Every field is boxed and
 * stays null until its setter is called, so unboxing an unset field throws NullPointerException.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Turnover Warrant attribute.
 */
public class TurnoverWarrStruct {
	private Long allTurnover;
	private Long callTurnover;
	private Long putTurnover;
	private Double callPercent;
	private Double putPercent;
	public Long getAllTurnover() {
		return allTurnover;
	}
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}
	public Long getCallTurnover() {
		return callTurnover;
	}
	public void setCallTurnover(Long callTurnover) {
		this.callTurnover = callTurnover;
	}
	public Long getPutTurnover() {
		return putTurnover;
	}
	public void setPutTurnover(Long putTurnover) {
		this.putTurnover = putTurnover;
	}
	public Double getCallPercent() {
		return callPercent;
	}
	public void setCallPercent(Double callPercent) {
		this.callPercent = callPercent;
	}
	public Double getPutPercent() {
		return putPercent;
	}
	public void setPutPercent(Double putPercent) {
		this.putPercent = putPercent;
	}
}
