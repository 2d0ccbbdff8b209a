package com.talrotia.components;

/**
 * A stock-code span [from, to) inside a line of news text, brackets included.
 */
class StockPos {
	int from;
	/**
	 * The end is exclusive, so to - from is the span's length.
	 */
	int to;

	StockPos(int from, int to) {
		this.from = from;
		this.to = to;
	}
}
