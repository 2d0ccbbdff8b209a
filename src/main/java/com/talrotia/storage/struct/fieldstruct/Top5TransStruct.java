/*
 * Pairs one price with two volumes, automatched and non-automatched, as boxed values that stay
 * null until set. Nothing here adds the two volumes, so a total is the caller's sum, with nulls
 * checked first.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * Volume traded at one price, split into automatched and non-automatched.
 */
public class Top5TransStruct {
	Double price;
	Long autoVolume;
	Long nAutoVolume;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Long getAutoVolume() {
		return autoVolume;
	}

	public void setAutoVolume(Long autoVolume) {
		this.autoVolume = autoVolume;
	}

	public Long getNAutoVolume() {
		return nAutoVolume;
	}

	public void setNAutoVolume(Long nAutoVolume) {
		this.nAutoVolume = nAutoVolume;
	}
}
