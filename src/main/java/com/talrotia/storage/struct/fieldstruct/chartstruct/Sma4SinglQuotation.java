package com.talrotia.storage.struct.fieldstruct.chartstruct;

/**
 * define the SMA4S data may use in chart <br>
 */
public class Sma4SinglQuotation extends ChartData{

	/**
	 * define in preminum chat
	 */
	Double sma5Forpreminum;
	
	/**
	 * Unlike the premium field, the A-share averages come in three periods of 5, 10 and 20, each
	 * held as a nullable Double so that a missing value stays distinct from zero.
	 */
	Double sma5ForAstock;
	
	Double sma10ForAstock;
	Double sma20ForAstock;
	
	
	/**
	 * @return the sma5
	 */
	public Double getSma5Forpreminum() {
		return sma5Forpreminum;
	}

	/**
	 * @param sma5 the sma5 to set
	 */
	public void setSma5Forpreminum(Double sma5) {
		// The parameter is named sma5 but only the premium field is written, never sma5ForAstock.
		this.sma5Forpreminum = sma5;
	}

	/**
	 * @return the sma5ForAstock
	 */
	public Double getSma5ForAstock() {
		return sma5ForAstock;
	}

	/**
	 * @param sma5ForAstock the sma5ForAstock to set
	 */
	public void setSma5ForAstock(Double sma5ForAstock) {
		this.sma5ForAstock = sma5ForAstock;
	}

	/**
	 * @return the sma10ForAstock
	 */
	public Double getSma10ForAstock() {
		return sma10ForAstock;
	}

	/**
	 * @param sma10ForAstock the sma10ForAstock to set
	 */
	public void setSma10ForAstock(Double sma10ForAstock) {
		this.sma10ForAstock = sma10ForAstock;
	}

	/**
	 * @return the sma20ForAstock
	 */
	public Double getSma20ForAstock() {
		return sma20ForAstock;
	}

	/**
	 * @param sma20ForAstock the sma20ForAstock to set
	 */
	public void setSma20ForAstock(Double sma20ForAstock) {
		this.sma20ForAstock = sma20ForAstock;
	}
}
