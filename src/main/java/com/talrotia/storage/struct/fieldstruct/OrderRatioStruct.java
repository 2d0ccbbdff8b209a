/*
 * Computes an order ratio as a percentage from the bid and ask volumes of levels 0 to orderNum-1
 * in a BidAskSummaryMap. Set the map before calling calculateOrderRatio; the ratio becomes null
 * when no map is set or the total volume is zero.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;

public  class OrderRatioStruct {
	private BidAskSummaryMap bidAskSummaryMap;
	private Double orderRatio;
	private int orderNum;

	/**
	 * orderNum stays 0 here, so no levels are read and the ratio comes out null.
	 */
	public OrderRatioStruct(){};
	
	public OrderRatioStruct(int orderNum){
		this.orderNum = orderNum;
	}
	
	public void calculateOrderRatio() {
		Double orderRatio = null;
		if(bidAskSummaryMap!=null){
			Map<Integer, BidAskSummaryStruct> map = bidAskSummaryMap.getMap();
			Double bidTotalVolume=0D,askTotalVolume = 0D;
			for(int i=0;i<orderNum;i++){
				BidAskSummaryStruct struct = map.get(i);
				if(struct==null)continue;
				String bidVolume = struct.getBidVolume();
				String askVolume = struct.getAskVolume();
				if(bidVolume!=null)bidTotalVolume += StringToDouble(bidVolume);
				if(askVolume!=null)askTotalVolume += StringToDouble(askVolume);
			}
			// Example: bid volumes "1.5K" and "500" against an ask volume of "1K" give totals of
			// 2000 and 1000, so (2000-1000)/3000*100 is about 33.33.
			if(bidTotalVolume+askTotalVolume!=0)orderRatio = (bidTotalVolume - askTotalVolume)/(bidTotalVolume+askTotalVolume)*100D;
		}
		setOrderRatio(orderRatio);
	}
	
	private Double StringToDouble(String val){

		Double iDataValue = 0D;
		if(val!=null&& val.trim().length()>0){
			val = val.trim();
			int nPos = val.length() - 1;
			String sNew = val;
			char cPos = val.charAt(nPos);
			// A trailing M or m multiplies by 1000000 and K or k by 1000. Blank input returns 0,
			// and any other text that is not a number throws NumberFormatException.
			switch (cPos) {
			case 'M':
			case 'm':
				//multiplier symbol is found
				iDataValue = Double.parseDouble(sNew.substring(0, nPos));
				iDataValue *= 1000000D;
				break;
			case 'K':
			case 'k':
				iDataValue = Double.parseDouble(sNew.substring(0, nPos));
				iDataValue *= 1000D;
				break;
			default:
				iDataValue =  Double.parseDouble(sNew);
			}
		}
		return iDataValue;
	}
	
	public BidAskSummaryMap getBidAskSummaryMap() {
		return bidAskSummaryMap;
	}
	public void setBidAskSummaryMap(BidAskSummaryMap bidAskSummaryMap) {
		this.bidAskSummaryMap = bidAskSummaryMap;
	}

	public Double getOrderRatio() {
		return orderRatio;
	}

	public void setOrderRatio(Double orderRatio) {
		this.orderRatio = orderRatio;
	}
}
