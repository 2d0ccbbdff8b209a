/*
 * Holds total, bull and bear turnover as Longs and bull and bear percentages as Doubles. Nothing
 * here computes the percentages from the turnovers or checks that bull and bear add up to the
 * total. Every field is boxed and stays null until its setter runs, so callers must check before
 * unboxing.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Turnover CBBC attribute.
 */
public class TurnoverCBBCStruct {
	private Long allTurnover;
	private Long bullTurnover;
	private Long bearTurnover;
	private Double bullPercent; 	
	private Double bearPercent;
	
	public Long getAllTurnover() {
		return allTurnover;
	}
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}
	public Long getBullTurnover() {
		return bullTurnover;
	}
	public void setBullTurnover(Long bullTurnover) {
		this.bullTurnover = bullTurnover;
	}
	public Long getBearTurnover() {
		return bearTurnover;
	}
	public void setBearTurnover(Long bearTurnover) {
		this.bearTurnover = bearTurnover;
	}
	public Double getBullPercent() {
		return bullPercent;
	}
	public void setBullPercent(Double bullPercent) {
		this.bullPercent = bullPercent;
	}
	public Double getBearPercent() {
		return bearPercent;
	}
	public void setBearPercent(Double bearPercent) {
		this.bearPercent = bearPercent;
	}
}
