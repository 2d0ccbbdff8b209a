/*
 * Holds one record of forty-one public String fields, each starting as an empty string and each
 * with a plain getter and setter, so callers may read and write a field either way. SortList can
 * call any of these getters by name through reflection and turns the returned text into a number,
 * so a getter's exact name and the text format of its value both affect sorting. Records are
 * copied with clone and written to logs with toString.
 */
package com.talrotia.storage.struct.portfliostruct;

public class PorDataStruct implements Cloneable {
	/**
	 * Every field starts as "" rather than null, so toString prints nothing for a field that was
	 * never set, and SortList.changeDouble reads such a field as its empty sentinel. SortList also
	 * parses code with Integer.parseInt to break ties, so code needs to hold plain digits for a
	 * record to sort by code.
	 */
	public String code ="";
	public String name="";
	public String nominal="";
	public String chg ="";
	public String chgPercent="";
	public String high="" ;
	public String low="";
	public String prvClose =""; 
	public String open =""; 
	public String turnover ="";
	public String volume=""; 
	public String noTrans =""; 
	public String intradayChart="";           
	public String wkHigh52 ="";
	public String wkLow52=""; 
	public String mthHigh =""; 
	public String mthLow =""; 
	public String peRatio=""; 
	public String shrHld="";
	public String priceAvg = "";
	public String lpl = "";
	public String lplPre = "";
	public String mv = "";
	public String corderNO = "";
	public String remarks = "";
	public String date = "";
	public String handingfee = "";
	public String cost ="";
	public String belongOverview ="";
	public String shortSell = "";
	public String adrChgPercent = "";
	public String adrPrvClose = "";
	public String S_Premium = "";
	public String boardLot = "";
	public String currency = "";
	public String iep = "";
	public String iev = "";
	public String spread = "";
	public String mktCap = "";
	public String ashareEvent = "";
	public String limitState = "";
	

	public PorDataStruct() {

	}
	/**
	 * Sets only code; every other field keeps its empty default.
	 */
	public PorDataStruct(String code) {
		this.code = code;
	}
	public String getLimitState() {
		return limitState;
	}
	public void setLimitState(String limitState) {
		this.limitState = limitState;
	}
	public String getAshareEvent() {
		return ashareEvent;
	}
	public void setAshareEvent(String ashareEvent) {
		this.ashareEvent = ashareEvent;
	}
	public String getMktCap() {
		return mktCap;
	}
	public void setMktCap(String mktCap) {
		this.mktCap = mktCap;
	}
	public String getBoardLot() {
		return boardLot;
	}
	public void setBoardLot(String boardLot) {
		this.boardLot = boardLot;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getIep() {
		return iep;
	}
	public void setIep(String iep) {
		this.iep = iep;
	}
	public String getIev() {
		return iev;
	}
	public void setIev(String iev) {
		this.iev = iev;
	}
	public String getSpread() {
		return spread;
	}
	public void setSpread(String spread) {
		this.spread = spread;
	}
	public String getAdrChgPercent() {
		return adrChgPercent;
	}
	public void setAdrChgPercent(String adrChgPercent) {
		this.adrChgPercent = adrChgPercent;
	}
	public String getAdrPrvClose() {
		return adrPrvClose;
	}
	public void setAdrPrvClose(String adrPrvClose) {
		this.adrPrvClose = adrPrvClose;
	}
	/**
	 * The underscore is part of the name, so a reflective lookup such as SortList's must use
	 * exactly "getS_Premium".
	 */
	public String getS_Premium() {
		return S_Premium;
	}
	public void setS_Premium(String s_Premium) {
		this.S_Premium = s_Premium;
	}
	public String getBelongOverview() {
		return belongOverview;
	}
	public String getShortSell() {
		return shortSell;
	}
	public void setShortSell(String shortSell) {
		this.shortSell = shortSell;
	}
	public void setBelongOverview(String belongOverview) {
		this.belongOverview = belongOverview;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getCorderNO() {
		return corderNO;
	}
	public void setCorderNO(String corderNO) {
		this.corderNO = corderNO;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getHandingfee() {
		return handingfee;
	}
	public void setHandingfee(String handingfee) {
		this.handingfee = handingfee;
	}
	
	public String getMv() {
		return mv;
	}
	public void setMv(String mv) {
		this.mv = mv;
	}
	public String getShrHld() {
		return shrHld;
	}
	public void setShrHld(String shrHld) {
		this.shrHld = shrHld;
	}
	public String getPriceAvg() {
		return priceAvg;
	}
	public void setPriceAvg(String priceAvg) {
		this.priceAvg = priceAvg;
	}
	public String getLpl() {
		return lpl;
	}
	public void setLpl(String lpl) {
		this.lpl = lpl;
	}
	public String getLplPre() {
		return lplPre;
	}
	public void setLplPre(String lplPre) {
		this.lplPre = lplPre;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNominal() {
		return nominal;
	}
	public void setNominal(String nominal) {
		this.nominal = nominal;
	}
	public String getChg() {
		return chg;
	}
	public void setChg(String chg) {
		this.chg = chg;
	}
	public String getChgPercent() {
		return chgPercent;
	}
	public void setChgPercent(String chgPercent) {
		this.chgPercent = chgPercent;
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
	public String getPrvClose() {
		return prvClose;
	}
	public void setPrvClose(String prvClose) {
		this.prvClose = prvClose;
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public String getTurnover() {
		return turnover;
	}
	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getNoTrans() {
		return noTrans;
	}
	public void setNoTrans(String noTrans) {
		this.noTrans = noTrans;
	}
	public String getIntradayChart() {
		return intradayChart;
	}
	public void setIntradayChart(String intradayChart) {
		this.intradayChart = intradayChart;
	}
	public String getWkHigh52() {
		return wkHigh52;
	}
	public void setWkHigh52(String wkHigh52) {
		this.wkHigh52 = wkHigh52;
	}
	public String getWkLow52() {
		return wkLow52;
	}
	public void setWkLow52(String wkLow52) {
		this.wkLow52 = wkLow52;
	}
	public String getMthHigh() {
		return mthHigh;
	}
	public void setMthHigh(String mthHigh) {
		this.mthHigh = mthHigh;
	}
	public String getMthLow() {
		return mthLow;
	}
	public void setMthLow(String mthLow) {
		this.mthLow = mthLow;
	}
	public String getPeRatio() {
		return peRatio;
	}
	public void setPeRatio(String peRatio) {
		this.peRatio = peRatio;
	}
	/**
	 * Object.clone copies each field reference into a new record. Since Strings are immutable,
	 * setting a field on the copy leaves the original unchanged. The class implements Cloneable,
	 * so the declared CloneNotSupportedException is not thrown here, though callers still have to
	 * handle it because it is a checked exception.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	

	@Override
	public String toString() {
		// Prints only a subset of the fields. code appears under the label "Gcode" and cost under
		// "presentValue". corderNO and handingfee run together with no "||" between them. Fields
		// such as name, chg and the high and low figures are not printed.
		return "PorDataStruct{" +
				"Gcode=" + code +"||"+
				"nominal=" + nominal +"||"+
				"shrHld=" + shrHld +"||"+
				"priceAvg=" + priceAvg +"||"+
				"lpl=" + lpl +"||"+
				"lplPre=" + lplPre +"||"+
				"mv=" + mv +"||"+
				"corderNO=" + corderNO +"handingfee="+ handingfee +"||"+
				"presentValue=" + cost +"||"+
				"belongOverview=" + belongOverview +
				'}';
	}
}
