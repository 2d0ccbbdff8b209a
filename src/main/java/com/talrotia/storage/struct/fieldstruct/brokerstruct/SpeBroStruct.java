/*
 * Holds one stock's figures for a broker, keyed by stockCode: total, buy and sell turnover and
 * volume, their differences and an average. Each value is stored exactly as set; none is computed
 * from another here, so differVolume need not equal buyVolume minus sellVolume unless the caller
 * makes it so.
 */
package com.talrotia.storage.struct.fieldstruct.brokerstruct;

/**
 * One stock traded by a given broker: turnover and volume, bought, sold, net and average price.
 */
public class SpeBroStruct {
	String stockCode;
	/**
	 * Turnovers are Double and volumes Long; all are boxed and null until set, so unboxing an
	 * unset one throws NullPointerException.
	 */
	Double turnover;
	Long volume;
	Long sellVolume;
	Long buyVolume;
	Double sellTurnover;
	Double buyTurnover;
	/**
	 * differVolume and differTurnover are set directly; the order of subtraction behind them is
	 * the caller's.
	 */
	Long differVolume;
	Double differTurnover;
	/**
	 * average is not derived from turnover and volume here.
	 */
	Double average;

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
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

	public Long getSellVolume() {
		return sellVolume;
	}

	public void setSellVolume(Long sellVolume) {
		this.sellVolume = sellVolume;
	}

	public Long getBuyVolume() {
		return buyVolume;
	}

	public void setBuyVolume(Long buyVolume) {
		this.buyVolume = buyVolume;
	}

	public Double getSellTurnover() {
		return sellTurnover;
	}

	public void setSellTurnover(Double sellTurnover) {
		this.sellTurnover = sellTurnover;
	}

	public Double getBuyTurnover() {
		return buyTurnover;
	}

	public void setBuyTurnover(Double buyTurnover) {
		this.buyTurnover = buyTurnover;
	}

	public Long getDifferVolume() {
		return differVolume;
	}

	public void setDifferVolume(Long differVolume) {
		this.differVolume = differVolume;
	}

	public Double getDifferTurnover() {
		return differTurnover;
	}

	public void setDifferTurnover(Double differTurnover) {
		this.differTurnover = differTurnover;
	}

	public Double getAverage() {
		return average;
	}

	public void setAverage(Double average) {
		this.average = average;
	}
}
