/*
 * Base class for handlers of incoming frames, which are split into Vectors of strings. readHeader
 * keeps the first element's header fields for subclasses, and readLine splits one line while
 * recording where the value "1" appears.
 */
package com.talrotia.processor;

import android.app.Activity;

import java.util.Vector;

public abstract class Processor {
	/** Constants  **/
	public static String LOGIN_SUCESS = "0";
	public static String LOGIN_FAIL = "1";
	public static String LOGIN_DUPLICATE ="2";
	
	public static String RECONNECT_START = "0";
	public static String RECONNECT_END = "1";
	
	protected String reqID;
	protected String len;
	protected String seqNo;
	protected String listSize;
	
	protected Activity activity;
	protected int codeTarget=-1;
	
	/**
	 * Example: "-1,1,7," has its last character blanked and is trimmed, giving len "-1", reqID
	 * "1", seqNo "7" and listSize "". The header needs at least two fields.
	 */
	public void readHeader(Vector<String> struct){
		if(struct==null || struct.size()==0 ){
			return;
		}
		String header = struct.get(0);
		
		StringBuilder sb = new StringBuilder(header);		
		sb.setCharAt(header.length()-1, ' ');
		
		String[] headers = sb.toString().trim().split(",");
		
		len = headers[0];
		reqID = headers[1];
		if(headers.length >2){
			seqNo = headers[2];
		}else{
			seqNo = "";
		}		
		if(headers.length >3){
			listSize= headers[3];
		}else{
			listSize = "";
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public abstract void process(Vector<String> struct);
	
	/**
	 * codeTarget ends at the last index whose value equals "1", e.g. "a,1,b,1" gives 3, and keeps
	 * its old value when there is none. Trailing empty fields are dropped by split.
	 */
	public Vector<String> readLine(String content) {
        String[] s_Content = content.split(",");
        Vector<String> a_Content = new Vector<String>(s_Content.length);
        for (int i = 0; i < s_Content.length; i++) {
        	if(s_Content[i].equals("1")){
        		codeTarget = i;
        	}
            a_Content.add(s_Content[i]);
        }
        return a_Content;
    }
}
