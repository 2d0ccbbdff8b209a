package com.talrotia.android.xml;

/**
 * One branch of the branch XML: name, telephone, fax, address and map position (X latitude, Y
 * longitude).
 */
public class MapSiteVO {
	private String name;
	private String tel;
	private String fax;
	private String address;
	/**
	 * Latitude and longitude stay strings as read from the XML and are null until set; parse them
	 * before building a map position.
	 */
	private String x;
	private String y;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
