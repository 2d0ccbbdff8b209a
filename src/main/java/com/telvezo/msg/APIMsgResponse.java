package com.telvezo.msg;

import java.util.HashMap;
import java.util.Map;

import com.telvezo.util.Util;

/**
 * One reply of the trade API: the raw text and, read from it, its flat JSON object as a map.
 */
public class APIMsgResponse {
	/**
	 * -1 until a request number is set.
	 */
	private int reqNo = -1;
	private String returnMsg;

	public APIMsgResponse() {
	}

	public int getReqNo() {
		return reqNo;
	}

	public void setReqNo(int reqNo) {
		this.reqNo = reqNo;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	/** The reply's JSON fields; empty when there is no reply or it is not JSON. */
	public Map<String, String> getReturnMap() {
		// No reply gives a new empty map, so callers can read it without a null check.
		if (returnMsg == null)
			return new HashMap<String, String>();
		return Util.getJSONData(returnMsg);
	}
}
