/*
 * Serializable holder of one alert's fields, all strings and null until set, so the whole object
 * can go through Java serialization as one piece. Nothing is parsed or checked; the threshold,
 * trigger value and times stay as text.
 */
package com.talrotia.storage.struct.pricealertstruct;

import java.io.Serializable;

/**
 * One price alert of the user: its id, stock code, type, threshold and status; time and triggerTime are epoch milliseconds.
 */
public class PriceAlertStruct implements Serializable {
	/**
	 * A fixed number means deserialization matches on 1L rather than on a hash computed from the
	 * class, so changing field names or types needs care.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String pid;
	private String code;
	private String alerttype;
	private String status;
	private String value;
	/**
	 * time and triggerTime stay strings, so callers must parse them, e.g. with Long.parseLong,
	 * before comparing or ordering alerts.
	 */
	private String time;
	private String triggerTime;
	private String triggerValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAlerttype() {
		return alerttype;
	}

	public void setAlerttype(String alerttype) {
		this.alerttype = alerttype;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}

	public String getTriggerValue() {
		return triggerValue;
	}

	public void setTriggerValue(String triggerValue) {
		this.triggerValue = triggerValue;
	}
}
