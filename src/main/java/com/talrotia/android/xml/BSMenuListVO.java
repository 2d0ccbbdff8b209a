package com.talrotia.android.xml;

/**
 * One item of the menu XML (TV channel or promotion): its text, content type and value.
 */
public class BSMenuListVO {
	/**
	 * All fields are null until the parser sets them through the setters.
	 */
	private String text;
	private String type;
	private String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
