/*
 * Holds transaction filter criteria: a time window, a bid/ask flag, a match type, a trading
 * period, and volume and turnover values. hasChanged and isNeed report whether these differ from
 * their initial values.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TransFilter {

	/**
	 * In each constant group 0 is also the initial value of bidAskFlag, tradeType and
	 * tradingPeriod, which hasChanged and isNeed treat as unset.
	 */
	public static final int TRADINGPERIOD_WHOLEDAY = 0;
	public static final int TRADINGPERIOD_MORNING = 1;
	public static final int TRADINGPERIOD_AFTERNOON = 2;

	public static final int BIDASK_ALLTYPE = 0;
	public static final int BIDASK_BIDTYPE = 1;
	public static final int BIDASK_ASKTYPE = 2;

	public static final int MATCH_All_TYPE = 0;
	public static final int MATCH_AUTO_TYPE = 1;
	public static final int  MATCH_MANUAL_TYPE= 2;

	String starttime = "00:00";
	String endtime = "23:59";
	int bidAskFlag;
	int tradeType;
	long volume;
	long turnover;
	int tradingPeriod;
		
	boolean isneedFilter= false;
	
	
	public boolean isIsneedFilter() {
		return isneedFilter;
	}

	public void setIsneedFilter(boolean isneedFilter) {
		this.isneedFilter = isneedFilter;
	}

	public int getBidAskFlag() {
		return bidAskFlag;
	}
	
	public String getEndtime() {
		return endtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public int getTradeType() {
		return tradeType;
	}

	public int getTradingPeriod() {
		return tradingPeriod;
	}

	public long getTurnover() {
		return turnover;
	}

	public long getVolume() {
		return volume;
	}

	public void setBidAskFlag(int bidAskFlag) {
		this.bidAskFlag = bidAskFlag;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setTradingPeriod(int tradingPeriod) {
		this.tradingPeriod = tradingPeriod;
	}

	public void setTurnover(long turnover) {
		// The stored value is the argument times 1000, so setTurnover(5) makes getTurnover return
		// 5000.
		this.turnover = 1000 * turnover;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}
	
	public boolean hasChanged(){
		// True when any criterion departs from its initial value; isneedFilter is not consulted.
		return ! starttime.equals("00:00") || !endtime.endsWith("23:59") || bidAskFlag!= 0 || tradeType != 0 || volume!= 0 || turnover!= 0 || tradingPeriod!=0;
	}
	
	public boolean isNeed(){
		// Unlike hasChanged, ignores the time window and bidAskFlag, so a filter that sets only
		// those returns false.
		if(turnover!= 0 || tradingPeriod!=0 || tradeType != 0 || volume!= 0) return true;
		return false;
	}

}
