/*
 * Pairs a price with a volume and orders entries by volume, largest first, which is the order
 * TopFiveQueue sorts by.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TopFiveStruct implements Comparable<Object> {
	
	public TopFiveStruct(Integer price,Long volume){
		this.price = price;
		this.volume = volume;
	}
	
	private Integer price;
	private Long volume;

	/**
	 * Returns 1 when this volume is smaller or null, and -1 when it is larger or the other's is
	 * null; for example, 100 against 300 gives 1, placing 300 first.
	 */
	@Override
	public int compareTo(Object o) {
		
		TopFiveStruct object = (TopFiveStruct)o;
		if(volume!=null){
			if(object.getVolume()==null){
				return -1;
			}
			if(volume<object.getVolume()){
				return 1;
			}
			if(volume>object.getVolume()){
				return -1;
			}
			return 0;
		}
		return 1;
	}

	public Integer getPrice() {
		return price;
	}

	public Long getVolume() {
		return volume;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}
	
	
}
