package com.talrotia.storage.struct.fieldstruct.transstruct;

public class BlockTrade {
	/**
	 * Every total starts at 0 rather than null, so the update methods can add to it right away.
	 */
	private  Long bidAMTurnover = 0l;
	private  Long bidPMTurnover = 0l;
	private  Long askAMTurnover = 0l;
	private  Long askPMTurnover = 0l;
	private  Long allTurnover = 0l;
	private  Long allVolume = 0l;
	/**
	 * @return the allTurnover
	 */
	public Long getAllTurnover() {
		return allTurnover;
	}
	/**
	 * @return the allVolume
	 */
	public Long getAllVolume() {
		return allVolume;
	}
	/**
	 * @return the askAMTurnover
	 */
	public Long getAskAMTurnover() {
		return askAMTurnover;
	}
	/**
	 * @return the askPMTurnover
	 */
	public Long getAskPMTurnover() {
		return askPMTurnover;
	}
	/**
	 * @return the bidAMTurnover
	 */
	public Long getBidAMTurnover() {
		return bidAMTurnover;
	}
	/**
	 * @return the bidPMTurnover
	 */
	public Long getBidPMTurnover() {
		return bidPMTurnover;
	}
	/**
	 * @param allTurnover the allTurnover to set
	 */
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}
	/**
	 * @param allVolume the allVolume to set
	 */
	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}
	/**
	 * @param askAMTurnover the askAMTurnover to set
	 */
	public void setAskAMTurnover(Long askAMTurnover) {
		this.askAMTurnover = askAMTurnover;
	}
	/**
	 * @param askPMTurnover the askPMTurnover to set
	 */
	public void setAskPMTurnover(Long askPMTurnover) {
		this.askPMTurnover = askPMTurnover;
	}
	/**
	 * @param bidAMTurnover the bidAMTurnover to set
	 */
	public void setBidAMTurnover(Long bidAMTurnover) {
		this.bidAMTurnover = bidAMTurnover;
	}
	/**
	 * @param bidPMTurnover the bidPMTurnover to set
	 */
	public void setBidPMTurnover(Long bidPMTurnover) {
		this.bidPMTurnover = bidPMTurnover;
	}
	
	/**
	 * A null total from a setter is reset to 0 before adding. A null argument throws
	 * NullPointerException on unboxing, and a sum past Long.MAX_VALUE wraps to a negative value
	 * without any error.
	 */
	public void updateAllTurnover(Long allTurnover){
		if(this.allTurnover == null){
			this.allTurnover = 0l;
		}
		this.allTurnover+=allTurnover;
	}
	/**
	 * Same accumulate rule as updateAllTurnover: 0 replaces a null total, and each call adds to
	 * the running sum.
	 */
	public void updateAllVolume(Long allVolume){
		if(this.allVolume == null){
			this.allVolume = 0l;
		}
		this.allVolume+=allVolume;
	}
	public void updateAskAMTurnover(Long askAMTurnover){
		if(this.askAMTurnover == null){
			this.askAMTurnover = 0l;
		}
		this.askAMTurnover+=askAMTurnover;
	}
	public void updateAskPMTurnover(Long askPMTurnover){
		if(this.askPMTurnover == null){
			this.askPMTurnover = 0l;
		}
		this.askPMTurnover+=askPMTurnover;
	}
	public void updateBidAMTurnover(Long bidAMTurnover){
		if(this.bidAMTurnover == null){
			this.bidAMTurnover = 0l;
		}
		this.bidAMTurnover+=bidAMTurnover;
	}
	public void updateBidPMTurnover(Long bidPMTurnover){
		if(this.bidPMTurnover == null){
			this.bidPMTurnover = 0l;
		}
		this.bidPMTurnover += bidPMTurnover;
	}
	
	
}
