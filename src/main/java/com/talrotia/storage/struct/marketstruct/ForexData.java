package com.talrotia.storage.struct.marketstruct;

/**
 * One forex pair as the forex screens show it: name, bid, ask, change and change in per cent.
 */
public class ForexData {
	/**
	 * All fields stay text as received. Nothing here parses or checks them, and each is null until
	 * set.
	 */
	private String name;
	private String bid;
	private String ask;
	private String change;
	private String changeper;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getChangeper() {
		return changeper;
	}

	public void setChangeper(String changeper) {
		this.changeper = changeper;
	}
}
