/*
 * Codes for messages sent to the server, all held as decimal strings: request ids, commands that
 * add or remove a broadcast or snapshot subscription, a length marker and a set of field codes.
 */
package com.talrotia.network;

public interface Sender {
	/**
	 * Request ids run from "0" to "10" and go on at "14"; the values in between are not defined
	 * here.
	 */
	public static final String REQID_HEARTBEAT = "0";
	public static final String REQID_QUOTE = "1";
	public static final String REQID_SORTING_INDUSTRY = "2";
	public static final String REQID_SORTING_INDEX = "3";
	public static final String REQID_SORTING_WARRANT = "4";
	public static final String REQID_SORTING_CBBC = "5";
	public static final String REQID_SORTING_STOCK = "6";
	public static final String REQID_BROKER = "7";
	public static final String REQID_LOGIN = "8";
	public static final String REQID_NEWS = "9";
	public static final String REQID_RECONNECT = "10";
	
	public static final String REQID_A_INDEX = "14";
	public static final String REQID_A_INDUSTRY = "15";
	
	public static final String COMMAND_ADD_BROADCAST = "0";
	public static final String COMMAND_ADD_SNAPSHOT = "1";
	public static final String COMMAND_ADD_BOTH = "2";
	public static final String COMMAND_REMOVE = "3";
	
	/**
	 * The only negative value among these constants.
	 */
	public static final String LEN_NONE = "-1";
	
	/**
	 * Field codes form the consecutive run "109" to "114".
	 */
	public static final String FIELD_NEW_WARR = "109";
	public static final String FIELD_NEW_CBBC = "110";
	public static final String FIELD_EXPIR_WARR = "111";
	public static final String FIELD_EXPIR_CBBC = "112";
	public static final String FIELD_CALLED_CBBC = "113";
	public static final String FIELD_HIGH_CBBC = "114";
}
