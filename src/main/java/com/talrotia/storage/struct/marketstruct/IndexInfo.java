/*
 * Holds the display fields of one market index as strings, including names in three scripts, and
 * refreshes them from incoming quote data. update() looks up each field's ID through ResManager,
 * reads that entry from the quote's field map, and overwrites the matching property only when a
 * value is present. A partial quote therefore leaves earlier values in place. Incoming times pass
 * through getFormatTime in setHkTime, and getName picks the name that matches the language MQS
 * reports.
 */
package com.talrotia.storage.struct.marketstruct;

import com.talrotia.global.MQS;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.PriceUDStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class IndexInfo {
	private String level = "";
	private String code = "";
	private String enName = "";
	private String scName = "";
	private String tcName = "";
	private String nominal = "";
	private String change = "";
	private String perChg = "";
	private String turnover = "";
	private String close = "";
	private String high = "";
	private String low = "";
	private String hkTime = "";
	private BuySellBarStruct barStruct;
	private PriceUDStruct priceUpDownStruct = null;
	
	/**
	 * Both patterns are HH:mm, so parsing and reformatting normalises a time rather than
	 * converting it. The lenient parse turns 9:5 into 09:05, and text after the minutes is
	 * dropped, so 09:30:15 gives 09:30.
	 */
	private SimpleDateFormat srcDateFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat desDateFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Returns an empty string when the input is null or cannot be parsed. On a parse failure it
	 * prints the stack trace instead of propagating the exception.
	 */
	public String getFormatTime(String time){
		String timeStr = "";
		if(time!=null){
			try {
				timeStr = desDateFormat.format(srcDateFormat.parse(time));
			} catch (ParseException e) {
				timeStr = "";
				e.printStackTrace();
			}
		}
		return timeStr;
	}
	
    /**
     * Languages are checked in the order sc, tc, en. If MQS.checkLan matches none of them, the
     * traditional name is returned, so tc is the fallback.
     */
    public String getName(){
		String name;
		if(MQS.checkLan("sc")){
			name = getScName();
		}else if(MQS.checkLan("tc")){
			name = getTcName();
		}else if(MQS.checkLan("en")){
			name = getEnName();
		}else{
			name = getTcName();
		}
		return name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;
	}

	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getPerChg() {
		return perChg;
	}

	public void setPerChg(String perChg) {
		this.perChg = perChg;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public BuySellBarStruct getBarStruct() {
		return barStruct;
	}

	public void setBarStruct(BuySellBarStruct barStruct) {
		this.barStruct = barStruct;
	}
	
	public String getHkTime() {
		return hkTime;
	}

	public void setHkTime(String hkTime) {
		// A null time is stored as null, but an unparsable one is stored as an empty string,
		// because getFormatTime returns that on failure.
		this.hkTime = hkTime==null?null:getFormatTime(hkTime);
	}
	
	public PriceUDStruct getPriceUpDownStruct() {
		return priceUpDownStruct;
	}

	public void setPriceUpDownStruct(PriceUDStruct priceUpDownStruct) {
		this.priceUpDownStruct = priceUpDownStruct;
	}
	
	
	/**
	 * Maps each logical field name to its feed ID through ResManager, then reads the value from
	 * the quote's map. Each cast assumes the map holds a String, or a PriceUDStruct for the
	 * up/down entry; any other type there throws ClassCastException.
	 */
	public void update(QuoteStruct struct) {
		ResManager inf = ResManager.getInstance();
		
		Map<String, Object> map = struct.getFieldValueMap();
		String tcName = (String) map.get(inf.getFieldID("nameTChi"));
		String nominal = (String) map.get(inf.getFieldID("nominal"));
		String change = (String) map.get(inf.getFieldID("change"));
		String perChg = (String) map.get(inf.getFieldID("perChange"));
		String turnover = (String) map.get(inf.getFieldID("turnover"));
		String close = (String) map.get(inf.getFieldID("close"));
		String high = (String) map.get(inf.getFieldID("high"));
		String low = (String) map.get(inf.getFieldID("low"));
		String time = (String) map.get(inf.getFieldID("Time"));
		PriceUDStruct priceUpDownStruct = (PriceUDStruct) map.get(inf.getFieldID("PriceUpDown"));

		// Only present values overwrite, so absent fields keep their previous values. The English
		// and simplified names, level, code and bar struct are never touched by this method.
		if (tcName != null)
			setTcName(tcName);
		if (nominal != null)
			setNominal(nominal);
		if (change != null)
			setChange(change);
		if (perChg != null)
			setPerChg(perChg);
		if (turnover != null)
			setTurnover(turnover);
		if (close != null)
			setClose(close);
		if (high != null)
			setHigh(high);
		if (low != null)
			setLow(low);
		if (time != null)
			setHkTime(time);
		if (priceUpDownStruct != null)
			setPriceUpDownStruct(priceUpDownStruct);
	}
	
	
}
