package com.talrotia.storage.struct.marketstruct;

/**
 * One IPO event on a calendar day. type: 1 listing date, 2 application start, 3 application end,
 * 4 result date.
 */
public class IpoData {
	private int type;
	private String code;
	private String name;

	/**
	 * type is not checked against 1 to 4. No field can change after construction.
	 */
	public IpoData(int type, String code, String name) {
		this.type = type;
		this.code = code;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
