/*
 * Keeps BrokerStruct entries in a TreeMap keyed by spread number, plus ask and bid limits that the
 * setters only ever raise. The reduce methods lower a limit and clear that side's brokers above
 * it.
 */
package com.talrotia.storage.struct.fieldstruct;

import java.util.Map;
import java.util.TreeMap;

public class BrokerMap implements FieldStruct {
	private Map<Integer,BrokerStruct> brokerMap = new TreeMap<Integer,BrokerStruct>();
	private int askLim = 0;
	private int bidLim = 0;
	
	public void updateMap(Integer spreadNo,BrokerStruct brokerStruct) {
		BrokerStruct originStruct = brokerMap.get(spreadNo);
		// For an existing key both arrays are replaced by the new struct's, so a null side clears
		// the stored one.
		if(originStruct==null)brokerMap.put(spreadNo, brokerStruct);
		else {
			if(brokerStruct.getAskBrokers()!=null)originStruct.setAskBrokers(brokerStruct.getAskBrokers());
			else originStruct.setAskBrokers(null);
			if(brokerStruct.getBidBrokers()!=null)originStruct.setBidBrokers(brokerStruct.getBidBrokers());
			else originStruct.setBidBrokers(null);
		}
	}
	
	public void addToMap(Integer price,BrokerStruct brokerStruct){
		// Unlike updateMap, this replaces the whole entry.
		brokerMap.put(price, brokerStruct);
	}
	
	public Map<Integer,BrokerStruct> getMap(){
		return brokerMap;
	}
	
	public BrokerStruct getStruct(Integer spreadNo){
		return brokerMap.get(spreadNo);
	}
	
	public int size(){
		return brokerMap.size();
	}

	public int getAskLim() {
		return askLim;
	}

	public void setAskLim(int askLim) {
		if(askLim>this.askLim)this.askLim = askLim;
	}
	
	// clears ask brokers of the spread levels above the new limit
	public void reduceAskLim(int reduceLim) {
		// Example: with askLim 5, reduceAskLim(3) clears levels 5 and 4. A value above the current
		// limit skips the loop and raises the limit.
		for(int i=askLim;i>reduceLim;i--){
			BrokerStruct struct = brokerMap.get(i);
			if(struct!=null)struct.setAskBrokers(null);
		}
		this.askLim = reduceLim;
	}

	public int getBidLim() {
		return bidLim;
	}

	public void setBidLim(int bidLim) {
		if(bidLim>this.bidLim)this.bidLim = bidLim;
	}
	
	// clears bid brokers of the spread levels above the new limit
	public void reduceBidLim(int reduceLim) {
		for(int i=bidLim;i>reduceLim;i--){
			BrokerStruct struct = brokerMap.get(i);
			if(struct!=null)struct.setBidBrokers(null);
		}
		this.bidLim = reduceLim;
	}
}
