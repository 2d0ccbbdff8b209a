/*
 * Keeps the latest quote snapshot for one underlying code. update merges a QuoteStruct's
 * field-value map into the fields, but only when the quote's code matches this object's code,
 * ignoring case. Keys that are missing from the map, or that hold null, leave the earlier value
 * untouched, so partial quotes build up over several calls. getName picks one of the three stored
 * names by the global language setting. clearData wipes everything except the code, so the same
 * object keeps matching later quotes.
 */
package com.talrotia.storage.struct.fieldstruct;

import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.QuoteStruct;

import java.util.Map;

public class UnderlyInfo {

	private String code;

	private String tcName;
	
	private String scName;
	
	private String enName;
	
	private Double nominal;
	
	private Double change;
	
	private Double perChange;
	
	private Double high;
	
	private Double low;
	
	private Long turnover;
	
	private Double close;
	
	private TurnoverCBBCStruct turnoverCBBCStruct;
	
	private TurnoverWarrStruct turnoverWarrStruct;
	
	/**
	 * getCode is called on the incoming struct, so its code must be non-null; if this object's
	 * code is null, equalsIgnoreCase returns false and nothing changes.
	 */
	public void update(QuoteStruct struct) {
		String code = struct.getCode();
		if (code.equalsIgnoreCase(this.getCode())) {
			Map<String, Object> map = struct.getFieldValueMap();
			
			Object obj = map.get("2");
			String name;
			if(obj != null){
				name = obj.toString();
				this.setTcName(name);
			}
			obj = map.get("3");
			if(obj != null){
				name = obj.toString();
				this.setScName(name);
			}
			obj = map.get("4");
			if(obj != null){
				name = obj.toString();
				this.setEnName(name);
			}
			// Values are cast, not converted: the keys read as Double must hold Double instances,
			// key 37 must hold a Long, and keys 93 and 94 must hold the matching turnover structs.
			// Otherwise a ClassCastException stops the update part way, with the fields before it
			// already set.
			obj = map.get("34");
			if(obj != null){
				Double p = (Double) obj;
				this.setNominal(p);
			}
			obj = map.get("40");
			if(obj != null){
				Double d = (Double) obj;
				this.setChange(d);
			}
			obj = map.get("36");
			if(obj != null){
				Double d = (Double) obj;
				this.setPerChange(d);
			}
			obj = map.get("41");
			if(obj != null){
				Double d = (Double) obj;
				this.setHigh(d);
			}
			obj = map.get("42");
			if(obj != null){
				Double d = (Double) obj;
				this.setLow(d);
			}
			obj = map.get("37");
			if(obj != null){
				Long l = (Long) obj;
				this.setTurnover(l);
			}
			obj = map.get("49");
			if(obj != null){
				Double d = (Double) obj;
				this.setClose(d);
			}
			
			obj = map.get("94");
			if(obj != null){
				TurnoverWarrStruct bean = (TurnoverWarrStruct) obj;
				this.setTurnoverWarrStruct(bean);
			}
			
			
			obj = map.get("93");
			if(obj != null){
				TurnoverCBBCStruct bean = (TurnoverCBBCStruct) obj;
				this.setTurnoverCBBCStruct(bean);
			}
			
		}
	}
	
	
	/**
	 * Returns a name for the language in SettingHandler.globalLan, which must parse as an int: 0
	 * picks tcName, 1 picks scName, 2 picks enName, and any other number picks nothing. A missing
	 * or blank pick falls back to enName, and a null result becomes the empty string, so callers
	 * never get null. For example, with globalLan "1", scName "  " and enName null, the result is
	 * "".
	 */
	public String getName() {
		String name = null;
		switch (Integer.parseInt(SettingHandler.globalLan)) {
		case 0:
			name = this.getTcName();
			break;
		case 1:
			name = this.getScName();
			break;
		case 2:
			name = this.getEnName();
			break;
		}
		if(name == null || name.trim().equals("")){
			name = this.getEnName();
		}
		if(name == null) name="";
		return name;
	}
	
	
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public String getTcName() {
		return tcName;
	}

	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public Double getNominal() {
		return nominal;
	}

	public void setNominal(Double nominal) {
		this.nominal = nominal;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public Double getPerChange() {
		return perChange;
	}

	public void setPerChange(Double perChange) {
		this.perChange = perChange;
	}

	public Double getHigh() {
		return high;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public Double getLow() {
		return low;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public Long getTurnover() {
		return turnover;
	}

	public void setTurnover(Long turnover) {
		this.turnover = turnover;
	}


	public Double getClose() {
		return close;
	}


	public void setClose(Double close) {
		this.close = close;
	}


	public TurnoverWarrStruct getTurnoverWarrStruct() {
		return turnoverWarrStruct;
	}


	public void setTurnoverWarrStruct(TurnoverWarrStruct turnoverWarrStruct) {
		this.turnoverWarrStruct = turnoverWarrStruct;
	}


	public TurnoverCBBCStruct getTurnoverCBBCStruct() {
		return turnoverCBBCStruct;
	}


	public void setTurnoverCBBCStruct(TurnoverCBBCStruct turnoverCBBCStruct) {
		this.turnoverCBBCStruct = turnoverCBBCStruct;
	}



	/**
	 * code is left as it is, so update still accepts quotes for this underlying after the reset.
	 */
	public void clearData() {
		this.tcName = null;
		this.scName = null;
		this.enName = null;
		this.nominal = null;
		this.change = null;
		this.perChange = null;
		this.high = null;
		this.low = null;
		this.turnover = null;
		this.close = null;
		this.turnoverCBBCStruct = null;
		this.turnoverWarrStruct = null;
	}

}
