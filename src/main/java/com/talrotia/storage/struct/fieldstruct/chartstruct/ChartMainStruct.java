/*
 * Holds one candle's date, prices, volume and transaction count plus two flags. copy produces a
 * separate object with the same field values, so a candle can be changed without touching the one
 * it came from.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct;

/**
 * One OHLCV candle of a chart. Prices, volume and transno start at zero, which the merge in
 * ChartMainMap reads as "not set yet".
 */
public class ChartMainStruct {

	/**
	 * date has no default and stays null until set, unlike the numeric fields.
	 */
	private String date;
	/**
	 * With these defaults a fresh candle's getters return 0.0 or 0 rather than null, unless a
	 * setter stores null.
	 */
	private Double open = 0.0;
	private Double high = 0.0;
	private Double low = 0.0;
	private Double close = 0.0;
	private Long volume = 0L;
	private Long transno = 0L;
	/**
	 * newLine and updateFromHS start false, and copy carries both, so a copied candle keeps its
	 * flags.
	 */
	private boolean newLine = false;
	private boolean updateFromHS = false;

	public ChartMainStruct() {
	}

	/**
	 * The Double, Long and String values are immutable, so sharing them is enough: later setter
	 * calls on the copy never change the original.
	 */
	public ChartMainStruct copy() {
		ChartMainStruct s = new ChartMainStruct();
		s.date = date;
		s.open = open;
		s.high = high;
		s.low = low;
		s.close = close;
		s.volume = volume;
		s.transno = transno;
		s.newLine = newLine;
		s.updateFromHS = updateFromHS;
		return s;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Double getOpen() {
		return open;
	}

	public void setOpen(Double open) {
		this.open = open;
	}

	public Double getHigh() {
		return high;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public Double getLow() {
		return low;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public Double getClose() {
		return close;
	}

	public void setClose(Double close) {
		this.close = close;
	}

	public Long getVolume() {
		return volume;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}

	public Long getTransno() {
		return transno;
	}

	public void setTransno(Long transno) {
		this.transno = transno;
	}

	public boolean isNewLine() {
		return newLine;
	}

	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}

	public boolean isUpdateFromHS() {
		return updateFromHS;
	}

	public void setUpdateFromHS(boolean updateFromHS) {
		this.updateFromHS = updateFromHS;
	}
}
