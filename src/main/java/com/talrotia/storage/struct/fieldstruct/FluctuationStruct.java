/*
 * Keeps a day high, low and previous close, and derives fluctuation from them only when
 * calculateFluctuation is called; the setters do not recompute it, so that call must follow any
 * change.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * Day amplitude (high - low) / previous close, a ratio like the turnover rate; null until all three are known.
 */
public class FluctuationStruct implements FieldStruct {
	Double dayHigh;
	Double dayLow;
	Double prevousClose;
	Double fluctuation;

	public Double getDayHigh() {
		return dayHigh;
	}

	public void setDayHigh(Double dayHigh) {
		this.dayHigh = dayHigh;
	}

	public Double getDayLow() {
		return dayLow;
	}

	public void setDayLow(Double dayLow) {
		this.dayLow = dayLow;
	}

	public Double getPrevousClose() {
		return prevousClose;
	}

	public void setPrevousClose(Double prevousClose) {
		this.prevousClose = prevousClose;
	}

	public Double getFluctuation() {
		return fluctuation;
	}

	public void setFluctuation(Double fluctuation) {
		this.fluctuation = fluctuation;
	}

	public void calculateFluctuation() {
		// fluctuation keeps its old value, null at first, when an input is missing or the close is
		// zero; e.g. high 10.5, low 9.5 and close 10 give 1.0 / 10 = 0.1.
		if (dayHigh != null && dayLow != null && prevousClose != null && prevousClose != 0) {
			fluctuation = (dayHigh - dayLow) / prevousClose;
		}
	}
}
