package com.telvezo.struct;

/**
 * One order of the order book: the order detail fields plus the good-till date.
 */
public class OrderStruct extends OrderDetailStruct {
	/**
	 * Empty, not null, until set.
	 */
	private String goodTillDate = "";

	public String getGoodTillDate() {
		return goodTillDate;
	}

	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}
}
