/*
 * Parses "#"-separated five-piece bid/ask records for one code into the BidAskSummaryMap of an
 * OrderRatioStruct stored in that code's field value map. It then recalculates the order ratio and
 * returns the whole struct. The struct is created with argument 5 and an empty map on first use,
 * and later calls keep updating it by spread number.
 */
package com.talrotia.storage.structformatter.calformatter;

import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.OrderRatioStruct;
import com.talrotia.storage.structformatter.FieldFormatter;
import com.talrotia.storage.tqstorage.TQStorageController;

import java.util.List;

public class OrderRatioAHFormatter extends FieldFormatter{
	    private static OrderRatioAHFormatter orderRatioFormatter;
	    private TQStorageController iqStorageController;
	    
	    private OrderRatioAHFormatter(){
	    }
	    public static OrderRatioAHFormatter getInstanc(){
	    	if(orderRatioFormatter == null){
	    		orderRatioFormatter = new OrderRatioAHFormatter();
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
	    	OrderRatioStruct orderRatioStruct = (OrderRatioStruct) TQStorageController.getIQStorage(code).getFieldValueMap().get(field);
			if (orderRatioStruct == null) {
				orderRatioStruct = new OrderRatioStruct(5);
				orderRatioStruct.setBidAskSummaryMap(new BidAskSummaryMap());
				TQStorageController.getIQStorage(code).getFieldValueMap().put(field, orderRatioStruct);
			}
			String[] values = value.split("#");
			for ( int i = 0; i < values.length; i++) {
				String[] datas = values[i].split("\\|");

				// Records with any other piece count are ignored. Because split drops trailing
				// empty pieces, a record ending in "|" has four pieces and is skipped.
				if (datas.length == 5) {
					BidAskSummaryStruct bidAskSummaryStruct = new BidAskSummaryStruct();
					// The pieces are read as [1] volume, [2] side flag, [3] spread number and [4]
					// price, and [0] is not read. For example "x|2000|B|1|10.5" sets bid volume
					// "2000" and bid price "10.5" at spread 1, while a blank spread number skips
					// the record.
					if(datas[3] != null && !datas[3].trim().equals("")){
						String volume = datas[1];
						String bidAskFlag = datas[2].trim();
						String price = datas[4];
						if (bidAskFlag.equals("B")) {
							bidAskSummaryStruct.setBidVolume(volume);
							bidAskSummaryStruct.setBidPrice(price);
							
						} else if (bidAskFlag.equals("A")) {
							bidAskSummaryStruct.setAskVolume(volume);
							bidAskSummaryStruct.setAskPrice(price);
						} 
						
						// A flag other than "B" or "A" still passes an entry to updateMap, with
						// only the spread number set.
						String spreadNoString = datas[3];
						Integer spreadNo = Integer.parseInt(spreadNoString);
						bidAskSummaryStruct.setSpreadNo(spreadNo);
						orderRatioStruct.getBidAskSummaryMap().updateMap(spreadNo, bidAskSummaryStruct);
					}
				}
			}

			orderRatioStruct.calculateOrderRatio();
			return orderRatioStruct;
	    }
}
