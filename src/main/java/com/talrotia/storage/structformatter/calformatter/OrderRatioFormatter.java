/*
 * Parses "#"-separated three-piece bid/ask records for one code into the BidAskSummaryMap of an
 * OrderRatioStruct stored in that code's field value map. It recalculates and returns only the
 * computed order ratio rather than the struct. The struct and its empty map are created and stored
 * on first use, so entries keyed by spread number persist across calls.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.OrderRatioStruct;
import com.talrotia.storage.structformatter.FieldFormatter;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

public class OrderRatioFormatter extends FieldFormatter{
	    private static OrderRatioFormatter orderRatioFormatter;

	    private TQStorageController iqStorageController;
	    private OrderRatioFormatter(){
	    }
	    public static OrderRatioFormatter getInstanc(){
	    	if(orderRatioFormatter == null){
	    		orderRatioFormatter = new OrderRatioFormatter();
	    	}
	    	return orderRatioFormatter;
	    }
	    public String getField(){
			return null;
		}
		public void setIQStorageController(TQStorageController iqStorageController){
	    	this.iqStorageController = iqStorageController;
	     }
	    public Object formatList(List<String> value) {
	    	return null;
	    }

	    public Object formatString(String value) {
	    	String string = value;
			OrderRatioStruct orderRatioStruct = (OrderRatioStruct) TQStorageController.getIQStorage(code).getFieldValueMap().get(field);

			if (orderRatioStruct == null) {
				orderRatioStruct = new OrderRatioStruct();
				orderRatioStruct.setBidAskSummaryMap(new BidAskSummaryMap());
				TQStorageController.getIQStorage(code).getFieldValueMap().put(field, orderRatioStruct);
			}
			String[] values = string.split("#");
			for ( int i = 0; i < values.length; i++) {
				String[] datas = values[i].split("\\|");

				// The pieces are [0] packed volume and order count, [1] side flag and [2] spread
				// number. A blank spread number skips the record.
				if (datas.length == 3) {
					BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
					if(datas[2] != null && !datas[2].trim().equals("")){
						// the last three digits are the order count, the rest is the volume
						String volNo = datas[0];
						String volume = "",number="";
						if(volNo != null && !volNo.trim().equals("")){
							// Example: "1500012" splits into volume "1500" and count "012". An
							// empty piece leaves both as empty strings.
							volume = volNo.substring(0, volNo.length()-3);
							number = volNo.substring(volNo.length()-3);
						}
						String bidAskFlag = datas[1].trim();
						if (bidAskFlag.equals("B")) {
							bidAskSummaryStruct.setBidNumber(number);
							bidAskSummaryStruct.setBidVolume(volume);
						} else if (bidAskFlag.equals("A")) {
							bidAskSummaryStruct.setAskNumber(number);
							bidAskSummaryStruct.setAskVolume(volume);
						}

						// The entry goes to updateMap under its spread number even when the flag
						// is neither "B" nor "A".
						String spreadNoString = datas[2];
						Integer spreadNo = Integer.parseInt(spreadNoString);
						bidAskSummaryStruct.setSpreadNo(spreadNo);
						orderRatioStruct.getBidAskSummaryMap().updateMap(spreadNo, bidAskSummaryStruct);
					}
				}
			}

			orderRatioStruct.calculateOrderRatio();
			return orderRatioStruct.getOrderRatio();
	    }
}
