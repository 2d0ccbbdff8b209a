package com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct;

/**
 * One value of an indicator line at one date.
 */
public class TiPointStruct implements TILineStruct {

	/**
	 * value is null until it is set.
	 */
	private Double value;

	public TiPointStruct() {
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public TiPointStruct copy() {
		TiPointStruct p = new TiPointStruct();
		// Double is immutable, so the copy is independent of this point.
		p.value = value;
		return p;
	}
}
